package com.cyviren.compass.ui.earn

import android.graphics.Bitmap
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import androidx.fragment.app.FragmentActivity
import com.cyviren.compass.business.widget.webview.CookieSyncer
import com.cyviren.compass.business.widget.webview.client.CommonWebClient
import com.cyviren.compass.business.widget.webview.hybrid.HybridActionManager
import com.torsavio.united.international.webplayer.core.player.utils.WebRequestUtils
import java.io.ByteArrayInputStream

class EarnWebViewClient(
    activity: FragmentActivity,
    private val cookieSyncer: CookieSyncer,
    actionManager: HybridActionManager
) : CommonWebClient(activity, null, actionManager) {

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        // Runs after the base handling on every page start, so cookies are in place for that
        // page's URL before its requests go out.
        cookieSyncer.syncCookies(url)
    }

    override fun shouldInterceptRequest(
        view: WebView?,
        request: WebResourceRequest?
    ): WebResourceResponse? {
        // With no request or URL there is nothing to match, so the base client decides.
        val originUrl = request?.url?.toString() ?: return super.shouldInterceptRequest(view, request)
        // Only URLs ending exactly in ".js" are rewritten; "app.js?v=2" fails endsWith, so it is
        // passed to the base client untouched.
        if (originUrl.endsWith(".js")) {
            try {
                // 替换脚本内容中的协议与路径
                val content = WebRequestUtils.fetchAsString(request)
                val newContent = content.replace(originScheme(), "moder://")
                    .replace(originSchemePath(), "/moder;")
                val newInputStream =
                    ByteArrayInputStream(newContent.toByteArray(Charsets.UTF_8)) // 转换成InputStream
                return WebResourceResponse(
                    "application/x-javascript",
                    Charsets.UTF_8.name(),
                    newInputStream
                )
            } catch (t: Throwable) {
                // Any failure while fetching or rewriting falls through to the base client's
                // handling below instead of returning a partial response.
                t.printStackTrace()
            }
        }
        return super.shouldInterceptRequest(view, request)
    }

    /**
     * Returning true tells WebView the loss was handled; with false the system would also
     * terminate the app process.
     */
    override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
        // 渲染进程被杀亡
        super.onRenderProcessGone(view, detail)
        // 返回true表示已处理
        return true
    }
}
