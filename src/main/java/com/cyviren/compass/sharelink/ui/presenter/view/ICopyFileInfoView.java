/*
 * Lets a presenter fill a file panel: it loads into the returned thumbnail ImageView and pushes
 * name and size as strings.
 */
package com.cyviren.compass.sharelink.ui.presenter.view;

import android.widget.ImageView;

import com.cyviren.compass.ui.view.IView;

/**
 * 转存页下半部文件信息
 */
public interface ICopyFileInfoView extends IView {
    ImageView getThumbnailImageView();

    void showFileName(String fileName);

    void showFileSize(String fileSize);

}
