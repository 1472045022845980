/*
 * A NestedScrollView with overscroll effects off that reports every scroll change to
 * scrollStateListener and, during a drag, hands finger movement to webView once it cannot scroll
 * further that way. onScrollChanged sets isScrolling when the vertical offset moves, and
 * onTouchEvent then feeds MOVE and UP events to manualDispatchScrollToChild, which compares each
 * rawY with lastEvY. UP clears both isScrolling and lastEvY, CANCEL only clears lastEvY, and every
 * event still reaches the base class.
 */
package com.cyviren.compass.shareresource.ui.search.view.sticky

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.widget.NestedScrollView
import com.cyviren.compass.shareresource.ui.search.view.SearchWebView
import com.cyviren.compass.shareresource.ui.search.view.WrapContentHeightViewPager

class ObservableScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : NestedScrollView(context, attrs, defStyleAttr) {

    var scrollStateListener: ScrollStateListener? = null
    /**
     * Raw screen Y of the previous event handled while scrolling, or null until the first such
     * event, so that first event only records a position.
     */
    private var lastEvY: Float? = null
    var webView: SearchWebView? = null
    var viewPager: WrapContentHeightViewPager? = null
    private var lastScrollYDiff = 0
    private var isScrolling = false
    interface ScrollStateListener {
        fun onScrolled(
            scrollView: ObservableScrollView?,
            x: Int,
            y: Int,
            oldX: Int,
            oldY: Int,
        )
    }

    init {
        overScrollMode = View.OVER_SCROLL_NEVER
    }

    private fun manualDispatchScrollToChild(ev: MotionEvent) {
        val lastEvY = this.lastEvY
        if (isScrolling) {
            if (lastEvY != null) {
                val viewPager = this.viewPager
                if (viewPager != null && !viewPager.isScrolling) {
                    // A positive value means the finger moved down: lastEvY 500 and rawY 520 give
                    // 20, and if the view is already at its top, webView.scrollBy(0, -20) runs on
                    // MOVE.
                    val scrollY = (ev.rawY - lastEvY).toInt()
                    if (scrollY > 0 && !canScrollVertically(-1) ||
                        scrollY < 0 && !canScrollVertically(1)) {
                        //向子View传递滚动
                        if (ev.action == MotionEvent.ACTION_MOVE) {
                            webView?.scrollBy(0, -scrollY)
                        } else if (ev.action == MotionEvent.ACTION_UP) {
                            // On UP the last per-event step is negated and passed as the fling's
                            // vertical value.
                            webView?.flingScroll(0, -scrollY)
                        }
                    }
                }
            }
            this.lastEvY = ev.rawY
        }
    }

    override fun onScrollChanged(x: Int, y: Int, oldX: Int, oldY: Int) {
        super.onScrollChanged(x, y, oldX, oldY)
        lastScrollYDiff = y - oldY
        if (lastScrollYDiff != 0) {
            isScrolling = true
        }
        scrollStateListener?.onScrolled(this, x, y, oldX, oldY)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_MOVE -> {
                manualDispatchScrollToChild(ev)
            }
            MotionEvent.ACTION_UP -> {
                manualDispatchScrollToChild(ev)
                isScrolling = false
                lastEvY = null
            }
            MotionEvent.ACTION_CANCEL -> {
                lastEvY = null
            }
            else -> {}
        }
        return super.onTouchEvent(ev)
    }
}
