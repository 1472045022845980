/*
 * Runs a WebPlayerPlayCore directly for one page, with no service binding. start builds and
 * initialises a fresh core and attaches the recorder and observers. observe takes the same
 * observer functions and removes them from that core, so it must follow start on the same instance
 * to have any effect.
 */
package com.cyviren.compass.embedded.player

import android.app.Application
import androidx.lifecycle.Lifecycle
import com.cyviren.compass.embedded.player.core.ListStateInfo
import com.cyviren.compass.embedded.player.core.PlayStateInfo
import com.cyviren.compass.embedded.player.core.VideoInfo
import com.cyviren.compass.embedded.player.core.WebPlayerPlayCore
import com.cyviren.compass.preview.video.stats.VideoStatsCollector

class WebPlayer(private val context: Application, private val lifecycle: Lifecycle, private val pageName: String) {
    enum class PlayerType {
        AUDIO, VIDEO
    }

    var playCore: WebPlayerPlayCore? = null
        private set

    fun start(
        recorder: VideoStatsCollector?,
        observer: (playState: PlayStateInfo) -> Unit,
        videoInfoObserver: ((info: VideoInfo) -> Unit)?,
        listObserver: ((listInfo: ListStateInfo) -> Unit)?
    ) {
        // Each call creates and initialises a new core, and only the newest one is reachable
        // through playCore.
        playCore = WebPlayerPlayCore(context, lifecycle, pageName)
        playCore?.initPlayer()
        recorder?.let {
            playCore?.attachRecorder(recorder)
        }
        playCore?.addPlayStateObserver(observer)
        videoInfoObserver?.let {
            playCore?.addVideoInfoObserver(videoInfoObserver)
        }
        listObserver?.let {
            playCore?.addListStateObserver(listObserver)
        }
    }

    /**
     * Each private helper removes one kind of observer from the current core and does nothing
     * while playCore is null.
     */
    private fun observePlayState(observer: (playState: PlayStateInfo) -> Unit) {
        playCore?.removePlayStateObserver(observer)
    }

    private fun observeListState(observer: (listInfo: ListStateInfo) -> Unit) {
        playCore?.removeListStateObserver(observer)
    }

    private fun observeVideoInfo(observer: (info: VideoInfo) -> Unit) {
        playCore?.removeVideoInfoObserver(observer)
    }

    fun observe(
        observer: (playState: PlayStateInfo) -> Unit,
        listObserver: ((listInfo: ListStateInfo) -> Unit)?,
        videoInfoObserver: ((info: VideoInfo) -> Unit)?,
    ) {
        observePlayState(observer)
        // Null list or video observers are skipped, matching start, where they were never added.
        listObserver?.let {
            observeListState(listObserver)
        }
        videoInfoObserver?.let {
            observeVideoInfo(videoInfoObserver)
        }
    }
}
