/*
 * Player callbacks for state changes, progress, position with duration, an error code, completion,
 * prepare, pause and seek completion.
 */
package com.jaldevel.drive.ui.preview.audio.player.listener;

import com.jaldevel.drive.ui.preview.audio.player.AudioState;

public interface IPlayerListener {
    void onStateChanged(AudioState state);

    void onPlayProgress(int currentPosition, int duration);

    void onVideoPosDuration(int position, int duration);

    void onPlayError(int whatError);

    void onCompletion();

    void onPrepared();

    void onPlayPaused();

    void onSeekComplete();
}
