/*
 * Runs the account-deletion screen. Tapping the log-off text opens a confirm dialog, and its OK
 * button asks the view model to log off. The view model's result code then decides the next step:
 * codes 769 to 772 show a message dialog or sign the user out. Any other nonzero code opens a
 * verification web page. That page's result returns through onActivityResult under request code
 * 36865, where the returned token and the typed verification code are submitted back to the view
 * model. A keyboard listener scrolls the content while the keyboard is shown.
 */
package com.jaldevel.drive.login.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.jaldevel.drive.BaseActivity
import com.jaldevel.drive.BaseApplication
import com.jaldevel.drive.R
import com.jaldevel.drive.business.server.BanCodeFormatter
import com.jaldevel.drive.business.widget.dialog.DialogUtils
import com.jaldevel.drive.business.widget.webview.NoTitleWebViewActivity
import com.jaldevel.drive.crash.GaeaExceptionCatcher
import com.jaldevel.drive.viewmodel.ViewModelFactories
import com.jaldevel.drive.login.ui.viewmodel.AccountLogOffViewModel
import com.jaldevel.drive.statistics.StatisticsLogger
import com.jaldevel.drive.ui.manager.CommonDialogController
import com.jaldevel.drive.ui.manager.DialogCtrListener
import com.jaldevel.drive.util.ViewAdjustHelper
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext

/**
 * 注销账号页
 */
class AccountLogOffActivity : BaseActivity(), DialogCtrListener {
    /**
     * The view model is built on first access with the app's factory. check throws
     * IllegalStateException if the application is not a BaseApplication.
     */
    private val viewModel: AccountLogOffViewModel by lazy {
        val activity: FragmentActivity = this@AccountLogOffActivity
        val curApplication = activity.application
        check(curApplication is BaseApplication) {
            "curApplication($curApplication) is not BaseApplication"
        }

        ViewModelProvider(
            activity, ViewModelFactories.provide(curApplication)
        ).get(AccountLogOffViewModel::class.java)
    }

    override fun getLayoutId(): Int {
        return R.layout.account_login_off_activity
    }

    override fun initView() {
        StatisticsLogger.logPageShow("account_login_off_page_show")
        findViewById<TextView>(R.id.tv_logoff).setOnClickListener {
            StatisticsLogger.logEvent("account_click_login_off")
            val dialog = CommonDialogController()
            dialog.show(
                this@AccountLogOffActivity,
                "",
                getString(R.string.login_off_tips),
                getString(R.string.login_off_ok),
                getString(R.string.login_off_cancel)
            )
            // Registering this activity as the listener routes OK to onOkBtnClick, which starts
            // the log-off. Cancel does nothing.
            dialog.setDialogCtrListener(this@AccountLogOffActivity)
        }

        viewModel.loginOffResult().observe(this) {
            // A null or 0 result triggers no dialog, page or logout.
            it ?: return@observe
            if (it == 0) {
                return@observe
            }
            when (it) {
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

                else -> {
                    // For example, a result of 10 opens the verification page with login_way=10.
                    openVerifyPage(it)
                }
            }
        }

        val helper = ViewAdjustHelper()
        val rootLayout = findViewById<FrameLayout>(R.id.container)
        helper.bindKeyboardListener(rootLayout) { isPop ->
            val height = if (isPop) {
                val etVerify = findViewById<EditText>(R.id.et_verify)
                etVerify.height
            } else {
                0
            }
            val scrollView = findViewById<NestedScrollView>(R.id.scrollView)
            scrollView.scrollTo(0, height)
        }
    }

    private fun openVerifyPage(type: Int) {
        // Only types 10 and 11 use the verification path. For example, type 12 builds
        // ".../wap/cancellation/otherVerification?login_way=12".
        val path = if (type == 10 || type == 11) {
            "/wap/cancellation/verification"
        } else {
            "/wap/cancellation/otherVerification"
        }
        val url = BanCodeFormatter.getDriveCommHostV2() + path + "?login_way=$type"
        // This request code must match the check in onActivityResult, or the returned token is
        // ignored.
        NoTitleWebViewActivity.start(this, url, 36865)
    }

    private fun needCancelSubscribe() {
        val message = getString(R.string.need_cancel_subscribe)
        DialogUtils.showConfirmDialog(message, this) {}
    }

    private fun showLoginOffSuccess() {
        // The delete_account extra is put on the activity's own intent, or on a new empty one if
        // there is none. This happens before DriveContext.logoutAccount is called with this
        // activity.
        val intent = intent ?: Intent()
        intent.putExtra("delete_account", true)
        setIntent(intent)
        DriveContext.logoutAccount(this)
    }

    private fun showLoginOffFailed() {
        val message = getString(R.string.login_off_failed)
        DialogUtils.showConfirmDialog(message, this) {}
    }

    private fun showCheckFailed() {
        val message = getString(R.string.account_verify_failed)
        DialogUtils.showConfirmDialog(message, this) {}
    }

    @Suppress("TooGenericExceptionCaught")
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ) {
        // Any Throwable, including one from super, goes to GaeaExceptionCatcher instead of
        // propagating.
        try {
            super.onActivityResult(requestCode, resultCode, data)
            if (requestCode != 36865) {
                return
            }
            if (resultCode != Activity.RESULT_OK) return
            // A missing token becomes an empty string, which leads to the verify-failed dialog
            // instead of a submission. The typed verification code may be empty and is still
            // submitted alongside a token.
            val token = data?.getStringExtra("token") ?: ""
            val verfiyCode = findViewById<EditText>(R.id.et_verify).text?.toString() ?: ""
            if (!TextUtils.isEmpty(token)) {
                viewModel.submitVerification(token, verfiyCode)
            } else {
                val message = getString(R.string.account_verify_failed)
                DialogUtils.showConfirmDialog(message, this) {}
            }
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    override fun onOkBtnClick() {
        viewModel.logOff()
    }

    override fun onCancelBtnClick() {
    }

    @Suppress("TooGenericExceptionCaught")
    override fun onPostCreate(savedInstanceState: Bundle?) {
        // Post-create failures are handled like onActivityResult's, by GaeaExceptionCatcher.
        try {
            super.onPostCreate(savedInstanceState);
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }

    }

    @Suppress("TooGenericExceptionCaught")
    override fun onPostResume() {
        // Post-resume failures are also caught and passed to GaeaExceptionCatcher.
        try {
            super.onPostResume();
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }

    }
}
