/*
 * View contract that the copy-file presenter fills: it shows the file name and formatted size, and
 * it supplies the ImageView for the thumbnail.
 */
package com.jaldevel.drive.sharelink.ui.presenter.view;

import android.widget.ImageView;

import com.jaldevel.drive.ui.view.IView;

/**
 * wap分享转网盘转存 ui交互view类
 */

public interface ICopyFileInfoView extends IView {
    public void showFileName(String filename);

    public void showFileSize(String fileSize);

    public ImageView getThumbnailImageView();
}
