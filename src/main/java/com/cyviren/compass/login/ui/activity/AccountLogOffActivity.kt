/*
 * Drives the account deletion screen from confirmation through verification to logout. Tapping
 * delete opens a confirm dialog with this activity as listener, and its OK button calls
 * checkUnregister on the view model. The view model's state LiveData then sends back a code that
 * picks the next step. Some codes open a web verification page, whose token returns through
 * onActivityResult and is passed with the typed description to confirmUnregister, which updates
 * state again. Several lifecycle callbacks catch every Throwable and pass it to
 * GaeaExceptionCatcher.
 */
package com.cyviren.compass.login.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import com.valnetec.drive.R
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.business.paths.AppConfig
import com.cyviren.compass.business.widget.dialog.showContentDialog
import com.cyviren.compass.business.widget.webview.NoTitleWebViewActivity
import com.cyviren.compass.crash.GaeaExceptionCatcher
import com.cyviren.compass.login.ui.viewmodel.LoginOffViewModel
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.ui.manager.CommonDialogManager
import com.cyviren.compass.ui.manager.DialogCtrListener
import com.cyviren.compass.util.KeyboardVisibilityListener
import com.cyviren.compass.viewmodel.AppViewModelFactory
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext

class AccountLogOffActivity : BaseActivity(), DialogCtrListener {

    /**
     * Built on first use, which happens when initView observes state; throws IllegalStateException
     * if the application object is not a BaseApplication, since the factory is obtained from it.
     */
    private val viewModel: LoginOffViewModel by lazy {
        val application = application
        if (application !is BaseApplication) throw IllegalStateException("curApplication($application) is not BaseApplication")
        ViewModelProvider(
            this,
            AppViewModelFactory.getInstance(application)
        )[LoginOffViewModel::class.java]
    }

    private fun needCancelSubscribe() {
        val message = getString(R.string.need_cancel_subscribe)
        showContentDialog(message, this) {}
    }

    private fun openVerifyPage(type: Int) {
        // Login-way types 10 and 11 share one path and all other types use the other, so type 10
        // gives the FE host plus /wap/cancellation/verification?login_way=10.
        val path = if (type == 10 || type == 11) {
            "/wap/cancellation/verification"
        } else {
            "/wap/cancellation/otherVerification"
        }
        val url = "${AppConfig.FeHostConfig.getHost()}$path?login_way=$type"
        // Started with REQUEST_CODE_VERIFY so the returned token is picked up by onActivityResult.
        NoTitleWebViewActivity.start(this, url, REQUEST_CODE_VERIFY)
    }

    private fun showCheckFailed() {
        val message = getString(R.string.account_verify_failed)
        showContentDialog(message, this) {}
    }

    private fun showLoginOffFailed() {
        val message = getString(R.string.login_off_failed)
        showContentDialog(message, this) {}
    }

    private fun showLoginOffSuccess() {
        // The delete_account flag is put on the activity's own intent through setIntent before
        // logoutAccount runs, so later reads of getIntent see it.
        val intent = intent ?: Intent()
        intent.putExtra("delete_account", true)
        setIntent(intent)

        DriveContext.logoutAccount(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_log_off
    }

    override fun initView() {
        StatisticsReporter.reportPage("account_login_off_page_show")
        findViewById<TextView>(R.id.tv_delete).setOnClickListener {
            StatisticsReporter.report("account_click_login_off")
            val commonDialogManager = CommonDialogManager()
            commonDialogManager.showConfirmDialog(
                this, "", getString(R.string.account_logoff_confirm),
                getString(R.string.account_logoff_confirm_left),
                getString(R.string.back)
            )
            // OK and cancel in this dialog arrive at onOkBtnClick and onCancelBtnClick below.
            commonDialogManager.setDialogListener(this)
        }
        viewModel.state.observe(this) { type ->
            if (type == null || type == 0) return@observe
            // 769 asks the user to cancel a subscription first, 770 means deletion succeeded, 771
            // means deletion failed and 772 means the verification check failed; any other nonzero
            // value is treated as a login-way type and opens verification.
            when (type) {
                769 -> {
                    needCancelSubscribe()
                }
                770 -> {
                    showLoginOffSuccess()
                }
                771 -> {
                    showLoginOffFailed()
                }
                772 -> {
                    showCheckFailed()
                }
                else -> openVerifyPage(type)
            }
        }

        // Keep the description field visible while the soft keyboard is shown
        KeyboardVisibilityListener().observeKeyboardVisibility(
            findViewById<FrameLayout>(R.id.container)
        ) { isVisible ->
            findViewById<NestedScrollView>(R.id.scrollView).scrollTo(
                0,
                if (isVisible) {
                    // Scrolling by the description field's height lifts it above the keyboard;
                    // scrolling back to 0 restores the layout once the keyboard hides.
                    findViewById<EditText>(R.id.et_questionDesc).height
                } else {
                    0
                }
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
            // Results from other requests, or a cancelled verification page, are ignored.
            if (requestCode != REQUEST_CODE_VERIFY || resultCode != Activity.RESULT_OK) {
                return
            }
            // A missing token becomes an empty string, which shows the verification-failed dialog
            // instead of calling confirmUnregister.
            val token = data?.getStringExtra("token") ?: ""
            val desc = findViewById<EditText>(R.id.et_questionDesc).text?.toString() ?: ""
            if (TextUtils.isEmpty(token)) {
                var message = getString(com.cyviren.compass.R.string.account_verify_failed)
                showContentDialog(message, this) {}
            } else {
                viewModel.confirmUnregister(token, desc)
            }
        } catch (e: Throwable) {
            // Any Throwable here, including one from super, goes to the handler rather than
            // crashing the screen.
            GaeaExceptionCatcher.handler(e)
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        try {
            super.onPostCreate(savedInstanceState)
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    override fun onPostResume() {
        try {
            super.onPostResume()
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    override fun onOkBtnClick() {
        // Starts the server-side check; the outcome comes back only through the state observer in
        // initView.
        viewModel.checkUnregister()
    }

    override fun onCancelBtnClick() {
    }

    companion object {
        /**
         * Must stay the same value passed in openVerifyPage and checked in onActivityResult.
         */
        private const val REQUEST_CODE_VERIFY = 36865
    }
}
