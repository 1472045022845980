/*
 * Contract for the view that hosts video playback, extending IView. It mixes setup calls for
 * operation controls and resolution display, playback events such as info received, prepared and
 * complete, and queries about layout and mode state, including intercept model, screen lock,
 * picture-in-picture and the right and full bars. It also covers source navigation that returns an
 * IVideoSource, the current CloudFile or RecommendVideoItem, and MediaSourceInfo, and exposes its
 * Activity and VideoStatsRecorder.
 */
package com.jaldevel.drive.ui.preview.video.view;

import android.app.Activity;

import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.preview.video.VideoPlayerConstants;
import com.jaldevel.drive.preview.video.model.VideoInfo2;
import com.jaldevel.drive.preview.video.source.IVideoSource;
import com.jaldevel.drive.preview.video.stats.VideoStatsRecorder;
import com.jaldevel.drive.ui.preview.video.recommend.response.RecommendVideoItem;
import com.jaldevel.drive.ui.preview.video.source.IVideoOperation;
import com.jaldevel.drive.ui.preview.video.source.MediaSourceInfo;
import com.jaldevel.drive.ui.view.IView;

public interface IVideoPlayerView extends IView {
    /**
     * 根据视频信息，控制操作区的可见性
     *
     * @param info 视频信息
     */
    void initControlOperation(final IVideoOperation.VideoOperationType[] operationTypes, final IVideoOperation operation, VideoInfo2 info);

    /**
     * Same recorder type that IVastViewCallback.getVideoStatsRecorder returns, which AdVastView
     * writes creation time and stats strings into.
     */
    VideoStatsRecorder getVideoStatsRecorder();

    void changeResolutionView(VideoPlayerConstants.VideoPlayResolution quality, int model);

    void updateResolutionUI(VideoPlayerConstants.VideoPlayResolutionUI resolution);

    void onGetInfo(VideoInfo2 videoInfo);

    void onPrepared();

    void onComplete();


    int getInterceptModelType();

    void showShareView();

    void showLastPostionRecorderHint();

    void showPlayLastHint();

    CloudFile getCurrentPlayCloudFile();

    void onResolutionUpdate(VideoPlayerConstants.VideoPlayResolution resolution);

    boolean isInterceptModel();

    void onBondingNativeAdVisibleChange(boolean visible);

    void onControlViewStateChanged(boolean visible);

    void onPauseWithUnLogin();

    Activity getActivity();
    void onOrientationChange();

    void showBackButton(boolean show);
    boolean isOnlyOne();
    boolean isLast();
    boolean isRightBarShow();
    void showVideoTitle(String videoTitle);
    void showRightBar(boolean show);
    void onVideoBannerVisibleChange(boolean isShow);
    boolean isFullBarShow();
    void onVideoDelete(boolean fromForeground, int size);
    boolean isSupportSelect();
    void showRightBarResolution(boolean show);
    /**
     * Takes a needRequest flag and returns an IVideoSource, so the caller gets the source back
     * from the same call that changes the data.
     */
    IVideoSource sourceDataChange(boolean needRequest);
    IVideoSource getCurrSource();
    boolean selectNextRecommendItem();
    boolean isScreenLocked();
    void onScreenLockStateChanged(boolean isSlideFullEvent);
    void setSourceIndex(int index);
    RecommendVideoItem getCurrentRecommendVideo();
    boolean isPictureInPictureModel();
    MediaSourceInfo getMediaSourceInfo();
}
