package com.cyviren.compass.statistics

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.jaldevel.drive.kernel.BaseShellApplication

/**
 * How long the app stays in the background: the process lifecycle marks when it goes to the
 * background and back, and an alarm ([BackgroundStatAlarmReceiver]) reports, every
 * [REPORT_INTERVAL_MS], the minutes spent in the background so far. Started once, in the main
 * process, when the remote config has arrived.
 */
object BackgroundTimeStat {
    private const val REPORT_INTERVAL_MS = 30 * 60 * 1000L
    private const val REQUEST_CODE = 0x5a7

    @Volatile
    private var started = false

    /** When the app went to the background (elapsed realtime), 0 while it is in the foreground. */
    @Volatile
    private var backgroundSince = 0L

    private val observer = object : DefaultLifecycleObserver {
        override fun onStop(owner: LifecycleOwner) {
            backgroundSince = SystemClock.elapsedRealtime()
        }

        override fun onStart(owner: LifecycleOwner) {
            backgroundSince = 0L
        }
    }

    @JvmStatic
    fun start() {
        if (started) return
        started = true
        Handler(Looper.getMainLooper()).post {
            ProcessLifecycleOwner.get().lifecycle.addObserver(observer)
        }
        scheduleAlarm()
    }

    /** Reports the minutes spent in the background so far; nothing while in the foreground. */
    @JvmStatic
    fun reportStat() {
        val since = backgroundSince
        if (since <= 0L) return
        val minutes = (SystemClock.elapsedRealtime() - since) / 60_000L
        StatisticsLogForMutilFields.getInstance().logEvent("app_background_time", minutes.toString())
    }

    /** Sets the next report alarm, replacing the pending one. */
    @JvmStatic
    fun scheduleAlarm() {
        val context: Context = BaseShellApplication.getContext() ?: return
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager ?: return
        val intent = Intent(context, BackgroundStatAlarmReceiver::class.java)
        val pendingIntent = PendingIntent.getBroadcast(
            context, REQUEST_CODE, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        alarmManager.set(
            AlarmManager.ELAPSED_REALTIME,
            SystemClock.elapsedRealtime() + REPORT_INTERVAL_MS,
            pendingIntent
        )
    }
}
