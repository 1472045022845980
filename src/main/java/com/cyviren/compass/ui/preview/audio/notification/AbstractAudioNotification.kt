/*
 * Base for the audio player notification: subclasses build a Notification and hand it to
 * postNotification, which shows it on the main thread under one fixed id and mirrors it as a local
 * broadcast. onStart registers a receiver for the six notification button actions. onStop
 * unregisters that receiver and cancels the notification, so the two calls are meant to be paired.
 */
package com.cyviren.compass.ui.preview.audio.notification

import android.app.Notification
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.jaldevel.drive.kernel.BaseShellApplication
import com.torsavio.kotlin.extension.e
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.sns.util.NotificationHelper
import com.cyviren.compass.statistics.BroadcastStat
import com.cyviren.compass.ui.preview.audio.player.control.IAudioControlHost
import com.cyviren.compass.util.NotificationUtil

/**
 * 播放器的通知栏基类
 */
abstract class AbstractAudioNotification : IAudioControlHost, INotificationHost {
    val context: Context by lazy { BaseShellApplication.getInstance() }

    private val mainHandler = Handler(Looper.getMainLooper())

    private var receiverRegistered = false

    /**
     * Posting under the fixed id 4001 replaces the previous audio notification instead of
     * stacking; any failure, the broadcast included, is logged and swallowed.
     */
    private fun showNotification(notification: Notification) {
        try {
            val manager = NotificationHelper.getNotificationManager() ?: return
            manager.notify(4001, notification)
            Intent("com.cyviren.netdisk.audio.notification").apply {
                putExtra("notification", notification)
                setPackage(BaseApplication.getInstance2().packageName)
                LocalBroadcastManager.getInstance(context).sendBroadcast(this)
                BroadcastStat.reportSend("com.cyviren.netdisk.audio.notification")
            }
        } catch (ex: Exception) {
            e(ex)
        }

    }

    /**
     * 取消通知栏
     */
    override fun cancelNotification() {
        // Dropping queued posts first keeps a pending showNotification from bringing the
        // notification back after cancelling; without a manager, the close broadcast is skipped
        // too.
        mainHandler.removeCallbacksAndMessages(null)
        val manager = com.cyviren.compass.sns.util.NotificationHelper.getNotificationManager()
            ?: return
        manager.cancel(4001)

        Intent("com.cyviren.compass.audio.close_notification").apply {
            setPackage(BaseApplication.getInstance2().packageName)
            LocalBroadcastManager.getInstance(BaseApplication.getInstance2()).sendBroadcast(this)
            BroadcastStat.reportSend("com.cyviren.compass.audio.close_notification")
        }
    }

    fun postNotification(notification: Notification) {
        // 切换到主线程显示通知
        mainHandler.post { showNotification(notification) }
    }

    override fun onStart() {
        NotificationUtil.initNotificationManager(context)

        // These are the action strings the subclass's button PendingIntents carry; they are
        // registered through the application context, unlike the local broadcasts sent above.
        val filter = IntentFilter().apply {
            addAction("com.jaldevel.drive.action.click.panel")
            addAction("com.jaldevel.drive.action.click.close")
            addAction("com.jaldevel.drive.action.click.previous")
            addAction("com.jaldevel.drive.action.click.next")
            addAction("com.jaldevel.drive.action.click.play")
            addAction("com.jaldevel.drive.action.click.pause")
        }
        receiverRegistered = true
        BaseApplication.getInstance2().registerReceiver(broadcastReceiver, filter)
    }

    override fun onStop() {
        if (receiverRegistered) {
            BaseApplication.getInstance2().unregisterReceiver(broadcastReceiver)
        }
        cancelNotification()
    }

    /**
     * Created on first use in onStart and kept, so onStop unregisters that same instance.
     */
    private val broadcastReceiver by lazy {
        AudioNotificationBroadcast(this)
    }
}
