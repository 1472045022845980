package com.cyviren.compass.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.cyviren.compass.base.utils.WifiOnlySetting;
import com.cyviren.compass.crash.GaeaExceptionCatcher;
import com.cyviren.compass.statistics.BroadcastStat;
import com.cyviren.compass.statistics.StatisticsLog;
import com.cyviren.compass.util.NotificationHelper;

/**
 * Handles the two buttons of the mobile-data alert shown for transfers. register subscribes one
 * receiver to both button actions. Each click first cancels the notification and reports the
 * action. The left button then logs acceptance and restarts all tasks on the held
 * TransferTaskManager. The right button logs rejection, calls applyNetworkState(false) and
 * switches the wifi-only setting on. Any throwable goes to the crash handler.
 */
public class FlowAlertNotificationBroadcastReceiver extends BroadcastReceiver {
    /**
     * Manager the button choices act on, fixed at construction.
     */
    private final TransferTaskManager alertHandler;

    public FlowAlertNotificationBroadcastReceiver(TransferTaskManager alertHandler) {
        this.alertHandler = alertHandler;
    }

    public static void register(Context context, FlowAlertNotificationBroadcastReceiver receiver) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.cyviren.NOTIFICATION_BUTTON_CLICK_ACTION_FLOW_ALERT_LEFT");
        intentFilter.addAction("com.cyviren.NOTIFICATION_BUTTON_CLICK_ACTION_FLOW_ALERT_RIGHT");
        context.registerReceiver(receiver, intentFilter);
    }

    public static void unregister(Context context, FlowAlertNotificationBroadcastReceiver receiver) {
        // Android throws IllegalArgumentException if this receiver is not registered, and nothing
        // here catches it, so pair each call with a prior register.
        context.unregisterReceiver(receiver);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // 无论点击哪边,都先把通知取消掉
            NotificationHelper.cancelFlowAlertNotification(context);

            // 上报收到的广播
            BroadcastStat.reportReceive(intent.getAction());

            // With the constant on the left, a null action compares false instead of throwing;
            // actions other than the two buttons only get the cancel and report.
            if ("com.cyviren.NOTIFICATION_BUTTON_CLICK_ACTION_FLOW_ALERT_LEFT".equals(intent.getAction())) {
                StatisticsLog.logEvent("accept_notwifi");
                alertHandler.restartAll();
            } else if ("com.cyviren.NOTIFICATION_BUTTON_CLICK_ACTION_FLOW_ALERT_RIGHT".equals(intent.getAction())) {
                StatisticsLog.logEvent("reject_notwifi");
                // 不提醒流量,切换为只在Wifi下下载标识
                alertHandler.applyNetworkState(false);
                WifiOnlySetting.setWifiOnly(true);
            }
        } catch (Throwable throwable) {
            GaeaExceptionCatcher.handler(throwable);
        }
    }
}
