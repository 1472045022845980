/*
 * Cancels the notification named in a broadcast and reports why it went away. The "notifyId" extra
 * selects the notification. Id 100001 reports a close and id 100002 reports a cancel for the
 * "pkgName" package on the full-screen channel.
 */
package com.jallevio.promotion.install;

import aft.stats.SelectableItem;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyviren.compass.crash.GaeaExceptionCatcher;

public class NotificationCleanReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        try {
            String action = intent.getAction();
            // 不区分 action，均处理
            if ("".equals(action) || !"".equals(action)) {
                // A missing extra yields -1, and any id of zero or below is ignored.
                int notifyId = intent.getIntExtra("notifyId", -1);
                if (notifyId > 0) {
                    try {
                        // Errors from cancelling or reporting are dropped, so the receiver still
                        // returns normally.
                        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.cancel(notifyId);
                        String packageName = intent.getStringExtra("pkgName");
                        if (notifyId == 100001) {
                            SelectableItem.reportClose("out_fullScreenIntent", packageName);
                        } else if (notifyId == 100002) {
                            SelectableItem.reportCancel("out_fullScreenIntent", packageName);
                        }
                    } catch (Exception ignored) {
                    }
                }
            }

        } catch (Throwable t) {
            final Throwable t1 = t;
            GaeaExceptionCatcher.handler(t1);
        }
    }
}
