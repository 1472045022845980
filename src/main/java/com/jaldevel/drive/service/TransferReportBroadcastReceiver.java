/*
 * Counts today's transfer activity from an in-process broadcast. registerTransferReport subscribes
 * a receiver through LocalBroadcastManager. For the today-report action only, onReceive records
 * the broadcast, reports a download or an upload depending on an extra, and reports a transfer
 * every time. Errors are passed to the crash catcher instead of escaping.
 */
package com.jaldevel.drive.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cyviren.compass.crash.GaeaExceptionCatcher;
import com.jaldevel.drive.kernel.architecture.debug.DebugLog;
import com.jaldevel.drive.statistics.BroadcastStatistics;
import com.jaldevel.drive.statistics.activation.ActivationStatistics;

public class TransferReportBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // TextUtils.equals accepts a null action, which is skipped like any other action.
            if (!TextUtils.equals("com.jaldevel.transfer.TRANSFER_TODAY_REPORT", intent.getAction())) {
                return;
            }

            BroadcastStatistics.statisticReceiveBroadcast(intent.getAction());
            String loginSource = intent.getStringExtra("upload_or_download");
            // An extra other than download or upload, or none at all, reports neither, yet the
            // transfer below is still counted.
            if ("download".equals(loginSource)) {
                ActivationStatistics.reportTodayDownload();
            } else if ("upload".equals(loginSource)) {
                ActivationStatistics.reportTodayUpload();
            }
            ActivationStatistics.reportTodayTransfer();
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    /**
     * 注册通知接收器.
     */
    public static void registerTransferReport(Context context,
                                              TransferReportBroadcastReceiver receiver) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jaldevel.transfer.TRANSFER_TODAY_REPORT");
        // LocalBroadcastManager only delivers intents sent through its own sendBroadcast in this
        // process, so system or other-app broadcasts never reach this receiver.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
        DebugLog.d("TransferReportBroadcastReceiver", "registerTransferReport");
    }

    /**
     * 注销通知接收器.
     */
    public static void unregisterTransferReport(Context context,
                                                TransferReportBroadcastReceiver receiver) {
        // Unregisters from the same LocalBroadcastManager instance used for registration.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        DebugLog.d("TransferReportBroadcastReceiver", "unRegisterTransferReport");
    }
}
