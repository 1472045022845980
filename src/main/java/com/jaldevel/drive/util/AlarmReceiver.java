/*
 * Records a tracking event and a per-action receive count for each broadcast. It then drops the
 * broadcast if it names an account other than the current one, and triggers a statistics report
 * only for the statistics-update action. Any throwable raised along the way goes to the crash
 * handler instead of escaping onReceive.
 */
package com.jaldevel.drive.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jaldevel.drive.account.AccountManager;
import com.jaldevel.drive.base.BaseTracker;
import com.cyviren.compass.crash.GaeaExceptionCatcher;
import com.jaldevel.drive.kernel.architecture.debug.DebugLog;
import com.jaldevel.drive.statistics.BroadcastStatistics;
import com.cyviren.compass.statistics.StatisticsReporter;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        try {
            if (intent == null) {
                return;
            }
            // Tracking runs before the action null check, so broadcasts with no action are still
            // tracked.
            BaseTracker.track("system_update");
            String action = intent.getAction();
            if (action == null) {
                return;
            }

            BroadcastStatistics.statisticReceiveBroadcast(action);

            String accountId = AccountManager.INSTANCE.getAccountId();
            String extAccountId = null;
            // Reading the extra is wrapped on its own, so a failure only logs and leaves
            // extAccountId null, which lets processing continue.
            try {
                extAccountId = intent.getStringExtra("com.jaldevel.extras_budss");
            } catch (Exception e) {
                DebugLog.w(AlarmReceiver.class.getSimpleName(),
                        "onReceive", e);
            }
            // A missing extra counts as a match; only an explicit, different account id stops
            // processing.
            if (extAccountId != null
                    && !extAccountId.equals(accountId)) {
                return;
            }
            // 更新统计数据
            if ("com.jaldevel.action.updata_statistics".equalsIgnoreCase(action)) {
                // 上报 statistics计数
                StatisticsReporter.reportStatistics();

            }
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }
}
