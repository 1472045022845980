/*
 * Declares a file-operation screen's callbacks: its activity, a save-path request, download and
 * save results, and a progress report for an in-progress save carrying a size.
 */
package com.cyviren.compass.module.sharelink;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

/**
 * 文档浏览界面交互接口。
 */
public interface IFileOpView {

    FragmentActivity getActivity();

    void getSavePath();

    void onDownloadFileFailed();

    void onDownloadFileSuccess();

    void onSaveFileSuccess(@Nullable Bundle result);

    void onSaveFileFailed();

    void onSaveFileOperating(int size);

}
