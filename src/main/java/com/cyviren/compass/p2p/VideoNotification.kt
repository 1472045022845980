/*
 * Builds a silent, ongoing notification that reopens the current top activity with a video_play
 * extra, and manages its lifecycle. The notification is built once in the constructor. show
 * registers the panel broadcast receiver, creates the low-importance channel on Android O and
 * later, and posts the notification under id 9001. dismiss cancels that id, deletes the channel
 * and unregisters the receiver. show has to run before dismiss, because unregistering a receiver
 * that was never registered throws.
 */
package com.cyviren.compass.p2p

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import com.valnetec.drive.R
import com.torsavio.kotlin.extension.e
import com.cyviren.compass.ActivityLifecycleManager
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.extension.PendingIntentHelper
import com.cyviren.compass.sns.util.NotificationHelper

class VideoNotification {

    private val channelId: String = "com.cyviren.compass.video"
    private val channelName: String = "video_notification"
    private val panelAction: String = "com.jaldevel.drive.p2p.VideoNotification.panel"

    private val receiver: VideoNotificationBroadcast =
        VideoNotificationBroadcast()

    /**
     * JvmName avoids a JVM signature clash between this property's getter and the explicit
     * getNotification method.
     */
    @get:JvmName("getNotificationValue") var notification: Notification
        private set

    init {
        val baseApplication = BaseApplication.getInstance()
        val activity = ActivityLifecycleManager.getTopActivity()
        val intent = Intent()
        // Throws if no activity is on top, so construction needs a top activity to exist.
        intent.setClass(baseApplication, activity!!.javaClass)
        intent.putExtra("msg_id", "video_play")
        // SINGLE_TOP delivers the intent to an existing top instance instead of stacking a new
        // one.
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        val pendingIntent = PendingIntentHelper.activityPendingIntent(
            baseApplication,
            0, intent,
            PendingIntent.FLAG_CANCEL_CURRENT
        )
        notification = NotificationCompat.Builder(baseApplication, channelId)
            .setContentTitle(baseApplication.resources.getString(R.string.play_notification_title))
            .setSmallIcon(R.drawable.app_icon)
            .setContentIntent(pendingIntent)
            .build()
        // Clearing the sound and vibrate defaults and setting ONGOING keeps the notification quiet
        // and stops a swipe from dismissing it; on O and later the channel settings also keep it
        // quiet.
        notification.defaults = notification.defaults and Notification.DEFAULT_SOUND.inv()
        notification.defaults = notification.defaults and Notification.DEFAULT_VIBRATE.inv()
        notification.flags = notification.flags or Notification.FLAG_ONGOING_EVENT
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private fun createChannel() {
        val manager = NotificationHelper.getNotificationManager() ?: return
        val channel = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW)
        channel.setSound(null, null)
        channel.enableVibration(false)
        manager.createNotificationChannel(channel)
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private fun deleteChannel() {
        val manager = NotificationHelper.getNotificationManager() ?: return
        try {
            // The SecurityException is only logged, so dismiss still goes on to unregister the
            // receiver.
            manager.deleteNotificationChannel(channelId)
        } catch (e: SecurityException) {
            e.e()
        }
    }

    fun dismiss() {
        val manager = NotificationHelper.getNotificationManager() ?: return
        manager.cancel(9001)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            deleteChannel()
        }
        BaseApplication.getInstance().unregisterReceiver(receiver)
    }

    fun getNotification(): Notification {
        return notification
    }

    fun show() {
        val filter = IntentFilter()
        filter.addAction(this.panelAction)
        BaseApplication.getInstance().registerReceiver(receiver, filter)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel()
        }
        val manager = NotificationHelper.getNotificationManager() ?: return
        // Failures from notify are swallowed, and the receiver stays registered either way.
        runCatching {
            manager.notify(9001, notification)
        }
    }


}
