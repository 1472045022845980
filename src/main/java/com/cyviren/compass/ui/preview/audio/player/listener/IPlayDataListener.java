package com.cyviren.compass.ui.preview.audio.player.listener;

import com.cyviren.compass.preview.video.VideoPlayerConstants;
import com.cyviren.compass.ui.preview.video.source.NormalVideoSource;

/**
 * 所有播放类型的数据回调
 */
public interface IPlayDataListener {
    /**
     * 准备后回传给presenter的数据，用于presenter刷新player
     */
    void onSourceSet(NormalVideoSource source, int loadHint);

    /**
     * 准备得到设备以外的视频信息时回调，比如获取boss的信息失败
     */
    void onVideoInfoError(VideoPlayerConstants.VideoInfoError errno);

    /** Playback stopped on its own (e.g. the network went away); the screen drops its transient state. */
    void onUiReset();

}
