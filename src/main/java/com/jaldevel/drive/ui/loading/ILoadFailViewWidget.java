package com.jaldevel.drive.ui.loading;

import android.view.View;

/**
 * 加载失败时页面的ui widget接口
 */
public interface ILoadFailViewWidget {
    /**
     * 不同的状态，页面的ui widget更新
     *
     * @param state 当前状态
     */
    void setupView(@LoadingTrigger.State int state);

    /**
     * 当加载失败时，根据失败显示相应的错误信息
     *
     * @param errorCode     需要转换成错误文案的错误码
     * @param retryListener 重试按钮的点击监听
     */
    void showFail(int errorCode, View.OnClickListener retryListener);

    /**
     * getFailCode and getFailListener are read when a replacement widget takes over the current
     * failure.
     */
    void setFailCode(int failCode);

    int getFailCode();

    void setRetryListener(View.OnClickListener listener);

    View.OnClickListener getFailListener();
}
