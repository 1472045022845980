/*
 * Reads and writes one user's backup task rows through the app's content provider, building every
 * URI from the user id given to the constructor. Each method fetches the application's
 * ContentResolver on each call, so the id is the only state kept. Rows move between numeric
 * states: addAlbumTasks inserts at 100, resetWaitingTasks turns 104 and 100 into 105, resetTasks
 * turns 105 back into 100, and updateTaskState sets any state. Batch writes go through
 * applyOperations, whose provider errors reach callers only as a false result.
 */
package com.cyviren.compass.backup.provider;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import com.jaldevel.drive.kernel.system.TimeProvider;
import com.jaldevel.drive.kernel.util.CollectionUtils;
import com.jaldevel.drive.kernel.util.DateFormatFactory;
import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.backup.album.AlbumBackupTask;
import com.cyviren.compass.backup.transfer.AbstractBackupTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class BackupTaskDao {
    /**
     * User id that scopes every URI built here; set once by the constructor.
     */
    private String userId;

    public BackupTaskDao(String string) {
        this.userId = string;
    }

    /**
     * Runs all operations as one applyBatch call and returns true when at least one result comes
     * back. An empty list returns false without reaching the provider. The three provider
     * exceptions are rethrown as JSONException with the same message, so callers catch a single
     * checked type.
     */
    private boolean applyOperations(Context context, ArrayList<ContentProviderOperation> operations) throws JSONException {
        if (operations.isEmpty()) return false;
        try {
            ContentResolver cr = context.getContentResolver();
            ContentProviderResult[] results = cr.applyBatch(BackupProviderContracts.AUTHORITY, operations);
            // Emptied only after a successful batch; when applyBatch throws, the list keeps its
            // operations.
            operations.clear();
            return results.length != 0;
        } catch (RemoteException e) {
            throw new JSONException(e.getMessage());
        } catch (SQLiteException e) {
            throw new JSONException(e.getMessage());
        } catch (OperationApplicationException e) {
            throw new JSONException(e.getMessage());
        }
    }

    /**
     * Inserts one row per AlbumBackupTask in a single batch. Other task types are skipped, so
     * three tasks with one album task give a batch of one insert. Returns false when
     * CollectionUtils.isEmpty reports the list empty, when no task is an album task, or when the
     * batch fails.
     */
    public boolean addAlbumTasks(List<AbstractBackupTask> tasks) {
        if (CollectionUtils.isEmpty(tasks)) return false;
        String log = "addBackupTaskList()........" + tasks.size();
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        for (AbstractBackupTask task : tasks) {
            if (!(task instanceof AlbumBackupTask)) continue;
            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(
                    BackupProviderContracts.BackupTaskUris.buildTasksUri(userId));
            builder.withValue("file_type", task.fileType);
            // New rows start in state 100, which queryPendingTasks selects, with extra_info
            // cleared.
            builder.withValue("state", 100);
            builder.withValue("local_url", task.localFile.getPath());
            builder.withValue("remote_url", task.remoteUrl);
            builder.withValue("size", task.fileSize);
            // The date is the file's last-modified time, not the insertion time that insertTask
            // uses.
            builder.withValue("date", ((AlbumBackupTask) task).getLastModified());
            builder.withValue("extra_info", 0);
            operations.add(builder.build());
        }

        try {
            Context context = BaseApplication.getInstance2().getBaseContext()
                    .getApplicationContext();
            return applyOperations(context, operations);
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Adds one row under the uploaded URI, not the tasks URI, in state 110, with offset_size equal
     * to the full file size and the current time as date, which queryTodayTasks filters on.
     * Returns the URI the provider gives back.
     */
    public Uri insertTask(AbstractBackupTask task) {
        ContentValues values = new ContentValues();
        values.put("file_type", task.fileType);
        values.put("state", 110);
        values.put("local_url", task.localFile.getPath());
        values.put("remote_url", task.remoteUrl);
        values.put("size", task.fileSize);
        values.put("offset_size", task.fileSize);
        values.put("date", System.currentTimeMillis());
        String md5 = task.mMd5;
        String log = "当前任务的md5:----" + md5;
        values.put("md5", md5);

        Context context = BaseApplication.getInstance2().getBaseContext();
        ContentResolver resolver = context.getContentResolver();
        return resolver.insert(BackupProviderContracts.BackupTaskUris.buildUploadedUri(userId), values);
    }

    /**
     * Sends an update to this user's empty URI; the single placeholder value keeps the
     * ContentValues from being empty.
     */
    public void markEmpty() {
        ContentResolver resolver = BaseApplication.getInstance2().getBaseContext()
                .getContentResolver();
        ContentValues values = new ContentValues(1);
        values.put("empty", "empty");
        resolver.update(BackupProviderContracts.BackupTaskUris.buildEmptyUri(userId), values, null, null);
    }

    /**
     * Deletes the task rows whose _id is in ids, joined into an IN list (ids 4 and 9 give "_id IN
     * (4,9)"), and returns the provider's count.
     */
    public int deleteTasks(List<Integer> ids) {
        ContentResolver resolver = BaseApplication.getInstance2().getBaseContext()
                .getContentResolver();
        int delete = resolver.delete(BackupProviderContracts.BackupTaskUris.buildTasksUri(userId),
                "_id IN (" + TextUtils.join(",", ids) + ")", null);
        return delete;
    }

    /**
     * Removes the same ids from the uploaded URI first, then from the tasks URI; both counts are
     * discarded.
     */
    public void deleteTasksById(List<Integer> ids) {
        ContentResolver resolver = BaseApplication.getInstance2().getBaseContext()
                .getContentResolver();
        resolver.delete(BackupProviderContracts.BackupTaskUris.buildUploadedUri(userId),
                "_id IN (" + TextUtils.join(",", ids) + ")", null);

        resolver.delete(BackupProviderContracts.BackupTaskUris.buildTasksUri(userId),
                "_id IN (" + TextUtils.join(",", ids) + ")", null);
    }

    /**
     * Returns the number of deleted rows, or -1 when any exception is thrown, because it is caught
     * here.
     */
    public int deleteByFileType(int fileType) {
        int delete = -1;
        try {
            Context context = BaseApplication.getInstance2().getBaseContext();
            ContentResolver resolver = context.getContentResolver();
            delete = resolver.delete(BackupProviderContracts.BackupTaskUris.buildTasksUri(userId),
                    "file_type = " + fileType, null);
        } catch (Exception e) {
            e.toString();
        }
        return delete;
    }

    /**
     * No selection or sort is added, so the rows depend on the type URI alone; the caller must
     * close the cursor.
     */
    public Cursor queryTasksByType(int fileType) {
        Context context = BaseApplication.getInstance2().getBaseContext();
        ContentResolver resolver = context.getContentResolver();
        return resolver.query(BackupProviderContracts.BackupTaskUris.buildTypeTasksUri(userId, fileType),
                null, null, null, null);
    }

    public Cursor queryPendingTasks() {
        Context context = BaseApplication.getInstance2().getBaseContext();
        ContentResolver resolver = context.getContentResolver();
        return resolver.query(BackupProviderContracts.BackupTaskUris.buildTasksUri(userId),
                null, "state = 104 OR state = 100", null, null);
    }

    /**
     * Tasks of one file type that wait to run (states 104 and 100, as in queryPendingTasks): while
     * the backup may use Wi-Fi only they stay there, so they are the ones waiting for Wi-Fi.
     */
    public Cursor queryWaitingWifiTasks(int fileType) {
        Context context = BaseApplication.getInstance2().getBaseContext();
        ContentResolver resolver = context.getContentResolver();
        return resolver.query(BackupProviderContracts.BackupTaskUris.buildTasksUri(userId),
                null, "(state = 104 OR state = 100) AND file_type = ?",
                new String[]{String.valueOf(fileType)}, null);
    }

    /**
     * Like queryTasksGroupThree, this differs only in the number passed to buildGroupUri; no
     * selection is added here.
     */
    public Cursor queryTasksGroupTwo() {
        Context context = BaseApplication.getInstance2().getBaseContext();
        ContentResolver resolver = context.getContentResolver();
        return resolver.query(BackupProviderContracts.BackupTaskUris.buildGroupUri(userId, 2), null, null, null, null);
    }

    public Cursor queryTasksGroupThree() {
        Context context = BaseApplication.getInstance2().getBaseContext();
        ContentResolver resolver = context.getContentResolver();
        return resolver.query(BackupProviderContracts.BackupTaskUris.buildGroupUri(userId, 3), null, null, null, null);
    }

    /**
     * A fileType of 0 drops the type filter. For example, fileType 3 gives "state = 106 AND
     * extra_info IN (113,114,115,116,7,2) AND file_type = 3", newest date first. Rows that
     * updateTaskState moves to 106 carry the time of that change.
     */
    public Cursor queryFinishedTasks(int fileType) {
        Context context = BaseApplication.getInstance2().getBaseContext();
        ContentResolver resolver = context.getContentResolver();
        String selection = "state = 106 AND extra_info IN (" + TextUtils.join(",", new String[]{"113", "114", "115", "116", "7", "2"}) + ")";
        if (fileType != 0) {
            selection = selection + " AND file_type = " + fileType;
        }
        return resolver.query(BackupProviderContracts.BackupTaskUris.buildTasksUri(userId),
                null, selection, null, "date DESC ");
    }

    /**
     * Selects the state that resetWaitingTasks writes and resetTasks reads; fileType 0 means every
     * type.
     */
    public Cursor queryPausedTasks(int fileType) {
        Context context = BaseApplication.getInstance2().getBaseContext();
        ContentResolver resolver = context.getContentResolver();
        String selection = "state = 105";
        if (fileType != 0) {
            selection = selection + " AND file_type = " + fileType;
        }
        return resolver.query(BackupProviderContracts.BackupTaskUris.buildTasksUri(userId), null, selection, null, "date DESC ");
    }

    /**
     * 查询今日上传得备份文件
     */
    public Cursor queryTodayTasks() {
        Context context = BaseApplication.getInstance2().getBaseContext();
        ContentResolver resolver = context.getContentResolver();
        // The window is the 86400000 ms (24 h) after getTodayStart(). Both bounds are exclusive,
        // so a row dated exactly at the start is left out.
        String selection = "date > " + DateFormatFactory.getTodayStart() + " AND date < " + (DateFormatFactory.getTodayStart() + 86400000L);
        return resolver.query(BackupProviderContracts.BackupTaskUris.buildUploadedUri(userId), null, selection, null, "date DESC ");
    }

    /**
     * Narrows queryFinishedTasks to extra_info 116, bound as a parameter; fileType 0 means every
     * type.
     */
    public Cursor queryFailedTasks(int fileType) {
        Context context = BaseApplication.getInstance2().getBaseContext();
        ContentResolver resolver = context.getContentResolver();
        String selection = "state = 106 AND extra_info =? ";
        String[] params = new String[]{String.valueOf(116)};
        if (fileType != 0) {
            selection = selection + " AND file_type = " + fileType;
        }
        return resolver.query(BackupProviderContracts.BackupTaskUris.buildTasksUri(userId), null, selection, params, "date DESC ");
    }

    /**
     * Moves every row in state 104 or 100, of all file types, to 105 and zeroes rate, then returns
     * the count. resetTasks reverses this one type at a time, so former 104 rows come back as 100.
     */
    public int resetWaitingTasks() {
        Context context = BaseApplication.getInstance2().getBaseContext();
        ContentResolver resolver = context.getContentResolver();
        String where = "(state=? OR state=?)";
        String[] params = new String[]{String.valueOf(104), String.valueOf(100)};
        ContentValues values = new ContentValues(2);
        values.put("state", 105);
        values.put("rate", 0);
        return resolver.update(BackupProviderContracts.BackupTaskUris.buildTasksUri(userId), values, where, params);
    }

    /**
     * Puts the paused rows (105) of one file type back to waiting (100) with rate and extra_info
     * zeroed, so a restarted backup picks them up again. Returns the number of rows changed.
     */
    public int resetTasks(int fileType) {
        Context context = BaseApplication.getInstance2().getBaseContext();
        ContentResolver resolver = context.getContentResolver();
        String where = "state=? AND file_type=?";
        String[] params = new String[]{String.valueOf(105), String.valueOf(fileType)};
        ContentValues values = new ContentValues(3);
        values.put("state", 100);
        values.put("rate", 0);
        values.put("extra_info", 0);
        return resolver.update(BackupProviderContracts.BackupTaskUris.buildTasksUri(userId), values, where, params);
    }

    /**
     * Deletes every row of one file type through applyOperations. One operation yields one result,
     * so this returns true whenever the batch succeeds, even if no row matched, and false only
     * when it throws.
     */
    public boolean deleteByFileTypeBatch(int fileType) {
        Context context;
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(
                BackupProviderContracts.BackupTaskUris.buildTasksUri(userId));
        builder.withSelection("file_type =? ", new String[]{String.valueOf(fileType)});
        operations.add(builder.build());
        try {
            context = BaseApplication.getInstance2().getBaseContext()
                    .getApplicationContext();
            return applyOperations(context, operations);
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Updates every row of tasksUri whose local_url equals localUrl, bound as a parameter, so
     * several rows sharing a path all change.
     */
    public int updateByLocalUrl(Uri tasksUri, String localUrl, ContentValues values) {
        Context context = BaseApplication.getInstance2().getBaseContext();
        String selection = "local_url=?";
        String[] params = new String[]{localUrl};
        ContentResolver resolver = context.getContentResolver();
        return resolver.update(tasksUri, values, selection, params);
    }

    /**
     * Writes state, and errNo into extra_info, for the rows with this local path. States 100, 105
     * and 110 also zero rate. State 106 also zeroes rate and stamps date with TimeProvider's
     * clock, which finished and failed queries sort on. Any other state, such as 104, leaves rate
     * and date untouched.
     */
    public int updateTaskState(String localUrl, int state, int errNo) {
        ContentValues values = new ContentValues();
        values.put("state", state);
        values.put("extra_info", errNo);
        switch (state) {
            case 100:
            case 105:
            case 110:
                values.put("rate", 0);
                break;
            case 106:
                values.put("rate", 0);
                values.put("date", TimeProvider.currentTimeMillis());
                break;
        }
        String log = "state:........." + state;
        return updateByLocalUrl(BackupProviderContracts.BackupTaskUris.buildTasksUri(userId),
                localUrl, values);
    }
}
