/*
 * Maps content-provider calls for preview tasks onto the task, deleted-task and file tables.
 * addUris registers path codes; query goes through buildReadQuery, which adds a state filter per
 * path, while update and delete go through buildQuery, which scopes only by table and id. Inserts
 * are accepted only for the task and file tables. After every write the request uri is notified
 * unless the shared per-thread suppressNotify flag is true, and some state values also notify
 * extra contract uris so their observers refresh.
 */
package com.jaldevel.drive.db.previewtask;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.net.Uri;
import android.text.TextUtils;

import com.jaldevel.drive.db.preview.contract.PreviewContract;
import com.jaldevel.drive.db.transfer.contract.TransferContract;
import com.jaldevel.drive.kernel.architecture.db.IContentProvider;
import com.jaldevel.drive.kernel.architecture.db.IOpenable;
import com.jaldevel.drive.kernel.architecture.db.OpenHelper;
import com.jaldevel.drive.kernel.architecture.db.QueryBuilder;

public class PreviewTaskProvider implements IContentProvider {
    /**
     * Read with an unboxing get(), so every calling thread must have a non-null value set or
     * notifyIfNeeded throws a NullPointerException.
     */
    private final ThreadLocal<Boolean> suppressNotify;
    private final IOpenable openable;
    /**
     * The codes are consecutive offsets from this class's hash code, so they differ from run to
     * run and are only meaningful through a matcher filled by addUris; for example, a hash of 5000
     * gives processing 5001 and deleted 5012.
     */
    private static final int codeBase = PreviewTaskProvider.class.hashCode();
    private static final int processing = codeBase + 1;
    private static final int processingById = processing + 1;
    private static final int finished = processingById + 1;
    private static final int finishedById = finished + 1;
    private static final int failed = finishedById + 1;
    private static final int failedById = failed + 1;
    private static final int finishedFiles = failedById + 1;
    private static final int tasks = finishedFiles + 1;
    private static final int taskById = tasks + 1;
    private static final int scheduler = taskById + 1;
    private static final int schedulerById = scheduler + 1;
    private static final int deleted = schedulerById + 1;

    public PreviewTaskProvider(IOpenable openable, ThreadLocal<Boolean> suppressNotify) {
        this.openable = openable;
        this.suppressNotify = suppressNotify;
    }

    /**
     * Used for update and delete. State-named paths such as finished map to the whole
     * preview_tasks table without a state filter, and taskById is not handled, so update or delete
     * on transfer/previewtasks/# gets null here and the caller returns -1.
     */
    private QueryBuilder buildQuery(Uri uri, int code) {
        QueryBuilder qb = new QueryBuilder();
        if (finishedFiles == code) {
            qb.table("preview_task_files");
        } else if (processingById == code || finishedById == code || failedById == code
                || schedulerById == code) {
            qb.table("preview_tasks");
            // ContentUris.parseId reads the last path segment as the row id.
            qb.where("_id=?", String.valueOf(ContentUris.parseId(uri)));
        } else if (processing == code || finished == code || failed == code || tasks == code
                || scheduler == code) {
            qb.table("preview_tasks");
        } else if (deleted == code) {
            qb.table("deleted_preview_tasks");
        } else {
            return null;
        }
        return qb;
    }

    /**
     * Used for query only. Unlike buildQuery, it restricts each state-named path to its state
     * values and also accepts taskById.
     */
    private QueryBuilder buildReadQuery(Uri uri, int code) {
        QueryBuilder qb = new QueryBuilder();
        if (finishedFiles == code) {
            qb.table("preview_task_files");
        } else if (processing == code) {
            qb.table("preview_tasks");
            // processing covers three state values (100, 104 and 105), finished is 110 and failed
            // is 106; afterUpdate's notification switch uses the same numbers.
            qb.where("state=? OR state=? OR state=?",
                    String.valueOf(100),
                    String.valueOf(104),
                    String.valueOf(105));
        } else if (scheduler == code || tasks == code) {
            qb.table("preview_tasks");
        } else if (schedulerById == code || taskById == code || processingById == code
                || finishedById == code || failedById == code) {
            qb.table("preview_tasks");
            qb.where("_id=?", String.valueOf(ContentUris.parseId(uri)));
        } else if (finished == code) {
            qb.table("preview_tasks");
            qb.where("state=?", String.valueOf(110));
        } else if (failed == code) {
            qb.table("preview_tasks");
            qb.where("state=?", String.valueOf(106));
        } else if (deleted == code) {
            qb.table("deleted_preview_tasks");
        } else {
            return null;
        }
        return qb;

    }

    /**
     * Because # matches only digits, finished/files reaches finishedFiles and deleted reaches its
     * own code rather than an id path.
     */
    public static void addUris(UriMatcher matcher, String authority) {
        matcher.addURI(authority, "transfer/previewtasks/processing", processing);
        matcher.addURI(authority, "transfer/previewtasks/processing/#", processingById);
        matcher.addURI(authority, "transfer/previewtasks/scheduler", scheduler);
        matcher.addURI(authority, "transfer/previewtasks/scheduler/#", schedulerById);
        matcher.addURI(authority, "transfer/previewtasks/finished", finished);
        matcher.addURI(authority, "transfer/previewtasks/finished/#", finishedById);
        matcher.addURI(authority, "transfer/previewtasks/failed", failed);
        matcher.addURI(authority, "transfer/previewtasks/failed/#", failedById);
        matcher.addURI(authority, "transfer/previewtasks/finished/files", finishedFiles);
        matcher.addURI(authority, "transfer/previewtasks", tasks);
        matcher.addURI(authority, "transfer/previewtasks/#", taskById);
        matcher.addURI(authority, "transfer/previewtasks/deleted", deleted);
    }

    @Override
    public Cursor query(int code, ContentResolver contentResolver, SQLiteDatabase db, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortorder) {
        QueryBuilder qb = buildReadQuery(uri, code);
        if (qb == null) {
            return null;
        }
        // The caller's selection is added after the path's own filter, so it can only narrow the
        // rows that filter already picked.
        qb.where(selection, selectionArgs);
        Cursor cursor = qb.query(db, projection, sortorder);
        if (cursor != null) {
            // Lets the returned cursor be told of changes when notifyChange is later called for
            // this uri.
            cursor.setNotificationUri(contentResolver, uri);
        }
        return cursor;
    }

    /**
     * Returns whether the request uri was notified; afterInsert and afterUpdate send their extra
     * notifications only when this is true.
     */
    private boolean notifyIfNeeded(int code, ContentResolver contentResolver, Uri uri) {
        if (!suppressNotify.get() && shouldNotify(code)) {
            contentResolver.notifyChange(uri, null, false);
            return true;
        }
        return false;
    }

    @Override
    public Uri insert(int code, ContentResolver contentResolver, SQLiteDatabase db, Uri uri, ContentValues values) {
        if (db == null) {
            // With no database, the caller gets the request uri with id -1 rather than null.
            return ContentUris.withAppendedId(uri, -1L);
        }
        long addId = 0;
        if (finishedFiles == code) {
            try {
                addId = db.insert("preview_task_files", null, values);
            } catch (SQLiteDiskIOException e) {
                String msg = "insert match" + code;
                return null;
            }
        } else if (processing == code || finished == code || tasks == code) {
            try {
                addId = db.insert("preview_tasks", null, values);
            } catch (SQLiteDiskIOException e) {
                String msg = "insert match" + code;
                return null;
            }
        } else {
            String msg = "insert not match " + code;
            return null;
        }
        // Runs even when the insert yielded -1 (for example a duplicate local_url/remote_url
        // pair), so observers are still notified.
        afterInsert(code, contentResolver, uri, values);
        return ContentUris.withAppendedId(uri, addId);
    }

    @Override
    public void afterInsert(int code, ContentResolver contentResolver, Uri uri, ContentValues values) {
        // A missing or empty is_notify parameter means notify; any other value goes through
        // Boolean.parseBoolean, so is_notify=0 or is_notify=no counts as false and suppresses
        // every notification.
        String is_notify = uri.getQueryParameter("is_notify");
        boolean isNotify = TextUtils.isEmpty(is_notify) || Boolean.parseBoolean(is_notify);
        if (!isNotify) {
            return;
        }
        if (!notifyIfNeeded(code, contentResolver, uri)) {
            return;
        }
        // The scheduler uri is notified only when the inserted row starts in state 100.
        if ((processing == code || finished == code || tasks == code) && values.containsKey("state") && 100 == values.getAsInteger("state")) {
            contentResolver.notifyChange(PreviewContract.SCHEDULER_TASK_CONTENT_URI, null, false);
        }
    }

    @Override
    public OpenHelper getOpenHelper() {
        return openable.getOpenHelper();
    }

    @Override
    public int delete(int code, ContentResolver contentResolver, SQLiteDatabase db, Uri uri, String selection, String[] selectionArgs) {
        QueryBuilder qb = buildQuery(uri, code);
        // Returns -1 both for an unmatched code and for a missing database.
        if (qb == null || db == null) {
            return -1;
        }
        qb.where(selection, selectionArgs);
        int deleteNum = qb.delete(db);
        // By now the delete trigger has added rows to deleted_preview_tasks with is_delete_file 0.
        // The same caller selection is reused against that table to set the flag to 1, so the
        // selection may only name columns deleted_preview_tasks has (_id, local_url) or the update
        // fails. Only the tasks code does this; id and state paths never set the flag.
        if (tasks == code && deleteNum > 0 && TransferContract.Tasks.isDeleteFile(uri)) {
            ContentValues v = new ContentValues(1);
            v.put("is_delete_file", 1);
            QueryBuilder deletedQb = new QueryBuilder();
            deletedQb.table("deleted_preview_tasks");
            deletedQb.where(selection, selectionArgs);
            deletedQb.update(db, v);
        }
        afterDelete(code, contentResolver, uri);
        return deleteNum;
    }

    @Override
    public void afterDelete(int code, ContentResolver contentResolver, Uri uri) {
        notifyIfNeeded(code, contentResolver, uri);
    }

    @Override
    public int update(int code, ContentResolver contentResolver, SQLiteDatabase db, Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        QueryBuilder qb = buildQuery(uri, code);
        // Same rules as delete: -1 for an unmatched code, including taskById, or a missing
        // database.
        if (qb == null || db == null) {
            return -1;
        }
        qb.where(selection, selectionArgs);
        int updateCount = qb.update(db, values);
        afterUpdate(code, contentResolver, uri, values);
        return updateCount;
    }

    @Override
    public void afterUpdate(int code, ContentResolver contentResolver, Uri uri, ContentValues values) {
        if (!notifyIfNeeded(code, contentResolver, uri)) {
            return;
        }
        // Extra notifications by new state: 100 notifies the transmitting and scheduler uris, 104
        // and 105 notify the completed and scheduler uris, 106 and 110 notify only the scheduler
        // uri, and any other value adds nothing.
        if (values.containsKey("state")) {
            int state = values.getAsInteger("state");
            switch (state) {
                case 100:
                    contentResolver.notifyChange(PreviewContract.TRANSMITTING_TASK_CONTENT_URI, null, false);
                    contentResolver.notifyChange(PreviewContract.SCHEDULER_TASK_CONTENT_URI, null, false);
                    break;
                case 104:
                    contentResolver.notifyChange(PreviewContract.PREVIEW_COMPLETED_CONTENT_URI, null, false);
                    contentResolver.notifyChange(PreviewContract.SCHEDULER_TASK_CONTENT_URI, null, false);
                    break;
                case 105:
                    contentResolver.notifyChange(PreviewContract.SCHEDULER_TASK_CONTENT_URI, null, false);
                    contentResolver.notifyChange(PreviewContract.PREVIEW_COMPLETED_CONTENT_URI, null, false);
                    break;
                case 106:
                    contentResolver.notifyChange(PreviewContract.SCHEDULER_TASK_CONTENT_URI, null, false);
                    break;
                case 110:
                    contentResolver.notifyChange(PreviewContract.SCHEDULER_TASK_CONTENT_URI, null, false);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public int bulkInsert(int code, ContentResolver contentResolver, SQLiteDatabase db, Uri uri, ContentValues[] values) {
        return 0;
    }

    /**
     * Returns true for every code, so the suppressNotify flag alone decides whether notifications
     * go out.
     */
    public boolean shouldNotify(int code) {
        return true;
    }
}
