package com.cyviren.compass.ui.preview.audio.player.listener;

import com.cyviren.compass.ui.preview.audio.player.AudioState;

/**
 * Player callbacks; state changes arrive as AudioState.
 */
public interface IPlayerListener {


    public void onStateChanged(AudioState playerState);

    void onError(int errorType, int errorCode);

    public void onSeekComplete();

    public void onPrepared();

    public void onCompletion();

    /** Buffering progress in percent; 100 when buffering ends. */
    void onLoading(int percent);

    void onVideoPosDuration(int currentPos, int duration);

    /** A new source starts loading. */
    default void onStartLoad() {
    }

}
