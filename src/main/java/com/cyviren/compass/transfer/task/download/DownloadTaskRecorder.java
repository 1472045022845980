/*
 * Writes download task rows for one user through DownloadCloudFilesQuery and the application's
 * ContentResolver, for the processors in this package. It adds pending or finished tasks and
 * copies each new row's id into taskId. It also deletes rows or sets them back to pending by id,
 * reports finished tasks to the action tracker, and builds tasks from cloud files with a resolved
 * local path.
 */
package com.cyviren.compass.transfer.task.download;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.jaldevel.drive.cloudfile.base.IDownloadable;
import com.jaldevel.drive.db.transfer.contract.TransferContract;
import com.jaldevel.drive.kernel.util.RFileFactoryKt;
import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.ScopedStorage;
import com.cyviren.compass.base.utils.MessageDispatcher;
import com.cyviren.compass.transfer.base.Processor;
import com.cyviren.compass.transfer.db.DownloadCloudFilesQuery;
import com.cyviren.compass.transfer.task.DownloadTask;
import com.cyviren.compass.transfer.task.TransferTask;

import java.util.ArrayList;

public class DownloadTaskRecorder {

    private final String userName;
    private final String savePath;
    private final DownloadCloudFilesQuery dao;

    public DownloadTaskRecorder(String userName, String savePath) {
        this.userName = userName;
        this.savePath = savePath;
        this.dao = new DownloadCloudFilesQuery(userName);
    }

    /**
     * listener must be non-null. When it reports that the cloud file already exists, overwrite is
     * forced off. The added-task URI is notified only when not overwriting, and taskId is set only
     * when the insert returns a URI.
     */
    public void add(DownloadTask task, boolean overwrite, Processor.OnAddTaskListener listener) {
        boolean existCloudFile = listener.onAddTask();
        if (existCloudFile) {
            overwrite = false;
        }
        final Uri uri = dao.addDownloadTask(BaseApplication.getInstance().getContentResolver(), task, overwrite, false);
        String s = "addDownloadFile " + uri;
        if (!overwrite) {
            BaseApplication.getInstance().getContentResolver()
                    .notifyChange(TransferContract.DownloadTasks.TASK_ADDED_URI, null, false);
        }
        if (uri != null) {
            task.taskId = (int) ContentUris.parseId(uri);
        }
    }

    /**
     * A task with a positive taskId is updated as finished, and any other task is inserted as
     * finished. Either way the tracker then gets message 103 with the task id, the value 110 and
     * both URLs.
     */
    public void update(DownloadTask task, boolean overwrite) {
        if (task.taskId > 0) {
            dao.updateFinishedTask(BaseApplication.getInstance().getContentResolver(), task);
        } else {
            addFinishedTask(task, overwrite);
        }

        // report event
        Bundle bundle = new Bundle(2);
        bundle.putString("remote_url", task.remoteUrl);
        bundle.putString("local_url", task.getLocalPath());
        MessageDispatcher.ActionTracker.sendMessage(103, task.taskId, 110, bundle);
    }

    /**
     * Inserts the task as an already finished download (its file is there) and takes the new row's
     * id; no listener is asked and no path record is written.
     */
    public void addFinishedTask(DownloadTask task, boolean overwrite) {
        Uri uri = dao.insertFinishedTask(BaseApplication.getInstance().getContentResolver(), task, overwrite);
        if (uri != null) {
            task.taskId = (int) ContentUris.parseId(uri);
        }
    }

    /**
     * Deletes the single row through the bulk delete, using a one-element id list.
     */
    public void deleteTask(int taskId) {
        ArrayList<Integer> deleteIds = new ArrayList<>(1);
        deleteIds.add(taskId);
        dao.deleteTasks(BaseApplication.getInstance().getContentResolver(), false, deleteIds);
    }

    /**
     * Returns null for a null cloud file. The local path comes from
     * ScopedStorage.resolveDownloadPath for this user and becomes the task's RFile.
     */
    DownloadTask createTask(Context context, IDownloadable iDownloadable) {
        if (iDownloadable == null) {
            return null;
        }
        String pathStr = ScopedStorage.resolveDownloadPath(context, iDownloadable, userName);
        return new DownloadTask(RFileFactoryKt.toRFile(pathStr),
                iDownloadable.getFilePath(),
                iDownloadable.getSize(),
                iDownloadable.getServerMD5(),
                userName,
                savePath);
    }


    /**
     * Resets the row to state 100, rate 0 and the current time. Priority is written only when
     * positive, so 0 keeps the stored value.
     */
    void setPending(TransferTask task, int priority) {
        ContentValues values = new ContentValues();
        values.put("state", 100);
        values.put("rate", 0);
        values.put("date", System.currentTimeMillis());
        if (priority > 0) {
            values.put("priority", priority);
        }
        dao.updateTaskValues(BaseApplication.getInstance().getContentResolver(), null, task.taskId, values);
    }

}
