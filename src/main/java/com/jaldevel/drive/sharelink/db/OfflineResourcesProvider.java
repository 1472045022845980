/*
 * Serves the offline_resource and transfer_file_resource tables through a content provider whose
 * database belongs to the logged-in account. Each query, insert, delete and update first gets the
 * lazily built helper from getOpenHelper. It then compares the URI's bduss with the account's
 * current one and returns null or -1 on a mismatch. Writes notify observers of the URI unless
 * notifications are suppressed. The shared helper is guarded by LOCK and dropped by close(), which
 * runs when no uid is present, when checkAccount detects a logout, and when the databases URI is
 * updated.
 */
package com.jaldevel.drive.sharelink.db;

import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.jaldevel.drive.account.AccountManager;
import com.jaldevel.drive.kernel.architecture.db.BaseContentProvider;
import com.jaldevel.drive.kernel.architecture.db.DatabaseHelper;
import com.jaldevel.drive.kernel.architecture.db.QueryBuilder;
import com.jaldevel.drive.kernel.architecture.debug.DebugLog;

import java.io.File;

/**
 * 离线资源的数据内容
 *
 */
public class OfflineResourcesProvider extends BaseContentProvider {
    private static final Object LOCK = new Object();
    private DatabaseHelper mOpenHelper;
    /**
     * Codes: 100 is databases, 601 is offline_resource, 801 is transfer_file_resource and 802 is
     * the per-task transfer rows. Unlisted paths give NO_MATCH and fall into the default branches,
     * which throw.
     */
    private static final UriMatcher URI_MATCHER = buildUriMatcher();

    private static UriMatcher buildUriMatcher() {
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        final String authority = OfflineResourcesContract.AUTHORITY;

        matcher.addURI(authority, "databases", 100);
        matcher.addURI(authority, "offline_resource", 601);
        //离线任务对应的原始文件
        matcher.addURI(authority, "transfer_file_resource", 801);
        // File.separator is "/" on Android, so this pattern matches the paths built by
        // TransferFileResource.buildTaskIdUri; # accepts only digits.
        matcher.addURI(authority, "transfer_file_resource" + File.separator
                + "transfer_task_id" + File.separator + "#", 802);
        return matcher;
    }


    @Override
    public boolean onCreate() {
        // Nothing is opened here; the database is created on first use in getOpenHelper, once an
        // account is known.
        return true;
    }

    @Override
    public DatabaseHelper getOpenHelper() {
        // No uid means no account, so any helper still open for an earlier account is closed
        // before returning null.
        String uid = AccountManager.INSTANCE.getUid();
        if (TextUtils.isEmpty(uid)) {
            DebugLog.d("OfflineResourcesProvider", "userinfo is empty");
            close();
            return null;
        }

        synchronized (LOCK) {
            String bduss = AccountManager.INSTANCE.getBduss();
            // The helper is built once and reused until close(). It stays null while bduss is
            // empty, even when a uid exists, so callers get null then.
            if (mOpenHelper == null && !TextUtils.isEmpty(bduss)) {
                DebugLog.d("OfflineResourcesProvider", "mOpenHelper init");
                mOpenHelper = new OfflineResourcesDatabaseHelper(getContext(), uid);
            }
        }
        return mOpenHelper;
    }

    @Override
    public Cursor queryInternal(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        DebugLog.d("OfflineResourcesProvider", "uri=" + uri);

        final DatabaseHelper openHelper = getOpenHelper();
        if (openHelper == null) {
            return null;
        }
        // The account check runs after the helper is obtained, so a URI for the wrong account
        // still creates the helper but reads nothing.
        String bduss = OfflineResourcesContract.getBdussFromUri(uri);
        if (!isCurrentUser(bduss)) {
            return null;
        }

        SQLiteDatabase db = null;
        try {
            // A failure to open is logged and turned into a null cursor instead of being thrown to
            // the caller.
            db = openHelper.getReadableDatabase();
        } catch (SQLException e) {
            DebugLog.w("OfflineResourcesProvider", "getReadableDatabase", e);
        }
        if (db == null) {
            return null;
        }
        final Cursor retVal;

        int match = URI_MATCHER.match(uri);
        switch (match) {
            case 601: {
                retVal = db.query("offline_resource", projection, selection,
                        selectionArgs, null, null, sortOrder);
                if (retVal != null) {
                    // Registering the request URI lets notifyUriChange on the same URI refresh
                    // this cursor.
                    retVal.setNotificationUri(getContext().getContentResolver(), uri);
                }
                return retVal;
            }
            //离线任务对应的原始文件
            case 802: {
                // The caller's selection and arguments are not used here. Rows are filtered only
                // by the task id from the path, so .../transfer_task_id/7 gives task_id=7.
                retVal = db.query("transfer_file_resource", projection,
                        "task_id=?",
                        new String[]{String.valueOf(OfflineResourcesContract.TransferFileResource.getTaskIdFromUri(uri))},
                        null, null, sortOrder);
                if (retVal != null) {
                    retVal.setNotificationUri(getContext().getContentResolver(), uri);
                }
                return retVal;
            }
            default: {
                throw new IllegalArgumentException("Unknown URL " + uri);
            }
        }
    }

    /**
     * 判断URI中的BDUSS是否属于当前登录的用户
     *
     * @param bduss BDUSS
     * @return 如果是当前用户，返回true，否则返回false
     */
    private boolean isCurrentUser(String bduss) {
        // A null or empty bduss always fails, so URIs built without the parameter, such as the
        // buildUriWithId results, are rejected.
        return !TextUtils.isEmpty(bduss) && bduss.equals(AccountManager.INSTANCE.getBduss());
    }

    @Override
    public String getType(Uri uri) {
        // No MIME types are defined; every URI, matched or not, throws.
        throw new IllegalArgumentException("Unknown URL " + uri);
    }

    @Override
    public Uri insertInternal(Uri uri, ContentValues values) {
        final DatabaseHelper openHelper = getOpenHelper();
        String bduss = OfflineResourcesContract.getBdussFromUri(uri);
        if (openHelper == null || !isCurrentUser(bduss)) {
            return null;
        }

        SQLiteDatabase db = openHelper.getWritableDatabase();
        long rowId;
        int match = URI_MATCHER.match(uri);
        switch (match) {
            case 601: {
                // SQLiteDatabase.insert returns -1 on failure, so no notification is sent in that
                // case and the returned URI ends in -1.
                rowId = db.insert("offline_resource", null, values);
                if (rowId > 0) {
                    notifyInsert(uri, values);
                }
                return OfflineResourcesContract.OfflineResource.buildUriWithId(rowId);
            }
            case 801:{
                rowId = db.insert("transfer_file_resource", null, values);
                if (rowId > 0) {
                    notifyInsert(uri, values);
                }
                return OfflineResourcesContract.TransferFileResource.buildUriWithId(rowId);
            }
            default: {
                throw new IllegalArgumentException("Unknown URL " + uri);
            }
        }
    }

    @Override
    protected void checkAccount(SQLiteDatabase db, Uri uri) throws OperationApplicationException {
        if (db == null) {
            close();
            return;
        }

        // Unlike isCurrentUser, this check lets an empty bduss in the URI pass. Only a logged-out
        // state or a different non-empty bduss aborts.
        String bduss = OfflineResourcesContract.getBdussFromUri(uri);
        String currBduss = AccountManager.INSTANCE.getBduss();
        if (TextUtils.isEmpty(currBduss) || (!TextUtils.isEmpty(bduss) && !bduss.equals(currBduss))) {
            // Any open transaction is ended before the helper is closed, and the exception then
            // stops the batch.
            if (db.inTransaction()) {
                db.endTransaction();
            }
            close();

            throw new OperationApplicationException("user is logout");
        }

        // databases的URI，结束当前事务
        int match = URI_MATCHER.match(uri);
        switch (match) {
            // For the databases URI, the check also ends the current transaction.
            case 100: {
                if (db.inTransaction()) {
                    db.endTransaction();
                }
            }
            break;
            default: {
            }
            break;
        }
    }

    @Override
    protected boolean shouldNotify(SQLiteDatabase db, Uri uri) {
        // Operations on the databases URI send no change notification through the base class; all
        // other URIs do.
        return URI_MATCHER.match(uri) != 100;
    }

    /**
     * 关闭数据库并释放mOpenHelper
     */
    private void close() {
        // Shares LOCK with getOpenHelper so a helper is not closed while another thread creates
        // one. The next getOpenHelper call then builds a new helper for the current uid.
        synchronized (LOCK) {
            if (mOpenHelper == null) {
                return;
            }
            mOpenHelper.close();
            DebugLog.d("OfflineResourcesProvider", "mOpenHelper = null");
            mOpenHelper = null;
        }
    }

    @Override
    public int deleteInternal(Uri uri, String selection, String[] selectionArgs) {
        DebugLog.d("OfflineResourcesProvider", "delete ::uri= " + uri + " selection = " + selection + " selection");

        final DatabaseHelper openHelper = getOpenHelper();
        String bduss = OfflineResourcesContract.getBdussFromUri(uri);
        if (openHelper == null || !isCurrentUser(bduss)) {
            // Returning -1 separates a rejected call from a delete that matched 0 rows.
            return -1;
        }

        SQLiteDatabase db = openHelper.getWritableDatabase();
        int retVal = -1;

        int match = URI_MATCHER.match(uri);
        QueryBuilder builder = new QueryBuilder();
        switch (match) {
            case 601: {
                builder.setTable("offline_resource");
                retVal = builder.where(selection, selectionArgs).delete(db);
                if (retVal > 0) {
                    notifyDelete(uri);
                }
                break;
            }

            case 802:{
                builder.setTable("transfer_file_resource");
                // As in the query path, the caller's selection is replaced by the task id from the
                // path, passed as a string argument.
                retVal = builder.where("task_id=?",
                        OfflineResourcesContract.TransferFileResource.getTaskIdFromUri(uri) + "").delete(db);
                if (retVal > 0) {
                    notifyDelete(uri);
                }
                break;
            }
            default: {
                throw new IllegalArgumentException("Unknown URL " + uri);
            }
        }

        DebugLog.d("OfflineResourcesProvider", "delete(uri=" + uri + ") retVal：" + retVal);
        return retVal;
    }

    @Override
    public int updateInternal(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        int match = URI_MATCHER.match(uri);
        switch (match) {
            // Updating the databases URI only closes the helper and notifies. It skips the account
            // check and returns 1 without touching any table.
            case 100: {
                close();
                notifyUpdate(uri, values);
                DebugLog.d("OfflineResourcesProvider", "close database");
                return 1;
            }
            default: {
            }
        }

        final DatabaseHelper openHelper = getOpenHelper();
        String bduss = OfflineResourcesContract.getBdussFromUri(uri);
        if (openHelper == null || !isCurrentUser(bduss)) {
            return -1;
        }

        SQLiteDatabase db = openHelper.getWritableDatabase();
        int retVal = -1;

        QueryBuilder builder = new QueryBuilder();
        // Only offline_resource can be updated here; codes 801 and 802 reach the default branch
        // and throw.
        switch (match) {
            case 601: {
                builder.setTable("offline_resource");
                retVal = builder.where(selection, selectionArgs).update(db, values);
                if (retVal > 0) {
                    notifyUpdate(uri, values);
                }
                DebugLog.d("OfflineResourcesProvider", "update offline resource" + retVal);
            }
            break;
            default: {
                throw new IllegalArgumentException("Unknown URL " + uri);
            }
        }
        return retVal;
    }

    /**
     * notify the callers
     */
    @Override
    public void notifyInsert(Uri uri, ContentValues value) {
        notifyUriChange(uri);
    }

    /**
     * notify the callers
     */
    @Override
    public void notifyUpdate(Uri uri, ContentValues value) {
        notifyUriChange(uri);
    }

    /**
     * notify the callers
     */
    @Override
    public void notifyDelete(Uri uri) {
        notifyUriChange(uri);
    }

    private void notifyUriChange(Uri uri) {
        // mSuppressNotification comes from the base class. While it is set, notifications from
        // inserts, updates and deletes are dropped.
        if (mSuppressNotification.get()) {
            return;
        }
        // Passing false for syncToNetwork means the change does not ask for a network sync.
        getContext().getContentResolver().notifyChange(uri, null, false);
    }
}
