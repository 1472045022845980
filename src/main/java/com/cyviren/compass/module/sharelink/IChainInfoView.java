/*
 * Declares what a share-browsing screen provides: its activity, and reports of a directory error
 * (with its path) or success.
 */
package com.cyviren.compass.module.sharelink;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

/**
 * 文档浏览界面交互接口。
 */
public interface IChainInfoView {

    FragmentActivity getActivity();

    void showDirError(@NonNull String dirPath);

    void showDirSuccess();
}
