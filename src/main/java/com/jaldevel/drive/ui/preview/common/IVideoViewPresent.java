/*
 * Presenter for the video render view: it sets play speed with a stats listener, pauses, resumes
 * and reports whether it is playing.
 */
package com.jaldevel.drive.ui.preview.common;

import com.media.vast.IPlayer;

/**
 * 视频渲染View协议
 */
public interface IVideoViewPresent extends IPresent {

    void setPlaySpeed(float playSpeed, int playSpeedType, IPlayer.IPlaySpeedStatsListener listener);

    void pausePlayback();

    void resumePlayback();

    boolean isPlaying();
}
