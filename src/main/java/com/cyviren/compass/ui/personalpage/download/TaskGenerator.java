/*
 * Looks up an existing transfer task for a cloud file, so the processor factory can compare it
 * with the new download. generateTask handles only CloudFile instances and returns null for
 * anything else. With no cloudFiles list, it asks AppStartupHelper for the task by the link's key,
 * file name and local path. With a list, it queries the download-task content provider itself and
 * searches the returned cursor with the same key. On that path, any exception leaves the result
 * null, and the cursor is closed in every case.
 */
package com.cyviren.compass.ui.personalpage.download;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.jaldevel.drive.cloudfile.base.IDownloadable;
import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.db.transfer.contract.TransferContract;
import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.transfer.base.ITaskGenerator;
import com.cyviren.compass.transfer.AppStartupHelper;
import com.cyviren.compass.transfer.task.TransferTask;

import java.util.List;

public class TaskGenerator implements ITaskGenerator {

    private List<CloudFile> cloudFiles;

    public TaskGenerator() {}

    public TaskGenerator(List<CloudFile> cloudFiles) {
        this.cloudFiles = cloudFiles;
    }

    @Override
    public TransferTask generateTask(IDownloadable downloadable, String fileName,String localPath) {
        if (!(downloadable instanceof CloudFile)) {
            String logMessage = "task generate downloadable = " + downloadable;
            return null;
        }
        TransferTask task = null;
        CloudFile cloudFile = (CloudFile) downloadable;
        if (cloudFiles == null) {
            task = AppStartupHelper.findDownloadTask(AppStartupHelper.extractUrlKey(cloudFile.getFileDlink()), fileName,localPath);
        } else {
            Cursor cursor = null;
            try {
                cursor = queryDownloadTaskCursor(cloudFile, fileName);
                task = AppStartupHelper.findDownloadTaskInCursor(cursor, AppStartupHelper.extractUrlKey(cloudFile.getFileDlink()), fileName,localPath);
            } catch (Exception e) {
                String logMessage = "getDownloadTaskByServerPath e:" + e;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return task;
    }

    /**
     * Returns null, so no query runs, when the file is null or its download link yields an empty
     * key.
     */
    private Cursor queryDownloadTaskCursor(CloudFile cloudFile, String fileName) {
        if (cloudFile == null) {
            return null;
        }

        String url = null;
        if (!TextUtils.isEmpty(cloudFile.dlink)) {
            url = AppStartupHelper.extractUrlKey(cloudFile.dlink);
        }
        if(TextUtils.isEmpty(url)) return null;

        ContentResolver contentResolver = BaseApplication.getInstance().getContentResolver();
        // The query URI is built from the file name. The LIKE pattern wraps the key in %, so any
        // remote_url containing it matches. Example: key "abc" matches "x/abc?y".
        Uri uri = TransferContract.DownloadTasks.buildUri(fileName);
        String selection = "remote_url LIKE ?";
        return contentResolver.query(uri, TransferContract.DownloadTasks.Query.PROJECTION, selection,
                new String[] {"%" + url + "%"}, null);
    }
}
