/*
 * Manages safe box password options: resetting the password through SafeBoxUnlockActivity, and
 * switching fingerprint unlock, which is stored in config under "key_is_open_finger_unlock".
 * Enabling fingerprint unlock needs biometric status 0. With a stored hashed password it prompts
 * at once; otherwise it first sends the user through unlock verification. fingerPrintVerify writes
 * the biometric outcome to both config and the checkbox. ignoreCheckedChange lets its programmatic
 * check pass through the listener without effect.
 */
package com.cyviren.compass.safebox.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.LiveData
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3
import com.jaldevel.drive.kernel.util.ToastUtils
import com.torsavio.united.core.os.biometric.prompt.BiometricPromptUtils
import com.torsavio.united.core.os.livedata.SingleObserver
import com.torsavio.united.widget.ViewUtils
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.crash.GaeaExceptionCatcher
import com.cyviren.compass.statistics.StatisticsReporter

class SafeBoxPwdAboutActivity : BaseActivity() {

    /**
     * This flag is true only while fingerPrintVerify's success branch sets the checkbox. During
     * that time the listener returns early.
     */
    private var ignoreCheckedChange = false

    override fun getLayoutId(): Int = R.layout.activity_safe_box_pwd_about

    override fun initView() {
        findViewById<TextView>(R.id.btn_resetSafeBoxPwd).setOnClickListener {
            SafeBoxUnlockActivity.launch(this, 1)
        }

        val fingerprintStatus = BiometricPromptUtils.getBiometricStatus(application)
        val fl_fingerUnlockContainer = findViewById<FrameLayout>(R.id.fl_fingerUnlockContainer)
        // The container is hidden only for status 2. Any other non-zero status keeps it visible,
        // but checking the box then falls into the else branch.
        ViewUtils.setVisible(fl_fingerUnlockContainer, fingerprintStatus != 2)
        val item_check_box = findViewById<CheckBox>(R.id.item_check_box)
        // The initial state is set before the listener is attached, so restoring it triggers
        // nothing.
        item_check_box.isChecked = ConfigManager3.getInstance().getBoolean("key_is_open_finger_unlock", false)
        item_check_box.setOnCheckedChangeListener { _, isChecked ->
            if (ignoreCheckedChange) return@setOnCheckedChangeListener
            // Every uncheck, and every check when the status is not 0, ends in the else branch.
            // There the tip is shown and false is stored. For example, a user unchecking while
            // status is 0 still gets the toast.
            if (isChecked && fingerprintStatus == 0) {
                val isOpen = !ConfigManager3.getInstance()
                    .getString("key_safe_box_hashed_pwd").isNullOrEmpty()
                if (isOpen) {
                    fingerPrintVerify()
                } else {
                    // No password stored yet: verify it first, onActivityResult continues with the fingerprint
                    SafeBoxUnlockActivity.launchForResult(this, 2)
                    // The box is unticked until verification succeeds. No guard is set, so this
                    // call re-enters the listener with isChecked false and takes the else branch.
                    item_check_box.setChecked(false)
                }
            } else {
                ToastUtils.showToast(R.string.safe_box_setting_tips)
                item_check_box.setChecked(false)
                ConfigManager3.getInstance().putBoolean("key_is_open_finger_unlock", false)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
            // requestCode is not checked, so any RESULT_OK delivered here leads to the fingerprint
            // prompt.
            if (resultCode == Activity.RESULT_OK) {
                fingerPrintVerify()
            }
        } catch (e: Throwable) {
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

    private fun fingerPrintVerify() {
        val title: String = getString(R.string.verify_print_finger)
        val tipsDescription: String = getString(R.string.cancel)
        // authenticate reports the outcome through LiveData. SingleObserver ties the observation
        // to this activity's lifecycle.
        val fingerLiveData: LiveData<Boolean> = BiometricPromptUtils.authenticate(this, title, tipsDescription)
        SingleObserver<Boolean>().observe(fingerLiveData, this) {
            // A null value is handled like a failure.
            if (it == true) {
                ConfigManager3.getInstance().putBoolean("key_is_open_finger_unlock", true)
                StatisticsReporter.reportAction("open_fingerprint ")
                ignoreCheckedChange = true
                findViewById<CheckBox>(R.id.item_check_box).isChecked = true
                ignoreCheckedChange = false
            } else {
                ConfigManager3.getInstance().putBoolean("key_is_open_finger_unlock", false)
                // The failure branch sets the box without the guard. If the box was checked, the
                // listener runs again with isChecked false.
                findViewById<CheckBox>(R.id.item_check_box).isChecked = false
            }
        }
    }

    companion object {
        fun launch(context: Context) {
            context.startActivity(Intent(context, SafeBoxPwdAboutActivity::class.java))
        }
    }
}
