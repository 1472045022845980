/*
 * Shows an unlock screen for the safe box that accepts a numeric password or a fingerprint, and
 * after a successful unlock routes to the page chosen by the PAGE_TO extra. A numeric keyboard
 * fills a PasswordTextView. When the password is complete, or the fingerprint check passes, the
 * screen shows the loading dialog and asks SafeBoxViewModel to unlock. The view model's unlock and
 * rebuild LiveData streams then decide the outcome, and every result observer dismisses the shared
 * loading dialog. The forgot-password link chains two confirmation dialogs that end in a rebuild
 * request.
 */
package com.jaldevel.drive.safebox.activity

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.jaldevel.drive.BaseActivity
import com.jaldevel.drive.BaseApplication
import com.jaldevel.drive.R
import com.jaldevel.drive.business.widget.textview.PasswordTextView
import com.jaldevel.drive.crash.GaeaExceptionCatcher
import com.jaldevel.drive.viewmodel.ViewModelFactories
import com.jaldevel.drive.kernel.architecture.config.AppConfig
import com.jaldevel.drive.kernel.util.ToastUtils
import com.jaldevel.drive.safebox.SafeBoxErrorHandler
import com.jaldevel.drive.safebox.viewmodel.SafeBoxViewModel
import com.jaldevel.drive.statistics.StatisticsLogger
import com.jaldevel.drive.ui.widget.LoadingDialog
import com.jaldevel.drive.ui.widget.NumericKeyboard
import com.jaldevel.drive.util.DialogCornerHelper
import com.torsavio.united.core.os.security.biometric.BiometricHelper
import com.torsavio.united.core.os.livedata.LiveDataMediator
import com.torsavio.united.widget.ViewVisibilityUtils
import kotlin.math.roundToInt

class SafeBoxUnlockActivity : BaseActivity() {
    companion object {

        /**
         * Extra key read when an unlock succeeds; if the extra is missing, the value falls back to
         * TO_SAFE_BOX_PAGE.
         */
        private const val PAGE_TO = "page_to"

        const val TO_SAFE_BOX_PAGE = 0//跳转到保险箱页面

        const val TO_PWD_MODIFY_PAGE = 1//跳转到修改密码页面

        const val OPEN_FINGER_PRINT = 2//打开指纹的界面

        /**
         * Launches without expecting a result; with the default pageTo, a successful unlock opens
         * MySafeBoxActivity.
         */
        fun start(context: Context, pageTo: Int = TO_SAFE_BOX_PAGE) {
            context.startActivity(Intent(context, SafeBoxUnlockActivity::class.java).apply {
                putExtra(PAGE_TO, pageTo)
            })
        }

        /**
         * With the default OPEN_FINGER_PRINT, a successful unlock sets RESULT_OK and finishes, so
         * the caller receives the result under requestCode.
         */
        fun startForResult(context: Activity, pageTo: Int = OPEN_FINGER_PRINT, requestCode: Int = 0) {
            context.startActivityForResult(Intent(context, SafeBoxUnlockActivity::class.java).apply {
                putExtra(PAGE_TO, pageTo)
            }, requestCode)
        }
    }

    /**
     * Created on first access, which happens when the observers are registered in initView; it
     * throws if the application is not a BaseApplication, because the factory is built from it.
     */
    private val viewModel: SafeBoxViewModel by lazy {
        val application = application
        if (application !is BaseApplication) {
            throw IllegalStateException("curApplication($application) is not BaseApplication")
        }
        ViewModelProvider(
            this,
            ViewModelFactories.getInstance(application)
        )[SafeBoxViewModel::class.java]
    }

    /**
     * One dialog is built lazily and reused by every unlock and rebuild request on this screen.
     */
    private val loadingDialog: Dialog by lazy {
        LoadingDialog.build(this, getString(R.string.safe_box_please_wait_tips))
    }

    override fun getLayoutId(): Int {
        return R.layout.jaldevel_activity_safebox_unlock
    }

    override fun initView() {
        // Listeners and observers are registered before the automatic fingerprint prompt below, so
        // they are in place before any unlock can be requested.
        setViewListener()
        setLiveDataObserver()
        val fingerPrintStatus = BiometricHelper.getFingerprintStatus(this)
        // fingerprint unlock is offered only when it is switched on and the status is not 2
        val isOpenFinger = AppConfig.getInstance()
            .getBoolean("key_is_open_finger_unlock", false) &&
            fingerPrintStatus != 2
        ViewVisibilityUtils.setVisible(findViewById<TextView>(R.id.buttonFingerUnlock),
            isOpenFinger)
        // The click listener is attached even when the button is hidden, so the visibility call
        // above is what keeps it out of reach.
        findViewById<TextView>(R.id.buttonFingerUnlock).setOnClickListener {
            fingerPrintVerify()
        }
        if (isOpenFinger) {
            fingerPrintVerify()
        }
    }

    //指纹验证
    private fun fingerPrintVerify() {
        val verifyResult = BiometricHelper.verifyFingerprint(
            this, getString(R.string.verify_print_finger),
            getString(R.string.cancel)
        )
        // Only a true result proceeds; a false or null result leaves the user on the keypad.
        LiveDataMediator<Boolean>().observe(verifyResult, this) {
            if (it == true) {
                showLoadingDialog()
                // Uses the same unlock call as the password path, so the outcome is handled by the
                // same observers.
                viewModel.unlock(this, this, "")
            }
        }
    }

    private fun setLiveDataObserver() {
        viewModel.unlockSuccessLiveData().observe(this) {
            loadingDialog.dismiss()
            // Any value other than 0 or 2, including TO_PWD_MODIFY_PAGE, falls to the else branch;
            // for example, pageTo 1 opens SafeBoxPwdModifyActivity, and the screen then finishes.
            when (intent.getIntExtra(PAGE_TO, TO_SAFE_BOX_PAGE)) {
                TO_SAFE_BOX_PAGE -> MySafeBoxActivity.start(this)
                OPEN_FINGER_PRINT -> setResult(RESULT_OK)
                else -> SafeBoxPwdModifyActivity.start(this)
            }
            finish()
        }
        viewModel.unlockFailedLiveData().observe(this) {
            loadingDialog.dismiss()
            ViewVisibilityUtils.show(findViewById<TextView>(R.id.textTips))
            // The entered digits are cleared so the next attempt starts from an empty field.
            findViewById<PasswordTextView>(R.id.passWordTextView).clearPassWord()
            // The fields are read with safe calls, so a null error object passes nulls to the
            // handler.
            SafeBoxErrorHandler.handleError(it?.errorNum, it?.unlock, this)
        }
        viewModel.rebuildSuccessLiveData()
            .observe(this) {
                loadingDialog.dismiss()
                ToastUtils.showToast(R.string.reset_safe_box_success)
                StatisticsLogger.logEvent("destroy_safe_box")
                // This finishes without opening any page, whatever PAGE_TO holds.
                finish()
            }
        viewModel.rebuildFailedLiveData()
            .observe(this) {
                loadingDialog.dismiss()
                SafeBoxErrorHandler.handleError(it?.errorNum, it?.unlock, this)
            }
    }

    //数字键盘监听
    private fun setViewListener() {
        NumericKeyboard(this).setOnNumericKeyboardListener(object : NumericKeyboard.OnNumericKeyboardListener {
            override fun onDeleteClick() {
                findViewById<PasswordTextView>(R.id.passWordTextView).removeLastWord()
            }

            override fun onNumericClick(keyCode: Int) {
                findViewById<PasswordTextView>(R.id.passWordTextView).appendWord(keyCode)
                // Typing a new digit hides the failure tip shown after a wrong attempt.
                ViewVisibilityUtils.hide(findViewById<TextView>(R.id.textTips))
            }

            override fun onCancleClick() {
                finish()
            }
        })
        //点击忘记密码
        findViewById<TextView>(R.id.textForgetPassword).setOnClickListener {
            showNotSupportRetrievePasswordDialog()
        }
        // Receives the full entered password; each completion sends one unlock request.
        findViewById<PasswordTextView>(R.id.passWordTextView).setOnCompleteListener {
            showLoadingDialog()
            viewModel.unlock(this, this, it)
        }
    }

    private fun showLoadingDialog() {
        // Skips showing the dialog once the activity is finishing.
        if (!isFinishing) {
            loadingDialog.show()
        }
    }

    private fun showNotSupportRetrievePasswordDialog() {
        showDialog(
            R.string.not_support_retrieve_password,
            R.string.safe_box_reset_password_tips_text,
            R.string.cancel, R.string.reset
        ) {
            // Confirming here only opens the second dialog; the rebuild request is sent only from
            // that dialog's confirm button.
            showRebuildSafeBoxDialog()
        }
    }

    private fun showRebuildSafeBoxDialog() {
        showDialog(
            R.string.rebuild_safe_box_title,
            R.string.rebuild_safe_box_content_tips,
            R.string.cancel, R.string.action_continue
        ) {
            // The rebuild result arrives through the rebuild success and failure observers
            // registered in setLiveDataObserver.
            loadingDialog.show()
            viewModel.rebuild(this, this)
        }
    }

    private fun showDialog(
        titleResId: Int,
        contentResId: Int,
        cancelBtnResId: Int,
        confirmBtnResId: Int,
        confirmListener: () -> Unit
    ) {
        // Each call builds a new dialog. Both buttons dismiss it, and the positive button
        // dismisses it before running confirmListener.
        Dialog(this, R.style.FullScreenDialogTheme).apply {
            val dialogView = View.inflate(this@SafeBoxUnlockActivity.context, R.layout.jaldevel_dialog_title_content, null)
            dialogView.run {
                findViewById<TextView>(R.id.dialog_title).setText(titleResId)
                findViewById<TextView>(R.id.dialog_content).setText(contentResId)
                findViewById<TextView>(R.id.negative_btn).apply {
                    setText(cancelBtnResId)
                    setOnClickListener {
                        dismiss()
                    }
                }
                findViewById<TextView>(R.id.positive_btn).apply {
                    setText(confirmBtnResId)
                    setOnClickListener {
                        dismiss()
                        confirmListener()
                    }
                }
            }
            setContentView(dialogView)
            show()
            // Gives a ten-density-pixel corner, for example density 3.0 gives 30f; if that context
            // is null, the radius falls back to 0.
            val radius = this@SafeBoxUnlockActivity.context?.run {
                (resources.displayMetrics.density * 10f).roundToInt()
            }?.toFloat() ?: 0F
            DialogCornerHelper.setCornerRadius(this,
                radius,
                radius,
                radius,
                radius)
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        // Any Throwable from the superclass call is passed to GaeaExceptionCatcher instead of
        // propagating.
        try {
            super.onPostCreate(savedInstanceState)
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    override fun onPostResume() {
        // Same handling as onPostCreate: any failure in the superclass call is handed to the
        // catcher.
        try {
            super.onPostResume()
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

}
