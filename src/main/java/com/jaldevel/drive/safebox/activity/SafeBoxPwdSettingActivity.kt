/*
 * Runs the first-time safe box password setup, with an optional switch for fingerprint unlock that
 * is stored as the "key_is_open_finger_unlock" boolean in AppConfig preferences. Completed entries
 * go to SafeBoxSettingViewModel, and the activity steps its UI on the events it observes. Those
 * events move to a confirmation entry, restart on a mismatch, create the safe box behind a loading
 * dialog, and then either open MySafeBoxActivity or reset and show the error. Leaving through
 * keypad cancel, title-bar back or the back key writes false to the fingerprint flag. The view
 * model and dialog are lazy and created on first use.
 */
package com.jaldevel.drive.safebox.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.jaldevel.drive.BaseActivity
import com.jaldevel.drive.BaseApplication
import com.jaldevel.drive.R
import com.jaldevel.drive.business.widget.textview.PasswordTextView
import com.jaldevel.drive.crash.GaeaExceptionCatcher
import com.jaldevel.drive.base.utils.PerformanceTracker
import com.jaldevel.drive.viewmodel.ViewModelFactories
import com.jaldevel.drive.kernel.architecture.config.AppConfig
import com.jaldevel.drive.kernel.util.ToastUtils
import com.jaldevel.drive.safebox.SafeBoxErrorHandler
import com.jaldevel.drive.safebox.domain.SafeBoxCreateLocalResponse
import com.jaldevel.drive.safebox.viewmodel.SafeBoxSettingViewModel
import com.jaldevel.drive.statistics.StatisticsLogger
import com.jaldevel.drive.ui.widget.LoadingDialog
import com.jaldevel.drive.ui.widget.NumericKeyboard
import com.jaldevel.drive.ui.widget.titlebar.CommonTitleBar
import com.jaldevel.drive.vip.VipManager
import com.torsavio.united.core.os.livedata.LiveDataMediator
import com.torsavio.united.core.os.security.biometric.BiometricHelper
import com.torsavio.united.widget.hide
import com.torsavio.united.widget.setVisible
import com.torsavio.united.widget.show

/** 保险箱首次密码设置界面 */
class SafeBoxPwdSettingActivity : BaseActivity() {

    private val viewModel : SafeBoxSettingViewModel by lazy { createViewModel() }

    /**
     * Requires a BaseApplication and otherwise throws IllegalStateException; the view model comes
     * from ViewModelProvider and is scoped to this activity.
     */
    private fun createViewModel(): SafeBoxSettingViewModel {
        val application = application
        return if (application is BaseApplication) {
            val viewModelFactory = ViewModelFactories.viewModelFactoryProvider.getFactory(application)
            ViewModelProvider(this, viewModelFactory).get(SafeBoxSettingViewModel::class.java)
        } else {
            throw IllegalStateException("curApplication($application) is not BaseApplication")
        }
    }

    private val loadingDialog : Dialog by lazy { createLoadingDialog() }

    private fun createLoadingDialog(): Dialog {
        return LoadingDialog.build(this, getString(R.string.cloudpush_loading))
    }

    override fun initView() {
        // The observers are registered before the completion listener is attached, so they are
        // already in place before any password can be submitted.
        setUpTitleBar()
        setLiveDataObserver()
        val keyboard = NumericKeyboard(this)
        keyboard.setOnNumericKeyboardListener(object : NumericKeyboard.OnNumericKeyboardListener {
            override fun onDeleteClick() {
                findViewById<PasswordTextView>(R.id.input_view).removeLastWord()
            }

            override fun onNumericClick(keyCode: Int) {
                findViewById<PasswordTextView>(R.id.input_view).appendWord(keyCode)
                val passwordDifferentTip = findViewById<TextView>(R.id.tv_passwordInputDifferentHint)
                passwordDifferentTip.hide()
            }

            // Cancelling clears the fingerprint flag before closing, so a choice made on this
            // screen is not kept when setup is abandoned.
            override fun onCancleClick() {
                AppConfig.preferences().putBoolean("key_is_open_finger_unlock", false)
                finish()
            }
        })

        findViewById<PasswordTextView>(R.id.input_view).setOnCompleteListener { viewModel.submitPassword(it) }

        // The status is read once and captured by the click listener below, so enrollment changes
        // made while the screen is open are not seen.
        val biometricStatus = BiometricHelper.getBiometricStatus(this)
        // status 2: the fingerprint entry is hidden; status 0: fingerprint can be verified
        val canUseFingerprint = biometricStatus != 2
        findViewById<LinearLayout>(R.id.llFingerPrintContainer).setVisible(canUseFingerprint)
        findViewById<LinearLayout>(R.id.llFingerPrintContainer).setOnClickListener {
            // A selected icon is turned off and false is stored without any prompt. An unselected
            // icon starts the prompt only when the status is 0; any other visible status shows a
            // toast instead.
            if (findViewById<ImageView>(R.id.im_finger).isSelected) {
                findViewById<ImageView>(R.id.im_finger).isSelected = false
                AppConfig.preferences().putBoolean("key_is_open_finger_unlock", false)
            } else {
                if (biometricStatus == 0) {
                    fingerPrintVerify()
                } else {
                    ToastUtils.showToast(R.string.not_support_fingerprint)
                }
            }
        }
    }

    /**
     * Observes the result of BiometricHelper.authenticate with this activity as the lifecycle
     * owner. Only a true value selects the icon, stores true and logs the event; false or null
     * leaves the switch unchanged.
     */
    private fun fingerPrintVerify() {
        val title = getString(R.string.verify_print_finger)
        val negativeText = getString(R.string.cancel)
        LiveDataMediator<Boolean>().observe(BiometricHelper.authenticate(this, title, negativeText), this) {
            if (it == true) {
                findViewById<ImageView>(R.id.im_finger).isSelected = true
                AppConfig.preferences().putBoolean("key_is_open_finger_unlock", true)
                StatisticsLogger.logEvent("open_fingerprint ")
            }
        }
    }

    private fun setLiveDataObserver() {
        // The first entry was accepted, so the screen asks for it again.
        viewModel.resetInputEvent().observe(this, {
            showEnterPwdAgainView()
        })
        viewModel.createPasswordEvent().observe(this, {
            // The dialog is dismissed by setupSuccessEvent or createResultEvent.
            loadingDialog.show()
            viewModel.createSafeBox(this, this, it)
        })

        // Opens the safe box screen before finishing this one. The statistics label depends on
        // VipManager.isVip() at that moment: a VIP logs "vip_use_safe_box" and anyone else logs
        // "non_vip_use_safe_box".
        viewModel.setupSuccessEvent().observe(this, {
            loadingDialog.dismiss()
            MySafeBoxActivity.start(this)
            PerformanceTracker.trackEvent(5018)
            finish()
            val label = if (VipManager.isVip()) {
                "vip_use_safe_box"
            } else {
                "non_vip_use_safe_box"
            }
            StatisticsLogger.logEvent(label)
        })

        // A null response passes null errorNum and unlock to the handler. resetState and
        // showEnterPwdView return to the first-entry state before the error is handled.
        viewModel.createResultEvent().observe(this, { it: SafeBoxCreateLocalResponse? ->
            loadingDialog.dismiss()
            viewModel.resetState()
            showEnterPwdView()
            SafeBoxErrorHandler.handleError(it?.errorNum, it?.unlock, this)
        })

        // showEnterPwdView hides the mismatch tip, so the tip must be shown after it; reversing
        // the order would leave the tip hidden.
        viewModel.mismatchEvent().observe(this, {
            showEnterPwdView()
            val tipView = findViewById<TextView>(R.id.tv_passwordInputDifferentHint)
            tipView.show()
        })
    }

    /**
     * Only the back key touches the flag, and super still handles every key, so back navigation
     * goes ahead as usual.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppConfig.preferences().putBoolean("key_is_open_finger_unlock", false)
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun setUpTitleBar() {
        findViewById<CommonTitleBar>(R.id.title_bar).setLeftClickListener {
            AppConfig.preferences().putBoolean("key_is_open_finger_unlock", false)
            finish()
        }
    }

    /**
     * Resets to the first-entry state: new-password title, both tips hidden and the input cleared.
     */
    private fun showEnterPwdView() {
        findViewById<TextView>(R.id.title).setText(R.string.please_enter_new_password)
        val tipView = findViewById<TextView>(R.id.tv_passwordInputDifferentHint)
        tipView.hide()
        val tipView2 = findViewById<TextView>(R.id.tv_passwordInputWarning)
        tipView2.hide()
        val textPassword = findViewById<PasswordTextView>(R.id.input_view)
        textPassword.clearPassWord()
    }

    /**
     * Shows only the warning tip and leaves the mismatch tip as it is.
     */
    private fun showEnterPwdAgainView() {
        findViewById<TextView>(R.id.title).setText(R.string.enter_password_again)
        val tipView = findViewById<TextView>(R.id.tv_passwordInputWarning)
        tipView.show()
        val textPassword = findViewById<PasswordTextView>(R.id.input_view)
        textPassword.clearPassWord()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_safebox_pwd_set_view
    }

    /**
     * Any throwable from the superclass is passed to GaeaExceptionCatcher instead of propagating.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        try {
            super.onPostCreate(savedInstanceState)
        } catch (throwable: Throwable) {
            GaeaExceptionCatcher.handler(throwable)
        }
    }

    override fun onPostResume() {
        try {
            super.onPostResume()
        } catch (throwable: Throwable) {
            GaeaExceptionCatcher.handler(throwable)
        }
    }

    companion object {

        /**
         * Starts the screen with a plain intent and no extras.
         */
        fun launch(context: Context) = context.startActivity(Intent(context, SafeBoxPwdSettingActivity::class.java))
    }
}
