/*
 * Saves and removes upload tasks for one account through UploadTaskDao and the application's
 * content resolver. insertTask writes the task, copies the new row id back into the task, then
 * calls the listener; removeTask deletes one row by its id.
 */
package com.cyviren.compass.transfer.task.database;

import android.content.ContentUris;
import android.net.Uri;

import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.transfer.base.Processor;
import com.cyviren.compass.transfer.task.TransferTask;
import com.cyviren.compass.transfer.db.UploadTaskDao;

import java.util.ArrayList;

class TaskDbHelper {
    private final String accountName;

    TaskDbHelper(final String accountName) {
        this.accountName = accountName;
    }

    void insertTask(final TransferTask transferTask, final boolean isNetworkSilence,
                    final Processor.OnAddTaskListener listener) {
        Uri uploadUri = new UploadTaskDao(accountName).insertNewUploadTask(
                BaseApplication.getInstance2().getContentResolver(), transferTask, isNetworkSilence);
        // When the insert returns no Uri, the task keeps its previous taskId, but the listener
        // below is still notified.
        if (uploadUri != null) {
            transferTask.taskId = (int) ContentUris.parseId(uploadUri);
        }
        listener.onAddTask();
    }

    public void removeTask(final int taskId) {
        ArrayList<Integer> ids = new ArrayList<>(1);
        ids.add(taskId);
        new UploadTaskDao(this.accountName).deleteUploadTasks(BaseApplication.getInstance2().getContentResolver(),
                false, ids);
    }
}
