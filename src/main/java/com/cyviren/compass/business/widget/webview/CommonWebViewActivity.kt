/*
 * Hosts a web view fragment. The static starters put the page url under "extra_url", plus an
 * optional title and source page, in an intent flagged as a new task. initFragment builds the
 * fragment from a web client, a progress chrome client and a cookie-syncing url loader. It hands
 * the intent's extras over as the fragment's arguments and adds the fragment to R.id.content. The
 * back key first asks the page through JavaScript and only navigates when the page does not take
 * it.
 */
package com.cyviren.compass.business.widget.webview

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.jaldevel.drive.base.network.NetworkUtils
import com.jaldevel.drive.kernel.locale.LocaleUtils
import com.jaldevel.drive.kernel.util.ToastUtils
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.e
import com.torsavio.united.core.debug.logDebug
import com.cyviren.compass.business.widget.webview.client.CommonWebClient
import com.cyviren.compass.business.widget.webview.client.ProgressChromeClient
import com.cyviren.compass.business.widget.webview.hybrid.DefaultUrlLoader
import com.valnetec.drive.R

/**
 * 通用的WebView Activity
 */
@Tag("CommonWebViewActivity")
open class CommonWebViewActivity : BaseWebViewActivity() {

    companion object {
        private const val TAG = "CommonWebViewActivity"
        const val FROM_PAGE = "from_page"
        const val DEFAULT_FROM_PAGE = "unknown"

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
            context.startActivity(getStartIntent(context, url))
        }

        /** The form most callers use: [startActivity] with the page's url. */
        @JvmStatic
        fun start(activity: Context, url: String?) = startActivity(activity, url)

        @JvmStatic
        fun startActivity(
            context: Context,
            url: String,
            pageTitle: String?,
            isNeedCheckNetwork: Boolean,
            isNeedI18Url: Boolean
        ): Boolean {
            // Delegates with a null source page.
            return startActivity(context, url, pageTitle, null, isNeedCheckNetwork, isNeedI18Url)
        }

        @JvmStatic
        fun startActivity(
            context: Context,
            url: String,
            pageTitle: String?,
            fromPage: String?,
            isNeedCheckNetwork: Boolean,
            isNeedI18Url: Boolean
        ): Boolean {
            // Checks the network only when asked; when offline it shows a toast, starts nothing
            // and returns false.
            if (isNeedCheckNetwork && !NetworkUtils.isConnected(context)) {
                ToastUtils.showToast(R.string.network_exception_message)
                return false
            }

            val bundle = Bundle()
            var finalUrl = url
            if (isNeedI18Url && !TextUtils.isEmpty(finalUrl)) {
                finalUrl = "$url${if (url.contains("?")) "&" else "?"}lang=${LocaleUtils.getLanguage()}"
            }
            bundle.putString("extra_url", finalUrl)

            val intent = Intent(context, CommonWebViewActivity::class.java)
            intent.putExtras(bundle)
            // These extras land in the same intent extras that initFragment passes to the fragment
            // as arguments.
            intent.putExtra("extra_page_title", pageTitle)
            intent.putExtra(FROM_PAGE, fromPage)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
            return true
        }
    }

    override fun initFragment() {
        // A null page title reaches onTitleChange as an empty string.
        val webClient = CommonWebClient(this, { url, title -> onTitleChange(url, title.orEmpty()) }, getActionManager())

        val webViewBuilder = WebViewBuilder()
        webViewBuilder.setWebViewClient(webClient)
        webViewBuilder.setChromeClient(ProgressChromeClient())
        webViewBuilder.setUrlLoader(DefaultUrlLoader(CookieSyncer(applicationContext)))

        fragment = webViewBuilder.build()

        // If setting the arguments throws, the exception is ignored and the fragment is still
        // added without them.
        try {
            fragment?.arguments = intent.extras
        } catch (e: Exception) {
            e.message
        }

        supportFragmentManager.beginTransaction().apply {
            add(
                R.id.content,
                requireNotNull(fragment),
                "BaseWebViewFragment"
            )
            // Commits even after state has been saved, at the cost of the transaction possibly not
            // being restored.
            commitAllowingStateLoss()
        }
    }

    override fun initView() {
        super.initView()

        // The title bar only shows a non-empty title.
        if (mTitleBar != null && !TextUtils.isEmpty(pageTitle)) {
            mTitleBar.show(pageTitle)
        }
    }

    override fun onBackPressed() {
        try {
            // The callback runs later with the JSON-encoded result; it reads the fragment again
            // because the fragment may be gone by then.
            fragment?.webView?.evaluateJavascript("window.goToTaskCenter()") { result ->
                val fragment = fragment ?: return@evaluateJavascript
                // Any other result, such as "true", leaves the back press fully handled by the
                // page.
                if (result == "false" || result == "null") {
                    // goBack returning false means there is no page history left, so the activity
                    // handles the back press.
                    if (!fragment.goBack()) {
                        try {
                            super.onBackPressed()
                        } catch (ex: Exception) {
                            ex.e()
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // If the script call itself throws, the activity closes.
            e.logDebug()
            finish()
        }
    }

    override fun onTitleChange(url: String, title: String) {
        super.onTitleChange(url, title)
    }
}
