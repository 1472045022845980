/*
 * Handles the "no longer appear" button on the album backup notification. register subscribes a
 * receiver to that single action. On receipt the receiver unregisters itself and cancels the photo
 * backup notification. For that action it also reports the broadcast and turns album notifications
 * off. Any throwable goes to the crash handler.
 */
package com.cyviren.compass.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.cyviren.compass.backup.album.AlbumBackupNoticeHelper;
import com.cyviren.compass.crash.GaeaExceptionCatcher;
import com.cyviren.compass.statistics.BroadcastStat;
import com.cyviren.compass.util.NotificationHelper;

public class AlbumBackupBroadcastReceiver extends BroadcastReceiver {

    public static void register(Context context, AlbumBackupBroadcastReceiver receiver) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.cyviren.NOTIFICATION_BUTTON_CLICK_ACTION_NO_LONGER_APPEAR");
        context.registerReceiver(receiver, intentFilter);
    }

    public static void unregister(Context context, AlbumBackupBroadcastReceiver receiver) {
        try {
            // Android throws IllegalArgumentException for a receiver that is not registered;
            // catching it makes a repeated unregister harmless.
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            e.getMessage();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Unregistering first means one registration handles one click, so a second click
            // needs a fresh register call.
            unregister(context, this);
            // 取消备份通知
            NotificationHelper.cancelPhotoBackupNotification(context);

            if (intent.getAction().equals("com.cyviren.NOTIFICATION_BUTTON_CLICK_ACTION_NO_LONGER_APPEAR")) {
                //上报
                BroadcastStat.reportReceive(intent.getAction());
                //停止通知
                AlbumBackupNoticeHelper.disableAlbumNotification();
            }
        } catch (Throwable throwable) {
            GaeaExceptionCatcher.handler(throwable);
        }
    }

}
