/*
 * Shows the screen lock settings: a check box that reflects whether the account has a password,
 * and a change-password entry shown only when it does. refreshItemStatus syncs both views from
 * Account.hasPassword. It runs in initView and again in onResume, so the state is current after
 * returning from CodedLockManagerkActivity. Taps on either view open that activity with a
 * SetCodedLockType extra of 0, 1 or 2 and report a statistics event. The lifecycle overrides run
 * the superclass call inside try/catch and hand any Throwable to GaeaExceptionCatcher.
 */
package com.cyviren.compass.ui

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.widget.CheckBox
import android.widget.TextView
import com.valnetec.drive.R
import com.torsavio.united.widget.ViewUtils
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.account.Account
import com.cyviren.compass.crash.GaeaExceptionCatcher
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.ui.account.CodedLockManagerkActivity

class SecurityCenterActivity : BaseActivity() {
    private var loadingDialog: Dialog? = null

    private fun dissmissDialog() {
        // Only a showing dialog is dismissed, and runCatching drops any exception that dismiss
        // throws.
        loadingDialog?.takeIf { it.isShowing }?.run {
             kotlin.runCatching {
                this.dismiss()
            }
        }

    }


    private fun goToLockManager() {
        // Lock type: 2 closes the screen lock, 1 opens it
        val type: Int
        // The type follows the lock state at tap time: with a password set, the tap means turning
        // the lock off.
        if (Account.hasPassword()) {
            type = 2
            StatisticsReporter.reportEvent("close_screen_lock_click")
        } else {
            type = 1
            StatisticsReporter.reportEvent("open_screen_lock_click")
        }
        val intent = Intent(
            this,
            CodedLockManagerkActivity::class.java
        ).putExtra("SetCodedLockType", type)
        startActivity(intent)

    }



    override fun getLayoutId(): Int {
        return R.layout.activity_security_center
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun initView() {
        refreshItemStatus()
        val  checkBoxSetting =findViewById<CheckBox>(R.id.cb_setting_screen_lock)
        // Returning true consumes every touch, so the check box never toggles itself, and its
        // checked state changes only through refreshItemStatus.
        checkBoxSetting.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP)
                goToLockManager()
            true
        }

        findViewById<TextView>(R.id.setting_screen_lock_pwd).setOnClickListener{
            // Lock type 0 changes the existing screen lock password
            val intent = Intent(
                this,
                CodedLockManagerkActivity::class.java
            ).putExtra("SetCodedLockType", 0)
            startActivity(intent)
            StatisticsReporter.reportEvent("reset_screen_lock_click")
        }
        refreshItemStatus()
    }

    /**
     * Syncs the screen lock switch and the password entry with the account's lock state.
     */
    private fun refreshItemStatus() {
        val view = findViewById<TextView>(R.id.setting_screen_lock_pwd)
        ViewUtils.showIf(view, Account.hasPassword())


        findViewById<CheckBox>(R.id.cb_setting_screen_lock).isChecked = Account.hasPassword()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            // If super.onCreate throws, the show event is skipped and the exception goes to the
            // catcher.
            super.onCreate(savedInstanceState)
            StatisticsReporter.reportEvent("setting_security_center_show")
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    override fun onDestroy() {
        try {
            super.onDestroy()

            // dissmissDialog runs after super.onDestroy and inside the same try, so a failure in
            // super skips it.
            dissmissDialog()
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }

    }

    override fun onResume() {
        try {
            super.onResume()
            refreshItemStatus()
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
}
