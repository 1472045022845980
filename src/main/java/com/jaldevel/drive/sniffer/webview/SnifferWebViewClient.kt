/*
 * Passes WebView navigation events to the listeners supplied: page-start URLs, every resource
 * request, and URL-override decisions. Requests are only observed, and the response always comes
 * from super. Links that are not http or https and that the listener does not claim are launched
 * as browsable intents and are never loaded in the WebView.
 */
package com.jaldevel.drive.sniffer.webview

import android.content.Intent
import android.graphics.Bitmap
import android.os.Handler
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d

@Tag("Sniffer")
class SnifferWebViewClient(
    private val pageStartedListener: (String) -> Unit,
    private val interceptRequestListener: (WebResourceRequest) -> Unit,
    private val shouldOverrideUrlListener: (String) -> Boolean,
    workerHandler: Handler
) : WebViewClient() {
    override fun onPageStarted(
        view: WebView?,
        url: String?,
        favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        "onPageStarted : ${Thread.currentThread().id} $url".d()

        if (url != null) {
            pageStartedListener.invoke(url)
        }
    }

    override fun onRenderProcessGone(
        view: WebView?,
        detail: RenderProcessGoneDetail?
    ): Boolean {
        super.onRenderProcessGone(view, detail)
        // Returning true tells the platform the app has handled the loss of the renderer, so the
        // app process is not killed.
        return true
    }

    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
        request?.let {
			// This is called on a WebView background thread, not the UI thread, and the listener
			// runs there too.
			interceptRequestListener.invoke(request)
		}
        return super.shouldInterceptRequest(view, request)
    }

    override fun shouldOverrideUrlLoading(
        view: WebView?,
        request: WebResourceRequest?
    ): Boolean {
        val url = request?.url?.toString().orEmpty()
        // The listener decides first. If the request or its URL is null, it receives an empty
        // string.
        val isOverride = shouldOverrideUrlListener.invoke(url)
        if (isOverride) return true
        return if (!url.startsWith("http://", true) && !url.startsWith("https://", true)) {
            kotlin.runCatching {
                val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // Web content may only open browsable targets, never an explicit component
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                intent.component = null
                intent.selector = null
                view?.context?.startActivity(intent)
            }
            // True is returned even when parsing fails or no activity is found, because
            // runCatching swallows both failures, so the WebView never navigates to these URLs.
            true
        } else {
            super.shouldOverrideUrlLoading(view, request)
        }
    }
}
