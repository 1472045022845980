/*
 * A ViewPager that pages vertically. Before each touch event reaches the standard horizontal
 * logic, its coordinates are mirrored across the view's diagonal, and a page transformer cancels
 * the horizontal slide and offsets pages vertically. Swiping can be turned off, which stops the
 * pager from both intercepting and handling touches. Scroll changes go to an optional listener
 * after the pager's own handling.
 */
package com.cyviren.compass.shareresource.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.viewpager.widget.ViewPager

class VerticalViewPager : ViewPager {

    private var canSwipe = true
    private var onScrollChangeListener: OnScrollChangeListener? = null

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    private fun init() {
        // Passing true draws pages from last to first.
        setPageTransformer(true, SlidePageTransformer())
        overScrollMode = OVER_SCROLL_NEVER
    }

    // Swaps the touch coordinates so the horizontal pager logic reacts to vertical swipes.
    private fun swapXY(ev: MotionEvent): MotionEvent {
        val xp = width.toFloat()
        val yp = height.toFloat()
        // Each axis is scaled into the other's range. On a 400x800 view, a touch at (100, 600)
        // becomes (300, 200).
        val newX = (ev.y / yp) * xp
        val newY = (ev.x / xp) * yp
        ev.setLocation(newX, newY)
        return ev
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Returning false leaves the events to the child views.
        if (!canSwipe) return false
        val result = super.onInterceptTouchEvent(swapXY(ev))
        // The event object continues on to the children, so it is swapped back; applying the swap
        // twice restores (100, 600) from (300, 200).
        swapXY(ev)
        return result
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        onScrollChangeListener?.onScrollChanged2(l, t, oldl, oldt)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (!canSwipe) return false
        return super.onTouchEvent(swapXY(ev))
    }

    fun setCanSwipe(canSwipe: Boolean) {
        this.canSwipe = canSwipe
    }

    fun setOnScrollChangeListener(listener: OnScrollChangeListener) {
        onScrollChangeListener = listener
    }

    // Cancels the default horizontal slide and moves pages vertically instead.
    private class SlidePageTransformer : PageTransformer {
        override fun transformPage(view: View, position: Float) {
            when {
                // Pages more than one page away are hidden.
                position < -1 -> {
                    view.alpha = 0f
                }

                position <= 1 -> {
                    view.alpha = 1f
                    // Within one page of centre, the horizontal offset is cancelled and replaced
                    // by a vertical one. On a 1080x1920 page at position 0.5, translationX is -540
                    // and translationY is 960.
                    view.translationX = view.width * -position
                    view.translationY = position * view.height
                }

                else -> {
                    view.alpha = 0f
                }
            }
        }
    }

    interface OnScrollChangeListener {
        fun onScrollChanged2(l: Int, t: Int, oldl: Int, oldt: Int)
    }
}
