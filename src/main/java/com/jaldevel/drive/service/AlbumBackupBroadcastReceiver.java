/*
 * Handles the tap on the album-backup notification's no-longer-appear button. The receiver
 * unregisters itself on the first broadcast it gets and notifies AppUtils. For that action it also
 * logs, records the broadcast and disables the album notification. Registration is not exported,
 * so only broadcasts from this app reach it.
 */
package com.jaldevel.drive.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

import com.jaldevel.drive.backup.album.AlbumBackupNoticeHelper;
import com.jaldevel.drive.crash.GaeaExceptionCatcher;
import com.jaldevel.drive.kernel.architecture.debug.DebugLog;
import com.jaldevel.drive.statistics.BroadcastStatistics;
import com.jaldevel.drive.util.AppUtils;

public class AlbumBackupBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "AlbumBackupBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Unregisters before anything else, so one registration serves one broadcast; it must
            // be registered again to hear the next tap.
            unregisterOnClickReceiver(context, this);
            AppUtils.onAlbumBackupBroadcast(context);
            // A null action throws here and ends in the catch below, after the unregister and
            // AppUtils call have already run.
            if (intent.getAction().
                    equals("com.jaldevel.NOTIFICATION_BUTTON_CLICK_ACTION_NO_LONGER_APPEAR")) {
                DebugLog.d(TAG, "mOnClickReceiver::");
                BroadcastStatistics.statisticReceiveBroadcast(intent.getAction());

                AlbumBackupNoticeHelper.disableAlbumNotification();
            }
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    /**
     * 注销ClickReceiver通知接收器
     */
    public static void unregisterOnClickReceiver(Context context, AlbumBackupBroadcastReceiver receiver) {
        try {
            // Context.unregisterReceiver throws IllegalArgumentException for a receiver that is
            // not registered; it is logged and the method returns normally.
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            DebugLog.e(TAG, e.getMessage());
        }
        DebugLog.d(TAG, "unRegisterOnClickReceiver::");
    }

    /**
     * 注册通知接收器
     */
    public static void registerOnClickReceiver(Context context, AlbumBackupBroadcastReceiver receiver) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jaldevel.NOTIFICATION_BUTTON_CLICK_ACTION_NO_LONGER_APPEAR");
        ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        DebugLog.d(TAG, "registerOnClickReceiver::");
    }
}
