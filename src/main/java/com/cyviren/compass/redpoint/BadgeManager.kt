/*
 * Shows an icon badge after the app has stayed in the background long enough, and hides it when
 * the app returns to the foreground. startIfNeeded checks the remote switch and compares the
 * stored last pause time with the configured minutes. It then registers this object for app status
 * callbacks. onBackground stores the pause time that a later startIfNeeded compares against.
 */
package com.cyviren.compass.redpoint

import android.app.Activity
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3
import com.torsavio.kotlin.extension.d
import com.cyviren.compass.AppStatusManager
import com.cyviren.compass.redpoint.badge.BadgeFactory
import com.cyviren.compass.redpoint.badge.IBadge
import com.cyviren.compass.util.DeviceUtil

object BadgeManager : AppStatusManager.AppStatusListener {

    private val badgeRunnable = Runnable { runBadgeTask() }

    @Volatile
    private var paused = false

    private val badge: IBadge by lazy {
        BadgeFactory.create()
    }

    private val enableLogoRedPointConfig by lazy {
        DeviceUtil.getLogoRedPointConfig()
    }

    private val switch by lazy {
        // Both parts must hold: first must be true and the minute count must be positive, so a
        // count of zero leaves the feature off.
        enableLogoRedPointConfig.first && enableLogoRedPointConfig.second > 0
    }

    private fun runBadgeTask() {
        if (paused) {
            d("暂停了的", "")
            // 暂停了就不执行后后续的任务了
            return
        }
        d("badgeTask 定时任务", "")
    }

    private fun hasPausedLongerThan(minutes: Long): Boolean {
        val lastPauseTime = ConfigManager3.getInstance().getLong("key_app_last_pause_time", 0L)
        val aMinute = 60 * 1000L
        // With minutes = 30 the limit is 1,800,000 ms. When no pause was ever stored, the default
        // 0 makes the gap the whole current epoch time, so this returns true.
        if (System.currentTimeMillis() - lastPauseTime > minutes * aMinute) {
            return true
        }
        return false
    }

    private fun showBadge() {
        d("showBadge", "")
        badge.show()
    }

    override fun onBackground(activity: Activity?) {
        d("onAppPause", "")
        paused = true
        ConfigManager3.getInstance().putLong("key_app_last_pause_time", System.currentTimeMillis())
    }

    override fun onForeground(activity: Activity?) {
        d("onAppResume", "")
        paused = false
        hideBadge()
    }

    fun hideBadge() {
        if (!switch) return
        d("hideBadge", "")
        badge.hide()
    }

    fun startIfNeeded() {
        d("startIfNeed", "")
        if (!switch) {
            d("开关没开", "")
            return
        }
        if (hasPausedLongerThan(enableLogoRedPointConfig.second)) {
            showBadge()
        }
        AppStatusManager.getInstance().addListener(this)
    }
}
