package com.cyviren.compass.transfer.task.database;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.jaldevel.drive.db.transfer.contract.TransferContract;
import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.transfer.base.Processor;
import com.cyviren.compass.transfer.base.Uploadable;
import com.cyviren.compass.transfer.task.IUploadProcessorFactory;
import com.cyviren.compass.transfer.task.UploadInfo;

/**
 * The account an upload is queued for, and the listener told of each added task. Each file becomes a
 * processor that writes the file's waiting row (state 100) into the account's upload tasks, unless
 * the same file already waits or runs for the same cloud path; the upload scheduler picks the rows.
 */
public class TransferOptions implements IUploadProcessorFactory {

    private final String secretKey;

    private final String accessToken;

    private final Processor.OnAddTaskListener addTaskListener;

    public TransferOptions(String secretKey, String accessToken, Processor.OnAddTaskListener addTaskListener) {
        this.secretKey = TextUtils.isEmpty(secretKey) ? "" : secretKey;
        this.accessToken = TextUtils.isEmpty(accessToken) ? "" : accessToken;
        this.addTaskListener = addTaskListener;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public String getAccessToken() {
        return accessToken;
    }

    @Override
    public Processor create(final Uploadable uploadable, final UploadInfo uploadInfo, final boolean isAutoBackupTask) {
        if (uploadable == null || uploadable.localFile == null) {
            return null;
        }
        Processor processor = new Processor() {
            @Override
            public void process() {
                ContentResolver resolver = BaseApplication.getInstance().getContentResolver();
                String localUrl = uploadable.localFile.getUriString();
                String remoteUrl = uploadable.getRemotePath();
                int existing = findUnfinished(resolver, localUrl, remoteUrl);
                if (existing > 0) {
                    if (onProcessListener != null) {
                        onProcessListener.onProcess(existing);
                    }
                    return;
                }
                ContentValues values = new ContentValues();
                values.put("type", uploadable.uploadType);
                values.put("state", 100);
                values.put("local_url", localUrl);
                values.put("remote_url", remoteUrl);
                values.put("size", uploadable.localFile.length());
                values.put("need_override", 1);
                values.put("date", System.currentTimeMillis());
                Uri row = resolver.insert(TransferContract.UploadTasks.buildInsertUri(secretKey, true), values);
                // Told of the added task, as TaskDbHelper does; its answer refuses nothing.
                if (onAddTaskListener != null) {
                    onAddTaskListener.onAddTask();
                }
                if (row != null && onProcessListener != null) {
                    onProcessListener.onProcess((int) ContentUris.parseId(row));
                }
            }
        };
        processor.setOnAddTaskListener(addTaskListener);
        return processor;
    }

    /** The id of a row that waits, runs or is paused for this file and path, or 0. */
    private int findUnfinished(ContentResolver resolver, String localUrl, String remoteUrl) {
        Cursor cursor = null;
        try {
            cursor = resolver.query(TransferContract.UploadTasks.buildUri(secretKey), new String[]{"_id"},
                    "local_url=? AND remote_url=? AND state IN (100,104,105)",
                    new String[]{localUrl, remoteUrl}, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            // a missing table reads as no task
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }
}
