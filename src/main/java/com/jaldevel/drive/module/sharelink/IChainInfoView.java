/*
 * Callbacks for a screen that shows a share's directory listing and reports whether loading it
 * succeeded or failed.
 */
package com.jaldevel.drive.module.sharelink;

import androidx.fragment.app.FragmentActivity;

/**
 * 分享目录界面的接口,
 */
public interface IChainInfoView {

    FragmentActivity getActivity();  // 获取Activity对象

    void showDirError(String message);  // 分享目录列表失败

    void showDirSuccess();  // 分享目录列表成功

}
