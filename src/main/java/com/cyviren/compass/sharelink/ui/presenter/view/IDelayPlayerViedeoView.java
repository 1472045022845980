/*
 * Lets a presenter drive a fallback video preview: it gets the host FragmentActivity, passes in
 * the file name, local and play URLs and a start progress, and then reports success.
 */
package com.cyviren.compass.sharelink.ui.presenter.view;

import androidx.fragment.app.FragmentActivity;

import com.cyviren.compass.ui.view.IView;

/**
 * 降级视频试看
 *
 */
public interface IDelayPlayerViedeoView extends IView {

    void showSuccess();

    /**
     * 设置降级播放器的文件属性
     */
    void setFileProperty(String fileName, String setLocalUrl, String playUrl, long setProgress);

    FragmentActivity getActivity();
}
