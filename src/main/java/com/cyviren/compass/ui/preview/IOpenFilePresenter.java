package com.cyviren.compass.ui.preview;

import android.content.Context;

import com.cyviren.compass.transfer.task.DownloadTask;

import java.util.ArrayList;

/**
 * Actions requested from the open-file dialog: opening tasks, paths or BT files, checking
 * existence, cancelling preview, and deleting or downloading.
 */
public interface IOpenFilePresenter {
    void cancelDownloadTask(DownloadTask downloadTask);

    void openFileByPath(String str, String str2, String str3);

    boolean hasEnoughSpace(long j, String str);

    void cancelPreview(Context context);

    void unregisterCancelPreviewBroadcast(Context context);

    void pauseRunningTasks(ArrayList<Integer> arrayList);

    void resumeRunningTasks(ArrayList<Integer> arrayList);

    void checkLocalFile(boolean showDlg, String str, String str2, String str3);

    /**
     * Records the file that a new preview task writes, so a later preview of the same server path
     * finds it.
     */
    void addPreviewTask(String localPath, String remotePath, String fid);
}
