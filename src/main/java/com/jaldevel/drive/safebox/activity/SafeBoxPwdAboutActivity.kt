/*
 * Password settings screen with a fingerprint unlock checkbox that mirrors the
 * key_is_open_finger_unlock preference. Ticking it runs biometric authentication at once if a
 * hashed password is stored. Otherwise it first opens the unlock screen and authenticates after
 * that screen returns RESULT_OK. Only a successful authentication stores true. A failure,
 * unticking, or an unusable biometric state stores false and clears the box.
 */
package com.jaldevel.drive.safebox.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView
import com.jaldevel.drive.BaseActivity
import com.jaldevel.drive.kernel.architecture.config.AppConfig
import com.jaldevel.drive.kernel.util.ToastUtils
import com.jaldevel.drive.statistics.StatisticsLogger
import com.torsavio.united.core.os.livedata.LiveDataMediator
import com.torsavio.united.core.os.security.biometric.BiometricHelper
import com.torsavio.united.widget.ViewVisibilityUtils

class SafeBoxPwdAboutActivity : BaseActivity() {

    /**
     * This flag is set while fingerPrintVerify ticks the box after a success. It stops the
     * listener from treating that change as a user action and verifying again.
     */
    private var ignoreCheckedChange = false

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, SafeBoxPwdAboutActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun initView() {
        findViewById<TextView>(2131689861).setOnClickListener {
            // onActivityResult checks only the result code, so an OK result from this request,
            // with code 1, also starts fingerprint verification.
            SafeBoxUnlockActivity.startForNormalResult(this, 1)
        }
        val canUseFinger = BiometricHelper.canAuthenticate(application)
        val fpContainer = findViewById<FrameLayout>(2131690451)
        // The fingerprint row is hidden only when canAuthenticate returns 2. Every other value
        // leaves it visible.
        ViewVisibilityUtils.setVisible(fpContainer, canUseFinger != 2)

        // The initial state is set before the listener is attached, so loading it does not trigger
        // the listener.
        findViewById<CheckBox>(2131690759).isChecked = AppConfig.preferences().getBoolean("key_is_open_finger_unlock", false)
        findViewById<CheckBox>(2131690759).setOnCheckedChangeListener { _, isChecked: Boolean ->
            if (ignoreCheckedChange) return@setOnCheckedChangeListener
            // Enabling is attempted only when canAuthenticate returned 0. Unticking, or any other
            // return value, goes to the else branch, which shows a toast, clears the box and
            // stores false.
            if (isChecked && canUseFinger == 0) {
                val key = AppConfig.preferences().getString("key_safe_box_hashed_pwd")
                if (!TextUtils.isEmpty(key)) {
                    fingerPrintVerify()
                } else {
                    // With no stored hash, the user must unlock first. The box is cleared while
                    // that happens, and fingerPrintVerify runs from onActivityResult if the unlock
                    // succeeds.
                    SafeBoxUnlockActivity.startForResult(this@SafeBoxPwdAboutActivity, 2)
                    findViewById<CheckBox>(2131690759).isChecked = false
                }
            } else {
                ToastUtils.showToast(2132280475)
                findViewById<CheckBox>(2131690759).isChecked = false
                AppConfig.preferences().putBoolean("key_is_open_finger_unlock", false)
            }
        }

    }

    private fun fingerPrintVerify() {
        val data = BiometricHelper.authenticate(this, getString(2132282865), getString(2132279692))
        // The authentication LiveData is observed with this activity as lifecycle owner. Each
        // emission updates both the preference and the checkbox.
        LiveDataMediator<Boolean>().observe(data, this) { result ->
            if (result == true) {
                AppConfig.preferences().putBoolean("key_is_open_finger_unlock", true)
                StatisticsLogger.logClick("open_fingerprint ")
                ignoreCheckedChange = true
                findViewById<CheckBox>(2131690759).isChecked = true
                ignoreCheckedChange = false
            } else {
                AppConfig.preferences().putBoolean("key_is_open_finger_unlock", false)
                // ignoreCheckedChange is not set here. If the box was ticked, clearing it
                // re-enters the listener's else branch, which shows the toast and writes false
                // again.
                findViewById<CheckBox>(2131690759).isChecked = false
            }
        }
    }

    override fun getLayoutId() = 2131951701

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            fingerPrintVerify()
        }
    }
}
