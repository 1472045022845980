package com.cyviren.compass.ui.preview.video.view;

import android.widget.FrameLayout;

import com.cyviren.compass.preview.video.VideoPlayerConstants;
import com.cyviren.compass.preview.video.model.FinalVideoPlayInfo;

/**
 * Callbacks for one video's info loading, playback, resolution, preload and ad state.
 */
public interface IVideoPlayerPanelView {

    //current video play error. When video parse the url is wrong
    void onError(VideoPlayerConstants.VideoInfoError videoInfoError, int statusCode);

    // When play complete occurs error
    void onErrorCompletion(int playPosition);

    void onComplete(boolean isFromOnCompletion);

    void onGetInfoStart();

    /**
     * final on an interface parameter does not bind implementations; they may declare it either
     * way.
     */
    void onGetInfo(final FinalVideoPlayInfo videoPlayInfo);

    void onLoadingStart();

    void onLoadingStartWithText(String text);

    void onLoadingEnd();


    void onVideoResume();

    void onVideoPause();

    void onPlayButtonStateChange(boolean isPause);

    boolean isChangQualityLayout();

    void onUpdateResolutionUI(VideoPlayerConstants.VideoPlayResolutionUI resolution);

    void onUpdateResolutionChecked(VideoPlayerConstants.VideoPlayResolution resolution);

    void onUpdateResolution(VideoPlayerConstants.VideoPlayResolution resolution);

    /**
     * Resolution and player speed arrive together, so an implementation can apply both in one
     * change.
     */
    void changeResolutionMode(VideoPlayerConstants.VideoPlayResolution currentPlayResolution, int playerSpeed);

    void videoSizeChange(boolean isFullScreen);

    void showProgressView();

    void onUpdateIsOnlinePlay(boolean isOnline);

    boolean checkPageHasExit();

    /**
     * 点击播放/暂停按钮
     */
    void pauseOrPlay();

    /** Tells the user of a failed operation (a string resource). */
    void showError(int message);

    /** Tells the user of a finished operation (a string resource). */
    void showSuccess(int message);

    FrameLayout getVastViewLayout();

    /**
     * 准备完成回调
     */
    void onPrepared();

    /**
     * 进度准备回调
     *
     * @param num 预加载进度
     */
    void onPreloadProgress(int num);

    /**
     * 预加载超时
     */
    void onPreloadTimeout();

    /**
     * 播放不允许
     */
    void onStartForbid();

    /**
     * 进入广告
     */
    void onIntoAd(int num);

    void onSeekComplete();

    void showCheckNetworkToast();

    /**
     * Separate from showCheckNetworkToast, which only asks the user to check the network.
     */
    void onPlayingWifiClosed();
}
