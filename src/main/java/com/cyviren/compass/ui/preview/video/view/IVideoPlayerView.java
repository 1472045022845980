/*
 * Declares the video player screen as its controller sees it. It covers UI updates when playback
 * is prepared, completes, or receives play info, and when resolution, orientation or control-bar
 * visibility change. It also covers queries about list position, side bars, screen lock,
 * picture-in-picture and intercept mode. It hands out the activity, stats recorder, play list info
 * and the current source, cloud file and recommended item.
 */
package com.cyviren.compass.ui.preview.video.view;

import android.app.Activity;

import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.cyviren.compass.preview.video.VideoPlayerConstants;
import com.cyviren.compass.preview.video.model.FinalVideoPlayInfo;
import com.cyviren.compass.preview.video.source.IVideoSource;
import com.cyviren.compass.preview.video.stats.VideoStatsCollector;
import com.cyviren.compass.ui.preview.video.recommend.response.RecommendVideoItem;
import com.cyviren.compass.ui.preview.video.source.IVideoOperation;
import com.cyviren.compass.ui.preview.video.source.VideoSourceInfo;
import com.cyviren.compass.ui.view.IView;

public interface IVideoPlayerView extends IView {


    /**
     * 播放器准备就绪时更新UI
     */
    void onPrepared();

    /**
     * 当前视频播放完成时更新UI,播放错误也会更新
     */
    void onComplete();


    /**
     * 播放器准备获取数据时更新UI
     *
     * @param videoPlayInfo 视频播放信息
     */
    void onGetInfo(FinalVideoPlayInfo videoPlayInfo);

    /**
     * 播放结束时更新UI,更新清晰度UI
     *
     * @param resolutionUI
     */
    void updateResolutionUI(VideoPlayerConstants.VideoPlayResolutionUI resolutionUI);

    /**
     * The types array can be empty. TransmitVideoSource always returns one, and WapVideoSource
     * does when isFeedByMyself is true, so the controls must cope with no operations.
     */
    void initControlOperation(IVideoOperation.VideoOperationType[] videoOperationTypes, IVideoOperation videoOperation, FinalVideoPlayInfo videoPlayInfo);

    void showVideoTitle(String title);

    /**
     * 更新分辨率
     *
     * @param playResolution 视频播放分辨率
     */
    void onResolutionUpdate(VideoPlayerConstants.VideoPlayResolution playResolution);

    /**
     * 改变分辨率
     *
     * @param playResolution 视频播放分辨率
     * @param position       视频播放的位置
     */
    void changeResolutionView(VideoPlayerConstants.VideoPlayResolution playResolution, int position);

    /**
     * 分享页面
     */
    void showShareView();

    /**
     * 返回按钮显示
     *
     * @param show 是否显示
     */
    void showBackButton(boolean show);

    /**
     * 右侧条显示，显示/隐藏 分辨率
     *
     * @param show 是否显示
     */
    void showRightBar(boolean show);

    /**
     * Shows or hides the resolution list in the side bar.
     */
    void showRightBarResolution(boolean show);

    /**
     * 方向改变,UI会重新布局
     */
    void onOrientationChange();

    /**
     * 控制栏消失或出现
     */
    void onControlViewStateChanged(boolean isVisible);

    /**
     * 改变源时，控制栏变化
     *
     * @param proceedMedia
     * @return
     */
    IVideoSource sourceDataChange(boolean proceedMedia);

    /**
     * 根据视频长度和播放进度判断显示上一个还是下一个
     */
    boolean selectNextRecommendItem();

    /**
     * 视频列表加载完之后会回调这个函数
     *
     * @param visible 推荐视频是否显示
     */
    void onVideoBannerVisibleChange(boolean visible);

    /**
     * 原生广告显示状态变化
     *
     * @param visible 广告是否显示
     */
    void onBondingNativeAdVisibleChange(boolean visible);

    boolean isOnlyOne();

    boolean isLast();

    /**
     * 获取播放列表信息
     *
     * @return 播放列表信息
     */
    VideoSourceInfo getMediaSourceInfo();

    boolean isFullBarShow();

    void showPlayLastHint();

    void showLastPostionRecorderHint();

    void setSourceIndex(int index);

    Activity getActivity();

    /**
     * Returns the same type as IVastViewCallback.getVideoStatsRecorder, which AdVastView uses to
     * record ad stats JSON.
     */
    VideoStatsCollector getVideoStatsRecorder();

    int getInterceptModelType();

    boolean isInterceptModel();

    boolean isScreenLocked();

    /**
     * vip 拦截模式，未登录的播放暂停
     */
    void onPauseWithUnLogin();

    boolean isPictureInPictureModel();

    boolean isSupportSelect();

    IVideoSource getCurrSource();

    CloudFile getCurrentPlayCloudFile();

    RecommendVideoItem getCurrentRecommendVideo();

    boolean isRightBarShow();

    /**
     * 视频删除的callback
     *
     * @param result
     * @param playType @see VideoSourceInfo
     */
    void onVideoDelete(boolean result, int playType);

    void onScreenLockStateChanged(boolean isLock);
}
