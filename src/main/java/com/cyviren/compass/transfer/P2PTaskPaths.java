package com.cyviren.compass.transfer;

import android.database.Cursor;
import android.text.TextUtils;

import com.jaldevel.drive.db.transfer.contract.TransferContract;
import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.transfer.task.DownloadTask;
import com.cyviren.compass.transfer.task.TransferTask;

/** Finds the download task that already fetches a cloud path for an account. */
public final class P2PTaskPaths {

    private P2PTaskPaths() {
    }

    /**
     * The newest download task of account (its key) for remotePath, built from its row, or null
     * when there is none; token is the account's access token that the task's transmitter uses.
     */
    public static TransferTask createTask(String remotePath, String account, String token) {
        if (TextUtils.isEmpty(remotePath)) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = BaseApplication.getInstance2().getContentResolver().query(
                    TransferContract.DownloadTasks.buildUri(account),
                    TransferContract.DownloadTasks.Query.PROJECTION, "remote_url=?",
                    new String[]{remotePath}, "date DESC");
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            return new DownloadTask(cursor, null, account, token, null);
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
