/*
 * Routes link clicks through the hybrid, mailto and market handlers in turn, and keeps renderer
 * crashes from taking down the app process.
 */
package com.cyviren.compass.business.widget.webview.client

import android.webkit.RenderProcessGoneDetail
import android.webkit.WebView
import androidx.fragment.app.FragmentActivity
import com.torsavio.kotlin.extension.Tag
import com.cyviren.compass.business.widget.webview.hybrid.IActionManager

@Tag("CommonWebClient")
open class CommonWebClient(
    activity: FragmentActivity,
    titleChangedListener: ((url: String, title: String?) -> Unit)?,
    actionManager: IActionManager?
) : BaseClient(activity, titleChangedListener, actionManager) {

    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        // The first handler that returns true wins. A URL none of them takes returns false, and
        // the WebView loads it itself.
        return handleHybridUrl(view, url) || handleMailto(url) || handleMarketUrl(url)
    }

    override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
        super.onRenderProcessGone(view, detail)
        // True marks the renderer loss as handled.
        return true
    }
}
