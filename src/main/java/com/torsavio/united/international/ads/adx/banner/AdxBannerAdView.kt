/*
 * A host view built around one WebView whose client updates the loading flag and routes link taps
 * to the stored click callback. A caller passes markup and a click callback to fill, which records
 * the start time, marks the view as loading and loads the wrapped page. The ad's cache entry is
 * removed both when the view is attached to a window and on each fill, whichever happens first.
 * release clears the callback and destroys the WebView; if the renderer dies, the client detaches
 * and destroys the WebView by itself, and neither path rebuilds it.
 */
package com.torsavio.united.international.ads.adx.banner

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.ViewGroup
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.torsavio.united.international.ads.R
import com.torsavio.united.international.ads.adx.AdxGlobal
import com.torsavio.united.international.ads.adx.model.AdxData
import com.torsavio.united.international.ads.cache.AdCacheRepository

/**
 * Shows a banner creative (HTML markup) of a native ad unit in a WebView. Every navigation the
 * page attempts opens outside and counts as a click. The ad leaves the ad cache once it is shown.
 */
@Tag("AdxBannerAdView")
class AdxBannerAdView(
    context: Context,
    private val adxData: AdxData?
) : FrameLayout(context) {

    /**
     * Set by fill and cleared by release; while null, a link tap still opens the URL but reports
     * no click.
     */
    private var onClick: (() -> Unit)? = null
    private val webView: WebView

    /** When the page started loading; -1 before that. */
    var webViewStartLoadingTime = -1L
        private set

    /**
     * True from fill or onPageStarted until onPageFinished, loss of the renderer, or release.
     */
    var isWebViewLoading = false
        private set

    init {
        layoutParams = LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
        )
        // Attaches the inflated layout to this view; the layout must hold a WebView with the id
        // webView for the lookup below.
        LayoutInflater.from(context).inflate(R.layout.layout_adx_banner_ad_view, this, true)
        webView = findViewById<WebView>(R.id.webView)
        webView.webViewClient =
            object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                    // A failed launch, such as no app able to open the URL, is swallowed, and the
                    // click is still reported below.
                    runCatching {
                        context.startActivity(Intent(Intent.ACTION_VIEW, request?.url).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                    }
                    "shouldOverrideUrlLoading".d()
                    onClick?.invoke()
                    // Returning true keeps the WebView from navigating itself, so the creative
                    // stays on screen.
                    return true
                }

                override fun onReceivedError(
                    view: WebView?,
                    request: WebResourceRequest?,
                    error: WebResourceError?
                ) {
                    super.onReceivedError(view, request, error)

                    "onReceivedError ${error?.description}".d()
                }

                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    isWebViewLoading = true

                    "onPageStarted".d()
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    isWebViewLoading = false

                    "onPageFinished".d()
                }

                // Returning true reports the lost renderer as handled, so the app process is not
                // killed; the dead WebView is detached and destroyed, not rebuilt.
                override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
                    super.onRenderProcessGone(view, detail)
                    isWebViewLoading = false
                    (webView.parent as? ViewGroup)?.removeView(webView)
                    webView.destroy()

                    return true
                }
            }
        // Scripts inside the creative run only because this is enabled.
        webView.settings.javaScriptEnabled = true
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Removing the entry here as well as in fill means the ad leaves the cache even if the
        // view is attached before it is filled.
        deleteCache()
    }

    internal fun fill(html: String, onClick: () -> Unit) {
        this.onClick = onClick
        // Wall-clock millis at the start of this fill, overwritten by each later fill.
        webViewStartLoadingTime = System.currentTimeMillis()
        isWebViewLoading = true
        // The markup is loaded with a null base URL, and the wrapped string, not the raw html, is
        // what renders.
        webView.loadDataWithBaseURL(null, addViewPort(html), "text/html", "utf-8", null)

        deleteCache()
    }

    fun release() {
        // Dropping the callback first means no click can be reported once release has begun.
        onClick = null
        isWebViewLoading = false
        webView.stopLoading()
        webView.destroy()
    }

    /**
     * Prefixes a charset tag and a fixed, non-zoomable device-width viewport, then wraps the
     * markup in a zero-margin, centred body, e.g. "<img>" becomes the two meta tags followed by
     * the styled body, "<img>" and "</body>".
     */
    private fun addViewPort(html: String) =
        "<meta charset=\"utf-8\">" +
            " <meta name=\"viewport\" content=\"width=device-width,minimum-scale=1.0,maximum-scale=1.0,user-scalable=no\">" +
            "<body style=\"margin: 0; text-align: center; \">\n" + html + "</body>"

    private fun deleteCache() {
        "adx native ad display delete cache id = ${adxData?.cacheId}".d("MARS_AD_LOG")
        // With no ad data the id passed is null, and removeCache receives that null as it is.
        AdCacheRepository(AdxGlobal.getAppContext()).removeCache(adxData?.cacheId)
    }
}
