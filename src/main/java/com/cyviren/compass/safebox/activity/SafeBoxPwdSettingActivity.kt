/*
 * Lets the user set a safe box password on an on-screen numeric keyboard, entered twice, and
 * optionally turn on fingerprint unlock. Digits flow from the keyboard into the PasswordTextView.
 * When an entry is complete it goes to the view model, which answers through LiveData. The
 * observers switch between the first-entry and repeat-entry prompts, start password creation, and
 * on success open the safe box screen. The fingerprint choice is stored in the ConfigManager flag
 * "key_is_open_finger_unlock". Leaving by the title bar, the back key or the keyboard's cancel key
 * resets that flag to false.
 */
package com.cyviren.compass.safebox.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.architecture.config.ConfigManager
import com.jaldevel.drive.kernel.util.ToastUtils
import com.torsavio.united.core.os.livedata.SingleObserver
import com.torsavio.united.core.os.security.fingerprint.getFingerprintState
import com.torsavio.united.core.os.security.fingerprint.verifyFingerprint
import com.torsavio.united.widget.hide
import com.torsavio.united.widget.setVisible
import com.torsavio.united.widget.show
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.base.utils.MessageDispatcher
import com.cyviren.compass.business.widget.textview.PasswordTextView
import com.cyviren.compass.crash.GaeaExceptionCatcher
import com.cyviren.compass.safebox.SafeBoxUtils
import com.cyviren.compass.safebox.viewmodel.SafeBoxCreatePwdViewModel
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.ui.widget.LoadingDialog
import com.cyviren.compass.ui.widget.NumericKeyboard
import com.cyviren.compass.ui.widget.titlebar.CommonTitleBar
import com.cyviren.compass.viewmodel.AppViewModelFactory
import com.cyviren.compass.vip.VipInfoManager

class SafeBoxPwdSettingActivity : BaseActivity() {

    /**
     * Built on first access, which is the observer setup in initView. It throws if the application
     * is not a BaseApplication, because the factory needs one.
     */
    private val viewModel: SafeBoxCreatePwdViewModel by lazy {
        val curApplication = application
        if (curApplication !is BaseApplication) {
            error("curApplication($curApplication) is not BaseApplication")
        }
        ViewModelProvider(this, AppViewModelFactory.getInstance(curApplication)).get(
            SafeBoxCreatePwdViewModel::class.java
        )
    }
    /**
     * Built lazily on first use. It is shown while createPwd runs and dismissed by either the
     * success or the failure observer.
     */
    private val loadingDialog by lazy { LoadingDialog.build(this, getString(R.string.loading)) }

    /**
     * Opens the system fingerprint prompt. Only a true result selects the icon and stores the
     * flag; a false or null result leaves both unchanged.
     */
    private fun fingerPrintVerify() {
        SingleObserver<Boolean>().observe(
            verifyFingerprint(
                this,
                getString(R.string.verify_print_finger),
                getString(R.string.cancel)
            ),
            this
        ) {
            // Comparing with true also covers a null value from the LiveData.
            if (it == true) {
                findViewById<ImageView>(R.id.ivOpenFinger).isSelected = true
                ConfigManager.getInstance().putBoolean("key_is_open_finger_unlock", true)
                StatisticsReporter.report("open_fingerprint ")
            }
        }
    }

    private fun setLiveDataObserver() {
        // Fires after the first full entry, so the screen switches to the repeat prompt with an
        // empty field.
        viewModel.firstPwdLive.observe(this) {
            showEnterPwdAgainView()
        }
        // The emitted value is the confirmed password, which is passed straight to createPwd.
        viewModel.matchedPwdLive.observe(this) {
            loadingDialog.show()
            viewModel.createPwd(this, this, it)
        }
        // Leaving through success does not reset the fingerprint flag, so a choice made on this
        // screen is kept.
        viewModel.createSuccessLive.observe(this) {
            loadingDialog.dismiss()
            MySafeBoxActivity.launch(this)
            MessageDispatcher.ActionTracker.dispatch(5018)
            finish()
            StatisticsReporter.report(if (VipInfoManager.isVip()) "vip_use_safe_box" else "non_vip_use_safe_box")
        }
        // On a failed create, the first password is cleared so the user starts again from the
        // first entry. The error number and unlock fields may be null and are passed as they are.
        viewModel.createResultLive.observe(this) {
            loadingDialog.dismiss()
            viewModel.clearFirstPwd()
            showEnterPwdView()
            SafeBoxUtils.handleErrorCode(it?.errorNum, it?.unlock, this)
        }
        // The mismatch hint stays visible until the next digit is tapped, which hides it again.
        viewModel.mismatchLive.observe(this) {
            showEnterPwdView()
            findViewById<TextView>(R.id.tv_passwordInputDifferentHint).show()
        }
    }

    private fun setUpTitleBar() {
        // The annotation silences the deprecation warning for setLeftClickListener.
        @Suppress("DEPRECATION")
        findViewById<CommonTitleBar>(R.id.titlebar).setLeftClickListener {
            ConfigManager.getInstance().putBoolean("key_is_open_finger_unlock", false)
            finish()
        }
    }

    private fun showEnterPwdAgainView() {
        findViewById<TextView>(R.id.tv_passwordInputHint).setText(R.string.input_again)
        findViewById<TextView>(R.id.tv_passwordInputWarning).show()
        findViewById<PasswordTextView>(R.id.passwordView).clearPassWord()
    }

    private fun showEnterPwdView() {
        findViewById<TextView>(R.id.tv_passwordInputHint).setText(R.string.inputPwd)
        findViewById<TextView>(R.id.tv_passwordInputDifferentHint).hide()
        findViewById<TextView>(R.id.tv_passwordInputWarning).hide()
        findViewById<PasswordTextView>(R.id.passwordView).clearPassWord()
    }

    /**
     * Only the back key resets the flag. The event still goes to the superclass, so default back
     * handling proceeds.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ConfigManager.getInstance().putBoolean("key_is_open_finger_unlock", false)
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_safe_box_pwd_setting
    }

    override fun initView() {
        setUpTitleBar()
        setLiveDataObserver()
        val numericKeyboard = NumericKeyboard(this)
        numericKeyboard.setOnNumericKeyboardListener(object : NumericKeyboard.OnNumericKeyboardListener {
            override fun onNumericClick(number: Int) {
                findViewById<PasswordTextView>(R.id.passwordView).appendWord(number)
                findViewById<TextView>(R.id.tv_passwordInputDifferentHint).hide()
            }

            override fun onDeleteClick() {
                findViewById<PasswordTextView>(R.id.passwordView).removeLastWord()
            }

            override fun onCancleClick() {
                ConfigManager.getInstance().putBoolean("key_is_open_finger_unlock", false)
                finish()
            }
        })
        // Called on every completed entry. The view model decides whether it is the first or the
        // repeat entry.
        findViewById<PasswordTextView>(R.id.passwordView).setOnCompleteListener { password ->
            viewModel.confirmPwd(password)
        }
        // State 2 hides the fingerprint row entirely. Any other state shows it, but only state 0
        // lets the user start verification; the rest show a toast.
        val type = getFingerprintState(this)
        findViewById<LinearLayout>(R.id.llFingerPrintContainer).setVisible(type != 2)
        findViewById<LinearLayout>(R.id.llFingerPrintContainer).setOnClickListener {
            // Turning the option off needs no verification and stores false at once. Turning it on
            // must pass fingerPrintVerify.
            if (findViewById<ImageView>(R.id.ivOpenFinger).isSelected) {
                findViewById<ImageView>(R.id.ivOpenFinger).isSelected = false
                ConfigManager.getInstance().putBoolean("key_is_open_finger_unlock", false)
            } else {
                if (type == 0) {
                    fingerPrintVerify()
                } else {
                    ToastUtils.showToast(R.string.no_finger_print_verify)

                }
            }
        }
    }

    /**
     * Any throwable from the superclass call is handed to GaeaExceptionCatcher instead of ending
     * the activity.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        try {
            super.onPostCreate(savedInstanceState)
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    /**
     * Same guard as onPostCreate, applied to the resume callback.
     */
    override fun onPostResume() {
        try {
            super.onPostResume()
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    companion object {
        /**
         * Starts the screen with a plain intent that carries no extras.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, SafeBoxPwdSettingActivity::class.java))
        }
    }
}
