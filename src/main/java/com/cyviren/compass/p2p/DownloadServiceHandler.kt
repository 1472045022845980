/*
 * Turns incoming messages into foreground-notification calls on DownloadService: what 1 unpacks a
 * notification and download id from the Bundle keys that NotificationServiceConnection writes, and
 * what 2 stops the foreground state.
 */
package com.cyviren.compass.p2p

import java.lang.ref.WeakReference

internal class DownloadServiceHandler(
    private val serviceRef: WeakReference<DownloadService>
) : android.os.Handler() {

    override fun handleMessage(msg: android.os.Message) {
        // Messages that arrive after the service has been collected are dropped.
        val service = serviceRef.get() ?: return
        when (msg.what) {
            1 -> {
                val data = msg.data ?: return
                @Suppress("DEPRECATION")
                val notification = data.getParcelable<android.app.Notification>("download_notification")
                val downloadId = data.getInt("download_id")
                if (notification != null) {
                    service.startForegroundNotification(notification, downloadId)
                }
            }
            2 -> service.stopForegroundNotification()
        }
    }
}
