/*
 * Base for adapters that report a web player's state to a WebPlayerPlayCore. Subclasses call
 * onStateChange or changeStateWithProgress, which rebuild the PlayStateInfo snapshot from the
 * previous one and push it through notifyStateChange. Quality and speed changes skip the snapshot
 * and go out as VideoInfo through notifyVideoInfoChange.
 */
package com.cyviren.compass.embedded.player.core.adapter

import android.content.Context
import com.torsavio.united.international.webplayer.core.player.PlayerConstants
import com.cyviren.compass.embedded.player.core.ErrorInfo
import com.cyviren.compass.embedded.player.core.PlayStateInfo
import com.cyviren.compass.embedded.player.core.State
import com.cyviren.compass.embedded.player.core.VideoInfo
import com.cyviren.compass.embedded.player.core.WebPlayerPlayCore
import com.cyviren.compass.embedded.player.media.Media

abstract class AbstractPlayerCoreAdapter(
    val context: Context,
    private val playCore: WebPlayerPlayCore
) : IPlayerCoreAdaptable {

    var media: Media? = null

    override val currentMedia: Media?
        get() = media

    /**
     * Starts at READY; the private setter means only applyStateInfo replaces it.
     */
    final override var playStateInfo: PlayStateInfo = PlayStateInfo(State.READY)
        private set

    val currentPlayStateInfo: PlayStateInfo
        get() = this.playStateInfo

    // The media argument is ignored; the adapter's current media is always reported.
    private fun applyStateInfo(
        state: State?,
        media: Media?,
        duration: Long?,
        rate: Long?,
        code: Int?,
        speed: Float?,
        isLiveMedia: Boolean,
        error: ErrorInfo?
    ) {
        state ?: return
        // Null duration, rate and speed keep the previous snapshot's values, while code and error
        // are taken as passed, so each update clears them because both callers pass null; for
        // example, a pause with a null duration keeps the last duration.
        playStateInfo = PlayStateInfo(
            state,
            this.media,
            duration ?: playStateInfo.playerDuration,
            rate ?: playStateInfo.playerRate,
            code,
            speed ?: playStateInfo.multipleSpeed,
            isLiveMedia,
            error
        )

        // Every accepted update is pushed, even when nothing changed.
        playCore.notifyStateChange(playStateInfo)
    }

    fun onStateChange(state: State, isLiveMedia: Boolean = false) {
        applyStateInfo(state, null, null, null, null, null, isLiveMedia, null)
    }

    fun dispatchVideoInfo(info: VideoInfo) {
        // Goes through postVideoInfo, unlike the quality and speed setters, which use
        // notifyVideoInfoChange.
        playCore.postVideoInfo(info)
    }

    fun changeStateWithProgress(
        state: State,
        duration: Long?,
        rate: Long?,
        speed: Float?,
        isLiveMedia: Boolean
    ) {
        applyStateInfo(
            state,
            null,
            duration,
            rate,
            null,
            speed,
            isLiveMedia,
            null
        )
    }

    fun setPlaybackQuality(quality: PlayerConstants.PlaybackQuality) {
        // Quality changes are sent as type 1 and speed changes as type 2, with the other VideoInfo
        // fields left at their defaults.
        playCore.notifyVideoInfoChange(
            VideoInfo(
                type = 1,
                curQuality = quality
            )
        )
    }

    fun setPlaySpeedRate(playSpeedRate: PlayerConstants.PlaySpeedRate) {
        playCore.notifyVideoInfoChange(
            VideoInfo(
                type = 2,
                curSpeed = playSpeedRate
            )
        )
    }
}
