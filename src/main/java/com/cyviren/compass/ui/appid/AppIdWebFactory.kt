/*
 * Builds the reporting web fragment and reads its two remote settings. createWebFragment creates a
 * web view and wires it to an AppIdWebClient whose action manager routes "WPJS_nd_bundle" calls to
 * a new AppIdDeviceInfoAction for the given view. WebViewBuilder then combines the client, a
 * progress chrome client, a cookie-syncing URL loader and the web view. Null is returned when the
 * web view cannot be created.
 */
package com.cyviren.compass.ui.appid

import androidx.fragment.app.FragmentActivity

import com.cyviren.compass.business.widget.webview.BaseWebViewFragment
import com.cyviren.compass.business.widget.webview.JaldevelWebView
import com.cyviren.compass.business.widget.webview.CookieSyncer
import com.cyviren.compass.business.widget.webview.WebViewBuilder
import com.cyviren.compass.business.widget.webview.client.ProgressChromeClient
import com.cyviren.compass.business.widget.webview.hybrid.DefaultUrlLoader
import com.cyviren.compass.business.widget.webview.hybrid.HybridActionManager
import com.cyviren.compass.business.widget.webview.hybrid.IActionManager
import com.cyviren.compass.remoteconfig.RemoteConfigHolder
import com.cyviren.compass.ui.view.IBaseView

class AppIdWebFactory {

    private fun createActionManager(baseView: IBaseView): IActionManager {
        return HybridActionManager().apply {
            // Each fragment gets its own action manager and action, so callback state is not
            // shared between pages.
            registerAction("WPJS_nd_bundle", AppIdDeviceInfoAction(baseView))
        }
    }

    fun isFingerprintEnabled(): Boolean {
        // Only the exact value 1 enables reporting; 0 or any other value disables it.
        return RemoteConfigHolder.getLong("security_fingerprint_switch") == 1L
    }

    fun getFingerprintTimeout(): Long {
        // The value is in seconds, since AppIdFragment multiplies it by 1000, and a non-positive
        // value makes it skip loading.
        return RemoteConfigHolder.getLong("security_fingerprint_timeout")
    }

    fun createWebFragment(
        activity: FragmentActivity,
        baseView: IBaseView
    ): BaseWebViewFragment? {
        // Any exception from the web view constructor yields null, and AppIdFragment then adds
        // nothing.
        val webView = runCatching { JaldevelWebView(activity) }
            .getOrNull() ?: return null
        
        val client = AppIdWebClient(activity, createActionManager(baseView))
        
        return WebViewBuilder().apply {
            setWebViewClient(client)
            setChromeClient(ProgressChromeClient())
            setUrlLoader(DefaultUrlLoader(CookieSyncer(activity)))
            setWebView(webView)
        }.build()
    }

}
