/*
 * Builds a media-style audio notification with previous, play or pause, and next buttons, each
 * firing a package-scoped broadcast. onAudioInfoChanged stores the latest AudioInfo and posts;
 * onStateChanged updates that stored info and reposts. On Q and later, a media session also gets
 * duration, position and a seek callback, so the system shows a draggable progress bar whose seeks
 * reach the registered client.
 */
package com.cyviren.compass.ui.preview.audio.notification

import android.app.Notification
import android.app.PendingIntent
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.media.app.NotificationCompat
import com.valnetec.drive.R
import com.cyviren.compass.extension.PendingIntentHelper
import com.cyviren.compass.ui.preview.audio.player.AudioState
import com.cyviren.compass.ui.preview.audio.player.control.AudioInfo
import com.cyviren.compass.ui.preview.audio.player.control.IAudioControlClient
import com.cyviren.compass.ui.preview.audio.ui.AudioPlayActivity

class AudioNotificationAboveQImpl : AbstractAudioNotification() {

    // 通知栏媒体会话，用于响应进度条拖动
    private val mediaSession: MediaSessionCompat by lazy {
        MediaSessionCompat(context, "music")
    }

    // 播放器控制客户端
    private var audioClient: IAudioControlClient? = null

    /**
     * Last info passed to onAudioInfoChanged; until it is set, state changes post nothing.
     */
    private var audioControl: AudioInfo? = null

    /**
     * 更新播放状态
     */
    private fun updatePlaybackState(speed: Float) {
        // The client reports seconds, so the value is scaled to the milliseconds the session
        // expects: 75 becomes 75000; with no client it is 0.
        val position = (audioClient?.getPosition() ?: 0) * 1000L
        // The state is always STATE_PLAYING and only seeking is offered; speed alone decides
        // whether the bar advances, 1.0 moving and 0 holding still.
        val playbackState = PlaybackStateCompat.Builder()
            .setState(PlaybackStateCompat.STATE_PLAYING, position, speed)
            .setActions(PlaybackStateCompat.ACTION_SEEK_TO)
            .build()
        mediaSession.setPlaybackState(playbackState)
    }

    /**
     * 更新源数据
     */
    private fun updateMetadata(isPaused: Boolean) {
        val duration = (audioClient?.getDuration() ?: 0) * 1000L

        // A true flag gives speed 1.0; onStateChanged sets that flag when the state is Playing, so
        // the bar runs only while audio plays.
        val speed = if (isPaused) 1.0f else 0f
        mediaSession.setMetadata(
            MediaMetadataCompat.Builder()
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration)
                .build()
        )

        updatePlaybackState(speed)

        mediaSession.setCallback(object : MediaSessionCompat.Callback() {
            // A drag to 90500 ms reaches the client as 90 s, truncated, and the bar is then held
            // at the new position with speed 0 until the next update.
            override fun onSeekTo(pos: Long) {
                super.onSeekTo(pos)
                // 毫秒转换为秒
                audioClient?.seekTo(pos / 1000)
                updatePlaybackState(0f)
            }
        })
    }

    private fun buildNotification(info: AudioInfo): Notification {
        val name = info.name
        val intentPrevious = createActionIntent("com.jaldevel.drive.action.click.previous")
        val intentNext = createActionIntent("com.jaldevel.drive.action.click.next")

        val intentPause: PendingIntent? =
            if (info.isPaused) createActionIntent("com.jaldevel.drive.action.click.pause")
            else createActionIntent("com.jaldevel.drive.action.click.play")
        // While isStarted is true, the play button gets no intent and the text shows the loading
        // string instead of the name.
        val newIntentPause = if (info.isStarted) null else intentPause
        val currentPlayResIcon =
            if (info.isPaused) R.drawable.audiobar_white_btn_paused else R.drawable.audiobar_white_btn_play
        val playSubsequent =
            if (info.isStarted) context.resources.getString(R.string.loading_file)
            else name

        val bitmap = BitmapFactory.decodeResource(
            context.resources,
            R.drawable.audio_progress_no_bg
        )

        val intentActivity = Intent(context, AudioPlayActivity::class.java).apply {
            putExtra("needLoadNext", false)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        val pendingIntent = PendingIntentHelper.activityPendingIntent(
            context,
            0,
            intentActivity,
            PendingIntent.FLAG_CANCEL_CURRENT
        )

        // The builder is androidx.core's NotificationCompat, while MediaStyle comes from
        // androidx.media's class of the same name, hence the full qualification.
        val notificationBuilder = androidx.core.app.NotificationCompat.Builder(context, "100001")
            .setContentIntent(pendingIntent)
            .setContentTitle(name)
            .setContentText(playSubsequent)
            .setSmallIcon(R.drawable.app_icon)
            .setLargeIcon(bitmap)
            .setStyle(
                NotificationCompat.MediaStyle() // 使用MediaStyle风格
                    .setMediaSession(mediaSession.sessionToken)
            )
            .setPriority(androidx.core.app.NotificationCompat.PRIORITY_HIGH) // 高优先级
            .setVisibility(Notification.VISIBILITY_PUBLIC)
            .setOnlyAlertOnce(true)  // 取消声音和震动
            .addAction(R.drawable.audiobar_white_btn_previous, "Previous", intentPrevious)
            .addAction(currentPlayResIcon, "Play", newIntentPause)
            .addAction(R.drawable.audiobar_white_btn_next, "Next", intentNext)

        val notification = notificationBuilder.build()
        // Below Q the session gets no metadata, though the style still carries its token.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            updateMetadata(info.isPaused && !info.isStarted)
        }

        return notification
    }

    /**
     * All action intents use request code 0; their differing actions keep them as separate
     * PendingIntents.
     */
    private fun createActionIntent(action: String) = Intent(action).run {
        setPackage(context.packageName)
        PendingIntentHelper.broadcastPendingIntent(
            context,
            0,
            this,
            PendingIntent.FLAG_CANCEL_CURRENT
        )
    }

    override fun onClientRegistered(client: IAudioControlClient?) {
        audioClient = client
    }

    override fun onStateChanged(state: AudioState?) {
        val message = "AudioNotificationHostImpl::onSetState : $state"
        if (state != null) {
            // A null state, or no stored info yet, posts nothing; otherwise the stored info is
            // changed in place before rebuilding.
            audioControl?.let { audioInfo ->
                audioInfo.isPaused = state === AudioState.Playing
                postNotification(buildNotification(audioInfo))
            }
        }

    }

    override fun onAudioInfoChanged(info: AudioInfo?) {
        info ?: return
        this.audioControl = info
        postNotification(buildNotification(info))
    }

    /**
     * super.onStop first unregisters the receiver and cancels the notification; releasing the
     * client then makes position reads give 0.
     */
    override fun onStop() {
        super.onStop()
        // 释放对播放器客户端的持有
        audioClient = null
    }

    override fun onPlaybackStateChanged(hasEnterPlayback: Boolean, isDownloadDbEnd: Boolean) {
    }
}
