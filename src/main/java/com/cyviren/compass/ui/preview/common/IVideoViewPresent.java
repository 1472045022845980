package com.cyviren.compass.ui.preview.common;

import com.media.vast.IPlayer;

public interface IVideoViewPresent extends IPresent {

    /**
     * SpeedUpPresenter passes a factor such as 1.25 and gets the result through the listener.
     */
    void setPlaySpeed(float speedInFloat, int source, IPlayer.IPlaySpeedStatsListener listener);

    boolean isPlaying();

    void restartPlayback();

    void refreshSpeed();

}
