package com.cyviren.compass.util

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

/**
 * Makes sure the channel that the audio player's notifications post to ("100001") exists before
 * they are shown; from Android O a notification on a missing channel is dropped.
 */
object NotificationUtil {
    const val AUDIO_CHANNEL_ID = "100001"
    private const val AUDIO_CHANNEL_NAME = "Audio playback"

    @JvmStatic
    fun initNotificationManager(context: Context): NotificationManager? {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
            ?: return null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
            manager.getNotificationChannel(AUDIO_CHANNEL_ID) == null
        ) {
            val channel = NotificationChannel(AUDIO_CHANNEL_ID, AUDIO_CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW)
            channel.setSound(null, null)
            manager.createNotificationChannel(channel)
        }
        return manager
    }
}
