/*
 * Serves as the WebViewClient base that turns custom-scheme links into native hybrid actions, or
 * into events sent back to the page when no action matches. It also opens mailto and market links
 * through intents and replaces the page with an error view on SSL errors. It hides the progress
 * bar when a page finishes loading and forwards URL and title changes to an optional listener. The
 * activity is held weakly, and the handlers that start activities or touch the UI first check that
 * it still exists and is not finishing. In debug builds, shouldInterceptRequest can replace
 * non-static responses with text fetched from a configured mock host.
 */
package com.cyviren.compass.business.widget.webview.client

import android.content.ComponentName
import android.content.Intent
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.net.MailTo
import android.net.Uri
import android.net.http.SslError
import android.text.TextUtils
import android.view.View
import android.webkit.CookieManager
import android.webkit.RenderProcessGoneDetail
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.FragmentActivity
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.architecture.debug.fe.DebugFEServerHostPersistence
import com.jaldevel.drive.kernel.architecture.net.NetParams
import com.jaldevel.drive.kernel.config.debug.DebugConfig
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.torsavio.kotlin.extension.e
import com.cyviren.compass.business.widget.webview.BaseHybridAction
import com.cyviren.compass.business.widget.webview.JaldevelWebView
import com.cyviren.compass.business.widget.webview.hybrid.IActionManager
import com.cyviren.compass.business.widget.webview.parser.WebViewRequestParser
import com.cyviren.compass.deeplink.QueryParser
import com.cyviren.compass.ui.webview.hybrid.call.HybridCallDispatcher
import com.cyviren.compass.ui.webview.hybrid.call.HybridCallEvent
import java.io.ByteArrayInputStream
import java.io.UnsupportedEncodingException
import java.lang.ref.WeakReference
import java.net.MalformedURLException
import java.net.URL
import java.net.URLDecoder
import java.util.regex.Pattern

@Tag("BaseClient")
open class BaseClient(
    activity: FragmentActivity,
    private val titleChangedListener: ((url: String, title: String) -> Unit)?,
    private val actionManager: IActionManager?
) : WebViewClient() {

    private val TAG = "BaseClient"

    /**
     * Held weakly so the client does not keep a closed activity alive.
     */
    private val activityRef = WeakReference(activity)

    /**
     * Lazy, so it is only created the first time a debug request is forwarded to a mock host.
     */
    private val feHostHookApi by lazy { WebPageFetcher("", "") }

    /**
     * handleHybridUrl also accepts "bdwpin" on top of these schemes.
     */
    private val allowedSchemes = arrayOf("moder", "moder")

    companion object {

        // Case-insensitive and anchored at the end, so "a/app.JS" counts as static while
        // "a/app.js?v=2" does not, because the query follows the extension.
        private val resourcePattern = Pattern.compile("\\.(?i)(js|css|png|jpeg|jpg|gif|bmp)$")

        private fun isStaticResource(url: String) = resourcePattern.matcher(url).find()
    }

    /**
     * 解码 URL 编码字符串
     * @param encodedUrl 需要解码的 URL 字符串
     * @return 解码后的 URL 字符串或 null
     */
    private fun decodeUrl(encodedUrl: String?): String? {
        return try {
            // Percent escapes are decoded, so "%3A" becomes ":". A malformed escape such as "%zz"
            // throws IllegalArgumentException and yields null.
            URLDecoder.decode(encodedUrl, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            e.message
            null
        } catch (e: IllegalArgumentException) {
            e.message
            null
        }
    }

    /**
     * 将查询参数发送到前端主机
     * @param methodName 请求的路径
     * @param query 需要发送的查询字符串
     * @return 返回的数据
     */
    private fun postToFeHost(methodName: String, query: String): String? {
        // Each query pair becomes a request parameter. Any failure is logged and yields null, so
        // the interceptor falls back to the normal load.
        return try {
            val params = NetParams().apply {
                QueryParser.parseQuery(query).forEach { entry ->
                    put(entry.key, entry.value)
                }
            }
            feHostHookApi.requestText(methodName, params)
        } catch (e: Exception) {
            e.e()
            null
        }
    }

    /**
     * 显示加载错误界面
     */
    private fun showLoadError(view: WebView) {
        // Requires a JaldevelWebView, and the cast throws for any other WebView. Without an
        // attached fragment nothing is changed.
        val jaldevelWebView = view as JaldevelWebView
        val fragment = jaldevelWebView.webViewFragment ?: return

        with(fragment) {
            emptyView.setLoadError(R.string.common_server_error)
            emptyView.setRefreshVisibility(View.VISIBLE)
            emptyView.visibility = View.VISIBLE
            // The error flag makes onPageFinished leave the WebView hidden.
            setError(true)
        }

        view.visibility = View.INVISIBLE
        fragment.progressBar.visibility = View.INVISIBLE
    }

    /**
     * Handle mailto URL
     * @param url The mailto URL
     */
    protected fun handleMailto(url: String?): Boolean {
        // Returning false lets shouldOverrideUrlLoading try the next handler.
        if (url == null || !url.startsWith("mailto:")) {
            return false
        }

        val messageIntent: Intent? = try {
            val mailTo = MailTo.parse(url) ?: return false
            Intent(Intent.ACTION_SEND).apply {
                putExtra(Intent.EXTRA_EMAIL, arrayOf(mailTo.to))
                putExtra(Intent.EXTRA_TEXT, mailTo.body)
                putExtra(Intent.EXTRA_SUBJECT, mailTo.subject)
                // The CC address is wrapped in an array only when the link has one.
                putExtra(Intent.EXTRA_CC, mailTo.cc?.let { arrayOf(it) })
                type = "message/rfc822"
            }
        } catch (e: Exception) {
            e.message
            return false
        }

        messageIntent?.let {
            // Returns false when the activity is gone or finishing, so the link is not treated as
            // handled.
            activityRef.get()?.takeIf { !it.isFinishing }?.startActivity(messageIntent) ?: return false
        }

        return true
    }

    /**
     * Handle market:// URL
     * @param url The market URL
     * @return true if the URL was handled
     */
    protected fun handleMarketUrl(url: String?): Boolean {
        if (url == null) {
            return false
        }

        if (!url.startsWith("market:")) {
            return false
        }

        val activity = activityRef.get()
        if (activity != null && !activity.isFinishing) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            val resolveInfoList = activity.packageManager.queryIntentActivities(intent, 0)
            var googlePlay: ResolveInfo? = null

            // Looks for a resolver from the com.android.vending package and stops at the first one
            // found.
            for (ri in resolveInfoList) {
                if (ri != null && ri.activityInfo.applicationInfo.packageName == "com.android.vending") {
                    googlePlay = ri
                    break
                }
            }

            var found = false
            if (googlePlay != null) {
                val activityInfo = googlePlay.activityInfo
                val componentName = ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name)
                // These flags open the store in its own task and clear any activities above it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.setComponent(componentName)
                activity.startActivity(intent)
                found = true
            }

            if (found) {
                return true
            }

            var marketUrl = "https://play.google.com/store/apps"
            val id = runCatching { Uri.parse(url).getQueryParameter("id") }.getOrNull()
            if (id != null) {
                marketUrl = "https://play.google.com/store/apps/details?id=$id"
            }

            val marketIntent = Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl))
            activity.startActivity(marketIntent)
            return true
        }

        return false
    }

    /**
     * Checks run in order: the title callback, decoding, the scheme, the action manager, and in
     * release builds the page allow-check. Only a URL that passes all of them is consumed, and
     * once consumed it always returns true.
     */
    protected fun handleHybridUrl(view: WebView?, url: String?): Boolean {
        var hybridAction: BaseHybridAction? = null
        if (view == null) {
            return false
        }
        // "synetor" is rewritten to "moder" before the title callback, decoding and parsing, so
        // both names reach the same actions.
        val urlReplace = url?.replace("synetor", "moder")
        // This fires for every URL reaching here, including ones that are rejected later.
        titleChangedListener?.invoke(urlReplace ?: "", view.title ?: "")
        val originalUrl = view.originalUrl
        "origin url: $originalUrl".d()

        val decodeUrl = decodeUrl(urlReplace)
        // Both a failed decode (null) and an empty result reject the URL.
        if (TextUtils.isEmpty(decodeUrl)) {
            return false
        }
        val uri = Uri.parse(decodeUrl)
        val scheme = uri.scheme
        if (scheme !in allowedSchemes && scheme != "bdwpin") {
            return false
        }
        if (actionManager == null) {
            return false
        }
        // Release builds only run actions for pages whose originalUrl the manager allows, while
        // debug builds skip this check.
        if (!DebugConfig.isDebug()) {
            if (!actionManager.isUrlAllowed(originalUrl)) {
                return false
            }
        }
        // The parser gets the rewritten but undecoded URL together with the WebView that will
        // receive the reply.
        val bridgeMessage = WebViewRequestParser().parse(urlReplace, view)
        actionManager?.let {
            // A missing module is looked up as an empty string.
            hybridAction = it.getAction(bridgeMessage.module ?: "", activityRef.get())
        }


        if (hybridAction != null) {
            hybridAction?.execute(bridgeMessage)
        } else {
            val cmd = uri.authority
            // With no matching action, event 1001 is sent back to the page carrying the callback
            // id, the URI authority as the command and the raw params.
            HybridCallEvent(1001, bridgeMessage.mCallBackId ?: "", cmd ?: "", bridgeMessage.params ?: "", null).let {
                HybridCallDispatcher.dispatchEvent(view, it)
            }
        }
        return true
    }

    override fun onReceivedError(
        view: WebView?,
        errorCode: Int,
        description: String?,
        failingUrl: String?
    ) {
        val activity = activityRef.get()
        if (activity != null && !activity.isFinishing) {
            // The default error handling only runs while the activity is alive.
            super.onReceivedError(view, errorCode, description, failingUrl)
        }
    }

    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        if (view == null) {
            return
        }

        val activity = activityRef.get()
        if (activity != null && !activity.isFinishing) {
            // Cancelling aborts the load on the failing certificate, and the error view then
            // replaces the page. If the activity is gone, the handler is left untouched.
            handler?.cancel()
            showLoadError(view)
        }
    }

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        try {
            // A malformed URL only skips the cookie lookup, and the title callback below still
            // runs.
            val hostUrl = URL(url)
            val host = hostUrl.host //获得主机名
            val cookieManager = CookieManager.getInstance()
            cookieManager.getCookie(host)
        } catch (e: MalformedURLException) {
            e.message
        }
        titleChangedListener?.invoke(url, view.title ?: "")
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        val activity = activityRef.get()
        if (activity != null && !activity.isFinishing) {
            super.onPageFinished(view, url)
            // Assumes a JaldevelWebView, and returns early without a fragment, after the progress
            // bar step would have applied.
            val webView = view as JaldevelWebView
            val webViewFragment = webView.webViewFragment ?: return

            webViewFragment.progressBar.visibility = View.INVISIBLE

            // 如果页面加载出错了, isError == true, WebView 就直接隐藏, 显示错误提示图
            if (!webViewFragment.isError()) {
                webView.visibility = View.VISIBLE
            }
            titleChangedListener?.invoke(url ?: "", webView.title ?: "")
        }
    }

    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
        val url = request?.url?.toString() ?: ""
        val isDebug = DebugConfig.isDebug()

        // Only debug builds intercept, and only URLs the static-resource pattern does not match.
        val shouldIntercept = isDebug && request != null && !isStaticResource(url)

        return if (shouldIntercept) {
            val params = url.split("?")
            val methodName = params.getOrNull(0) ?: ""
            val query = params.getOrNull(1) ?: ""
            val mockHost = DebugFEServerHostPersistence.getMockUrl(methodName)
            if (!mockHost.isNullOrEmpty()) {
                // A blank or failed mock reply returns null, so the WebView loads the real
                // resource. A non-blank reply is served as UTF-8 HTML.
                postToFeHost(mockHost, query)?.trim()
                    ?.takeIf { it.isNotBlank() }
                    ?.let {
                        ByteArrayInputStream(it.toByteArray())
                    }?.let {
                        WebResourceResponse("text/html", "utf-8", it)
                    }
            } else {
                null
            }
        } else {
            null
        }
    }

    override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
        super.onRenderProcessGone(view, detail)

        // Returning true reports the renderer loss as handled, so the app process is not killed.
        return true
    }
}
