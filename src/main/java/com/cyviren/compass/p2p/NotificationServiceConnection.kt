/*
 * Wraps another ServiceConnection and turns show and cancel requests into Messenger messages for
 * DownloadServiceHandler. A request is held in pendingMessage and sent at once if a messenger
 * exists, otherwise when onServiceConnected runs; a new request replaces one that was not sent.
 * Connection callbacks reach the delegate only after the messenger has been updated.
 */
package com.cyviren.compass.p2p

import android.content.ComponentName

internal class NotificationServiceConnection(
    private val delegate: android.content.ServiceConnection
) : android.content.ServiceConnection {

    private var messenger: android.os.Messenger? = null
    /**
     * Holds at most one message, so a cancel issued before the service connects overwrites an
     * earlier show.
     */
    private var pendingMessage: android.os.Message? = null

    private fun sendPendingMessage() {
        val messenger = messenger ?: return
        val message = pendingMessage ?: return
        try {
            messenger.send(message)
        } catch (e: android.os.DeadObjectException) {
            // 服务进程已死，丢弃消息
            pendingMessage = null
            return
        }
        pendingMessage = null
    }

    fun showNotification(notification: android.app.Notification, downloadId: Int) {
        pendingMessage = android.os.Message().apply {
            what = 1
            data = android.os.Bundle().apply {
                putParcelable("download_notification", notification)
                putInt("download_id", downloadId)
            }
        }
        sendPendingMessage()
    }

    fun cancelNotification() {
        pendingMessage = android.os.Message().apply {
            what = 2
        }
        sendPendingMessage()
    }

    override fun onServiceConnected(name: ComponentName?, service: android.os.IBinder?) {
        messenger = android.os.Messenger(service)
        sendPendingMessage()
        delegate.onServiceConnected(name, service)
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        messenger = null
        delegate.onServiceDisconnected(name)
    }
}
