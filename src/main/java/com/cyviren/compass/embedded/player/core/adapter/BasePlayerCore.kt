/*
 * Keeps the latest PlayStateInfo for a player adapter and rebuilds it in one private merge method.
 * Every public setter goes through that method, which pushes each new snapshot to
 * playCore.notifyStateChange. The current media lives in its own field, which only setMedia
 * writes.
 */
package com.cyviren.compass.embedded.player.core.adapter

import android.content.Context
import com.cyviren.compass.embedded.player.core.ErrorInfo
import com.cyviren.compass.embedded.player.core.PlayCore
import com.cyviren.compass.embedded.player.core.PlayStateInfo
import com.cyviren.compass.embedded.player.core.State
import com.cyviren.compass.embedded.player.media.Media

abstract class BasePlayerCore(
    private val context: Context,
    private val playCore: PlayCore
) : IPlayerCoreAdaptable {

    /**
     * Starts in READY so readers get a snapshot before any setter runs.
     */
    private var stateInfo: PlayStateInfo = PlayStateInfo(
        state = State.READY
    )

    private var media: Media? = null

    override val playStateInfo: PlayStateInfo
        get() = stateInfo

    // 核心方法：只有这里调用 playCore.notifyStateChange
    private fun updateStateInfo(
        state: State?,
        media: Media?,
        duration: Long?,
        rate: Long?,
        percent: Int?,
        multipleSpeed: Boolean,
        error: ErrorInfo?
    ) {
        // Null state, duration or rate keep the previous values. Percent and error are taken as
        // passed, so every setter except setErrorState clears the error, and every setter except
        // setStateWithPosition clears percent. Null media falls back to the media field, not to
        // the previous snapshot, so media given only to setStateWithMedia is lost on the next
        // update. For example, setErrorState(FAILED, e) followed by setStateWithProgress(PLAYING,
        // null, 5) keeps the old duration, sets rate 5 and drops e.
        stateInfo = PlayStateInfo(
            state ?: stateInfo.state,
            media ?: this@BasePlayerCore.media,
            duration ?: stateInfo.playerDuration,
            rate ?: stateInfo.playerRate,
            percent,
            stateInfo.multipleSpeed,
            multipleSpeed,
            error
        )
        playCore.notifyStateChange(stateInfo)
    }

    /** 数据覆写：更新 Media */
    fun setStateWithMedia(state: State, media: Media) {
        updateStateInfo(state, media, null, null, null, false, null)
    }

    /**
     * Writes only the field and sends no notification; it shows up in the next snapshot built with
     * null media.
     */
    fun setMedia(media: Media?) {
        this.media = media
    }

    /**
     * 数据覆写：更新进度/时长
     * 传入 null 表示维持 current 数据不变
     */
    fun setStateWithProgress(
        state: State,
        duration: Long?,
        rate: Long?
    ) {
        updateStateInfo(state, null, duration, rate, null, false, null)
    }

    fun setStateWithPosition(
        state: State,
        percent: Int?,
        duration: Long?,
        rate: Long?
    ) {
        updateStateInfo(state, null, duration, rate, percent, false, null)
    }


    fun setStateWithFlag(
        state: State,
        multipleSpeed: Boolean
    ) {
        updateStateInfo(state, null, null, null, null, multipleSpeed, null)
    }

    /** 数据覆写：更新错误状态 */
    fun setErrorState(state: State, error: ErrorInfo?) {
        updateStateInfo(state, null, null, null, null, false, error)
    }

    // 实现接口的 Getter
    override val currentMedia: Media?
        get() = media

    val currentStateInfo: PlayStateInfo
        get() = stateInfo

    val currentMedia2: Media?
        get() = media
}
