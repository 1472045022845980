/*
 * Shows the safe box unlock screen: digits from the numeric keyboard fill a password view, and a
 * completed password or a successful fingerprint prompt is sent to the view model to unlock. The
 * view model's LiveData results drive what follows: success opens the page chosen by the launch
 * extra, an error shows a hint and clears the input, and a rebuild result ends the screen. The
 * forgotten-password link leads through two confirmation dialogs to rebuilding the safe box. A
 * loading dialog is shown before each request and dismissed by whichever observer answers.
 */
package com.cyviren.compass.safebox.activity

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.lifecycle.ViewModelProvider
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3
import com.jaldevel.drive.kernel.util.ToastUtils
import com.torsavio.united.core.os.biometric.prompt.BioAuthenticationPrompt
import com.torsavio.united.core.os.livedata.SingleObserver
import com.torsavio.united.widget.hide
import com.torsavio.united.widget.setVisible
import com.torsavio.united.widget.show
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.business.widget.textview.PasswordTextView
import com.cyviren.compass.crash.GaeaExceptionCatcher
import com.cyviren.compass.safebox.SafeBoxUtils
import com.cyviren.compass.safebox.viewmodel.SafeBoxUnlockViewModel
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.ui.widget.LoadingDialog
import com.cyviren.compass.ui.widget.NumericKeyboard
import com.cyviren.compass.util.NightModeUtils
import com.cyviren.compass.viewmodel.AppViewModelFactory
import kotlin.math.roundToInt

/**
 * 解锁页面
 */
class SafeBoxUnlockActivity : BaseActivity() {

    /**
     * PAGE_TO is the intent extra key; its value picks where the screen goes after a successful
     * unlock.
     */
    companion object {
        private const val PAGE_TO = "page_to"

        // 去到安全保险箱内容页面
        const val TO_SAFE_BOX_PAGE = 0

        // 去到修改安全保险箱密码页面
        const val TO_PWD_MODIFY_PAGE = 1

        // 打开指纹验证
        const val OPEN_FINGER_PRINT = 2

        /**
         * Starts the screen without expecting a result; with the default pageTo the safe box
         * content page opens after unlocking.
         */
        fun launch(context: Context, pageTo: Int = TO_SAFE_BOX_PAGE) {
            val intent = Intent(context, SafeBoxUnlockActivity::class.java)
            intent.putExtra(PAGE_TO, pageTo)
            context.startActivity(intent)
        }

        /**
         * Needs an Activity so the result can be returned; the default OPEN_FINGER_PRINT makes a
         * successful unlock end with RESULT_OK.
         */
        fun launchForResult(context: Activity, pageTo: Int = OPEN_FINGER_PRINT, requestCode: Int = 0) {
            val intent = Intent(context, SafeBoxUnlockActivity::class.java)
            intent.putExtra(PAGE_TO, pageTo)
            context.startActivityForResult(intent, requestCode)
        }
    }

    override fun getLayoutId() = R.layout.activity_safe_box_unlock

    /**
     * Observers are registered before the fingerprint prompt can run, so an unlock started here
     * already has listeners for its result.
     */
    override fun initView() {
        setViewListener()
        setLiveDataObserver()

        // 如果之前已经开启的并且设备支持指纹，初始化就弹一次指纹验证
        val fingerState = BioAuthenticationPrompt.getStatusCanUseFinger(this)
        @Suppress("DEPRECATION")
        val isFingerVerifyOpen = ConfigManager3.getConfigStore().getBoolean(
            "key_is_open_finger_unlock", false
        ) && fingerState != 2
        // The fingerprint link is shown only when the stored flag is on and the status is anything
        // other than 2; tapping it prompts again.
        findViewById<TextView>(R.id.tv_passwordInputDifferentHint).setVisible(isFingerVerifyOpen)
        findViewById<TextView>(R.id.tv_passwordInputDifferentHint).setOnClickListener {
            fingerPrintVerify()
        }
        if (isFingerVerifyOpen) {
            fingerPrintVerify()
        }
    }

    /**
     * Created on first access, which happens in setLiveDataObserver during initView; throws if the
     * application is not a BaseApplication.
     */
    private val viewModel by lazy {
        val curApplication = application
        if (curApplication is BaseApplication) {
            ViewModelProvider(this, AppViewModelFactory.getInstance(curApplication))[SafeBoxUnlockViewModel::class.java]
        } else {
            throw IllegalStateException("curApplication($curApplication) is not BaseApplication")
        }
    }

    private val loadingDialog by lazy { LoadingDialog.build(this, getString(R.string.safe_box_loading_desc)) }

    /**
     * A false or null prompt result is ignored, leaving the keypad in use.
     */
    private fun fingerPrintVerify() {
        val verifyResult = BioAuthenticationPrompt.authenticate(
            this@SafeBoxUnlockActivity,
            getString(R.string.verify_print_finger),
            getString(R.string.cancel)
        )
        SingleObserver<Boolean>().observe(verifyResult, this) {
            if (it == true) {
                showLoadingDialog()
                // On this path the view model receives an empty password; only a true fingerprint
                // result reaches it.
                viewModel.unlock(
                    context = this,
                    lifecycleOwner = this,
                    password = ""
                )
            }
        }
    }

    private fun setLiveDataObserver() {
        viewModel.unlockResult().observe(this) {
            loadingDialog.dismiss()
            // A missing extra counts as TO_SAFE_BOX_PAGE; TO_PWD_MODIFY_PAGE and any other unknown
            // value fall to the password change page.
            when (intent.getIntExtra(PAGE_TO, TO_SAFE_BOX_PAGE)) {
                TO_SAFE_BOX_PAGE -> { // 打开保险箱
                    MySafeBoxActivity.launch(this)
                }

                OPEN_FINGER_PRINT -> { // 打开指纹锁
                    setResult(Activity.RESULT_OK)
                }

                else -> { // 去到密码更改页面
                    SafeBoxPwdModifyActivity.launch(this)
                }
            }
            // Every successful unlock closes this screen; for OPEN_FINGER_PRINT this delivers the
            // result set just before.
            finish()
        }

        viewModel.unlockError().observe(this) {
            loadingDialog.dismiss()
            val tvPasswordError = findViewById<TextView>(R.id.tv_passwordError)
            tvPasswordError.show()
            // Clears the typed digits so the next attempt starts empty; the error hint stays until
            // a new digit is typed.
            findViewById<PasswordTextView>(R.id.passwordView).clearPassWord()
            // Both fields are passed as null when the emitted value is null.
            SafeBoxUtils.handleErrorCode(it?.errorNum, it?.unlock, this)
        }

        // Reached after the rebuild dialog is confirmed: shows a toast, reports destroy_safe_box
        // and closes the screen.
        viewModel.destroyResult().observe(this) {
            loadingDialog.dismiss()
            ToastUtils.show(R.string.rebuild_safe_box_success)
            StatisticsReporter.report("destroy_safe_box")
            finish()
        }
        // Only the error fields are handled here; the screen stays open.
        viewModel.createResult().observe(this) {
            loadingDialog.dismiss()
            SafeBoxUtils.handleErrorCode(it?.errorNum, it?.unlock, this)
        }
    }

    private fun setViewListener() {
        NumericKeyboard(this).setOnNumericKeyboardListener(object : NumericKeyboard.OnNumericKeyboardListener {
            override fun onNumericClick(num: Int) {
                findViewById<PasswordTextView>(R.id.passwordView).appendWord(num)
                val passwordError = findViewById<TextView>(R.id.tv_passwordError)
                // Typing a new digit hides any earlier error hint.
                passwordError.hide()
            }

            override fun onDeleteClick() {
                findViewById<PasswordTextView>(R.id.passwordView).removeLastWord()
            }

            override fun onCancleClick() {
                finish()
            }
        })
        findViewById<TextView>(R.id.tvForgetPassword).setOnClickListener { showNotSupportRetrievePasswordDialog() }
        // The finished password string goes straight to unlock; the loading dialog is shown first
        // and dismissed by the success or error observer.
        findViewById<PasswordTextView>(R.id.passwordView).setOnCompleteListener {
            showLoadingDialog()
            viewModel.unlock(
                context = this,
                lifecycleOwner = this,
                password = it
            )
        }
    }

    /**
     * Builds a two-button dialog; both buttons dismiss it, and only confirm then runs
     * onConfirmClick.
     */
    private fun showDialog(
        @StringRes resTitle: Int,
        @StringRes resSubTitle: Int,
        @StringRes resCancel: Int,
        @StringRes resConfirm: Int,
        onConfirmClick: () -> Unit
    ) {
        val retrieveDialog = Dialog(this, R.style.ModerDialogTheme)
        val retrieveView = View.inflate(context, R.layout.dailog_safe_box_retrieve_password, null)
        retrieveView.findViewById<TextView>(R.id.tv_title).setText(resTitle)
        retrieveView.findViewById<TextView>(R.id.tv_content).setText(resSubTitle)
        with(retrieveView.findViewById<TextView>(R.id.tv_cancel)) {
            setText(resCancel)
            setOnClickListener {
                retrieveDialog.dismiss()
            }
        }
        with(retrieveView.findViewById<TextView>(R.id.tv_confirm)) {
            setText(resConfirm)
            setOnClickListener {
                retrieveDialog.dismiss()
                onConfirmClick()
            }
        }
        with(retrieveDialog) {
            setContentView(retrieveView)
            show()
            // Ten dp turned into pixels and rounded, e.g. density 2.75 gives 27.5, rounded to 28f;
            // 0f when context is null.
            val padding = this@SafeBoxUnlockActivity.context?.run {
                (10 * resources.displayMetrics.density).roundToInt().toFloat()
            } ?: 0f
            // The padding is applied after show() so the night-mode foreground is set on the
            // displayed dialog.
            NightModeUtils.applyNightModeDialogForeground(this, padding, padding, padding, padding)
        }
    }

    /**
     * Skips showing while the activity is finishing.
     */
    private fun showLoadingDialog() {
        if (!isFinishing) {
            loadingDialog.show()
        }
    }

    /**
     * First step of the forgotten-password flow; confirming opens the rebuild dialog.
     */
    private fun showNotSupportRetrievePasswordDialog() {
        // 找回密码-不提供找回密码服务
        showDialog(
            R.string.not_support_retrieve_password,
            R.string.not_support_retrieve_password_desc,
            R.string.cancel,
            R.string.not_support_retrieve_password_confirm,
        ) {
            showRebuildSafeBoxDialog()
        }
    }

    private fun showRebuildSafeBoxDialog() {
        // 找回密码-保险箱销毁并重建
        showDialog(
            R.string.rebuild_safe_box,
            R.string.rebuild_safe_box_desc,
            R.string.cancel,
            R.string.rebuild_safe_box_confirm,
        ) {
            // Confirming shows loading and asks the view model to rebuild; destroyResult or
            // createResult then dismisses the loading dialog.
            loadingDialog.show()
            viewModel.rebuildSafeBox(
                context = this,
                lifecycleOwner = this
            )
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        // Any Throwable from the superclass call is handed to GaeaExceptionCatcher instead of
        // propagating.
        try {
            super.onPostCreate(savedInstanceState)
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    override fun onPostResume() {
        // Same handling as onPostCreate: superclass failures go to GaeaExceptionCatcher.
        try {
            super.onPostResume()
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }
}
