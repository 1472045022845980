/*
 * Schedules, cancels and flushes statistics work through a repeating wakeup alarm that broadcasts
 * to AlarmReceiver every six hours, starting at once. Scheduling and cancelling build their
 * PendingIntent through one helper, so cancel targets the alarm that schedule set.
 */
package com.cyviren.compass.statistics;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.cyviren.compass.account.Account;
import com.cyviren.compass.extension.PendingIntentHelper;
import com.cyviren.compass.stats.StatsManager;
import com.jaldevel.drive.util.AlarmReceiver;

public class StatisticsAlarm {

    public static void cancelStatisticsAlarm(Context context) {
        if (context == null) {
            return;
        }

        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // AlarmManager matches on the intent's action, component and package plus request code 0,
        // not on its extras.
        alarmMgr.cancel(createAlarmIntent(context));
    }

    private static PendingIntent createAlarmIntent(Context context) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction("com.jaldevel.action.updata_statistics");
        intent.setPackage(context.getPackageName());
        intent.putExtra("com.jaldevel.extras_budss", Account.INSTANCE.getSecretKey());
        return PendingIntentHelper.Companion.broadcastPendingIntent(context, 0, intent, 0);
    }

    public static void scheduleStatisticsAlarm(Context context) {
        if (context == null) {
            return;
        }

        try {
            AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            // 1000 * 60 * 60 * 6 = 21,600,000 ms, which is six hours; the product fits in an int
            // before widening to long.
            long repeatMills = 1000 * 60 * 60 * 6;
            // The first trigger is the current elapsed realtime, so the first broadcast fires
            // right away, and elapsed time keeps counting through device sleep.
            alarmMgr.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime(), repeatMills, createAlarmIntent(context));
        } catch (SecurityException e) {
            e.getMessage();
        }
    }

    public static void flushStatistics() {
        StatsManager.getInstance().flushAll();
    }
}
