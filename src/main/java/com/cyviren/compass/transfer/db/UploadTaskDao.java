/*
 * Reads and writes one user's upload-task and file-record rows through a ContentResolver, building
 * every URI from the user id given at construction. Insert methods copy fields of a TransferTask
 * or RFile into ContentValues. Bulk updates move rows between integer state codes: pausing changes
 * 104 and 100 to 105, and resuming changes 105 back to 100. Both query-to-list methods skip rows
 * in state 110 and use the application-wide resolver. Per-row updates go through updateById with
 * an _id selection.
 */
package com.cyviren.compass.transfer.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.jaldevel.drive.db.transfer.contract.TransferContract;
import com.jaldevel.drive.kernel.util.RFile;
import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.transfer.model.UploadTaskTransferModel;
import com.cyviren.compass.transfer.task.TransferTask;
import com.cyviren.compass.transfer.task.UploadTask;
import com.torsavio.united.core.os.cursor.CursorExtKt;

import java.util.ArrayList;
import java.util.List;

public class UploadTaskDao {
    /**
     * Scopes every URI built in this class; it is set once in the constructor.
     */
    private String userId;

    public UploadTaskDao(String uid) {
        userId = uid;
    }

    public Uri insertFileRecord(ContentResolver resolver, RFile file, String remoteUrl) {
        // The capacity of 4 matches the four columns put below and is only an initial size.
        ContentValues values = new ContentValues(4);
        values.put("local_url", file.getUriString());
        values.put("remote_url", remoteUrl);
        values.put("size", file.length());
        values.put("date", file.getLastModified());
        return resolver.insert(TransferContract.FileRecords.buildUri(userId), values);
    }

    public Uri insertUploadTask(ContentResolver resolver, TransferTask task, boolean sync) {
        ContentValues values = new ContentValues();
        values.put("type", task.taskType);
        // Unlike insertNewUploadTask, this row gets state 110 and an offset_size equal to size,
        // and no date column.
        values.put("state", 110);
        values.put("local_url", task.localFile.getUriString());
        values.put("remote_url", task.remoteUrl);
        values.put("size", task.fileSize);
        values.put("offset_size", task.fileSize);
        values.put("file_name", task.localFile.name());
        // When transmitter_type is null or empty the column is left out, so the provider's default
        // applies.
        if (!TextUtils.isEmpty(task.transmitterType)) {
            values.put("transmitter_type", task.transmitterType);
        }
        return resolver.insert(TransferContract.UploadTasks.buildFinishedInsertUri(userId, sync), values);
    }

    public Uri insertNewUploadTask(ContentResolver resolver, TransferTask task, boolean sync) {
        ContentValues values = new ContentValues();
        values.put("type", task.taskType);
        // New rows start in state 100, one of the two states that queryWaitingTasks and
        // pauseWaitingTasks select.
        values.put("state", 100);
        values.put("local_url", task.localFile.getUriString());
        values.put("remote_url", task.remoteUrl);
        values.put("size", task.fileSize);
        // Override and quality columns are written only for UploadTask tasks.
        if (task instanceof UploadTask) {
            values.put("need_override", ((UploadTask) task).needOverride);
            values.put("quality", ((UploadTask) task).quality);
        }
        if (!TextUtils.isEmpty(task.transmitterType)) {
            values.put("transmitter_type", task.transmitterType);
        }
        // The date is the insert time in epoch milliseconds, not the file's modification time as
        // in insertFileRecord.
        values.put("date", System.currentTimeMillis());
        return resolver.insert(TransferContract.UploadTasks.buildInsertUri(userId, sync), values);
    }

    public int deleteUploadTasks(ContentResolver resolver, boolean sync, List<Integer> ids) {
        // The ids are joined into a literal IN list; for example, [3, 7] gives "_id IN (3,7)".
        // Integers cannot carry quotes, so no escaping is needed, and the return value is the
        // provider's count of deleted rows.
        return resolver.delete(TransferContract.UploadTasks.buildDeleteUri(userId, sync),
            "_id IN (" + TextUtils.join(",", ids) + ")",
            null);
    }

    /**
     * Returns null when the provider yields no cursor; query errors yield the rows read so far.
     */
    @Nullable
    public List<UploadTaskTransferModel> queryNotYetUploaded() {
        // Collects the _id and local_url of every row whose state is not 110.
        List<UploadTaskTransferModel> list = new ArrayList<>();
        Cursor cursor = null;
        final String[] columns = new String[] {
            "_id",
            "local_url"
        };
        final String[] args = new String[] {
            String.valueOf(110)
        };
        Uri uri = TransferContract.UploadTasks.buildQueryUri(userId);
        ContentResolver resolver = BaseApplication.getInstance2().getContentResolver();
        try {
            // The state is passed as a bound argument, so the selection text stays fixed.
            cursor = resolver.query(uri, columns, "state != ?",
                args, null, null);
            if (cursor == null) {
                return null;
            }
            while (cursor.moveToNext()) {
                // A missing or null column falls back to 0 for the id and "" for the path.
                UploadTaskTransferModel model = new UploadTaskTransferModel(
                    CursorExtKt.getIntOrDefault(cursor, "_id", 0),
                    CursorExtKt.getStringOrDefault(cursor,
                        "local_url", "")
                );
                list.add(model);
            }
        } catch (Exception ignored) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Any exception during the read is swallowed, so callers may get a partial or empty list
        // rather than an error.
        return list;
    }

    public Cursor queryWaitingTasks() {
        ContentResolver resolver = BaseApplication.getInstance2().getContentResolver();
        // The caller owns the returned cursor and must close it, and it may be null.
        final String where = "state = 104 OR state = 100";
        return resolver.query(TransferContract.UploadTasks.buildUri(userId), null, where, null, null);
    }

    public int pauseWaitingTasks(ContentResolver resolver) {
        ContentValues values = new ContentValues(2);
        // Rate is zeroed together with the move to 105, and the method returns the number of rows
        // the provider changed.
        values.put("state", 105);
        values.put("rate", 0);
        final String where = "(state=? OR state=?)";
        final String[] args =
            new String[] { String.valueOf(104),
                String.valueOf(100) };
        return resolver.update(TransferContract.UploadTasks.buildUri(userId), values, where, args);
    }

    @Nullable
    public List<String> queryTaskPathsIn(List<String> paths) {
        // A null or empty input returns null without querying, which is different from an empty
        // result list.
        if (paths == null || paths.isEmpty()) {
            return null;
        }

        List<String> list = new ArrayList<>();
        Cursor cursor = null;
        final String[] columns = new String[] {
            "local_url"
        };
        final String[] args = new String[] {
            String.valueOf(110)
        };
        Uri uri = TransferContract.UploadTasks.buildQueryUri(userId);
        ContentResolver resolver = BaseApplication.getInstance2().getContentResolver();
        // Paths are quoted as SQL literals so that quotes inside them cannot alter the query
        StringBuilder escapedPaths = new StringBuilder();
        for (String path : paths) {
            if (escapedPaths.length() > 0) {
                escapedPaths.append(',');
            }
            // Each path becomes a quoted literal with inner quotes doubled, so a'b becomes 'a''b'.
            // A null element turns into the text 'null' through String.valueOf.
            DatabaseUtils.appendEscapedSQLString(escapedPaths, String.valueOf(path));
        }
        String where =
            "state != ?" + " AND " +
                "local_url IN (" +
                escapedPaths +
                ")";
        try {
            cursor = resolver.query(uri, columns, where, args, null, null);
            if (cursor == null) {
                return null;
            }
            while (cursor.moveToNext()) {
                // Only the input paths that have a row not in state 110 come back, and a path
                // appears once per matching row, so duplicates are possible.
                list.add(CursorExtKt.getStringOrDefault(cursor,
                    "local_url", ""));
            }
        } catch (Exception ignored) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    public void resumePausedTasks(ContentResolver resolver) {
        ContentValues values = new ContentValues(1);
        // Every row in state 105 returns to 100. Unlike pauseWaitingTasks, rate is not touched and
        // no count is returned.
        values.put("state", 100);
        final String where = "state=?";
        final String[] whereArgs =
            new String[] { String.valueOf(105) };
        resolver.update(TransferContract.UploadTasks.buildUri(userId), values, where, whereArgs);
    }

    /**
     * The caller picks the URI, so the same _id selection works against any table.
     */
    public int updateById(ContentResolver resolver, Uri uri, long id, ContentValues values) {
        final String where = "_id=?";
        final String[] whereArgs = new String[] {
            String.valueOf(id)
        };
        return resolver.update(uri, values, where, whereArgs);
    }

    public int updateTaskState(ContentResolver resolver, long id, int state, int infoCount) {
        ContentValues values = new ContentValues();
        values.put("state", state);
        // An infoCount of 0 leaves extra_info_num unchanged rather than writing 0.
        if (infoCount != 0) {
            values.put("extra_info_num", infoCount);
        }
        // Rate is reset to 0 only for states 100, 110, 105 and 106; any other state keeps the
        // stored rate.
        if (state == 100
            || state == 110
            || state == 105
            || state == 106) {
            values.put("rate", 0);
        }
        try {
            return updateById(resolver,
                TransferContract.UploadTasks.buildUri(userId), id, values);
        } catch (IllegalStateException ignored) {
            return -1;
        }
    }

}
