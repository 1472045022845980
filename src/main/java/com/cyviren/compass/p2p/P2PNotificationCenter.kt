/*
 * Listens for local broadcasts about video playback and download activity, and keeps one
 * notification state for P2pDownloadManager. Video playback takes priority: while it is on, the
 * video notification is sent with id 9001; otherwise the download notification from the broadcast
 * is sent with its id. When neither is active, the manager's pending notification is cleared. The
 * receiver must be added with registerReceiver2, and unregisterReceiver3 drops it for good.
 */
package com.cyviren.compass.p2p

import android.app.Notification
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.cyviren.compass.crash.GaeaExceptionCatcher
import com.cyviren.compass.statistics.BroadcastStat

internal class P2PNotificationCenter(
    private val context: Context,
    private val service: P2pDownloadManager?
) {

    private var isVideoPlaying = false
    private var isDownloadActive = false
    /**
     * Starts at 1001 and is replaced by each accepted download state change.
     */
    private var notificationId = 1001
    private var downloadNotification: Notification? = null
    private var receiver: BroadcastReceiver? = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                BroadcastStat.reportReceive(intent.action)
                when (intent.action) {
                    "com.jaldevel.drive.p2p.video_play_status_change" ->
                        setVideoPlaying(intent.getBooleanExtra("extra_is_video_playing", false))

                    "com.jaldevel.drive.p2p.download_active" -> {
                        val notification =
                            intent.getParcelableExtra<android.app.Notification>("extra_download_notification")
                        // A missing id falls back to 1001; a missing notification extra leaves
                        // null, and then updateNotification only calls loadP2pSo.
                        val id = intent.getIntExtra("extra_download_id", 1001)
                        setDownloadActive(true, notification, id)
                    }

                    "com.jaldevel.drive.p2p.download_all_complete" ->
                        setDownloadActive(false, null, 1001)
                }
            } catch (e: Throwable) {
                GaeaExceptionCatcher.handler(e)
            }
        }
    }
    private var videoNotifier: VideoNotification? = null
    /**
     * Returns null when the chosen source has no notification yet.
     */
    private fun getActiveNotification(): Pair<Int, Notification>? {
        return when {
            isVideoPlaying -> videoNotifier?.let { 9001 to it.notification }
            isDownloadActive -> downloadNotification?.let { notificationId to it }
            else -> null
        }
    }

    private fun updateNotification() {
        if (!isVideoPlaying && !isDownloadActive) {
            service?.clearPendingNotification()
            return
        }

        getActiveNotification()?.let {
            service?.updateNotification(it)
        }
        // Runs on every update where playback or a download is active.
        service?.loadP2pSo()
    }

    fun unregisterReceiver3() {
        receiver?.let {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(it)
            // Nulling the receiver prevents a second unregister and turns later registerReceiver2
            // calls into no-ops.
            receiver = null
        }
    }

    fun registerReceiver2() {
        receiver?.let {
            LocalBroadcastManager.getInstance(context).registerReceiver(
                it,
                IntentFilter().apply {
                    addAction("com.jaldevel.drive.p2p.video_play_status_change")
                    addAction("com.jaldevel.drive.p2p.download_active")
                    addAction("com.jaldevel.drive.p2p.download_all_complete")
                }
            )
        }
    }


    fun setDownloadActive(active: Boolean, notification: Notification?, id: Int) {
        // Only a change of state passes, so a second download_active while already active keeps
        // the earlier notification and id.
        if (isDownloadActive == active) return
        if (isDownloadActive == active) return
        isDownloadActive = active
        notificationId = id
        downloadNotification = notification
        updateNotification()
    }

    fun setVideoPlaying(playing: Boolean) {
        if (isVideoPlaying == playing) return
        isVideoPlaying = playing
        (videoNotifier ?: VideoNotification().also { videoNotifier = it }).apply {
            if (isVideoPlaying) show() else dismiss()
        }
        updateNotification()
    }
}
