/*
 * Adapts an AdxVideoView to the IMA VideoAdPlayer interface, so the IMA SDK can drive ad playback
 * and hear progress, end and error events. IMA calls loadAd to store the media info, then playAd.
 * On the first play, playAd sets the URL and listeners. Once the video is prepared, a Timer polls
 * getAdProgress every 250 ms and sends it to the registered callbacks. Pause and stop both halt
 * that timer, and release also drops all callbacks.
 */
package com.torsavio.united.international.ads.adx.ui

import android.media.AudioManager
import android.media.MediaPlayer
import com.google.ads.interactivemedia.v3.api.AdPodInfo
import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate
import com.torsavio.united.international.ads.adx.widget.AdxVideoView
import com.torsavio.united.international.ads.init.AdSdkInitializer
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.CopyOnWriteArrayList

internal class AdxVideoAdPlayer(
    videoPlayer: AdxVideoView,
    private val audioManager: AudioManager?
) : VideoAdPlayer {

    private val videoView: AdxVideoView = videoPlayer
    /**
     * A copy-on-write list lets the timer thread iterate the callbacks while IMA adds or removes
     * them from another thread.
     */
    private val callbacks: MutableList<VideoAdPlayer.VideoAdPlayerCallback?> = CopyOnWriteArrayList()
    private var adMediaInfo: AdMediaInfo? = null

    private var progressTimer: Timer? = null

    override fun addCallback(callback: VideoAdPlayer.VideoAdPlayerCallback?) {
        kotlin.runCatching {
            callback?.let { callbacks.add(it) }
        }
    }

    override fun getAdProgress(): VideoProgressUpdate {
        if (!videoView.isPrepared()) return VideoProgressUpdate.VIDEO_TIME_NOT_READY
        val duration = videoView.duration.toLong()
        // A zero or negative duration means the media length is not known yet, so progress is
        // reported as not ready.
        if (duration <= 0) return VideoProgressUpdate.VIDEO_TIME_NOT_READY
        val position = videoView.currentPosition.toLong()
        return VideoProgressUpdate(position, duration)
    }

    override fun getVolume(): Int {
        // The result is a 0–100 percentage: a stream volume of 5 out of a maximum of 15 gives
        // 5/15*100 = 33.3, truncated to 33. It is 0 while preload is enabled.
        var currentVolume = when {
            AdSdkInitializer.isPreloadEnabled() -> 0.0
            else -> audioManager?.getStreamVolume(AudioManager.STREAM_MUSIC)?.toDouble() ?: 0.0
        }
        val maxVolume = audioManager?.getStreamMaxVolume(AudioManager.STREAM_MUSIC) ?: 0
        // A null audio manager or a zero maximum returns 0 here, before the division.
        if (maxVolume <= 0) return 0
        currentVolume = (currentVolume / maxVolume) * 100
        return currentVolume.toInt()
    }

    override fun loadAd(adMediaInfo: AdMediaInfo?, info: AdPodInfo?) {
        this.adMediaInfo = adMediaInfo
    }

    override fun pauseAd(info: AdMediaInfo?) {
        videoView.pause()
        stopProgressTimer()
    }

    override fun playAd(info: AdMediaInfo?) {
        // When the video is already prepared, this resumes and restarts progress reporting.
        // Otherwise it sets up the source and listeners, and the timer starts in onVideoPrepared.
        // start() runs on both paths.
        if (videoView.isPrepared()) {
            startProgressTimer()
        } else {
            videoView.setVideoPath(info?.url.orEmpty())
            videoView.setOnPreparedListener { onVideoPrepared(it) }
            videoView.setOnErrorListener { mp, what, extra -> onVideoError(mp, what, extra) }
            videoView.setOnCompletionListener { onVideoCompletion(it) }
        }
        videoView.start()
    }

    override fun release() {
        stopProgressTimer()
        callbacks.clear()
    }

    override fun removeCallback(callback: VideoAdPlayer.VideoAdPlayerCallback?) {
        kotlin.runCatching {
            callbacks.remove(callback)
        }
    }

    override fun stopAd(info: AdMediaInfo?) {
        videoView.pause()
        stopProgressTimer()
    }

    private fun notifyContentComplete() {
        // Indexing with getOrNull tolerates a callback being removed during the loop, which
        // shrinks the list.
        repeat(callbacks.size) {
            callbacks.getOrNull(it)?.onContentComplete()
        }
    }

    private fun notifyEnded() {
        repeat(callbacks.size) {
            callbacks.getOrNull(it)?.onEnded(adMediaInfo)
        }
    }

    private fun notifyError(): Boolean {
        repeat(callbacks.size) {
            callbacks.getOrNull(it)?.onError(adMediaInfo)
        }
        // Returning true tells the MediaPlayer error-listener contract that the error was handled.
        return true
    }

    private fun onVideoPrepared(player: MediaPlayer) {
        startProgressTimer()
    }

    private fun onVideoError(player: MediaPlayer, what: Int, extra: Int): Boolean {
        return notifyError()
    }

    private fun onVideoCompletion(player: MediaPlayer) {
        notifyEnded()
        notifyContentComplete()
    }

    // Reports the current progress to all callbacks every 250 ms.
    private fun startProgressTimer() {
        // The guard keeps a single timer, so repeated plays or prepare events never schedule
        // duplicate tasks.
        if (progressTimer != null) return
        progressTimer = Timer()
        val task =  object : TimerTask() {
            override fun run() {
                callbacks.forEach {
                    // This runs on the Timer's background thread. adProgress reads the video
                    // view's position and duration there.
                    it?.onAdProgress(adMediaInfo, adProgress)
                }
            }
        }
        progressTimer?.schedule(task, 250, 250)
    }

    private fun stopProgressTimer() {
        progressTimer?.cancel()
        // Clearing the field lets the next start create a fresh Timer, because a cancelled Timer
        // cannot schedule new tasks.
        progressTimer = null
    }

}
