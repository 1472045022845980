package com.cyviren.compass.ui.preview.video.view;

/**
 * AdVastView calls these from its background timer thread, so UI work must be moved to the main
 * thread.
 */
public interface IAdProgressCallback {

    /**
     * 显示广告布局
     */
    void onAdStart();

    /**
     * 广告进度
     *
     * @param percent
     */
    void onAdProgress(int percent);

    /**
     * 广告加载失败
     */
    void onAdLoadFailed();

    /**
     * 广告播放结束
     */
    default void onAdFinished() {
        onPlayLoopChanged();
    }

    /**
     * The ad's loops are over: VideoPlayerPresenter implements onAdFinished under this name and
     * plays the video itself.
     */
    void onPlayLoopChanged();

    /**
     * 记录广告素材播放次数
     * @param times
     */
    void onLoopPlayed(int times);

}
