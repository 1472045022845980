/*
 * View contract that exposes its host FragmentActivity, takes a file's title, dlink, path and
 * size, and shows a success state.
 */
package com.jaldevel.drive.sharelink.ui.presenter.view;

import androidx.fragment.app.FragmentActivity;

import com.jaldevel.drive.ui.view.IView;

/**
 * wap分享转网盘转存 ui交互view类
 */

public interface IDelayPlayerViedeoView extends IView {

    public FragmentActivity getActivity();

    public void setFileProperty(String title , String dlink , String path , long size);

    public void showSuccess();
}
