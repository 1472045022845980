/*
 * Checks login page scripts before WebView runs them. For each request it downloads the URL's text
 * itself, and for URLs containing .js it compares the MD5 of that text with the entry in
 * urlMd5List whose name appears in the URL. On a match the downloaded text is served as the
 * response. A failure returns VERIFY_INVALID and reports an event; MD5 failures also post
 * verifyFailedCallBack to the main thread. Non-script URLs are still fetched, but they come back
 * as DO_NOT_INTERCEPT.
 */
package com.cyviren.compass.login

import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceResponse
import android.webkit.WebView
import androidx.fragment.app.FragmentActivity
import com.jaldevel.drive.kernel.util.encode.EncodeUtil
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.torsavio.kotlin.extension.e
import com.torsavio.united.core.util.mainthread.MainThreadHelper
import com.cyviren.compass.business.widget.webview.hybrid.IActionManager
import com.cyviren.compass.log.AppLogger
import com.cyviren.compass.login.model.InterceptStatus
import com.cyviren.compass.login.model.MD5MapItem
import com.cyviren.compass.login.parser.AccountApi
import com.cyviren.compass.statistics.StatisticsReporter
import java.io.ByteArrayInputStream
import java.security.NoSuchAlgorithmException

@Tag("LoginWebViewClient")
class Md5VerifyWebViewClient(
    activity: FragmentActivity,
    actionManager: IActionManager,
    onNavigationBar: ((url: String, title: String) -> Unit)?,
    private val urlMd5List: List<MD5MapItem>,
    private val verifyFailedCallBack: () -> Unit
) : LoginWebViewClient(activity, onNavigationBar, actionManager) {

    private val scriptSuffix = ".js"

    override fun resolveIntercept(
        view: WebView?,
        url: String?
    ): Pair<InterceptStatus, WebResourceResponse?> {
        return verifyUrlMd5(url)
    }

    /**
     * 校验url对应的本地Md5值是否于服务端提供的一致.
     */
    private fun verifyUrlMd5(url: String?): Pair<InterceptStatus, WebResourceResponse?> {
        // A null or empty URL fails without any fetch, event or callback.
        url ?: return InterceptStatus.VERIFY_INVALID to null
        if (url.isNotEmpty().not()) {
            return InterceptStatus.VERIFY_INVALID to null
        }
        // Fetching and trimming happen before the script check, so a failed fetch or blank body
        // returns VERIFY_INVALID for any URL, with an event but no callback.
        val urlContent = parseUrlContent(url)?.trim()
        if (urlContent.isNullOrBlank()) {
            StatisticsReporter.reportEvent("login_h5_url_md5_verify_failed", "url=$url")
            return InterceptStatus.VERIFY_INVALID to null
        }

        // Built from the text already fetched, so a verified script is served from memory instead
        // of being loaded a second time.
        val webResourceResponse = WebResourceResponse(
            "application/x-javascript",
            "utf-8",
            ByteArrayInputStream(urlContent.toByteArray())
        )
        return if (isJavascriptUrl(url)) {
            val contentMd5 = try {
                EncodeUtil.md5(urlContent)
            } catch (e: NoSuchAlgorithmException) {
                e.e()
                // The callback is posted to the main handler because this code is reached from
                // shouldInterceptRequest, off the UI thread.
                MainThreadHelper.mainHandler.post {
                    onMd5Error(url)
                }
                return InterceptStatus.VERIFY_INVALID to null
            }
            if (contentMd5.isNullOrBlank()) {
                MainThreadHelper.mainHandler.post {
                    onMd5Empty(url)
                }
                StatisticsReporter.reportEvent(
                    "login_h5_url_md5_verify_failed",
                    "url=$url,contentMd5=$contentMd5"
                )
                return InterceptStatus.VERIFY_INVALID to null
            }
            // Matching is by substring: the first item whose non-null name appears anywhere in the
            // URL is used, so for ".../login/a.js" with names "a.js" and "login/a.js" both match,
            // and list order decides.
            val serverMd5Item = urlMd5List.firstOrNull {
                val name = it.name
                name != null && url.contains(name)
            }
            val serverUrlMd5 = serverMd5Item?.md5

            // A missing item or a blank server MD5 counts as a mismatch, so a script not listed in
            // urlMd5List triggers verifyFailedCallBack.
            if ( !serverUrlMd5.isNullOrBlank() && contentMd5 == serverUrlMd5 ) {
                InterceptStatus.VERIFY_VALID to webResourceResponse
            } else {
                "verifyFailed:url=${url},contentMd5=${contentMd5},serverMd5=${serverMd5Item}".d()
                StatisticsReporter.reportEvent(
                    "login_h5_url_md5_verify_failed",
                    "verifyFailed:url=${url},contentMd5=${contentMd5},serverMd5=${serverMd5Item}"
                )
                MainThreadHelper.mainHandler.post {
                    onMd5Mismatch(url)
                }
                InterceptStatus.VERIFY_INVALID to null
            }
        } else {
            // For non-script URLs the prepared response is dropped and the base client handles the
            // request.
            InterceptStatus.DO_NOT_INTERCEPT to null
        }
    }

    /**
     * All three failure handlers act the same way: they invoke the callback, then log the URL
     * under one event name.
     */
    private fun onMd5Error(url: String?) {
        verifyFailedCallBack.invoke()
        AppLogger.logEvent("login_event_verify_failed", "url $url")
    }

    private fun onMd5Empty(url: String?) {
        verifyFailedCallBack.invoke()
        AppLogger.logEvent("login_event_verify_failed", "url $url")
    }

    private fun onMd5Mismatch(url: String?) {
        verifyFailedCallBack.invoke()
        AppLogger.logEvent("login_event_verify_failed", "url $url")
    }

    /**
     * 将URL给处理成文本内容
     */
    private fun parseUrlContent(url: String): String? {
        // A new AccountApi is created for each request; any exception from the fetch is logged and
        // becomes null, which the caller treats as a failed check.
        return try {
            val accountApi = AccountApi("", "")
            accountApi.fetchUrlText(url)
        } catch (e: Exception) {
            e.e()
            null
        }
    }

    /**
     * 判断url中是否包含".js"（忽略大小写）
     */
    private fun isJavascriptUrl(url: String): Boolean {
        // The match is case-insensitive and can be anywhere in the URL, so both ".../app.JS?v=1"
        // and ".../x.json" count as scripts.
        return url.contains(scriptSuffix, true)
    }

    override fun onRenderProcessGone(
        view: WebView?,
        detail: RenderProcessGoneDetail?
    ): Boolean {
        super.onRenderProcessGone(view, detail)
        return true
    }
}
