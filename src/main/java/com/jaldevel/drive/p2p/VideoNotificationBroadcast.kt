/*
 * Handles notification broadcasts. On every receive it first initializes the app and the SNS
 * layer, then passes the intent to LocalPushHandler and records its action in statistics.
 */
package com.jaldevel.drive.p2p

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.jaldevel.drive.base.AppBootstrap
import com.jaldevel.drive.crash.GaeaExceptionCatcher
import com.jaldevel.drive.sns.util.SnsUtil
import com.jaldevel.drive.statistics.BroadcastStatistics
import com.jaldevel.drive.statistics.LocalPushHandler

/**
 * 接收通知相关的广播，完成初始化后处理该广播并上报统计
 */
class VideoNotificationBroadcast : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        try {
            // Runs before the intent is handled, because the receiver may run before the app has
            // initialized.
            AppBootstrap.init(context)
            SnsUtil.SnsInitializer.init(context)
            // With a null intent, only the initialization above runs.
            intent?.let {
                LocalPushHandler.handle(it)
                BroadcastStatistics.statisticReceiveBroadcast(it.action)
            }
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }
}
