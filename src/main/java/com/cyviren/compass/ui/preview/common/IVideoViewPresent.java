package com.cyviren.compass.ui.preview.common;

import com.media.vast.IPlayer;

public interface IVideoViewPresent extends IPresent {

    /**
     * SpeedUpPresenter passes a factor such as 1.25 and gets the result through the listener.
     */
    void setPlaySpeed(float speedInFloat, int source, IPlayer.IPlaySpeedStatsListener listener);

    boolean isPlaying();

    /**
     * Plays the current player again (after a seek to the start, or a new speed); the presenter
     * does this in resumePlayback.
     */
    default void restartPlayback() {
        resumePlayback();
    }

    void resumePlayback();

    void pauseOrPlay();

    void refreshSpeed();

}
