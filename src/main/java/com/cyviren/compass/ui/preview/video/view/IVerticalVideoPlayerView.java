/*
 * Declares what a vertical player screen provides: closing its activity, handing out its VastView,
 * and showing or hiding the progress and error layouts.
 */
package com.cyviren.compass.ui.preview.video.view;

import com.media.vast.VastView;

public interface IVerticalVideoPlayerView {

    /**
     * 完成播放器activity
     */
    void finishPlayerActivity();

    /**
     * 获取VastView
     *
     * @return VastView
     */
    VastView getVastView();

    /**
     * 展示进度布局
     */
    void showProgressView();

    /**
     * 展示错误布局
     */
    void showError();

    /**
     * 隐藏进度view
     */
    void hideProgressView();
}
