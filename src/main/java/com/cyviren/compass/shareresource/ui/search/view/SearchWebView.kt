/*
 * A WebView that shares vertical gestures with an ObservableScrollView six levels up the view
 * tree. While attached it registers itself as that ancestor's webView, and on detach it clears the
 * reference and destroys itself. Each scroll change records the last vertical delta and reports
 * top, bottom or middle to an optional listener. Touch handling blocks parent interception on
 * ACTION_DOWN, then on ACTION_MOVE hands the gesture back once the parent can scroll in the
 * direction of that delta. Without the ancestor, touches go straight to WebView.
 */
package com.cyviren.compass.shareresource.ui.search.view

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewGroup
import android.webkit.WebView

import com.cyviren.compass.shareresource.ui.search.view.sticky.ObservableScrollView

import kotlin.math.abs

class SearchWebView : WebView {

    interface OnScrollChangeListener {
        fun onScrolledToTop(l: Int, t: Int, oldl: Int, oldt: Int)
        fun onScrolledToBottom(l: Int, t: Int, oldl: Int, oldt: Int)
        fun onScrolledMiddle(l: Int, t: Int, oldl: Int, oldt: Int)
    }

    /**
     * This is the signed vertical delta of the latest scroll change, positive when t grew and
     * negative when scrolling back up; it is reset to 0 after the gesture is handed to the parent.
     */
    var lastScrollYDiff = 0
    private var mOnScrollChangeListener: OnScrollChangeListener? = null

    private val scrollParent: ObservableScrollView?
        get() {
            // The depth of six parents is fixed, so a different layout hierarchy yields null and
            // every coordination step is skipped.
            return parent?.parent?.parent?.parent?.parent?.parent as? ObservableScrollView
        }

    constructor(context: Context) : super(context) {
        init()
        isNestedScrollingEnabled = true
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
        isNestedScrollingEnabled = true
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        init()
        isNestedScrollingEnabled = true
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int, privateBrowsing: Boolean) :
            super(context, attrs, defStyle, privateBrowsing) {
        init()
        isNestedScrollingEnabled = true
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(
        context: Context, attrs: AttributeSet?, defStyleAttr: Int,
        defStyleRes: Int,
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        init()
        isNestedScrollingEnabled = true
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private fun init() {
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        scrollParent?.webView = this
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        scrollParent?.webView = null
        // destroy() releases the WebView, so this instance must not be added back after removal.
        destroy()
    }

    override fun onOverScrolled(scrollX: Int, scrollY: Int, clampedX: Boolean, clampedY: Boolean) {
        // clampedX means the horizontal scroll hit an edge, so interception is allowed again and
        // the parents can take the horizontal gesture.
        if (clampedX) {
            (parent as? ViewGroup)?.requestDisallowInterceptTouchEvent(false)
            // 外部是NestedScrollView
            scrollParent?.requestDisallowInterceptTouchEvent(false)
        }
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY)
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        lastScrollYDiff = t - oldt
        // contentHeight is in CSS pixels and scale turns it into view pixels; for example, 1000 ×
        // 2.0 = 2000, so with a height of 800 the bottom is reached at t = 1200, within 1 px.
        if (abs(contentHeight * scale - (height + t)) < 1.0f) {
            mOnScrollChangeListener?.onScrolledToBottom(l, t, oldl, oldt)
        } else if (t == 0) {
            mOnScrollChangeListener?.onScrolledToTop(l, t, oldl, oldt)
        } else {
            mOnScrollChangeListener?.onScrolledMiddle(l, t, oldl, oldt)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val scrollParent = scrollParent ?: return super.onTouchEvent(event)

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // 让父布局不拦截触摸事件，交给WebView滚动
                (parent as? ViewGroup)?.requestDisallowInterceptTouchEvent(true)
                scrollParent.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                // canScrollVertically(1)的值表示是否能向上滚动，false表示已经滚动到底部
                // canScrollVertically(-1)的值表示是否能向下滚动,false表示已经滚动到顶部
                if (lastScrollYDiff > 0 && scrollParent.canScrollVertically(1)) {
                    // The gesture is released only when the WebView's own last scroll moved in a
                    // direction the parent can still scroll; clearing the delta stops repeated
                    // releases until the next scroll change.
                    scrollParent.requestDisallowInterceptTouchEvent(false)
                    lastScrollYDiff = 0
                } else if (lastScrollYDiff < 0 && scrollParent.canScrollVertically(-1)) {
                    scrollParent.requestDisallowInterceptTouchEvent(false)
                    lastScrollYDiff = 0
                }
            }
        }
        return super.onTouchEvent(event)
    }

    fun setOnScrollChangeListener(listener: OnScrollChangeListener) {
        mOnScrollChangeListener = listener
    }
}
