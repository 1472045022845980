/*
 * Handles an alarm broadcast by logging it, having the shared tracker handle the elapsed period,
 * then restarting timing; any throwable goes to the exception catcher rather than out of
 * onReceive.
 */
package com.jaldevel.drive.statistics

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.jaldevel.drive.crash.GaeaExceptionCatcher
import com.jaldevel.drive.kernel.architecture.debug.DebugLog

class BackgroundStatAlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        try {
            DebugLog.d("BackgroundTimeStat", "BackgroundStatAlarmReceiver 计时时间到了")
            BackgroundStatTracker.instance.handleTimeUp()
            // Restart comes after handling, so a throw in handleTimeUp skips the restart.
            BackgroundStatTracker.instance.restartTiming()
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

}
