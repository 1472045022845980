/*
 * Routes content URIs for download tasks to SQLite tables and views, runs the reads and writes,
 * and sends change notifications. A UriMatcher filled by addUris yields a match code. query picks
 * a table or view through createReadQuery, delete and update use createWriteQuery, which only
 * targets base tables, and insert picks its table itself. After a write, the request URI is
 * notified and, depending on the state column written, so are the scheduler, failed, processing or
 * finished list URIs. The static transaction helpers act on the database of the most recently
 * constructed provider, which the constructor stores in a static field.
 */
package com.jaldevel.drive.db.transfer.download;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.jaldevel.drive.db.UserSession;
import com.jaldevel.drive.db.transfer.contract.TransferContract;
import com.jaldevel.drive.kernel.architecture.db.IContentProvider;
import com.jaldevel.drive.kernel.architecture.db.IOpenable;
import com.jaldevel.drive.kernel.architecture.db.OpenHelper;
import com.jaldevel.drive.kernel.architecture.db.QueryBuilder;
import com.jaldevel.drive.kernel.system.MainThreadHandler;

import java.util.Random;

public class DownloadContentProvider implements IContentProvider, IOpenable {

    /**
     * Each constructor call replaces this with the newest provider; the static helpers dereference
     * it, so a provider must be constructed before they are called.
     */
    private static IOpenable instance;
    /**
     * Match codes are consecutive offsets from the class hash, so the fourteen values differ from
     * each other; addUris registers every one except this base value.
     */
    private static final int processingCode = DownloadContentProvider.class.hashCode();

    private static final int processingIdCode = processingCode + 1;

    private static final int processingItemCode = processingIdCode + 1;

    private static final int finishedCode = processingItemCode + 1;

    private static final int finishedItemCode = finishedCode + 1;

    private static final int failedCode = finishedItemCode + 1;

    private static final int failedItemCode = failedCode + 1;

    private static final int finishedFilesCode = failedItemCode + 1;

    private static final int tasksCode = finishedFilesCode + 1;

    private static final int taskItemCode = tasksCode + 1;

    private static final int schedulerCode = taskItemCode + 1;

    private static final int schedulerItemCode = schedulerCode + 1;

    private static final int smoothVideoCode = schedulerItemCode + 1;

    private static final int deletedCode = smoothVideoCode + 1;

    private final IOpenable openable;

    /**
     * Per-thread switch read by notifyUri: while it is true on the calling thread, no change
     * notification is sent for that thread's writes.
     */
    private final ThreadLocal<Boolean> notifyDisabled;


    public DownloadContentProvider(IOpenable openable, ThreadLocal<Boolean> disable) {
        this.openable = openable;
        this.notifyDisabled = disable;
        DownloadContentProvider.instance = DownloadContentProvider.this;
    }

    /**
     * Uses the non-exclusive mode when the helper reports support for it. A null helper or
     * database, or any exception, returns quietly with no transaction open. Pair each call with
     * endTransaction.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void beginTransaction() {
        OpenHelper openHelper = instance.getOpenHelper();
        if (openHelper == null) {
            return;
        }

        try {
            SQLiteDatabase db = openHelper.getWritableDatabase();

            if (db == null) {
                return;
            }

            if (openHelper.supportsNonExclusiveTransaction(db)) {
                db.beginTransactionNonExclusive();
            } else {
                db.beginTransaction();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Maps a match code to a base table for delete and update, with an _id filter parsed from the
     * URI's last segment for the item codes. Views are never targets, so a write to the finished
     * or failed list URI reaches all of download_tasks, limited only by the caller's where.
     * taskItemCode and unknown codes give null, which delete and update turn into -1.
     */
    private QueryBuilder createWriteQuery(Uri uri, int matchCode) {
        QueryBuilder builder = new QueryBuilder();

        if (finishedFilesCode == matchCode) {
            builder.table("download_task_files");
            return builder;
        }

        if (processingItemCode == matchCode || finishedItemCode == matchCode || failedItemCode == matchCode
                || schedulerItemCode == matchCode) {
            builder.table("download_tasks");
            builder.where("_id=?", String.valueOf(ContentUris.parseId(uri)));
            return builder;
        }

        if (processingIdCode == matchCode || finishedCode == matchCode || failedCode == matchCode
                || tasksCode == matchCode
                || schedulerCode == matchCode) {
            builder.table("download_tasks");
            return builder;
        }

        if (deletedCode == matchCode) {
            builder.table("deleted_download_tasks");
            return builder;
        }

        if (smoothVideoCode == matchCode) {
            builder.table("smooth_video_task_info");
            return builder;
        }

        return null;
    }

    /**
     * The processing, finished and failed list codes read the state-filtered views, while
     * scheduler, tasks and every item code read download_tasks directly. For example, .../failed/7
     * reads download_tasks where _id=7, not the failed view. Unknown codes give null, and query
     * returns null.
     */
    private QueryBuilder createReadQuery(Uri uri, int matchCode) {
        QueryBuilder builder = new QueryBuilder();

        if (finishedFilesCode == matchCode) {
            builder.table("download_task_files");
            return builder;
        }

        if (processingIdCode == matchCode) {
            builder.table("v_download_processing_tasks");
            return builder;
        }

        if (schedulerCode == matchCode || tasksCode == matchCode) {
            builder.table("download_tasks");
            return builder;
        }

        if (schedulerItemCode == matchCode || taskItemCode == matchCode
                || processingItemCode == matchCode || finishedItemCode == matchCode
                || failedItemCode == matchCode) {
            builder.table("download_tasks");
            builder.where("_id=?", String.valueOf(ContentUris.parseId(uri)));
            return builder;
        }

        if (finishedCode == matchCode) {
            builder.table("v_download_finished_tasks");
            return builder;
        }

        if (failedCode == matchCode) {
            builder.table("v_download_failed_tasks");
            return builder;
        }

        if (smoothVideoCode == matchCode) {
            builder.table("smooth_video_task_info");
            return builder;
        }

        if (deletedCode == matchCode) {
            builder.table("deleted_download_tasks");
            return builder;
        }

        return null;
    }

    /**
     * Marks the transaction successful before ending it, so every write since beginTransaction is
     * committed; this path never rolls back. Any exception, such as no transaction being open, is
     * swallowed.
     */
    public static void endTransaction() {
        SQLiteOpenHelper helper = instance.getOpenHelper();

        if (helper == null) {
            return;
        }

        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
        }
    }

    /**
     * nextInt(500) yields 0 to 499, so the delay is 500 to 999 ms.
     */
    private long getNotifyDelay() {
        Random random = new Random();
        return random.nextInt(500) + 500;
    }

    public static Object getOpenable() {
        return ((DownloadContentProvider) instance).openable;
    }

    /**
     * Reports whether the calling thread holds a transaction; a null helper or any exception reads
     * as false.
     */
    public static boolean inTransaction() {
        SQLiteOpenHelper helper = instance.getOpenHelper();

        if (helper == null) {
            return false;
        }

        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            return db.inTransaction();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * UriMatcher's # matches numeric segments only, so .../finished/42 gives finishedItemCode
     * while .../finished/files gives finishedFilesCode.
     */
    public static void addUris(UriMatcher uriMatcher, String authority) {
        uriMatcher.addURI(authority, "transfer/downloadtasks/processing", processingIdCode);
        uriMatcher.addURI(authority, "transfer/downloadtasks/processing/#", processingItemCode);

        uriMatcher.addURI(authority, "transfer/downloadtasks/scheduler", schedulerCode);
        uriMatcher.addURI(authority, "transfer/downloadtasks/scheduler/#", schedulerItemCode);

        uriMatcher.addURI(authority, "transfer/downloadtasks/finished", finishedCode);
        uriMatcher.addURI(authority, "transfer/downloadtasks/finished/#", finishedItemCode);

        uriMatcher.addURI(authority, "transfer/downloadtasks/failed", failedCode);
        uriMatcher.addURI(authority, "transfer/downloadtasks/failed/#", failedItemCode);

        uriMatcher.addURI(authority, "transfer/downloadtasks/finished/files", finishedFilesCode);

        uriMatcher.addURI(authority, "transfer/downloadtasks", tasksCode);
        uriMatcher.addURI(authority, "transfer/downloadtasks/#", taskItemCode);

        uriMatcher.addURI(authority, "transfer/downloadtasks/smoothvideo", smoothVideoCode);
        uriMatcher.addURI(authority, "transfer/downloadtasks/deleted", deletedCode);
    }

    /**
     * The return value tells callers whether the base notification went out, which gates their
     * extra list notifications. shouldNotify returns true for every code, so only the thread-local
     * switch suppresses it.
     */
    private boolean notifyUri(int matchCode, ContentResolver resolver, Uri uri) {
        if (notifyDisabled.get()) {
            return false;
        }

        if (shouldNotify(matchCode)) {
            resolver.notifyChange(uri, null, false);
            return true;
        }

        return false;
    }

    /**
     * The delete trigger on download_tasks copies each removed task into deleted_download_tasks,
     * which the block below then flags.
     */
    @Override
    public int delete(int matchCode, ContentResolver resolver, SQLiteDatabase db, Uri uri, String where,
            String[] selectionArgs) {
        QueryBuilder queryBuilder = createWriteQuery(uri, matchCode);
        if (queryBuilder == null || db == null) {
            return -1;
        }

        queryBuilder.where(where, selectionArgs);
        int rows = queryBuilder.delete(db);

        // 删除任务时，同时标记已删除任务记录需要删除本地文件
        if (tasksCode == matchCode && rows > 0 && TransferContract.Tasks.isDeleteFile(uri)) {
            // The caller's where and arguments are reused against deleted_download_tasks, so on
            // this path they may name only columns that table also has; rows archived by earlier
            // deletes that match the same filter are flagged too.
            ContentValues values = new ContentValues(1);
            values.put("is_delete_file", 1);
            QueryBuilder deleteQueryBuilder = new QueryBuilder();
            deleteQueryBuilder.table("deleted_download_tasks");
            deleteQueryBuilder.where(where, selectionArgs);
            deleteQueryBuilder.update(db, values);
        }

        // Sent even when no row was removed.
        notifyChanged(matchCode, resolver, uri);
        return rows;

    }

    /**
     * Registering the URI on the cursor lets the notifications that writes send for this URI reach
     * the cursor's observers.
     */
    @Override
    public Cursor query(int matchCode, ContentResolver resolver, SQLiteDatabase db, Uri uri, String[] projection,
            String selection, String[] selectionArgs, String sortOrder) {

        QueryBuilder queryBuilder = createReadQuery(uri, matchCode);
        if (queryBuilder == null) {
            return null;
        }
        queryBuilder.where(selection, selectionArgs);

        Cursor cursor = queryBuilder.query(db, projection, sortOrder);

        if (cursor != null) {
            cursor.setNotificationUri(resolver, uri);
        }

        return cursor;
    }

    /**
     * Batch inserts are rejected for every match code; rows go in one at a time through insert.
     */
    @Override
    public int bulkInsert(int matchCode, ContentResolver resolver, SQLiteDatabase db, Uri uri,
            ContentValues[] values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void notifyChanged(int matchCode, ContentResolver resolver, Uri uri) {
        notifyUri(matchCode, resolver, uri);
    }

    /**
     * Sent only when the base notification went out and values holds state. The numbers match the
     * view filters: 100, 104 and 105 form the processing view, 110 the finished view and 106 the
     * failed view. Other states send nothing more.
     */
    @Override
    public void notifyStateChange(int matchCode, ContentResolver resolver, Uri uri, ContentValues values) {
        if (!notifyUri(matchCode, resolver, uri)) {
            return;
        }

        if (!values.containsKey("state")) {
            return;
        }

        int state = values.getAsInteger("state");

        switch (state) {
            case 100:
                resolver.notifyChange(TransferContract.DownloadTasks.FAILED_CONTENT_URI, null, false);
                resolver.notifyChange(TransferContract.DownloadTasks.SCHEDULER_CONTENT_URI, null, false);
                break;
            case 104:
                resolver.notifyChange(TransferContract.DownloadTasks.PROCESSING_CONTENT_URI, null, false);
                resolver.notifyChange(TransferContract.DownloadTasks.SCHEDULER_CONTENT_URI, null, false);
                break;
            case 105:
                resolver.notifyChange(TransferContract.DownloadTasks.SCHEDULER_CONTENT_URI, null, false);
                break;
            // With UserSession.delayNotify set, the scheduler change is posted to the main thread
            // 500 to 999 ms later; the finished change is never delayed.
            case 110:
                resolver.notifyChange(TransferContract.DownloadTasks.FINISHED_CONTENT_URI, null, false);
                if (UserSession.delayNotify) {
                    MainThreadHandler.getHandler().postDelayed(
                            () -> resolver.notifyChange(TransferContract.DownloadTasks.SCHEDULER_CONTENT_URI, null,
                                    false),
                            getNotifyDelay());
                } else {
                    resolver.notifyChange(TransferContract.DownloadTasks.SCHEDULER_CONTENT_URI, null, false);
                }
                break;
            case 106:
                resolver.notifyChange(TransferContract.DownloadTasks.FAILED_CONTENT_URI, null, false);
                resolver.notifyChange(TransferContract.DownloadTasks.SCHEDULER_CONTENT_URI, null, false);
                break;
            default:
                break;
        }
    }

    /**
     * Passing the written values to notifyStateChange means a state change also refreshes the
     * matching list URIs.
     */
    @Override
    public int update(int matchCode, ContentResolver resolver, SQLiteDatabase db, Uri uri, ContentValues values,
            String where, String[] selectionArgs) {
        QueryBuilder queryBuilder = createWriteQuery(uri, matchCode);
        if (queryBuilder == null || db == null) {
            return -1;
        }

        queryBuilder.where(where, selectionArgs);
        int rows = queryBuilder.update(db, values);

        notifyStateChange(matchCode, resolver, uri, values);
        return rows;
    }

    /**
     * Boolean.parseBoolean accepts only "true", ignoring case, so is_notify=no or is_notify=0 also
     * suppresses every notification.
     */
    @Override
    public void notifyAfterWrite(int matchCode, ContentResolver resolver, Uri uri, ContentValues values) {
        String notifyStr = uri.getQueryParameter("is_notify");
        // 未带 is_notify 参数时默认通知
        boolean isNotify = TextUtils.isEmpty(notifyStr) ? true : Boolean.parseBoolean(notifyStr);
        if (!isNotify) {
            return;
        }
        if (!notifyUri(matchCode, resolver, uri)) {
            return;
        }
        // A task inserted with state 100 through the processing, finished or tasks URI also
        // refreshes the scheduler list.
        if ((processingIdCode == matchCode || finishedCode == matchCode || tasksCode == matchCode)
                && values.containsKey("state")) {
            switch (values.getAsInteger("state")) {
                case 100:
                    resolver.notifyChange(TransferContract.DownloadTasks.SCHEDULER_CONTENT_URI, null, false);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public OpenHelper getOpenHelper() {
        return openable.getOpenHelper();
    }

    /**
     * The processing, finished and tasks codes all insert into download_tasks, and any code other
     * than these, files or smooth video returns null with nothing written. Example: a row with
     * state 100 inserted on the processing URI lands in download_tasks, shows in the processing
     * view and notifies the scheduler list.
     */
    @Override
    public Uri insert(int matchCode, ContentResolver resolver, SQLiteDatabase db, Uri uri, ContentValues values) {
        if (db == null) {
            return ContentUris.withAppendedId(uri, -1);
        }

        // For smooth video, rowId stays 0 when an SQLiteDiskIOException is caught, while files and
        // tasks return id -1 instead. SQLiteDatabase.insert itself returns -1 on other failures.
        long rowId = 0;
        if (finishedFilesCode == matchCode) {
            try {
                // The table's unique key with ON CONFLICT REPLACE makes a duplicate replace the
                // old row instead of failing, so rowId is the new row's id.
                rowId = db.insert("download_task_files", null, values);
            } catch (SQLiteDiskIOException e) {
                String message = "insert match" + matchCode;
                return ContentUris.withAppendedId(uri, -1);
            }

            notifyAfterWrite(matchCode, resolver, uri, values);
            return ContentUris.withAppendedId(uri, rowId);
        }

        if (processingIdCode != matchCode && finishedCode != matchCode && tasksCode != matchCode) {
            if (smoothVideoCode == matchCode) {
                try {
                    rowId = db.insert("smooth_video_task_info", null, values);
                } catch (SQLiteDiskIOException e) {
                    String message = "insert match" + matchCode;
                }

                notifyAfterWrite(matchCode, resolver, uri, values);
                return ContentUris.withAppendedId(uri, rowId);
            }
            String message = "insert not match " + matchCode;
            return null;
        }

        try {
            rowId = db.insert("download_tasks", null, values);
        } catch (SQLiteDiskIOException e) {
            String message = "insert match" + matchCode;
            return ContentUris.withAppendedId(uri, -1);
        }

        notifyAfterWrite(matchCode, resolver, uri, values);
        return ContentUris.withAppendedId(uri, rowId);
    }

    /**
     * Every match code qualifies here.
     */
    public boolean shouldNotify(int matchCode) {
        return true;
    }
}
