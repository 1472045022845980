package com.cyviren.compass.transferdb.query;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.jaldevel.drive.db.transfer.contract.TransferContract;
import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.transfer.task.TransferTask;
import com.cyviren.compass.transfer.transmitter.Transmitter;
import com.cyviren.compass.transfer.transmitter.p2p.OnP2PTaskListener;
import com.cyviren.compass.transfer.transmitter.p2p.P2PTaskInfo;

/**
 * Looks up an account's download task rows by cloud path.
 */
public final class TransferTaskQuery {

    private TransferTaskQuery() {
    }

    /**
     * The latest download task of the cloud path for the account (bduss), or null when there is
     * none; uid is the account's second key and not needed for the lookup.
     */
    public static TransferTask findTask(String remotePath, String bduss, String uid) {
        if (TextUtils.isEmpty(remotePath) || TextUtils.isEmpty(bduss)) {
            return null;
        }
        ContentResolver resolver = BaseApplication.getInstance2().getContentResolver();
        Uri uri = TransferContract.DownloadTasks.buildUri(bduss);
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, null, "remote_url=?", new String[]{remotePath}, "date DESC");
            if (cursor != null && cursor.moveToFirst()) {
                return new DownloadTaskRow(cursor, resolver, uri);
            }
        } catch (RuntimeException e) {
            // no task table yet: no task
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /** A download task as read from its row; starting, pausing and failing set the row's state. */
    private static final class DownloadTaskRow extends TransferTask {

        private final ContentResolver resolver;
        private final Uri uri;

        DownloadTaskRow(Cursor cursor, ContentResolver resolver, Uri uri) {
            super(cursor);
            this.resolver = resolver;
            this.uri = uri;
        }

        private void setState(int state) {
            status = state;
            ContentValues values = new ContentValues();
            values.put("state", state);
            resolver.update(uri, values, "_id=?", new String[]{String.valueOf(taskId)});
        }

        @Override
        protected Transmitter createTransmitter(ContentResolver resolver, P2PTaskInfo p2pTaskInfo,
                                                OnP2PTaskListener listener) {
            return null;
        }

        @Override
        protected void onStart(ContentResolver resolver, P2PTaskInfo p2pTaskInfo, OnP2PTaskListener listener) {
            setState(100);
        }

        @Override
        protected void onCancel() {
            setState(105);
        }

        @Override
        protected void onFailed(boolean restartable) {
            setState(106);
        }
    }
}
