/*
 * Callback contract for learning which source a list player plays next.
 */
package com.cyviren.compass.ui.preview.audio.helper

import com.cyviren.compass.preview.video.IBaseVideoSource

interface OnAudioListPlayListener {
    /**
     * 最新播放的内容
     */
    fun onPlay(source: IBaseVideoSource, loadType: Int)
}
