/*
 * Counts transfer "today report" local broadcasts for statistics. Service registers it during
 * startup and unregisters it in onDestroy through the static helpers, which use
 * LocalBroadcastManager. Each report adds an upload or download count chosen by an extra, then
 * reports the day's totals.
 */
package com.cyviren.compass.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cyviren.compass.crash.GaeaExceptionCatcher;
import com.cyviren.compass.statistics.BroadcastStat;
import com.cyviren.compass.statistics.reporting.StatisticsFileUpload;

public class TransferReportBroadcastReceiver extends BroadcastReceiver {

    public static void register(Context context, TransferReportBroadcastReceiver receiver) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jaldevel.transfer.TRANSFER_TODAY_REPORT");
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    public static void unregister(Context context, TransferReportBroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Other actions are ignored. A missing or unknown "upload_or_download" value skips the
            // per-direction count, but reportToday still runs.
            if (TextUtils.equals("com.jaldevel.transfer.TRANSFER_TODAY_REPORT",
                    intent.getAction())) {
                BroadcastStat.reportReceive(intent.getAction());
                String uploadOrDownload = intent.getStringExtra(
                        "upload_or_download");
                if ("download".equals(uploadOrDownload)) {
                    StatisticsFileUpload.reportDownload();
                } else if ("upload".equals(uploadOrDownload)) {
                    StatisticsFileUpload.reportUpload();
                }

                StatisticsFileUpload.reportToday();
            }
        } catch (Throwable e) {
            // Failures are reported here so one bad broadcast does not throw out of onReceive.
            GaeaExceptionCatcher.handler(e);
        }
    }
}
