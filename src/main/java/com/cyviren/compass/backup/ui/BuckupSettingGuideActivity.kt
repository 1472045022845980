/*
 * Shows a guide page that asks the user to turn on automatic album backup, then sends them on to
 * the next screen. The open button calls BackupGuideHelper.guideAlbumBackup. Only when that call
 * returns true does the page log the click, route onward and finish. If it returns false the page
 * stays open, and a later OK result with request code 1000 and granted permission type 11 retries
 * the same call. Lifecycle overrides wrap their super calls in try/catch and hand any throwable to
 * GaeaExceptionCatcher.
 */
package com.cyviren.compass.backup.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.valnetec.drive.R
import com.torsavio.united.clientmonitor.core.ClientMonitorEvent
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.backup.BackupGuideHelper
import com.cyviren.compass.crash.GaeaExceptionCatcher
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.ui.MainActivity
import com.cyviren.compass.ui.tutorial.SubscribeLauncher
import com.cyviren.compass.ui.tutorial.TutorialActivity
import com.cyviren.compass.util.DeviceUtil
import com.cyviren.compass.vip.VipInfoManager

/**
 * 备份设置引导 Activity
 *
 */
class BuckupSettingGuideActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_backup_setting_guide

    override fun initView() {
        // 点击开启按钮，开启相册自动备份
        findViewById<TextView>(R.id.tv_open).setOnClickListener {
            openAutomaticBackup()
        }
        // 点击关闭按钮，关闭当前页面，跳转到订阅页或者新手教程
        findViewById<TextView>(R.id.tv_close).setOnClickListener {
            BackupGuideHelper.dismissGuide(this)
            StatisticsReporter.reportEvent("backup_guide_page_close_click")
            // The subscription page is shown only when the subscribe guide is enabled and the user
            // is not VIP. Otherwise the user goes to the tutorial with "new_user".
            if (DeviceUtil.isSubscribeGuideEnabled() && !VipInfoManager.isVip()) {
                // The second argument is true on this close path and false in gotoNext.
                SubscribeLauncher.start(this, true)
            } else {
                TutorialActivity.launch(this, "new_user")
            }
            finish()
        }
    }

    /**
     * 开启相册自动备份
     */
    private fun openAutomaticBackup() {
        // A false result means nothing happens here, and the guide page remains visible.
        val success = BackupGuideHelper.guideAlbumBackup(this, true)
        if (success) {
            StatisticsReporter.reportEvent("backup_guide_page_open_click")
            gotoNext()
            finish()
        }
    }

    /**
     * 根据Vip状态跳转首页或者订阅页
     */
    private fun gotoNext() {
        // This is the negation of the close-path test, but it leads to MainActivity instead of the
        // tutorial. With the guide enabled and the user not VIP, the subscription page opens. A
        // VIP user or a disabled guide goes to the home screen.
        if (!DeviceUtil.isSubscribeGuideEnabled() || VipInfoManager.isVip()) {
            startActivity(Intent(this, MainActivity::class.java))
        } else {
            SubscribeLauncher.start(this, false)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            super.onCreate(savedInstanceState)
            // Posting to the decor view delays the display report until a later main-thread pass,
            // after onCreate has returned.
            window.decorView.post {
                monitor()
            }
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    private fun monitor() {
        StatisticsReporter.reportEvent("backup_guide_page_display")
        ClientMonitorEvent("monitor_home_dialog_vip_sub_guide_v2").report(this, 1)
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
            // Results that are not OK, that use another request code, or that carry no Intent are
            // ignored.
            if (resultCode != Activity.RESULT_OK || requestCode != 1000 || data == null) return
            val permission = data.getIntExtra("key_request_permission_type", -1)
            val isGranted = data.getBooleanExtra("key_all_permission_granted", false)
            // Missing extras fall back to -1 and false, so they never pass this check.
            if (permission == 11 && isGranted) {
                // 权限已授予，重新开启自动备份
                openAutomaticBackup()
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
}
