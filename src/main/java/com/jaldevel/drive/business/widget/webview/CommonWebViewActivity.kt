/*
 * Shows a web page inside an activity that hosts a web-view fragment. The static starters put the
 * URL under "extra_url", plus an optional title and origin page, into the launch intent.
 * initFragment builds the fragment with a WebClient, a ChromeClient and a JsBridge, and passes the
 * intent extras to it as arguments. A back press first asks the page's script, then the fragment's
 * history, and only then falls back to the default back handling.
 */
package com.jaldevel.drive.business.widget.webview

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.biometric.R
import com.jaldevel.drive.base.network.NetworkUtils
import com.jaldevel.drive.business.widget.webview.client.ChromeClient
import com.jaldevel.drive.business.widget.webview.client.WebClient
import com.jaldevel.drive.business.widget.webview.hybrid.JsBridge
import com.jaldevel.drive.kernel.locale.LocaleUtils
import com.jaldevel.drive.kernel.architecture.debug.DebugLog
import com.jaldevel.drive.kernel.util.ToastUtils
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.e
import com.torsavio.united.core.debug.CoreDebugLogger

@Tag("CommonWebViewActivity")
open class CommonWebViewActivity : BaseWebViewActivity() {
    companion object {

        private const val TAG: String = "CommonWebViewActivity"
        const val FROM_PAGE = "from_page"
        const val DEFAULT_FROM_PAGE = "unknown"

        @JvmStatic
        fun startActivity(
            context: Context, url: String, title: String?,
            checkNetwork: Boolean, appendLocale: Boolean
        ): Boolean {
            return startActivity(context, url, title, null, checkNetwork, appendLocale)
        }

        /**
         * Returns false without starting anything when the network check fails, so callers can
         * tell whether the page opened.
         */
        @JvmStatic
        fun startActivity(
            context: Context, url: String, title: String?,
            fromPage: String?,
            checkNetwork: Boolean, appendLocale: Boolean
        ): Boolean {
            // The connectivity check runs only on request; with checkNetwork false the page opens
            // even when offline.
            if (checkNetwork) {
                if (!NetworkUtils.isConnectedToAnyNetwork(context)) {
                    ToastUtils.showToast(
                        2132280949
                    )
                    return false
                }
            }
            val bundle = Bundle()
            val finalUrl: String? = if (appendLocale && !TextUtils.isEmpty(url)) {
                "$url${if (url.contains('?')) '&' else '?'}lang=${LocaleUtils.currentLanguage()}"
            } else url
            bundle.putString("extra_url", finalUrl)
            val intent = Intent(context, CommonWebViewActivity::class.java)
            intent.putExtras(bundle)
            intent.putExtra("extra_page_title", title)
            intent.putExtra(FROM_PAGE, fromPage)
            // NEW_TASK lets this start from a context that is not an activity, such as the
            // application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
            return true
        }

        @JvmStatic
        fun getStartIntent(context: Context, url: String?): Intent {
            val bundle = Bundle()
            bundle.putString("extra_url", url)
            val intent = Intent(context, CommonWebViewActivity::class.java)
            intent.putExtras(bundle)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            return intent
        }

        @JvmStatic
        fun startActivity(context: Context, url: String?) {
            val intent = getStartIntent(context, url)
            context.startActivity(intent)
        }
    }

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun initView() {
        super.initView()
        // The bar keeps its default title when no title extra was given.
        if (mTitleBar != null && !TextUtils.isEmpty(pageTitle)) {
            mTitleBar!!.setTitle(pageTitle)
        }
    }

    override fun initFragment() {
        // Title changes reported by the web client are routed back into this activity's
        // onTitleChange.
        val webClient = WebClient(this, { url: String, title: String ->
            this@CommonWebViewActivity.onTitleChange(url, title)
        }, actionManager)
        fragment = WebViewFragmentBuilder()
            .setClientCallback(webClient)
            .setChromeClient(ChromeClient())
            .setUrlLoadable(JsBridge(CookiesSyncer(applicationContext)))
            .build()
        try {
            // If assigning arguments fails, the error is only logged and the fragment is still
            // added without its URL extras.
            fragment.arguments = intent.extras
        } catch (e: Exception) {
            DebugLog.e(TAG, e.message, e)
        }
        val transaction = supportFragmentManager.beginTransaction()
        transaction.add(R.id.content, fragment, "BaseWebViewFragment")
        // Allowing state loss avoids an exception when this runs after the activity state has been
        // saved.
        transaction.commitAllowingStateLoss()
    }

    protected override fun onTitleChange(url: String, title: String) {
        super.onTitleChange(url, title)
    }

    public override fun onBackPressed() {
        try {
            val bridgeWebView = fragment?.webView
            // The page script decides first. Only when it yields false, or null (no return value),
            // and the fragment has no history left does the activity close. Any other result
            // consumes the back press.
            bridgeWebView?.evaluateJavascript(
                "window.goToTaskCenter()"
            ) { s: String? ->
                if ((s == "false" || s == "null")
                    && fragment != null
                    && !fragment!!.goBack()
                ) {
                    try {
                        super.onBackPressed()
                    } catch (e: Exception) {
                        e(e)
                    }
                }
            }
        } catch (e: Exception) {
            // If querying the page fails, the activity is closed directly.
            CoreDebugLogger.logError(e)
            finish()
        }
    }
}
