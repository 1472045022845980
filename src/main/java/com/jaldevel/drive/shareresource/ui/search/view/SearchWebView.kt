/*
 * Extends the app's web view so that each scroll change is sorted into bottom reached, top reached
 * or ordinary scrolling and passed to one optional listener. Every constructor runs the matching
 * base constructor and then init. onScrollChanged sorts the event after the base handling.
 * setOnScrollChangeListener stores the only receiver and replaces any earlier one.
 */
package com.jaldevel.drive.shareresource.ui.search.view

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import androidx.annotation.RequiresApi
import com.jaldevel.drive.business.widget.webview.JaldevelWebView
import kotlin.math.abs

/**
 * description: 可监听滑动至页顶、页面底部的webview
 */
class SearchWebView : JaldevelWebView {

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init()
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        privateBrowsing: Boolean
    ) : super(context, attrs, defStyleAttr, privateBrowsing) {
        init()
    }

    @Suppress("EmptyMethod")
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        init()
    }

    private fun init() {}

    /**
     * While null, scroll changes are still sorted, but nothing receives them.
     */
    private var mOnScrollChangeListener: OnScrollChangeListener? = null

    //webview 滚动监听
    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        // Bottom means scaled content height matches viewport height plus offset within one pixel,
        // e.g. contentHeight 1000 at scale 2.0 gives 2000, height 800 with t 1200; checked first,
        // so content that exactly fits at t 0 reports bottom, not top.
        if (abs((this.contentHeight) * scale - (height + t)) < 1) {
            mOnScrollChangeListener?.onReachBottom(l, t, oldl, oldt)
        } else if (t == 0) {
            mOnScrollChangeListener?.onReachTop(l, t, oldl, oldt)
        } else {
            mOnScrollChangeListener?.onScrollChanged(l, t, oldl, oldt)
        }
    }

    fun setOnScrollChangeListener(listener: OnScrollChangeListener) {
        this.mOnScrollChangeListener = listener
    }

    interface OnScrollChangeListener {
        //滑动至页面底部
        fun onReachBottom(l: Int, t: Int, oldl: Int, oldt: Int)

        //滑动至页顶
        fun onReachTop(l: Int, t: Int, oldl: Int, oldt: Int)

        //滑动中
        fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int)
    }
}
