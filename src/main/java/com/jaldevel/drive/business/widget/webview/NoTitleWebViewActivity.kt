package com.jaldevel.drive.business.widget.webview

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.Window
import android.widget.ImageView
import androidx.biometric.R
import com.jaldevel.drive.BaseActivity
import com.jaldevel.drive.account.AccountManager2
import com.jaldevel.drive.business.widget.webview.client.ChromeClient
import com.jaldevel.drive.business.widget.webview.client.WebClient
import com.jaldevel.drive.business.widget.webview.hybrid.ActionManagerBuilder
import com.jaldevel.drive.business.widget.webview.hybrid.JsBridge
import com.jaldevel.drive.kernel.architecture.debug.DebugLog
import com.jaldevel.drive.util.IHybridParamsCallback
import org.json.JSONObject

/**
 * webview页面，不带标题栏
 *
 */
class NoTitleWebViewActivity : BaseActivity(), IHybridParamsCallback {
    /**
     * A request code is used so the caller receives either RESULT_OK alone from exit() or
     * RESULT_OK with a "token" extra from onParamsCallback.
     */
    companion object {

        private const val TAG: String = "NoTitleWebViewActivity"

        fun startForResult(activity: Activity, url: String?, requestCode: Int) {
            val bundle = Bundle()
            bundle.putString("extra_url", url)
            val intent = Intent(activity, NoTitleWebViewActivity::class.java)
            intent.putExtras(bundle)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    private var fragment: BaseWebViewFragment? = null
    private var finishToOtherPage = 0

    private var activityType: Int = 0

    protected override val layoutId: Int
        get() = 2131952187

    /**
     * Called when the activity is starting.  This is where most initialization
     * should go: calling {@link #setContentView(int)} to inflate the
     * activity's UI, using {@link #findViewById} to programmatically interact
     * with widgets in the UI, calling {@link #managedQuery} to retrieve
     * cursors for data being displayed, etc.
     *
     *
     * You can call {@link #finish} from within this function, in
     * which case onDestroy() will be immediately called without any of the rest
     * of the activity lifecycle ( {@link #onStart}, {@link #onResume}, {@link #onPause}, etc)
     * executing.
     *
     *
     * <em>Derived classes must call through to the super class's
     * implementation of this method.  If they do not, an exception will be
     * thrown.</em>
     *
     * @param savedInstanceState If the activity is being re-initialized after
     * previously being shut down then this Bundle contains the data it most
     * recently supplied in {@link #onSaveInstanceState}.  <b>Note: Otherwise it is null.</b>
     * @see .onStart
     * @see .onSaveInstanceState
     * @see .onRestoreInstanceState
     * @see .onPostCreate
     */
    protected override fun onCreate(savedInstanceState: Bundle?) {
        // This must run before super.onCreate, because a window feature cannot be requested once
        // the content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The extras are read before super.onCreate, so both fields are set before base
        // initialization runs; missing keys leave them at 0.
        if (intent != null) {
            val extras = intent.extras
            if (extras != null) {
                finishToOtherPage =
                    extras.getInt("com.jaldevel.drive.business.widget.webview.BaseWebViewActivity.FINISH_TO_OTHER_PAGE")

                activityType = extras.getInt("extra_activity_type")
            }
        }
        super.onCreate(savedInstanceState)
        overridePendingTransition(2130771981, 2130771987)
        initFragment()
    }

    override fun initView() {
        val backBtn = findViewById<ImageView>(2131690835)
        backBtn.setOnClickListener { exit() }
    }

    private fun initFragment() {
        val WebClient = WebClient(this, null, ActionManagerBuilder())
        fragment = WebViewFragmentBuilder()
            .setClientCallback(WebClient)
            .setChromeClient(ChromeClient())
            .setUrlLoadable(JsBridge(CookiesSyncer(applicationContext)))
            .build()

        try {
            fragment?.arguments = intent.extras
        } catch (e: Exception) {
            DebugLog.e(TAG, e.message, e)
        }

        if (fragment != null) {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.add(R.id.content, fragment!!, "BaseWebViewFragment")
            transaction.commitAllowingStateLoss()
        }
    }

    /**
     * The back key is always consumed here, so the default back handling never runs for it.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                val isBack = this.fragment?.goBack() ?: false
                if (!isBack) {
                    exit()
                }

                return true
            }
        }

        return super.onKeyDown(keyCode, event)
    }

    private fun exit() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * optString gives an empty string when "token" is missing, so the caller always gets a "token"
     * extra with RESULT_OK.
     */
    override fun onParamsCallback(paramsJson: JSONObject) {
        val optString = paramsJson.optString("token")


        val intent = Intent()
        intent.putExtra("token", optString)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Called when an activity you launched exits, giving you the requestCode you started it with, the resultCode it returned, and any additional data from it. The
     * <var>resultCode</var> will be [.RESULT_CANCELED] if the activity explicitly returned that, didn't return any result, or crashed during its operation.
     *
     *
     * You will receive this call immediately before onResume() when your activity is re-starting.
     *
     * @param requestCode The integer request code originally supplied to startActivityForResult(), allowing you to identify who this result came from.
     * @param resultCode The integer result code returned by the child activity through its setResult().
     * @param data An Intent, which can return result data to the caller (various data can be attached to Intent "extras").
     */
    protected override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The account manager sees every result before the base class does.
        AccountManager2.getInstance().onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun finish() {
        super.finish()
        // This runs on every finish, including exit() and onParamsCallback, so the closing
        // transition is always applied.
        overridePendingTransition(2130771987, 2130771983)
    }
}
