/*
 * Base WebView client for login pages that sends each resource request through the subclass's
 * resolveIntercept and maps the returned InterceptStatus to a response. There are two
 * shouldInterceptRequest overloads, and each acts only on its own API range: the URL form below
 * LOLLIPOP and the request form from LOLLIPOP on. This way resolveIntercept runs once per request.
 * Load errors and SSL errors are reported to StatisticsReporter after the base class has handled
 * them.
 */
package com.cyviren.compass.login

import android.net.http.SslError
import android.os.Build
import android.webkit.RenderProcessGoneDetail
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import androidx.fragment.app.FragmentActivity
import com.torsavio.kotlin.extension.Tag
import com.cyviren.compass.business.widget.webview.client.BaseClient
import com.cyviren.compass.business.widget.webview.hybrid.IActionManager
import com.cyviren.compass.login.model.InterceptStatus
import com.cyviren.compass.statistics.StatisticsReporter

@Tag("LoginWebViewClient")
abstract class LoginWebViewClient(
    activity: FragmentActivity,
    onNavigationBar: ((url: String, title: String) -> Unit)?,
    actionManager: IActionManager,
) :
    BaseClient(activity, onNavigationBar, actionManager) {

    /**
     * Returns a status and an optional ready-made response for a URL; it is reached from
     * shouldInterceptRequest, which WebView calls off the UI thread.
     */
    protected abstract fun resolveIntercept(
        view: WebView?,
        url: String?
    ): Pair<InterceptStatus, WebResourceResponse?>

    override fun shouldOverrideUrlLoading(view: WebView?, requestUrl: String?): Boolean {
        // Hybrid URLs are tried first; handleMailto runs only when handleHybridUrl returns false.
        return handleHybridUrl(view, requestUrl) || handleMailto(requestUrl)
    }

    override fun shouldInterceptRequest(view: WebView?, url: String?): WebResourceResponse? {
        if (view == null || url == null) {
            return super.shouldInterceptRequest(view, url)
        }

        // Below LOLLIPOP, WebView calls only this overload, so it does the intercept here; on
        // newer versions it defers to the base so that the request overload is the one that
        // intercepts.
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            val (first, second) = resolveIntercept(view, url)
            when (first) {
                // Returning null lets WebView load the URL itself; VERIFY_VALID and DO_NOT_VERIFY
                // both hand back whatever response resolveIntercept built.
                InterceptStatus.VERIFY_INVALID -> null
                InterceptStatus.VERIFY_VALID -> second
                InterceptStatus.DO_NOT_INTERCEPT -> super.shouldInterceptRequest(view, url)
                InterceptStatus.DO_NOT_VERIFY -> second
            }
        } else {
            super.shouldInterceptRequest(view, url)
        }
    }

    override fun shouldInterceptRequest(
        view: WebView?,
        request: WebResourceRequest?
    ): WebResourceResponse? {
        if (view == null || request == null) {
            return super.shouldInterceptRequest(view, request)
        }

        // Mirrors the URL overload for LOLLIPOP and later; the request's Uri is turned into a
        // string so resolveIntercept gets the same input on every version.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val resolveIntercept = resolveIntercept(view, request.url.toString())
            when (resolveIntercept.first) {
                InterceptStatus.VERIFY_INVALID -> null
                InterceptStatus.VERIFY_VALID -> resolveIntercept.second
                InterceptStatus.DO_NOT_INTERCEPT -> super.shouldInterceptRequest(view, request)
                InterceptStatus.DO_NOT_VERIFY -> resolveIntercept.second
            }
        } else {
            super.shouldInterceptRequest(view, request)
        }
    }

    override fun onReceivedError(
        view: WebView?,
        errorCode: Int,
        description: String?,
        failingUrl: String?
    ) {
        // The base handling runs before the event is reported; errorCode, description and
        // failingUrl go into one comma-separated string.
        super.onReceivedError(view, errorCode, description, failingUrl)
        StatisticsReporter.reportEvent("login_on_ordinary_error_occur",
            "errorCode=$errorCode,description=$description,failingUrl=$failingUrl")

    }

    override fun onReceivedSslError(
        view: WebView?,
        handler: SslErrorHandler?,
        error: SslError?
    ) {
        // Two events are sent for each SSL error; a null error gives the string "null" for the
        // first event and url=null for the second.
        super.onReceivedSslError(view, handler, error)
        StatisticsReporter.reportEvent("login_https_verify_failed", error.toString())
        StatisticsReporter.reportEvent("login_on_ssl_error_occur", "url=${error?.url}")
    }

    override fun onRenderProcessGone(
        view: WebView?,
        detail: RenderProcessGoneDetail?
    ): Boolean {
        // Returning true tells WebView the app has handled the renderer loss, so the app process
        // is not killed; that WebView can no longer be used.
        super.onRenderProcessGone(view, detail)
        return true
    }

}
