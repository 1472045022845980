package com.cyviren.compass.ui.preview.audio.player.listener;

import com.cyviren.compass.ui.preview.audio.player.AudioState;

/**
 * Player callbacks; state changes arrive as AudioState.
 */
public interface IPlayerListener {


    public void onPlayerStateChanged(AudioState playerState);

    void onError(int error);

    public void onSeekComplete();

    public void onPrepared();

    public void onCompletion();

    void onStageProgress(int stage, int progress);

    void onVideoPosDuration(int currentPos, int duration);

    void onPlayerEvent();

}
