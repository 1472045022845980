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

    void openFileByPath(String serverPath, String accountId, String uk);

    boolean hasEnoughSpace(long size, String dirPath);

    void cancelPreview(Context context);

    void unregisterCancelPreviewBroadcast(Context context);

    void pauseRunningTasks(ArrayList<Integer> taskIds);

    void resumeRunningTasks(ArrayList<Integer> taskIds);

    void checkLocalFile(boolean showDlg, String remotePath, String md5, String transmitterType);

    /**
     * Records the file that a new preview task writes, so a later preview of the same server path
     * finds it.
     */
    void addPreviewTask(String localPath, String remotePath, String fid);
}
