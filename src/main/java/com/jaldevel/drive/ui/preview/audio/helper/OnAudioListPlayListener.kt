package com.jaldevel.drive.ui.preview.audio.helper

import com.jaldevel.drive.preview.video.IBaseVideoSource

/**
 * 音频播放列表状态变化监听器，当播放内容发生变化（例如切换下一首、上一首、音源切换等）时触发。
 */
interface OnAudioListPlayListener {
    /**
     * 当播放源发生变化时回调。
     *
     * @param list 当前要播放的音源
     * @param index 当前播放的索引
     */
    fun onSourceChanged(
        list: IBaseVideoSource?,
        index: Int
    )
}
