/*
 * Shows a guide offering two choices: turn on automatic backup, or close the guide. Both choices
 * log a statistics event, then route the user onward and finish this screen. If the new-user
 * tutorial switch is on and the user is not VIP, both go through TutorialLauncher; otherwise
 * "open" goes to MainActivity and "close" goes to TutorialActivity. The "open" path continues only
 * when BackupHelper.checkPermission returns true. If it does not, onActivityResult can run the
 * same step again after a successful result arrives. Every lifecycle override wraps its super call
 * so that any Throwable goes to GaeaExceptionCatcher.
 */
package com.jaldevel.drive.backup.ui

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.jaldevel.drive.BaseActivity
import com.jaldevel.drive.R
import com.jaldevel.drive.backup.BackupHelper
import com.jaldevel.drive.crash.GaeaExceptionCatcher
import com.jaldevel.drive.statistics.StatisticsLogger
import com.jaldevel.drive.ui.MainActivity
import com.jaldevel.drive.ui.tutorial.TutorialActivity
import com.jaldevel.drive.ui.tutorial.TutorialLauncher
import com.jaldevel.drive.util.FeatureSwitch
import com.jaldevel.drive.vip.VipManager
import com.torsavio.united.clientmonitor.core.MonitorEvent

class BuckupSettingGuideActivity : BaseActivity() {
    override fun initView() {
        findViewById<TextView>(R.id.buckup_setting).setOnClickListener {
            openAutomaticBackup()
        }
        findViewById<TextView>(R.id.close).setOnClickListener {
            // BackupHelper is told the guide was closed before any navigation starts.
            BackupHelper.onGuideClosed(this@BuckupSettingGuideActivity)
            StatisticsLogger.logEvent("backup_guide_page_close_click")
            if (FeatureSwitch.isNewUserTutorialEnabled() && !VipManager.isVip()) {
                // This branch uses the same condition as openAutomaticBackup, but passes true to
                // TutorialLauncher.launch where that path passes false.
                TutorialLauncher.launch(this, true)
            } else {
                TutorialActivity.start(this, "new_user")
            }
            finish()
        }
    }

    private fun openAutomaticBackup() {
        // If checkPermission returns false, nothing else happens and the guide stays open;
        // onActivityResult may call this method again later.
        if (BackupHelper.checkPermission(this, true)) {
            StatisticsLogger.logEvent("backup_guide_page_open_click")
            if (FeatureSwitch.isNewUserTutorialEnabled() && !VipManager.isVip()) {
                TutorialLauncher.launch(this, false)
            } else {
                startActivity(Intent(this, MainActivity::class.java))
            }
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            super.onCreate(savedInstanceState)
            // Posting defers monitor() until after onCreate returns, so the display events are
            // logged once per creation.
            window.decorView.post {
                monitor()
            }
        } catch (e: Throwable) {
            // The Throwable is passed to the handler and not rethrown.
            GaeaExceptionCatcher.handler(e)
        }
    }

    private fun monitor() {
        StatisticsLogger.logEvent("backup_guide_page_display")
        MonitorEvent("monitor_home_dialog_vip_sub_guide_v2").report(this, 1)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)

            // Only an OK result for request code 1000 is examined; if data is null, both extras
            // below become null.
            if (resultCode == RESULT_OK && requestCode == 1000) {
                val requestCode =
                    data?.getIntExtra("key_request_permission_type", -1)
                val resultSuccess =
                    data?.getBooleanExtra("key_all_permission_granted", false)

                // The local requestCode is the Int? read from the extra (-1 when absent). "true
                // ==" treats a null or false flag as not granted: type 11 with true retries, but
                // type 11 with the extra missing does nothing.
                if (requestCode == 11 && true == resultSuccess) {
                    openAutomaticBackup()
                }
            }
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_buckup_setting_guide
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
