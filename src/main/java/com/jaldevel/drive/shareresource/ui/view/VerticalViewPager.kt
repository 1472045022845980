/*
 * Makes a horizontally paging ViewPager behave vertically. A page transformer cancels the default
 * sideways slide and moves each page along Y instead. Touch coordinates are swapped and scaled so
 * that the pager's horizontal drag logic responds to vertical finger movement. When canSwipe is
 * false, the pager neither intercepts nor handles touches.
 */
package com.jaldevel.drive.shareresource.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.viewpager.widget.ViewPager

class VerticalViewPager : ViewPager {
    private var canSwipe = true

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    private fun init() {
        setPageTransformer(true, VerticalPageTransformer())
        overScrollMode = OVER_SCROLL_NEVER
    }

    private class VerticalPageTransformer : PageTransformer {
        override fun transformPage(view: View, position: Float) {
            if (position < -1f) { // [-Infinity, -1)
                view.alpha = 0f
            } else if (position <= 1f) {
                view.alpha = 1f
                // The pager shifts a page by position × width sideways, and −position × width
                // cancels that shift. position × height then moves the page vertically; for
                // example, 0.5 on a 1000 px tall page moves it down 500 px.
                view.translationX = view.width * -position
                val yPos = position * view.height
                view.translationY = yPos
            } else { // (1, +Infinity]
                view.alpha = 0f
            }
        }
    }

    private fun swapXY(ev: MotionEvent): MotionEvent {
        val width = this.getWidth().toFloat()
        val height = this.getHeight().toFloat()
        // Maps each axis onto the other in proportion. On a 500×1000 view, a touch at (100,400)
        // becomes (200,200).
        val newX = ev.getY() / height * width
        val newY = ev.getX() / width * height
        ev.setLocation(newX, newY)
        return ev
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (!canSwipe) return false
        val intercepted = super.onInterceptTouchEvent(this.swapXY(ev))
        // The event is changed in place, and a second swap restores the original (100,400) so the
        // children receive unchanged coordinates.
        this.swapXY(ev)
        return intercepted
    }


    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (!canSwipe) return false
        return super.onTouchEvent(this.swapXY(ev))
    }

    fun setCanSwipe(canSwipe: Boolean) {
        this.canSwipe = canSwipe
    }
}
