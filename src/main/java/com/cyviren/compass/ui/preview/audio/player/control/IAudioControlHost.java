package com.cyviren.compass.ui.preview.audio.player.control;

import com.cyviren.compass.ui.preview.audio.player.AudioState;

/**
 * 音频播放视图接口
 */
public interface IAudioControlHost {
    /**
     * 播放器状态更新
     */
    void onStateChanged(AudioState state);

    /**
     * 音频播放信息更新
     */
    void onAudioInfoChanged(AudioInfo audioInfo);

    /**
     * 控制者注册
     */
    void onClientRegistered(IAudioControlClient client);

    /**
     * 播放状态改变
     */
    void onPlaybackStateChanged(boolean isPlaying, boolean isLooping);

    /**
     * 播放开始
     */
    void onStart();

    /**
     * 播放结束
     */
    void onStop();
}
