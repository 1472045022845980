/*
 * Turns the two buttons of the flow alert notification into callback calls.
 * registerFlowAlertReceiver subscribes a receiver, unexported, for both button actions. onReceive
 * notifies AppUtils and records the broadcast; the left button then reports acceptance and calls
 * onFlowAlertAccepted, while the right button reports rejection, calls updateFlowAlert(false) and
 * saves the rejection in config.
 */
package com.jaldevel.drive.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

import com.jaldevel.drive.base.utils.ConfigUtils;
import com.jaldevel.drive.crash.GaeaExceptionCatcher;
import com.jaldevel.drive.statistics.BroadcastStatistics;
import com.jaldevel.drive.statistics.JaldevelStatisticsLog;
import com.jaldevel.drive.util.AppUtils;

public class FlowAlertNotificationBroadcastReceiver extends BroadcastReceiver {

    /**
     * Receives the user's choice; a null callback would throw inside onReceive, where the catch
     * swallows it.
     */
    private final FlowAlertCallback callback;

    public FlowAlertNotificationBroadcastReceiver(FlowAlertCallback callback) {
        this.callback = callback;
    }
    
    @Override
    public void onReceive(Context context, final Intent intent) {
        try {
            // Runs for every delivered action, before the button check.
            AppUtils.onFlowAlertBroadcast(context);

            BroadcastStatistics.statisticReceiveBroadcast(intent.getAction());

            if ("com.jaldevel.NOTIFICATION_BUTTON_CLICK_ACTION_FLOW_ALERT_LEFT".equals(intent.getAction())) {
                JaldevelStatisticsLog.reportEvent("accept_notwifi");
                callback.onFlowAlertAccepted();
            } else if ("com.jaldevel.NOTIFICATION_BUTTON_CLICK_ACTION_FLOW_ALERT_RIGHT".equals(intent.getAction())) {
                JaldevelStatisticsLog.reportEvent("reject_notwifi");
                callback.updateFlowAlert(false);
                // Saved after the callback, so the rejection is kept in config beyond this
                // receiver's lifetime.
                ConfigUtils.setRejectedMobileNetwork(true);
            }
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }
    
    public static void registerFlowAlertReceiver(Context context,
                                                 FlowAlertNotificationBroadcastReceiver receiver) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.jaldevel.NOTIFICATION_BUTTON_CLICK_ACTION_FLOW_ALERT_LEFT");
        intentFilter.addAction("com.jaldevel.NOTIFICATION_BUTTON_CLICK_ACTION_FLOW_ALERT_RIGHT");
        ContextCompat.registerReceiver(context, receiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public static void unregisterFlowAlertReceiver(Context context,
                                                   FlowAlertNotificationBroadcastReceiver receiver) {
        // Must be paired with an earlier registerFlowAlertReceiver on the same context;
        // Context.unregisterReceiver throws IllegalArgumentException otherwise.
        context.unregisterReceiver(receiver);
    }
}
