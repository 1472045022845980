package com.cyviren.compass.vip.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import androidx.fragment.app.FragmentActivity
import com.cyviren.compass.business.paths.FeHostConfig
import com.cyviren.compass.business.widget.webview.client.CommonWebClient
import com.cyviren.compass.business.widget.webview.hybrid.HybridActionManager

/**
 * The VIP purchase page: a web page of the front-end host, told by `from` which entry opened it.
 */
class VipWebActivity : FragmentActivity() {

    private var webView: WebView? = null

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = WebView(this)
        view.settings.javaScriptEnabled = true
        // The page's buy links are the app's bridge calls (moder://x/pay/buyProduct...).
        view.webViewClient = CommonWebClient(this, null, HybridActionManager())
        setContentView(view)
        webView = view
        view.loadUrl(pageUrl(intent.getIntExtra(EXTRA_FROM, 0)))
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        val view = webView
        if (view != null && view.canGoBack()) {
            view.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        webView?.destroy()
        webView = null
        super.onDestroy()
    }

    companion object {
        const val EXTRA_FROM = "from"
        private const val PAGE_PATH = "/wap/commercial/vip"

        fun pageUrl(from: Int) = FeHostConfig.getHostUrl() + PAGE_PATH + "?from=" + from

        @JvmStatic
        fun createIntent(context: Context, from: Int): Intent =
            Intent(context, VipWebActivity::class.java).putExtra(EXTRA_FROM, from)

        @JvmStatic
        fun buildIntent(context: Context, from: Int): Intent = createIntent(context, from)

        @JvmStatic
        fun getStartIntent(context: Context, from: Int): Intent = createIntent(context, from)

        @JvmStatic
        fun getIntent(context: Context, from: Int): Intent = createIntent(context, from)
    }
}
