/*
 * Receives playback events and a stats recorder request from a player view, many of them carrying
 * an int view id. AdVastView calls six of them: onPrepared, onBufferingStatus, onBufferingUpdate,
 * onCompletion and onPlayError with its view id, and getVideoStatsRecorder once in initVastView.
 */
package com.jaldevel.drive.ui.preview.video.view;

import com.jaldevel.drive.preview.video.stats.VideoStatsRecorder;

public interface IVastViewCallback {
    void onStatsReport(int id, int type, int errorCode, String errorMsg);

    void onFlagChanged(Boolean flag);

    void onResolutionChanged(int width, int height);

    void onSeekProgress(int time, int duration);

    void onVideoInfoUpdate(int type, int bitRate);

    void onPlayError(int id, int i);

    void onPrepared(int id);

    void onStartPlay(int id);

    void onCompletion(int id);

    void onBufferingStatus(int id, int mark, int percent);

    void onBufferingChanged(int id, int mark, int percent);

    VideoStatsRecorder getVideoStatsRecorder();

    void onBufferingUpdate(int id, int percent, int netSpeed);

    void onTimeChanged(int currentTime);

    void onDurationChanged(int duration);
}
