/*
 * Lists what a file-opening presenter offers: open a file from parameters, a path, a transfer task
 * or a preview, check size and path before opening, open or share selected files, and show a
 * detail dialog.
 */
package com.jaldevel.drive.ui.preview;

import android.content.Context;

import com.jaldevel.drive.transfer.task.DownloadTask;

import java.util.ArrayList;

public interface IOpenFilePresenter {
    void openFileWithParams(boolean isAutoBackup, String guideUrl, String action, String scene);

    /**
     * check the file can open or not
     */
    boolean isFileOpenable(long size, String path);

    void openTransferTask(DownloadTask downloadTask);

    /**
     * open preview file
     */
    void openPreviewFile(Context context);

    /**
     * Files are chosen by integer ids rather than by paths.
     */
    void openSelectedFiles(ArrayList<Integer> selectedIds);
    void shareSelectedFiles(ArrayList<Integer> selectedIds);

    /**
     * open Detail dialog
     */
    void openPropertyDialog(Context context);

    void openFileByPath(String filePath, String action, String scene);
}
