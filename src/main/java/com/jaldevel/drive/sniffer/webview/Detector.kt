/*
 * Watches WebView traffic for video and HLS resources and reports them to the subclass callbacks
 * on the main thread. Pages are handled in one of two ways. injectScripts runs sniffing and
 * ad-removal scripts when the page asks for them. interceptRequest, only for pages that are
 * neither shielded nor JS-sniffed, hands http URLs to a lazily built RequestInterceptor, and each
 * probed resource is sorted by its content type or URL.
 */
package com.jaldevel.drive.sniffer.webview

import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.annotation.UiThread
import com.jaldevel.drive.sniffer.SnifferManager
import com.jaldevel.drive.sniffer.http.getVideoExtensions
import com.jaldevel.drive.sniffer.http.isStreamingPlaylist
import com.jaldevel.drive.sniffer.http.WebHttpResource
import com.jaldevel.drive.sniffer.model.Page
import com.jaldevel.drive.sniffer.util.isHttpUrl
import com.jaldevel.drive.sniffer.util.isM3u8
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Tag("Sniffer")
abstract class Detector(
    private val scope: CoroutineScope,
) {
    @UiThread
    abstract fun onVideoDetected(resource: WebHttpResource)

    @UiThread
    abstract fun onHlsDetected(resource: WebHttpResource)

    /**
     * Built on first use, so reading getWebViewRequestOkHttpClient, and with it creating the
     * shared client, waits until a request is first probed.
     */
    private val requestInterceptor by lazy {
        RequestInterceptor(
            scope = scope,
            okHttpClient = getWebViewRequestOkHttpClient,
        ) { resource ->
            scope.launch(Dispatchers.Main.immediate) {
                when {
                    // Video is checked first. A resource whose lowercased content type has an
                    // entry in getVideoExtensions is reported as video even if its URL also passes
                    // isM3u8. A resource matching neither branch is dropped silently.
                    getVideoExtensions()[resource.contentType.lowercase()] != null -> {
                        onVideoDetected(resource)
                        resource.d("detect video")
                    }
                    isStreamingPlaylist(resource.contentType.lowercase())
                            || resource.url.isM3u8() -> {
                        onHlsDetected(resource)
                        resource.d("detect hls")
                    }
                }
            }
        }
    }

    fun injectScripts(page: Page, webView: WebView) {
        // This condition is the complement of the one in interceptRequest, which needs usJsDetect
        // false, so a page is sniffed by at most one of the two paths.
        if (!page.isShield && page.usJsDetect) {
            val js = SnifferManager.scriptProvider().getJsForHost(page.host)
            webView.evaluateJavascript(js, ::onScriptResult)
        }
        // The ad script does not depend on isShield or usJsDetect.
        if (page.needNoAds) {
            webView.evaluateJavascript(
                SnifferManager.scriptProvider().getJs("noads.min.js"),
                ::onAdsScriptResult
            )
        }
    }

    fun interceptRequest(
        page: Page,
        request: WebResourceRequest
    ) {
        // Requests are only probed when the page is neither shielded nor sniffed by injected JS
        page.takeIf {
            !it.isShield && !it.usJsDetect
        } ?: return
        // A null URL becomes an empty string and is then skipped by the blank check.
        request.url?.toString().orEmpty()
            .let {
            if (it.isNotBlank() && it.isHttpUrl) {
                requestInterceptor.shouldInterceptRequest(request)
            }
        }
    }

    private fun onScriptResult(scriptResult: String?) {
    }

    private fun onAdsScriptResult(scriptResult: String?) {
    }
}
