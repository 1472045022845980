/*
 * Handles one broadcast action. A positive int extra "key_notify_type" asks DriveContext to show
 * the matching permission notification, and the action is recorded for statistics whether or not
 * anything was shown. A null intent, a null action and any other action are ignored. Any Throwable
 * is handed to the exception catcher, so it does not leave onReceive.
 */
package com.jaldevel.drive.permission;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyviren.compass.crash.GaeaExceptionCatcher;

import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext;

public class PermissionNotifyReceiver extends BroadcastReceiver {
    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        try {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            if ("com.jaldevel.drive.permission.action.NOTIFY".equals(action)) {
                // A missing extra reads as 0, which skips the notification.
                int value = intent.getIntExtra("key_notify_type", 0);
                if (value > 0) {
                    DriveContext.showPermissionNotify(context, value);
                }
                DriveContext.statisticReceiveBroadcast(action);
                String logMessage = "receive permission notify broadcast type: " + value;
            }
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }
}
