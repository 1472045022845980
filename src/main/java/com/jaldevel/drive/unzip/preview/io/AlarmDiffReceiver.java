/*
 * Reacts to the alarm diff broadcast by starting a cloud file diff query. Null intents, null
 * actions and any other action are ignored.
 */
package com.jaldevel.drive.unzip.preview.io;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;

import com.jaldevel.drive.cloudfile.service.CloudFileService;
import com.jaldevel.drive.crash.GaeaExceptionCatcher;
import com.jaldevel.drive.statistics.BroadcastStatistics;

public class AlarmDiffReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // A null intent or a null action returns early, so getAction and equals are never
            // called on null.
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            if ("com.baidu.netdisk.action.alarm_diff".equals(action)) {
                BroadcastStatistics.statisticReceiveBroadcast(action);
                // Passing a null ResultReceiver means nobody is told the outcome of this diff
                // query.
                CloudFileService.startDiffQuery(context, (ResultReceiver) null);
            }
        } catch (Throwable exception) {
            // Any Throwable is handed to the exception catcher, so an error cannot escape
            // onReceive.
            GaeaExceptionCatcher.handler(exception);
        }
    }
}
