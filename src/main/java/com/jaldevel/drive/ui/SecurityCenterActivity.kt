/*
 * Settings screen for the coded screen lock. The checkbox and the reset-password entry both mirror
 * AccountSession.isCodedLockSet, and tapping either one opens CodedLockManagerkActivity with a
 * SetCodedLockType mode. Modes 1 and 2 come from goToLockManager depending on whether a lock is
 * set, and mode 0 comes from the reset entry. Because the checkbox never toggles itself, its state
 * changes only when refreshItemStatus runs again in onResume after the user returns. Lifecycle
 * callbacks are wrapped in runCatching and report failures to GaeaExceptionCatcher.
 */
package com.jaldevel.drive.ui

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.widget.CheckBox
import android.widget.TextView
import com.jaldevel.drive.BaseActivity
import com.jaldevel.drive.R
import com.jaldevel.drive.account.AccountSession
import com.jaldevel.drive.crash.GaeaExceptionCatcher
import com.jaldevel.drive.statistics.StatisticsLogger
import com.jaldevel.drive.ui.account.CodedLockManagerkActivity
import com.torsavio.united.widget.setIsVisible

class SecurityCenterActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_security_center
    }

    private var loadingDialog: Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        runCatching {
            super.onCreate(savedInstanceState)
            // The show event is logged only if super.onCreate completed without throwing.
            StatisticsLogger.logEvent("setting_security_center_show")
        }.onFailure { GaeaExceptionCatcher.handler(it) }
    }

    override fun onDestroy() {
        runCatching {
            super.onDestroy()
            // Runs after super.onDestroy, inside the same runCatching.
            dissmissDialog()
        }.onFailure { GaeaExceptionCatcher.handler(it) }
    }

    override fun initView() {
        refreshItemStatus()
        // 锁屏密码
        findViewById<CheckBox>(R.id.lock_checkbox).setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                // Only the finger-up action navigates, so a tap opens the manager once, while down
                // and move events are consumed with no effect.
                goToLockManager()
            }
            true // 不显示checked变化过程，点击直接跳转
        }
        // The reset entry always sends mode 0, separate from the 1 and 2 used by goToLockManager.
        findViewById<TextView>(R.id.setting_screen_lock_pwd).setOnClickListener {
            // 重置密码
            startActivity(Intent(this, CodedLockManagerkActivity::class.java)
                    .putExtra("SetCodedLockType", 0))
            StatisticsLogger.logEvent("reset_screen_lock_click")
        }

        // This is the second call in initView; it only re-reads AccountSession, so it re-applies
        // the same state.
        refreshItemStatus()
    }

    override fun onResume() {
        runCatching {
            super.onResume()
            // This re-reads the lock flag, so a lock set or removed in CodedLockManagerkActivity
            // shows up when the user returns.
            refreshItemStatus()
        }.onFailure { GaeaExceptionCatcher.handler(it) }
    }

    private fun goToLockManager() {
        // For example, with no lock set the mode stays 1 and the open event is logged; with a lock
        // set the mode becomes 2 and the close event is logged.
        var mode = 1
        if (AccountSession.isCodedLockSet()) {
            mode = 2
            StatisticsLogger.logEvent("close_screen_lock_click")
        } else {
            StatisticsLogger.logEvent("open_screen_lock_click")
        }
        startActivity(Intent(this, CodedLockManagerkActivity::class.java)
                .putExtra("SetCodedLockType", mode))
    }

    private fun dissmissDialog() {
        loadingDialog?.let {
            // This keeps the dialog only when it is non-null and showing, and any exception from
            // dismiss is swallowed by runCatching.
            if (!it.isShowing) null else it
        }?.let {
            runCatching {
                it.dismiss()
            }
        }
    }

    private fun refreshItemStatus() {
        val reset: TextView = findViewById(R.id.setting_screen_lock_pwd)
        // Both views follow one flag: when a lock is set, the reset entry is visible and the
        // checkbox is checked, and otherwise both are off.
        reset.setIsVisible(AccountSession.isCodedLockSet())
        val checkbox = findViewById<CheckBox>(R.id.lock_checkbox)
        checkbox.isChecked = AccountSession.isCodedLockSet()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        runCatching {
            super.onPostCreate(savedInstanceState)
        }.onFailure { GaeaExceptionCatcher.handler(it) }
    }

    override fun onPostResume() {
        runCatching {
            super.onPostResume()
        }.onFailure { GaeaExceptionCatcher.handler(it) }
    }
}
