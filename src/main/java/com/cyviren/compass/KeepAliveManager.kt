/*
 * Starts a keep-alive daemon with a permanent notification and a callback. The callback decides
 * whether keeping alive is enabled and logs each time the daemon pulls a process back up. The
 * pull-up count is reported at most once per 5 seconds, using a timestamp stored in
 * ConfigManager2, so the limit also holds across separate calls.
 */
package com.cyviren.compass

import android.app.Application
import com.jaldevel.drive.kernel.architecture.config.ConfigManager2
import com.torsavio.kotlin.extension.d
import com.torsavio.united.jkeng.daemon.IKeepAliveCallback
import com.torsavio.united.jkeng.daemon.KeepAliveDaemon
import com.cyviren.compass.base.EventTracker
import com.cyviren.compass.service.Service
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.util.NotificationHelper
import com.cyviren.compass.util.ProcessChecker

/**
 * 应用多进程保活拉活统一管理器
 */
object KeepAliveManager {

    /**
     * 拉活回调
     */
    private fun createCallback() = object : IKeepAliveCallback {

        override fun onPullUp(from: String) {
            "----------------多进程守护拉起--------------------- from=$from".d()
            EventTracker.record("dual_process")
            // 加统计
            val lastStatTime = ConfigManager2.getInstance().getLong("last_dual_pull_stat_time", 0L)
            // This check throttles the reports. With the last report at 10000 ms, a pull-up at
            // 13000 ms is only 3000 ms later and is not reported. The stored time moves only when
            // a report is sent, while EventTracker.record runs on every pull-up.
            if (System.currentTimeMillis() - lastStatTime >= 5 * 1000L) {
                "----------------打点拉起统计--------------------- from=$from".d()
                StatisticsReporter.reportCount("dual_process_pull_success")
                ConfigManager2.getInstance().putLong("last_dual_pull_stat_time", System.currentTimeMillis())
            }
        }

        override fun isKeepAliveEnabled(): Boolean {
            // 有通知，也需要判断配置开关
            val shouldShowNotification = Service.shouldShowNotification(true)
            val isLogin: Boolean =
                ConfigManager2.getInstance().getBoolean("is_login_for_dual_process", false)
            "process = ${ProcessChecker.currentProcessName()} showKeepActiveNotification showKeepActiveNotification=$shouldShowNotification isLogin=${isLogin}".d()
            // Both the notification check and the stored login flag must be true; if either is
            // false, keep-alive is off.
            return shouldShowNotification && isLogin
        }
    }

    /**
     * 初始化运行，初始化应用多进程通知栏，以及拉起进程
     */
    fun startKeepAlive(context: Application) {
        "startKeepAlive 当前进程: ${ProcessChecker.currentProcessName()}".d()
        KeepAliveDaemon.start(
            context,
            NotificationHelper.buildPermanentNotification(context),
            99999,
            createCallback()
        )
    }
}
