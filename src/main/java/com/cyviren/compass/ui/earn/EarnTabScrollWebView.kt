package com.cyviren.compass.ui.earn

import android.content.Context
import com.cyviren.compass.business.widget.webview.JaldevelWebView

/**
 * The earn tab's WebView: tells its listener whenever the page moves onto or off its top, so the
 * pull-to-refresh around it works only at the top.
 */
class EarnTabScrollWebView(context: Context) : JaldevelWebView(context) {

    interface IScrollListener {
        fun onScrollTopChanged(scrollTop: Boolean)
    }

    private var scrollListener: IScrollListener? = null
    private var atTop = true

    fun setOnScrollListener(listener: IScrollListener?) {
        scrollListener = listener
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        val top = t <= 0
        if (top != atTop) {
            atTop = top
            scrollListener?.onScrollTopChanged(top)
        }
    }
}
