package com.torsavio.united.international.ads.adx.banner

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout

/**
 * Shows a banner creative (HTML markup) of a native ad unit in a WebView. Every navigation the
 * page attempts opens outside and counts as a click.
 */
class AdxBannerAdView(context: Context) : FrameLayout(context) {

    private var onClick: (() -> Unit)? = null
    private val webView = WebView(context)

    /** When the page started loading; -1 before that. */
    var webViewStartLoadingTime = -1L
        private set

    var isWebViewLoading = false
        private set

    init {
        addView(webView, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                runCatching {
                    context.startActivity(Intent(Intent.ACTION_VIEW, request?.url).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                }
                onClick?.invoke()
                return true
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                isWebViewLoading = true
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                isWebViewLoading = false
            }
        }
    }

    fun fill(html: String, onClick: () -> Unit) {
        this.onClick = onClick
        webViewStartLoadingTime = System.currentTimeMillis()
        isWebViewLoading = true
        webView.loadDataWithBaseURL(
            null,
            "<meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width,minimum-scale=1.0,maximum-scale=1.0,user-scalable=no\">" +
                "<body style=\"margin: 0; text-align: center; \">\n$html</body>",
            "text/html", "utf-8", null
        )
    }

    fun release() {
        onClick = null
        isWebViewLoading = false
        webView.stopLoading()
        webView.destroy()
    }
}
