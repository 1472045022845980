/*
 * Turns a WebView's page events into AdxWebViewEventListener callbacks. A touch-down on the view
 * sets userTouched, and only after that are navigation requests taken over and opened in an
 * external ACTION_VIEW activity, then reported as clicks; before any touch, navigations stay
 * inside the WebView. The first finished page reports onAdLoaded and the first network, HTTP or
 * SSL error reports onAdDisplayFailed, each at most once per client through the pageFinished and
 * displayFailed flags.
 */
package com.torsavio.united.international.ads.adx.widget

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.view.MotionEvent
import android.webkit.RenderProcessGoneDetail
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import com.torsavio.kotlin.extension.e

internal class AdxWebViewClient(
    private val context: Context,
    private val webView: WebView,
    private val webViewLoadingListener: AdxWebViewEventListener
) : WebViewClient() {
    private var displayFailed = false
    private var userTouched = false
    private var pageFinished = false

    init {
        // webView 有OnTouch事件触发就是真实点击
        webView.setOnTouchListener { _, e ->
            run {
                // The listener returns false so the WebView still handles the touch itself;
                // userTouched is never cleared, so every later navigation counts as user-driven.
                if (e.action == MotionEvent.ACTION_DOWN) {
                    userTouched = true
                }
                false
            }
        }

    }

    /**
     * onAdClicked fires only after startActivity returns; if building or starting the Intent
     * throws, the method returns early and no click is reported.
     */
    private fun openUrl(url: String) {
        try {
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.data = Uri.parse(url)
            // Starting an activity from a Context that is not an Activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        } catch (e: Throwable) {
            return
        }
        webViewLoadingListener.onAdClicked(url)
    }

    /**
     * The displayFailed guard lets only the first error of any kind reach the listener; for
     * example, an HTTP error arriving after an SSL error is dropped.
     */
    private fun reportFailure(message: String) {
        if (!displayFailed) {
            displayFailed = true
            webViewLoadingListener.onAdDisplayFailed(message)
        }
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        e("onPageFinished", "MARS_AD_LOG")
        if (!pageFinished) {
            pageFinished = true
            webViewLoadingListener.onAdLoaded()
        }
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
    }

    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?
    ) {
        super.onReceivedError(view, request, error)

        // 仅在 Android 6.0 及以上上报错误
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            reportFailure(error?.description?.toString() ?: "")
        }
    }

    override fun onReceivedHttpError(
        view: WebView?,
        request: WebResourceRequest?,
        response: WebResourceResponse?
    ) {
        super.onReceivedHttpError(view, request, response)
        // The message is just the status code as text, for example "404", or empty when the
        // response is null.
        reportFailure(response?.statusCode?.toString() ?: "")
    }

    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        // The default implementation cancels the request, so loading does not continue past the
        // SSL error.
        super.onReceivedSslError(view, handler, error)
        reportFailure(error?.toString() ?: "")
    }

    /**
     * Returning false lets the WebView load the URL itself; returning true after openUrl keeps the
     * ad page in place while the link opens externally. A null url is passed on as an empty
     * string.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        if (!userTouched) {
            e("auto click", "MARS_AD_LOG")
            // 如果不是真实点击，都不操作
            return false
        }
        val navUrl = url ?: ""
        openUrl(navUrl)
        return true
    }

    @Suppress("DEPRECATION")
    override fun onReceivedError(
        view: WebView?,
        errorCode: Int,
        description: String?,
        failingUrl: String?
    ) {
        // Code and description are joined with no separator: code -2 with description "x" gives
        // "-2x", and a null description appends the text "null".
        reportFailure("$errorCode$description")
    }

    override fun onRenderProcessGone(view: WebView, detail: RenderProcessGoneDetail): Boolean {
        super.onRenderProcessGone(view, detail)
        // 返回 true 表示已处理渲染进程退出，避免应用崩溃
        return true
    }
}
