/*
 * Watches the reporting page's cookies and records when it has reported. After each page load it
 * reads the cookies for the URL and finds the first "ndut_fmt" entry that has a value. It saves
 * that value and stores today's formatted date under "is_appid_report", which AppIdFragment
 * compares to skip later runs that day. Every URL navigation is routed to the hybrid handler
 * instead of loading, and a render process crash is reported as handled.
 */
package com.cyviren.compass.ui.appid

import android.webkit.CookieManager
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebView

import androidx.fragment.app.FragmentActivity

import com.jaldevel.drive.kernel.architecture.config.ConfigManager3
import com.jaldevel.drive.kernel.util.TimeUtil
import com.torsavio.kotlin.extension.d
import com.cyviren.compass.business.widget.webview.client.BaseClient
import com.cyviren.compass.business.widget.webview.hybrid.IActionManager

/**
 * AppId 数据上报的 WebClient
 *
 */
class AppIdWebClient(activity: FragmentActivity,
                                           actionManager: IActionManager)
    : BaseClient(activity, null, actionManager) {

    /**
     * 解析cookie
     *
     * @param cookies cookie
     */
    private fun parseCookies(cookies: String) {
        // Segments keep their leading space, so " ndut_fmt=abc" splits into " ndut_fmt" and "abc",
        // and "abc" is stored.
        for (cookie in cookies.split(";")) {
            if (!cookie.contains("ndut_fmt")) {
                continue
            }
            ("cookie" + cookie).d("HybridCallJS")
            // Only parts[1] is kept, so in "ndut_fmt=a=b" only "a" is stored.
            val parts = cookie.split("=")
            if (parts.size < 2) {
                continue
            }
            ConfigManager3.getInstance().putString("ndut_fmt", parts[1])
            val reportDate = TimeUtil.formatDate(System.currentTimeMillis())
            // The date is written only once a value is found, so a page that never sets the cookie
            // is tried again on a later run.
            ConfigManager3.getInstance().putString("is_appid_report", reportDate)
            return
        }
    }

    override fun onPageFinished(webView: WebView?, curUrl: String?) {
        CookieManager.getInstance().getCookie(curUrl)?.let {
            parseCookies(it)
        }
        super.onPageFinished(webView, curUrl)
    }

    override fun shouldOverrideUrlLoading(mWebView: WebView?, mUrl: String?): Boolean {
        handleHybridUrl(mWebView, mUrl)
        // Returning true stops the WebView from navigating, so only handleHybridUrl acts on the
        // URL.
        return true
    }

    override fun onRenderProcessGone(webView: WebView?, detail: RenderProcessGoneDetail?): Boolean {
        // Returning true tells the WebView the app handled the renderer loss, so the app process
        // is not terminated because of it.
        super.onRenderProcessGone(webView, detail)
        return true
    }

}
