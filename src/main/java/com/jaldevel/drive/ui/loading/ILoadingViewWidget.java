package com.jaldevel.drive.ui.loading;

/**
 * loading页面的ui widget接口
 */
public interface ILoadingViewWidget {
    /**
     * 不同的状态，页面的ui widget更新
     *
     * @param state 当前状态
     */
    void setupView(@LoadingTrigger.State int state);

    /**
     * Called just before the owner switches to LOADING and redraws.
     */
    void setLoadingMessage(String pMessage);
}
