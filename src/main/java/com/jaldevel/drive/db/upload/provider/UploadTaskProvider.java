/*
 * Serves the upload-task URIs of a shared content provider: registerUris maps each path to a match
 * code, and insert, query, update and delete turn that code into a table or state view through
 * QueryBuilder before touching SQLite. After each write it notifies the request URI, plus broader
 * task-list URIs chosen from the written state, unless the thread-local flag suppresses it. Static
 * helpers begin, end and inspect a transaction on the database of the most recently constructed
 * provider.
 */
package com.jaldevel.drive.db.upload.provider;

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

import com.jaldevel.drive.db.transfer.contract.TransferContract;
import com.jaldevel.drive.kernel.architecture.db.IContentProvider;
import com.jaldevel.drive.kernel.architecture.db.IOpenable;
import com.jaldevel.drive.kernel.architecture.db.OpenHelper;
import com.jaldevel.drive.kernel.architecture.db.QueryBuilder;

public class UploadTaskProvider implements IContentProvider, IOpenable {
    /**
     * Codes are consecutive offsets from the class hash, so they stay distinct within a process
     * even if the addition wraps past Integer.MAX_VALUE; they only mean something once
     * registerUris has put them in the matcher.
     */
    private static final int CODE_BASE = UploadTaskProvider.class.hashCode();
    private static final int CODE_PROCESSING = CODE_BASE + 1;
    private static final int CODE_PROCESSING_ID = CODE_PROCESSING + 1;
    private static final int CODE_FINISHED = CODE_PROCESSING_ID + 1;
    private static final int CODE_FINISHED_ID = CODE_FINISHED + 1;
    private static final int CODE_FAILED = CODE_FINISHED_ID + 1;
    private static final int CODE_FAILED_ID = CODE_FAILED + 1;
    private static final int CODE_TASKS = CODE_FAILED_ID + 1;
    private static final int CODE_TASK_ID = CODE_TASKS + 1;
    private static final int CODE_SCHEDULER = CODE_TASK_ID + 1;
    private static final int CODE_SCHEDULER_ID = CODE_SCHEDULER + 1;
    private static final int CODE_ALBUM = CODE_SCHEDULER_ID + 1;
    private static final int CODE_DELETED = CODE_ALBUM + 1;
    private final IOpenable openable;
    /**
     * Read and unboxed in notifyIfEnabled, so each thread that writes through this provider needs
     * a value set; true silences all change notifications.
     */
    private final ThreadLocal<Boolean> notifySuppressed;
    /**
     * Set by every constructor call, so the static transaction helpers act on the last provider
     * built and need one to exist first.
     */
    private static IOpenable instance = null;

    public UploadTaskProvider(final IOpenable openable,
                              final ThreadLocal<Boolean> notifySuppressed) {
        this.openable = openable;
        this.notifySuppressed = notifySuppressed;
        instance = this;
    }

    /**
     * Starts a transaction on the writable database, non-exclusive where the helper reports
     * support; failures are swallowed, so only isInTransaction can tell whether one began.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void beginTransaction() {

        OpenHelper openHelper = instance.getOpenHelper();
        if (openHelper == null) {
            return;
        }

        try {
            SQLiteDatabase sqLiteDatabase = openHelper.getWritableDatabase();
            if (sqLiteDatabase == null) {
                return;
            }
            if (openHelper.isNonExclusiveTransactionSupported(sqLiteDatabase)) {
                sqLiteDatabase.beginTransactionNonExclusive();
            } else {
                sqLiteDatabase.beginTransaction();
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Write targets are always the raw tables: an ID code adds _id equal to the URI's last
     * segment, e.g. .../failed/7 writes upload_tasks where _id=7, while list codes such as
     * processing do not add the view's state filter. Album and unknown codes return null.
     */
    private QueryBuilder resolveWriteTarget(int match, Uri uri) {
        QueryBuilder q = new QueryBuilder();
        if (CODE_PROCESSING_ID == match
                || CODE_FINISHED_ID == match
                || CODE_FAILED_ID == match
                || CODE_SCHEDULER_ID == match
                || CODE_TASK_ID == match) {
            q.table("upload_tasks");
            long urlId = ContentUris.parseId(uri);
            q.where("_id=?",
                    String.valueOf(urlId));
        } else if (CODE_PROCESSING == match
                || CODE_FINISHED == match
                || CODE_FAILED == match
                || CODE_TASKS == match
                || CODE_SCHEDULER == match) {
            q.table("upload_tasks");
        } else if (CODE_DELETED == match) {
            q.table("deleted_upload_tasks");
        } else {
            return null;
        }
        return q;
    }

    /**
     * Reads of processing, finished and failed go through the state views, so their filters apply;
     * the ID forms of processing, finished and failed fall to the else branch and yield null.
     */
    private QueryBuilder resolveQueryTarget(Uri uri, int match) {
        QueryBuilder q = new QueryBuilder();
        if (CODE_PROCESSING == match) {
            q.table("v_uploadload_processing_tasks");
        } else if (CODE_SCHEDULER == match) {
            q.table("upload_tasks");
        } else if (CODE_SCHEDULER_ID == match || CODE_TASK_ID == match) {
            q.table("upload_tasks");
            long urlId = ContentUris.parseId(uri);
            q.where("_id=?",
                    String.valueOf(urlId));
        } else if (CODE_FINISHED == match) {
            q.table("v_upload_finished_tasks");
        } else if (CODE_FAILED == match) {
            q.table("v_upload_failed_tasks");
        } else if (CODE_TASKS == match) {
            q.table("upload_tasks");
        } else if (CODE_ALBUM == match) {
            q.table("album_backup");
        } else if (CODE_DELETED == match) {
            q.table("deleted_upload_tasks");
        } else {
            return null;
        }
        return q;
    }

    @Override
    public int delete(int match, ContentResolver resolver, SQLiteDatabase writeSQLiteDatabase, Uri uri, String selection,
                      String[] selectionArgs) {
        // -1 signals an unwritable code or a missing database, before any SQL runs.
        QueryBuilder writeTarget = resolveWriteTarget(match, uri);
        if (writeTarget == null || writeSQLiteDatabase == null) {
            return -1;
        }
        writeTarget.where(selection, selectionArgs);
        int count = writeTarget.delete(writeSQLiteDatabase);

        // On the whole-task URI with the delete-file flag, the rows the trigger just logged are
        // marked is_delete_file=1; the caller's selection is reused against deleted_upload_tasks,
        // so it must only name columns that table has.
        boolean isTaskTable = (CODE_TASKS == match);
        boolean isDeleteRet = (count > 0);
        if (isTaskTable && isDeleteRet && TransferContract.Tasks.isDeleteFile(uri)) {
            ContentValues value = new ContentValues(1);
            value.put("is_delete_file", 1);
            QueryBuilder insertWriter = new QueryBuilder();
            insertWriter.table("deleted_upload_tasks");
            insertWriter.where(selection, selectionArgs);
            insertWriter.update(writeSQLiteDatabase, value);
        }
        notifyDelete(match, resolver, uri);
        return count;
    }

    @Override
    public Cursor query(int match, ContentResolver resolver, SQLiteDatabase readSQLiteDatabase, Uri uri, String[] projection,
                        String selection, String[] selectionArgs, String sortOrder) {
        QueryBuilder queryTarget = resolveQueryTarget(uri, match);
        if (queryTarget == null) {
            return null;
        }
        queryTarget.where(selection, selectionArgs);
        Cursor cursor = queryTarget.query(readSQLiteDatabase, projection, sortOrder);
        if (cursor != null) {
            // Registering the request URI lets the cursor refresh when notifyChange fires for it.
            cursor.setNotificationUri(resolver, uri);
        }
        return cursor;
    }

    @Override
    public int bulkInsert(int match, ContentResolver resolver, SQLiteDatabase writeSQLiteDatabase, Uri uri,
                          ContentValues[] values) {
        // Bulk insert is not offered; rows must be inserted one at a time.
        throw new UnsupportedOperationException();
    }

    @Override
    public void notifyDelete(int match, ContentResolver resolver, Uri uri) {
        if(!notifyIfEnabled(match , resolver , uri)){
            return;
        }
    }

    @Override
    public void notifyUpdate(int match, ContentResolver resolver, Uri uri, ContentValues values) {
        if(!notifyIfEnabled(match , resolver , uri)){
            return;
        }

        // A state write also alerts list URIs: state 110 notifies finished and all tasks, 104
        // paused and all, 100 and 106 failed and all, 105 only all; other states add nothing.
        if(values.containsKey("state")) {
            int state = values.getAsInteger("state");
            switch (state){
                case 104:
                    resolver.notifyChange(TransferContract.UploadTasks.PAUSED_TASKS_URI, null, false);
                    resolver.notifyChange(TransferContract.UploadTasks.ALL_TASKS_URI , null, false);
                    break;
                case 100:
                    resolver.notifyChange(TransferContract.UploadTasks.FAILED_TASKS_URI,null,false);
                    resolver.notifyChange(TransferContract.UploadTasks.ALL_TASKS_URI, null, false);
                    break;
                case 106:
                    resolver.notifyChange(TransferContract.UploadTasks.FAILED_TASKS_URI , null , false) ;
                    resolver.notifyChange(TransferContract.UploadTasks.ALL_TASKS_URI , null , false) ;
                    break ;
                case 105:
                    resolver.notifyChange(TransferContract.UploadTasks.ALL_TASKS_URI, null, false);
                    break;
                case 110:
                    resolver.notifyChange(TransferContract.UploadTasks.FINISHED_TASKS_URI,null,false);
                    resolver.notifyChange(TransferContract.UploadTasks.ALL_TASKS_URI,null,false);
                    break;
            }
        }
    }

    @Override
    public int update(int match, ContentResolver resolver, SQLiteDatabase writeSQLiteDatabase, Uri uri, ContentValues values,
                      String selection, String[] selectionArgs) {
        QueryBuilder uwriteTarget = resolveWriteTarget(match, uri);
        if (uwriteTarget == null || writeSQLiteDatabase == null) {
            return -1;
        }
        uwriteTarget.where(selection, selectionArgs);
        // Notification runs whatever the row count, even when no row matched.
        int result = uwriteTarget.update(writeSQLiteDatabase, values);
        notifyUpdate(match, resolver, uri, values);
        return result;
    }

    @Override
    public void notifyInsert(int match, ContentResolver resolver, Uri uri, ContentValues value) {
        // is_notify opts out: shouldNotify is true, and the method returns, only when the
        // parameter is present and not "true" in any case, so ?is_notify=false skips notifying
        // while a missing parameter notifies.
        String isNotify = uri.getQueryParameter("is_notify");
        boolean shouldNotify = TextUtils.isEmpty(isNotify) ? false : !Boolean
                .parseBoolean(isNotify);
        if (shouldNotify) {
            return;
        }
        if(!notifyIfEnabled(match , resolver , uri)){
            return ;
        }
        // Only processing or finished inserts with state 100 also alert the all-tasks URI.
        if((match == CODE_PROCESSING || match == CODE_FINISHED )&& value.containsKey("state")) {
            if(value.getAsInteger("state") == 100) {
                resolver.notifyChange(TransferContract.UploadTasks.ALL_TASKS_URI , null, false);
            }
        }
    }

    @Override
    public OpenHelper getOpenHelper() {
        return openable.getOpenHelper();
    }

    @Override
    public Uri insert(int match, ContentResolver resolver, SQLiteDatabase writeSQLiteDatabase, Uri uri,
                      ContentValues values) {
        // Without a database, the URI comes back with id -1 and no notification.
        if(writeSQLiteDatabase == null ){
            return ContentUris.withAppendedId(uri , - 1);
        }
        long id = 0L;
        if(CODE_PROCESSING != match && CODE_FINISHED != match){
            if(CODE_ALBUM == match){
                try{
                    // CONFLICT_IGNORE keeps an existing row with the same local_url, in which case
                    // SQLiteDatabase returns -1 as the id.
                    id = writeSQLiteDatabase.insertWithOnConflict("album_backup", null,
                            values, SQLiteDatabase.CONFLICT_IGNORE);
                } catch(SQLiteDiskIOException ignore){
                    String diskIoErrorText =  "insert match" + match ;
                }
            } else {
                return null;
            }
        } else {
            try {
                // SQLiteDatabase.insert returns -1 on a failed insert, which is passed on in the
                // URI; only a disk I/O exception returns early without notifying.
                id = writeSQLiteDatabase.insert("upload_tasks" , null ,values) ;
            }catch (SQLiteDiskIOException ignore){
                String diskIoErrorText =  "insert match" + match ;
                return ContentUris.withAppendedId(uri , - 1);
            }
        }
        // Runs even after a disk I/O error on album_backup, when id is still 0 and the returned URI ends in /0.
        notifyInsert(match , resolver , uri , values);
        return ContentUris.withAppendedId(uri ,  id);
    }

    /**
     * Always marks the transaction successful before ending it, so work since beginTransaction is
     * kept rather than rolled back; any exception, such as no open transaction, is swallowed.
     */
    public static void endTransaction() {
        SQLiteOpenHelper openHelper = instance.getOpenHelper();
        if (openHelper == null) {
            return;
        }
        try {
            openHelper.getWritableDatabase().setTransactionSuccessful();
            openHelper.getWritableDatabase().endTransaction();
        } catch (Exception ignore) {
        }
    }

    /**
     * Returns the openable wrapped by the last provider built; the cast holds because instance is
     * only assigned in this constructor.
     */
    public static Object getOpenable(){
        return ((UploadTaskProvider) instance).openable ;
    }

    /**
     * Reports false when the helper is missing or opening the database throws, not only when no
     * transaction is open.
     */
    public static boolean isInTransaction(){
        SQLiteOpenHelper helper = instance.getOpenHelper();
        if(helper ==null){
            return false ;
        }

        try{
            SQLiteDatabase db = helper.getWritableDatabase() ;
            return db.inTransaction() ;
        }catch(Exception ignore){
            return false ;
        }
    }

    /**
     * The same matcher must route requests here, since the codes it returns are what every method
     * compares; # matches a numeric segment, so named paths such as album never clash with an id.
     */
    public static void registerUris(UriMatcher sUriMatcher , String authority ){
        sUriMatcher.addURI(authority, "transfer/uploadtasks/processing", CODE_PROCESSING);
        sUriMatcher.addURI(authority, "transfer/uploadtasks/processing/#", CODE_PROCESSING_ID);
        sUriMatcher.addURI(authority, "transfer/uploadtasks/scheduler", CODE_SCHEDULER);
        sUriMatcher.addURI(authority, "transfer/uploadtasks/scheduler/#", CODE_SCHEDULER_ID);
        sUriMatcher.addURI(authority, "transfer/uploadtasks/finished", CODE_FINISHED);
        sUriMatcher.addURI(authority, "transfer/uploadtasks/finished/#", CODE_FINISHED_ID);
        sUriMatcher.addURI(authority, "transfer/uploadtasks/failed", CODE_FAILED);
        sUriMatcher.addURI(authority, "transfer/uploadtasks/failed/#", CODE_FAILED_ID);
        sUriMatcher.addURI(authority, "transfer/uploadtasks", CODE_TASKS);
        sUriMatcher.addURI(authority, "transfer/uploadtasks/#", CODE_TASK_ID);
        sUriMatcher.addURI(authority, "transfer/uploadtasks/album", CODE_ALBUM);
        sUriMatcher.addURI(authority, "transfer/uploadtasks/deleted", CODE_DELETED);
    }

    /**
     * Notifies just the request URI; returning false when suppressed or disabled lets callers skip
     * their extra list-URI notifications too.
     */
    private boolean notifyIfEnabled(int match , ContentResolver resolver , Uri uri){
        boolean suppressed = notifySuppressed.get();
        if(!suppressed && shouldNotifyChange(match)){
            resolver.notifyChange(uri, null , false);
            return true ;
        }
        return false ;
    }

    /**
     * True for every code here; a subclass can override it to silence chosen codes.
     */
    public boolean shouldNotifyChange(int match) {
        return true;
    }
}
