/*
 * Serves login pages from a bundled offline package. At construction it parses the package
 * manifest from assets and, if parsing yields an item, builds an OfflinePkgInterceptor.
 * resolveIntercept then passes each request to that interceptor. A VERIFY_INVALID result posts
 * verifyFailedCallBack to the main thread, and each finished page is reported through loginStat
 * when one is given.
 */
package com.cyviren.compass.login

import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceResponse
import android.webkit.WebView
import androidx.fragment.app.FragmentActivity
import com.torsavio.kotlin.extension.Tag
import com.torsavio.united.core.util.mainthread.MainThreadHelper
import com.cyviren.compass.business.widget.webview.hybrid.IActionManager
import com.cyviren.compass.login.model.InterceptStatus
import com.cyviren.compass.login.parser.OfflinePkgInterceptor
import com.cyviren.compass.login.parser.OfflinePkgManifestParser
import com.cyviren.compass.login.stat.LoginStat
import java.io.File

@Tag("OfflineLoginWebViewClient")
class OfflineLoginWebViewClient(
    activity: FragmentActivity,
    onNavigationBar: ((url: String, title: String) -> Unit)?,
    actionManager: IActionManager,
    private val verifyFailedCallBack: () -> Unit,
    private val loginStat: LoginStat?
) : LoginWebViewClient(activity, onNavigationBar, actionManager) {

    private val offlinePath = "offlineh5/login32"
    private val manifestName = "manifest.json"
    private var interceptor: OfflinePkgInterceptor? = null

    /**
     * Reads offlinePath/manifest.json from the app's assets during construction, before any
     * request can arrive.
     */
    init {
        val manifestParser = OfflinePkgManifestParser()
        val manifestStream = activity.assets.open(offlinePath + File.separator + manifestName)
        val manifestItem = manifestParser.parseManifestStream(manifestStream)
        manifestItem?.let {
            interceptor = OfflinePkgInterceptor(activity, offlinePath, it)
        }
    }

    private fun onVerifyFailedOnUi() {
        verifyFailedCallBack.invoke()
    }

    override fun resolveIntercept(
        view: WebView?,
        url: String?
    ): Pair<InterceptStatus, WebResourceResponse?> {
        // When the manifest gave no item, interceptor stays null and every request falls back to
        // DO_NOT_INTERCEPT with no response.
        val resolveIntercept =
            interceptor?.intercept(url) ?: (InterceptStatus.DO_NOT_INTERCEPT to null)
        // The callback is posted to the main handler because shouldInterceptRequest runs off the
        // UI thread; the result itself is returned unchanged.
        if (resolveIntercept.first == InterceptStatus.VERIFY_INVALID) {
            MainThreadHelper.mainHandler.post {
                onVerifyFailedOnUi()
            }
        }

        return resolveIntercept
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        // The report is skipped when no LoginStat was passed in.
        loginStat?.reportPageFinished()
    }

    override fun onRenderProcessGone(
        view: WebView?,
        detail: RenderProcessGoneDetail?
    ): Boolean {
        super.onRenderProcessGone(view, detail)
        return true
    }
}
