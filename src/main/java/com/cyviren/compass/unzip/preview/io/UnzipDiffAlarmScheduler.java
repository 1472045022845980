/*
 * Schedules a one-shot alarm that sends AlarmDiffReceiver's action broadcast after a given delay.
 */
package com.cyviren.compass.unzip.preview.io;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.cyviren.compass.extension.PendingIntentHelper;

/**
 * 解压专区-差量同步定时调度器
 */
public class UnzipDiffAlarmScheduler {
    private final Context context;

    public UnzipDiffAlarmScheduler(final Context context) {
        this.context = context;
    }

    /**
     * 定时调度一次差量同步
     */
    public void scheduleAlarm(long interval) {
        final AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        final Intent intent = new Intent(context, AlarmDiffReceiver.class);
        intent.setAction(AlarmDiffReceiver.alarmDiffAction);
        intent.setPackage(context.getPackageName());
        // Every call uses the same component, action and request code 0, so every call maps to the
        // same PendingIntent.
        PendingIntent alarmIntent = PendingIntentHelper.Companion.broadcastPendingIntent(context, 0, intent, 0);

        // Cancelling first drops any earlier schedule. RTC counts wall-clock time and does not
        // wake the device, so interval 60000 fires about a minute later, or at the next wake-up.
        alarmMgr.cancel(alarmIntent);
        alarmMgr.set(AlarmManager.RTC, System.currentTimeMillis() + interval, alarmIntent);
    }
}
