package com.cyviren.compass.ui.preview;

import android.content.Context;

import com.cyviren.compass.transfer.task.DownloadTask;

import java.util.ArrayList;

/**
 * Actions requested from the open-file dialog: opening tasks, paths or BT files, checking
 * existence, cancelling preview, and deleting or downloading.
 */
public interface IOpenFilePresenter {
    void openTransferTask(DownloadTask downloadTask);

    void openFileByPath(String str, String str2, String str3);

    boolean checkFileExists(long j, String str);

    void cancelPreview(Context context);

    void registerPreviewFinishReceiver(Context context);

    void deleteFiles(ArrayList<Integer> arrayList);

    void downloadFiles(ArrayList<Integer> arrayList);

    void openBtFile(boolean showDlg, String str, String str2, String str3);
}
