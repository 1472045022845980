/*
 * Declares what a video player panel view is told and asked: progress of fetching video info,
 * preparation, loading and preload with a timeout, pause and resume, seeks, resolution changes,
 * completion and errors. It also covers checks such as whether the page has exited, and gives
 * access to a FrameLayout through getVastViewLayout.
 */
package com.jaldevel.drive.ui.preview.video.view;

import android.widget.FrameLayout;

import com.jaldevel.drive.preview.video.VideoPlayerConstants;
import com.jaldevel.drive.preview.video.model.VideoInfo2;

public interface IVideoPlayerPanelView {
    void showProgressView();

    void onGetInfoStart();

    void onGetInfo(VideoInfo2 videoInfo);

    void onPrepared();

    void onLoadingStart();

    void onLoadingStartWithText(String text);

    void onLoadingEnd();

    void onPreloadProgress(int percent);

    void onPreloadTimeout();

    void onVideoResume();

    void onVideoPause();

    void onSeekComplete();

    void onUpdateResolution(VideoPlayerConstants.VideoPlayResolution resolution);

    void onUpdateResolutionChecked(VideoPlayerConstants.VideoPlayResolution resolution);

    void onUpdateResolutionUI(VideoPlayerConstants.VideoPlayResolutionUI videoPlayResolutionUI);

    void onPlayButtonStateChange(boolean on);

    void onComplete(boolean interceptModel);

    void onErrorCompletion(int mErrorCount);

    /**
     * Pairs a VideoInfoError category with a raw int code, so a caller can report both the kind of
     * error and its exact value.
     */
    void onError(VideoPlayerConstants.VideoInfoError error, int errorCode);

    void onUpdateIsOnlinePlay(boolean bOnlinePlay);

    boolean checkPageHasExit();

    void pauseOrPlay();

    void onStartForbid();

    boolean isChangQualityLayout();

    void videoSizeChange(boolean fullScreen);

    void onPlayingWifiClosed();

    void showCheckNetworkToast();

    void changeResolutionMode(VideoPlayerConstants.VideoPlayResolution quality, int mResolution);

    FrameLayout getVastViewLayout();

    void onIntoAd(int time);
}
