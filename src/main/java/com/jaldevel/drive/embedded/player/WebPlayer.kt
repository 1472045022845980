/*
 * Runs a play core in-process instead of through a service. start builds and initialises a
 * PlayCoreImpl for the given lifecycle and page name, then attaches the optional stats recorder
 * and the observers. Until start runs, the core is null and every forwarding call does nothing,
 * and each later start replaces the held core with a new one. observe only detaches the given
 * callbacks from the current core.
 */
package com.jaldevel.drive.embedded.player

import android.app.Application
import androidx.lifecycle.Lifecycle
import com.jaldevel.drive.embedded.player.core.ListStateInfo
import com.jaldevel.drive.embedded.player.core.PlayCoreImpl
import com.jaldevel.drive.embedded.player.core.PlayStateInfo
import com.jaldevel.drive.embedded.player.core.VideoInfo
import com.jaldevel.drive.preview.video.stats.VideoStatsRecorder

class WebPlayer(
    private val context: Application,
    private val lifecycle: Lifecycle,
    private val pageName: String
) {
    private var corePlayer: PlayCoreImpl? = null

    fun getPlayer(): PlayCoreImpl? = corePlayer

    fun start(
        statsRecorder: VideoStatsRecorder?,
        observer: (PlayStateInfo) -> Unit,
        videoInfoObserver: ((VideoInfo) -> Unit)?,
        listObserver: ((ListStateInfo) -> Unit)?
    ) {
        corePlayer = PlayCoreImpl(context, lifecycle, pageName)
        // init runs before the recorder and observers are attached.
        corePlayer?.init()
        statsRecorder?.let {
            corePlayer?.setStatsRecorder(statsRecorder)
        }
        corePlayer?.observePlayState(observer)
        videoInfoObserver?.let {
            corePlayer?.observeVideoInfo(videoInfoObserver)
        }
        listObserver?.let {
            corePlayer?.observeListState(listObserver)
        }
    }

    fun setPlayWhenReady(playWhenReady:Boolean){
        corePlayer?.setPlayWhenReady(playWhenReady)
    }

    private fun unobservePlayState(function: (PlayStateInfo) -> Unit){
        corePlayer?.unobservePlayState(function)
    }

    private fun unobserveListState(function: (ListStateInfo) -> Unit) {
        corePlayer?.unobserveListState(function)
    }

    private fun unobserveVideoInfo(function: (VideoInfo) -> Unit){
        corePlayer?.unobserveVideoInfo(function)
    }

    fun observe(
        observer: (PlayStateInfo) -> Unit,
        listObserver: ((ListStateInfo) -> Unit)?,
        videoInfoObserver: ((VideoInfo) -> Unit)?
    ) {
        // Null list and video-info callbacks are skipped, while the play-state callback is always
        // passed to the core.
        unobservePlayState(observer)
        listObserver?.let {
            unobserveListState(listObserver)
        }
        videoInfoObserver?.let {
            unobserveVideoInfo(videoInfoObserver)
        }
    }

    enum class PlayerType {
        AUDIO, VIDEO
    }
}
