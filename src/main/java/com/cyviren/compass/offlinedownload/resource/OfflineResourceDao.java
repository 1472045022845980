/*
 * Reads and writes offline-download task rows through a content provider, with every URI built
 * from the owner id given to the constructor. Single writes and reads call the ContentResolver
 * directly. Multi-row writes are built as ContentProviderOperation lists and applied as one batch
 * under OfflineResourcesContract.AUTHORITY. Those batch methods swallow RemoteException and
 * OperationApplicationException and return true only when a non-empty result array comes back.
 * OfflineTask objects are turned into columns by two parallel helpers, one for plain inserts and
 * one for batch operations. Server data enters through saveRestTasks, saveResponse and
 * updateFromProgress, which convert REST models to OfflineTask and then insert rows or match them
 * by task_id or server_url.
 */
package com.cyviren.compass.offlinedownload.resource;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import com.jaldevel.drive.kernel.util.CollectionUtils;
import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.offlinedownload.module.OfflineResourceEnum;
import com.cyviren.compass.offlinedownload.module.OfflineTask;
import com.cyviren.compass.offlinedownload.module.QueryRestTaskProgressResponse;
import com.cyviren.compass.offlinedownload.module.RestTaskInfo;
import com.cyviren.compass.offlinedownload.module.RestTaskProgressInfo;
import com.cyviren.compass.sharelink.db.OfflineResourcesContract;

import java.util.ArrayList;
import java.util.List;

public class OfflineResourceDao {
    /**
     * Passed to every buildUriForBduss call, so every query, insert, update and delete here is
     * scoped to this owner's rows.
     */
    private String ownerId;

    public OfflineResourceDao(String uid) {
        ownerId = uid;
    }

    /**
     * Puts a column only when its field differs from its "unset" marker. That marker is 0 for
     * times and sizes, -1 for status, type and category, and null or empty for strings, so a
     * default OfflineTask yields empty ContentValues. Must stay column-for-column in step with
     * fillBuilder, or direct inserts and batch writes will store different data.
     */
    private ContentValues toContentValues(OfflineTask offlineTask) {
        ContentValues values = new ContentValues();

        if (offlineTask.createTime != 0) {
            values.put("create_time", offlineTask.createTime);
        }

        if (offlineTask.fileSize != 0) {
            values.put("file_size", offlineTask.fileSize);
        }

        if (offlineTask.finishedSize != 0) {
            values.put("finish_size", offlineTask.finishedSize);
        }

        if (offlineTask.finishTime != 0) {
            values.put("finish_time", offlineTask.finishTime);
        }

        if (!TextUtils.isEmpty(offlineTask.fileId)) {
            values.put("fsid", offlineTask.fileId);
        }

        if (!TextUtils.isEmpty(offlineTask.path)) {
            values.put("server_url", offlineTask.path);
        }

        if (!TextUtils.isEmpty(offlineTask.sourceUrl)) {
            values.put("source_url", offlineTask.sourceUrl);
        }

        if (offlineTask.startTime != 0) {
            values.put("start_time", offlineTask.startTime);
        }

        if (offlineTask.status != -1) {
            values.put("status", offlineTask.status);
        }

        if (!TextUtils.isEmpty(offlineTask.taskId)) {
            values.put("task_id", offlineTask.taskId);
        }

        if (!TextUtils.isEmpty(offlineTask.fileName)) {
            // The name is stored URL-decoded, so a fileName of "a%20b.txt" is written as "a
            // b.txt".
            values.put("task_name", Uri.decode(offlineTask.fileName));
        }

        if (offlineTask.odType != -1) {
            values.put("task_type", offlineTask.odType);
        }

        if (offlineTask.fileCategory != -1) {
            values.put("task_category", offlineTask.fileCategory);
        }

        return values;
    }

    /**
     * Applies the same sentinel rules as toContentValues, but to a batch builder. Because unset
     * fields add no value, an update built here leaves those columns untouched rather than
     * overwriting them with 0 or -1. Returns the same builder so the caller can keep chaining, for
     * example with a selection.
     */
    private ContentProviderOperation.Builder fillBuilder(ContentProviderOperation.Builder builder,
                                                         OfflineTask offlineTask) {
        if (offlineTask.createTime != 0) {
            builder.withValue("create_time", offlineTask.createTime);
        }

        if (offlineTask.fileSize != 0) {
            builder.withValue("file_size", offlineTask.fileSize);
        }

        if (offlineTask.finishedSize != 0) {
            builder.withValue("finish_size", offlineTask.finishedSize);
        }

        if (offlineTask.finishTime != 0) {
            builder.withValue("finish_time", offlineTask.finishTime);
        }

        if (!TextUtils.isEmpty(offlineTask.fileId)) {
            builder.withValue("fsid", offlineTask.fileId);
        }

        if (!TextUtils.isEmpty(offlineTask.path)) {
            builder.withValue("server_url", offlineTask.path);
        }

        if (!TextUtils.isEmpty(offlineTask.sourceUrl)) {
            builder.withValue("source_url", offlineTask.sourceUrl);
        }

        if (offlineTask.startTime != 0) {
            builder.withValue("start_time", offlineTask.startTime);
        }

        if (offlineTask.status != -1) {
            builder.withValue("status", offlineTask.status);
        }

        if (!TextUtils.isEmpty(offlineTask.taskId)) {
            builder.withValue("task_id", offlineTask.taskId);
        }

        if (!TextUtils.isEmpty(offlineTask.fileName)) {
            builder.withValue("task_name", Uri.decode(offlineTask.fileName));
        }

        if (offlineTask.odType != -1) {
            builder.withValue("task_type", offlineTask.odType);
        }

        if (offlineTask.fileCategory != -1) {
            builder.withValue("task_category", offlineTask.fileCategory);
        }

        return builder;
    }

    public void resetSid(Context context) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>(1);
        // The update has no selection, so every row under the owner's database URI gets sid set to
        // the literal text "empty". Any failure is discarded and the caller gets no signal.
        operations.add(ContentProviderOperation.newUpdate(OfflineResourcesContract.Databases.buildUriForBduss(ownerId))
                               .withValue("sid", "empty")
                               .build());
        try {
            context.getContentResolver().applyBatch(OfflineResourcesContract.AUTHORITY, operations);
        } catch (Exception e) {
            // ignored
        }
    }

    public void deleteTask(Context context, String taskId) {
        // A null context makes this a silent no-op. Otherwise every row whose task_id matches is
        // deleted and the row count is not returned.
        if (context == null) {
            return;
        }
        context.getContentResolver().delete(OfflineResourcesContract.OfflineResource.buildUriForBduss(ownerId),
                    "task_id=?", new String[]{taskId});
    }

    /**
     * 从数据库删除多条离线下载任务
     *
     * @param context 上下文
     * @param taskIds 要删除的任务ID
     */
    public boolean deleteTasks(Context context, List<String> taskIds) {
        // Builds one delete per id and applies them all in one batch. The result reflects only
        // that the batch ran: a ContentProviderResult with a count of 0 still makes the array
        // non-empty, so true does not mean any row was removed.
        int size = taskIds.size();
        ArrayList<ContentProviderOperation> operations = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            operations.add(ContentProviderOperation.newDelete(OfflineResourcesContract.OfflineResource
                            .buildUriForBduss(ownerId))
                    .withSelection("task_id=?", new String[]{
                            taskIds.get(i)}).build());
        }
        ContentProviderResult[] results = null;
        try {
            results = context.getContentResolver().applyBatch(OfflineResourcesContract.AUTHORITY, operations);
        } catch (RemoteException | OperationApplicationException ignored) {
        }
        return results != null && results.length > 0;
    }

    /**
     * 从数据库删除特定类型的任务.
     *
     * @param context  上下文
     * @param taskType 任务类型
     */
    public boolean deleteByType(Context context, int taskType) {
        // Returns true only if the provider reports at least one deleted row.
        int deleteRow = context.getContentResolver().delete(OfflineResourcesContract.OfflineResource
                        .buildUriForBduss(ownerId), "task_type=?",
                new String[]{String.valueOf(taskType)});
        return deleteRow > 0;
    }

    public Cursor queryDownloading() {
        // Uses the application's resolver rather than a caller-supplied Context. The status code
        // is concatenated into the selection instead of bound as an argument. The caller owns the
        // returned cursor and must close it.
        ContentResolver contentResolver = BaseApplication.getInstance2().getContentResolver();
        String selection = "status = "
                + OfflineResourceEnum.DOWNLOADING.valueOf();
        return contentResolver.query(OfflineResourcesContract.OfflineResource.buildUriForBduss(ownerId), null,
                selection, null, null);
    }

    /**
     * @return 已下载完 或 下载中的任务
     */
    public Cursor queryActiveTasks() {
        ContentResolver contentResolver = BaseApplication.getInstance2().getContentResolver();
        // Matches rows that are either complete or downloading. The sort clause puts the newest
        // create_time first.
        String selection = "status = "
                + OfflineResourceEnum.DOWNLOAD_COMPLETE.valueOf()
                + " OR status = "
                + OfflineResourceEnum.DOWNLOADING.valueOf();
        return contentResolver.query(OfflineResourcesContract.OfflineResource.buildUriForBduss(ownerId), null,
                selection, null, "create_time DESC");
    }

    public Cursor queryTask(Context context, String taskId) {
        ContentResolver contentResolver = context.getContentResolver();
        String selection = "task_id=?";
        // Returns every row sharing this task_id, or possibly null from the provider. The caller
        // must close the cursor.
        return contentResolver.query(OfflineResourcesContract.OfflineResource.buildUriForBduss(ownerId), null,
                selection, new String[]{taskId}, null);
    }

    /**
     * 查询状态为status的任务id
     *
     * @param context 上下文
     * @param status  任务状态
     * @return 对应满足条件的任务id
     */
    public ArrayList<String> listTaskIdsByStatus(Context context, OfflineResourceEnum status) {
        // Projects only task_id and binds the status code as a string argument. A null cursor
        // yields an empty list, and the finally block closes the cursor even if reading fails.
        Cursor cursor = context.getContentResolver().query(OfflineResourcesContract.OfflineResource
                        .buildUriForBduss(ownerId), new String[]{"task_id"},
                "status=?", new String[]{String.valueOf(status.valueOf())}, null);
        ArrayList<String> result = new ArrayList<>();
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    result.add(cursor.getString(cursor.getColumnIndex("task_id")));
                }
            } finally {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * 获得特定状态的任务数量.
     *
     * @param context 上下文
     * @param status  任务状态码
     * @return 任务数量
     */
    public int countByStatus(Context context, OfflineResourceEnum status) {
        Cursor cursor = null;
        int count = 0;
        try {
            // Requests COUNT(0) as the only projected column and reads column 0 of the first row.
            // A null or empty cursor, or any exception, leaves count at 0, so a failure looks the
            // same as having no matching rows.
            cursor = context.getContentResolver().query(OfflineResourcesContract.OfflineResource
                            .buildUriForBduss(ownerId), new String[]{"COUNT(0)"},
                    "status=?", new String[]{String.valueOf(status.valueOf())}, null);
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            count = 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * @param context 上下文
     * @param ids     任务id列表
     * @return 根据id批量查询的cursor
     */
    public Cursor queryDownloadingByIds(Context context, List<String> ids) {
        int size = ids.size();
        // 构建IN部分的占位符语句，形如(?,?,?)，id作为参数传入
        StringBuilder sb = new StringBuilder();
        // Has one slot per id plus one more for the trailing status placeholder. For ids [a, b, c]
        // the loop builds "(?,?,?)" and fills slots 0 to 2, giving the selection "task_id IN
        // (?,?,?) AND status=?".
        String[] selectionArgs = new String[size + 1];
        for (int i = 0; i < size; i++) {
            if (i == 0) {
                sb.append("(");
            }
            sb.append("?");
            selectionArgs[i] = ids.get(i);
            if (i != size - 1) {
                sb.append(",");
            } else {
                sb.append(")");
            }
        }
        // The status argument must sit in the last slot because its placeholder comes after the IN
        // list.
        selectionArgs[size] = String.valueOf(OfflineResourceEnum.DOWNLOADING.valueOf());

        return context.getContentResolver().query(OfflineResourcesContract.OfflineResource
                        .buildUriForBduss(ownerId), OfflineResourcesContract.OfflineTaskQuery.PROJECTION,
                "task_id IN " + sb.toString() + " AND status=?",
                selectionArgs, null);
    }

    /**
     * 插入一条离线下载任务到数据库.
     *
     * @param context 上下文
     * @param insert  离线下载任务
     * @return 任务在数据库中的ID
     */
    public long insert2(Context context, OfflineTask insert) {
        // A null task is rejected before any resolver call.
        if (insert == null) {
            throw new NullPointerException("insert resource is null");
        }
        ContentValues values = toContentValues(insert);
        ContentResolver resolver = context.getContentResolver();

        Uri uri = resolver.insert(OfflineResourcesContract.OfflineResource.buildUriForBduss(ownerId),
                values);
        // The row id is parsed from the URI the provider returns for the new row.
        return OfflineResourcesContract.OfflineResource.getIdFromUri(uri);
    }

    /**
     * 同步离线下载任务到数据库
     *
     * @param context 上下文
     * @param tasks   要同步的离线下载任务
     */
    public boolean saveRestTasks(Context context, List<RestTaskInfo> tasks) {
        int size = tasks.size();
        ArrayList<ContentProviderOperation> operations = new ArrayList<>(size + 1);
        // The first operation deletes every row with task_type below 1001, and the server's tasks
        // are then inserted in the same batch, after the delete. Rows of type 1001 or above
        // survive the sync. Because the delete is always present, an empty task list still returns
        // true when the batch succeeds.
        operations.add(ContentProviderOperation.newDelete(OfflineResourcesContract.OfflineResource
                        .buildUriForBduss(ownerId))
                .withSelection("task_type<?",
                        new String[]{String.valueOf(1001)}).build());
        for (int i = 0; i < size; ++i) {
            RestTaskInfo item = tasks.get(i);
            // Tasks in exists, delete or invalid status are not re-inserted, so after the leading
            // delete they disappear from the table.
            if (OfflineResourceEnum.TASK_EXISTS.valueOf() == item.status
                    || OfflineResourceEnum.TASK_DELETE.valueOf() == item.status
                    || OfflineResourceEnum.TASK_INVALID.valueOf() == item.status) {
                continue;
            }
            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(
                    OfflineResourcesContract.OfflineResource.buildUriForBduss(ownerId));
            fillBuilder(builder, OfflineTask.fromRestTaskInfo(item.taskId, item));
            operations.add(builder.build());
        }
        ContentProviderResult[] results = null;
        try {
            results = context.getContentResolver().applyBatch(OfflineResourcesContract.AUTHORITY, operations);
        } catch (RemoteException | OperationApplicationException ignored) {
        }
        return results != null && results.length > 0;
    }

    /**
     * 通过TaskID更新数据
     *
     * @param response 相应数据
     * @return true false
     */
    public boolean saveResponse(final QueryRestTaskProgressResponse response, Context context) {
        // Null response returns false. A response with no convertible tasks returns true as
        // "nothing to update"; that guard matters because updateByTaskId throws on an empty list.
        if (null == response) {
            return false;
        }

        ArrayList<OfflineTask> offlinetasks = OfflineTask.fromRestTaskProgressResponse(response);
        if (CollectionUtils.isEmpty(offlinetasks)) {
            return true;
        }
        return updateByTaskId(context, offlinetasks);
    }

    /**
     * 从服务器返回的进度来更新数据
     */
    public boolean updateFromProgress(List<RestTaskProgressInfo> tasks, String extraCallback, Context context) {
        // Null or empty input returns false before any conversion.
        if (CollectionUtils.isEmpty(tasks)) {
            return false;
        }
        int size = tasks.size();
        ArrayList<OfflineTask> offInfos = new ArrayList<>(tasks.size());
        for (int i = 0; i < size; i++) {
            String fsidInfo = "FSID=" + tasks.get(i).fsid;
            // Each progress item is converted with a null task id, which is why the rows are then
            // matched by server_url rather than task_id.
            offInfos.add(OfflineTask.fromRestTaskProgressInfo(null, tasks.get(i)));
        }

        return updateByServerUrl(context, offInfos);
    }

    /**
     * 更新满足server_url的数据
     *
     * @param offlineTasks 用于更新数据库的任务数据
     * @return 是否成功
     */
    public boolean updateByServerUrl(Context context, List<OfflineTask> offlineTasks) {
        // Throws IllegalArgumentException on a null or empty list rather than returning false.
        // Callers such as updateFromProgress check emptiness first.
        if (null == offlineTasks || offlineTasks.size() == 0) {
            throw new IllegalArgumentException("offlineresource is null or size is 0");
        }
        int size = offlineTasks.size();
        String sizeInfo = "updateOfflineResourcesByTaskId size=" + size;
        ArrayList<ContentProviderOperation> operations = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            OfflineTask item = offlineTasks.get(i);
            ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(
                    OfflineResourcesContract.OfflineResource.buildUriForBduss(ownerId));
            fillBuilder(builder, item);
            // Each update matches rows whose server_url equals the task's path. String.valueOf
            // turns a null path into the text "null", which only matches rows holding that text.
            operations.add(builder.withSelection("server_url=?",
                    new String[]{String.valueOf(item.path)}).build());
        }

        ContentProviderResult[] results = null;
        try {
            results = context.getContentResolver().applyBatch(OfflineResourcesContract.AUTHORITY, operations);
        } catch (RemoteException | OperationApplicationException ignored) {
        }
        // True once the batch returns results, even if no row matched any server_url.
        return results != null && results.length > 0;

    }

    /**
     * 批量更新数据库
     *
     * @param offlineTasks 用于更新数据库的任务数据
     * @return 是否成功
     */
    public boolean updateByTaskId(Context context, List<OfflineTask> offlineTasks) {
        // Same contract as updateByServerUrl, including the exception on empty input, but each
        // update is matched on task_id.
        if (null == offlineTasks || offlineTasks.size() == 0) {
            throw new IllegalArgumentException("offlineresource is null or size is 0");
        }
        int size = offlineTasks.size();
        String sizeInfo = "updateOfflineResourcesByTaskId size=" + size;
        ArrayList<ContentProviderOperation> operations = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            OfflineTask item = offlineTasks.get(i);
            ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(
                    OfflineResourcesContract.OfflineResource.buildUriForBduss(ownerId));
            fillBuilder(builder, item);
            // Every field the task leaves unset is skipped by fillBuilder, so only the columns the
            // server reported are changed for the matching task_id.
            operations.add(builder.withSelection("task_id=?",
                    new String[]{String.valueOf(item.taskId)}).build());
        }

        ContentProviderResult[] results = null;
        try {
            results = context.getContentResolver().applyBatch(OfflineResourcesContract.AUTHORITY, operations);
        } catch (RemoteException | OperationApplicationException ignored) {
        }
        // A non-empty array means the batch ran, not that any task_id was found.
        return results != null && results.length > 0;
    }
}
