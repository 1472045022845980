/*
 * Declares the player operations callers rely on: the current item, the speed rate, the playlist
 * and a LiveData of the playing flag, plus calls to toggle play-when-ready, test playlist
 * membership, apply a speed rate and seek.
 */
package com.jaldevel.drive.embedded.player

import androidx.lifecycle.LiveData
import com.jaldevel.drive.embedded.player.model.VideoResolution
import com.jaldevel.drive.preview.video.VideoPlayerConstants

/**
 * 播放器接口
 */
interface IPlayerSupporter {
    
    val currentItem: VideoResolution?
    val speedUpRate: VideoPlayerConstants.SpeedUpRate
    val playlist: MutableList<VideoResolution>?
    
    val playingLiveData: LiveData<Boolean>
    
    fun setPlayWhenReady(playWhenReady: Boolean)
    
    fun isInPlaylist(resolution: VideoResolution?): Boolean
    
    fun applySpeedUpRate(rate: VideoPlayerConstants.SpeedUpRate): Boolean
    
    fun seekTo(duration: Long)
}
