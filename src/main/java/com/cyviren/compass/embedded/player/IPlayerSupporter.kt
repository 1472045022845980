/*
 * Declares what an embedded player must expose to its hosts: loading state as LiveData, the
 * playlist and current item, looping, playback rate control with a Boolean result, and seeking.
 */
package com.cyviren.compass.embedded.player

import androidx.lifecycle.LiveData
import com.cyviren.compass.embedded.player.model.ResolutionData
import com.cyviren.compass.preview.video.VideoPlayerConstants

/**
 * 为内部播放器提供支持的方法
 */
interface IPlayerSupporter {

    fun isLoading(): LiveData<Boolean>

    fun isPlayable(current: ResolutionData): Boolean

    fun getPlaylist(): List<ResolutionData>?

    fun getCurrentItem(): ResolutionData?

    fun setLooping(looping: Boolean)

    fun getPlayRate(): VideoPlayerConstants.SpeedUpRate?

    fun setPlayRate(speedUpRate: VideoPlayerConstants.SpeedUpRate): Boolean

    fun seekTo(position: Long)
}
