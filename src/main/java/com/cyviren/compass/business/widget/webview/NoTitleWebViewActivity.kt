/*
 * Shows a web page full-screen with no title bar, sliding it in from the bottom and out again when
 * it closes. start() passes the URL in the intent extras, onCreate() reads its own flags from the
 * same extras, and initFragment() hands those extras to the web fragment as its arguments. The web
 * client receives a HybridActionManager, so links from the page can run native actions. The
 * activity closes through the close button, the back key once the page has no history left, or
 * onParamsCallback, which returns a token to the caller.
 */
package com.cyviren.compass.business.widget.webview

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.Window
import android.widget.ImageView
import com.valnetec.drive.R
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.account.LoginController
import com.cyviren.compass.business.widget.webview.client.CommonWebClient
import com.cyviren.compass.business.widget.webview.client.ProgressChromeClient
import com.cyviren.compass.business.widget.webview.hybrid.DefaultUrlLoader
import com.cyviren.compass.business.widget.webview.hybrid.HybridActionManager
import com.cyviren.compass.crash.GaeaExceptionCatcher
import com.cyviren.compass.util.IHybridParamsCallback
import org.json.JSONObject

/**
 * 这个WebView是没有标题的，并且是弹窗式的WebView
 */
class NoTitleWebViewActivity : BaseActivity(), IHybridParamsCallback {

    /**
     * Read from the intent extras in onCreate; getInt gives 0 when the key is absent.
     */
    private var finishToOtherPage: Int = 0
    private var fragment: BaseWebViewFragment? = null
    private var activityType: Int = 0

    /**
     * The exit animation pairs with the bottom-enter animation set in onCreate.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.activity_no_anim, R.anim.activity_bottom_exit_anim)
    }

    override fun initView() {
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            exit()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.login_off_webview_layout
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            // The login controller sees the result before the base class does, and any throwable
            // goes to the catcher instead of crashing the activity.
            LoginController.getInstance().onActivityResult(requestCode, resultCode, data)
            super.onActivityResult(requestCode, resultCode, data)
        } catch (t: Throwable) {
            GaeaExceptionCatcher.handler(t)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            // The window feature must be requested before any content view is set, so it runs
            // first.
            requestWindowFeature(Window.FEATURE_NO_TITLE)

            val intent = intent
            if (intent != null) {
                val extras = intent.extras
                if (extras != null) {
                    finishToOtherPage = extras.getInt("com.cyviren.compass.business.widget.webview.BaseWebViewActivity.FINISH_TO_OTHER_PAGE")
                    activityType = extras.getInt("extra_activity_type")
                }
            }

            // Extras are read before super.onCreate, so both fields are set by the time the base
            // class runs.
            super.onCreate(savedInstanceState)

            overridePendingTransition(R.anim.activity_bottom_enter_anim, R.anim.activity_no_anim)
            initFragment()
        } catch (t: Throwable) {
            GaeaExceptionCatcher.handler(t)
        }
    }

    private fun initFragment() {
        val client = CommonWebClient(this, null, HybridActionManager())
        val chromeClient = ProgressChromeClient()
        val urlLoader = DefaultUrlLoader(CookieSyncer(applicationContext))
        // The client, chrome client and URL loader are all created here, so each activity gets its
        // own fresh instances.
        fragment = WebViewBuilder().apply {
            setWebViewClient(client)
            setChromeClient(chromeClient)
            setUrlLoader(urlLoader)
        }.build()

        fragment?.run {
            // The intent extras become the fragment arguments, so the "extra_url" value written by
            // start() reaches the fragment.
            runCatching { arguments = intent.extras }.onFailure { it.message }
        }

        fragment?.let {
            // commitAllowingStateLoss lets the add go through even after the state has been saved,
            // where a plain commit would throw.
            supportFragmentManager.beginTransaction()
                .add(R.id.content, it, "BaseWebViewFragment")
                .commitAllowingStateLoss()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back is always consumed here; the activity closes only when the page has no history.
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            val fragment = fragment
            if (fragment?.goBack() != true) {
                exit()
            }
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    private fun exit() {
        // Returns RESULT_OK with no data, whereas onParamsCallback also attaches a token.
        setResult(RESULT_OK)
        finish()
    }

    override fun onParamsCallback(paramsJson: JSONObject) {
        // optString returns an empty string when "token" is missing, so the caller always gets the
        // extra.
        val token = paramsJson.optString("token")
        val intent = Intent()
        intent.putExtra("token", token)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    companion object {
        private const val TAG = "NoTitleWebViewActivity"

        /**
         * The caller gets the outcome in its onActivityResult under requestCode, either a bare
         * RESULT_OK or one carrying "token".
         */
        fun start(activity: Activity, url: String?, requestCode: Int) {
            val bundle = Bundle()
            bundle.putString("extra_url", url)
            val intent = Intent(activity, NoTitleWebViewActivity::class.java)
            intent.putExtras(bundle)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        try {
            super.onPostCreate(savedInstanceState)
        } catch (t: Throwable) {
            GaeaExceptionCatcher.handler(t)
        }
    }

    override fun onPostResume() {
        try {
            super.onPostResume()
        } catch (t: Throwable) {
            GaeaExceptionCatcher.handler(t)
        }
    }
}
