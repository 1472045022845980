/*
 * Serves the offline_resource and transfer_file_resource tables through a ContentProvider whose
 * database file is chosen by the current account's access token. Each table operation gets the
 * cached helper, then requires the URI's bduss parameter to equal the account's secret key,
 * returning null or -1 otherwise; the match code then picks the table. An update on the databases
 * URI closes the helper so a later call reopens it under the current token. Batch application ends
 * transactions and throws when the account key no longer matches, and notifications are skipped
 * during a transaction.
 */
package com.cyviren.compass.sharelink.db;

import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.jaldevel.drive.kernel.architecture.db.BaseContentProvider;
import com.jaldevel.drive.kernel.architecture.db.OpenHelper;
import com.jaldevel.drive.kernel.architecture.db.QueryBuilder;
import com.cyviren.compass.account.Account;
import com.cyviren.compass.sharelink.db.OfflineResourcesContract.OfflineResource;
import com.cyviren.compass.sharelink.db.OfflineResourcesContract.TransferFileResource;

import java.io.File;

/**
 * Provider of offline url resources.
 */

public class OfflineResourcesProvider extends BaseContentProvider {

    private static final String TAG = "OfflineResourcesProvider";
    /**
     * Not a table: an update on this URI only closes the helper and notifies, and the batch hooks
     * end the transaction for it.
     */
    private static final int DATABASE = 100;
    /**
     * 离线资源表类型
     */
    private static final int OFFLINE_RESOURCE = 601;
    /**
     * 转存文件资源表类型
     */
    private static final int TRANSFER_FILE_RESOURCE = 801;
    /**
     * 转存文件资源表类型
     * 按任务id筛选
     */
    private static final int TRANSFER_FILE_RESOURCE_BY_TASKID = 802;
    /**
     * 操作成功
     */
    private static final int OPERATE_SUCCESS = 1;
    /**
     * Guards creating and closing mOpenHelper, which binder threads can reach concurrently.
     */
    private static final Object GET_HELPER_LOCK = new Object();
    private static final UriMatcher sUriMatcher = buildUriMatcher();
    /**
     * Once created it is reused until close() clears it, even if the access token changes in
     * between; a new one is then built from the token current at that time.
     */
    private OpenHelper mOpenHelper;

    /**
     * No pattern takes a row id, so URIs from buildUriForId, such as .../offline_resource/42,
     * match nothing and reach the default branches.
     */
    private static UriMatcher buildUriMatcher() {
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

        final String authority = OfflineResourcesContract.AUTHORITY;
        matcher.addURI(authority, "databases", DATABASE);
        matcher.addURI(authority, "offline_resource", OFFLINE_RESOURCE);
        matcher.addURI(authority, "transfer_file_resource", TRANSFER_FILE_RESOURCE);
        matcher.addURI(authority, "transfer_file_resource" + File.separator +
                "transfer_task_id" + File.separator + "#", TRANSFER_FILE_RESOURCE_BY_TASKID);

        return matcher;
    }

    /**
     * bduss 不为空且与当前账号一致时才能访问数据库
     */
    private boolean checkBduss(String bduss) {
        return !TextUtils.isEmpty(bduss) && bduss.equals(Account.instance.getSecretKey());
    }

    @Override
    public boolean onCreate() {
        // No setup here; the helper is opened lazily because it depends on the account's access
        // token.
        return true;
    }

    @Override
    public OpenHelper getOpenHelper() {
        String prefix = Account.instance.getAccessToken();
        // An empty access token closes any open helper and returns null, so each operation returns
        // its null or -1 result.
        if (TextUtils.isEmpty(prefix)) {
            close();
            return null;
        }

        synchronized (GET_HELPER_LOCK) {
            final String bduss = Account.instance.getSecretKey();
            // A helper is built only when the secret key is also present; with an empty key and no
            // helper yet, null is returned.
            if (mOpenHelper == null && !TextUtils.isEmpty(bduss)) {
                mOpenHelper = new OfflineResourcesDatabaseHelper(getContext(), prefix);
            }

            return mOpenHelper;
        }
    }

    private void close() {
        synchronized (GET_HELPER_LOCK) {
            if (mOpenHelper == null) {
                return;
            }
            mOpenHelper.close();
            mOpenHelper = null;
        }
    }

    @Override
    public Cursor onQuery(Uri uri, String[] strings, String where, String[] strings1,
                          String sortOrder) {
        Cursor retCursor;
        final OpenHelper openHelper = getOpenHelper();

        if (openHelper == null) {
            return null;
        }

        final SQLiteDatabase db;
        String bduss = OfflineResourcesContract.getBduss(uri);
        // The key check runs before matching, so a URI lacking the parameter or carrying another
        // key returns null even for unknown paths.
        if (checkBduss(bduss)) {
            try {
                db = openHelper.getReadableDatabase();
            } catch (SQLException e) {
                return null;
            }
            if (db == null) {
                return null;
            }
        } else {
            return null;
        }
        // Only offline_resource and the task-id form are queryable; plain transfer_file_resource
        // and databases throw IllegalArgumentException.
        final int match = sUriMatcher.match(uri);
        switch (match) {
            case OFFLINE_RESOURCE:
                retCursor = db.query("offline_resource",
                        strings, where, strings1, null, null, sortOrder);
                if (retCursor != null) {
                    retCursor.setNotificationUri(getContext().getContentResolver(), uri);
                }
                return retCursor;
            case TRANSFER_FILE_RESOURCE_BY_TASKID:
                // The caller's selection and arguments are ignored; rows are filtered by the task
                // id in the path, so .../transfer_task_id/7 selects task_id = 7.
                retCursor = db.query("transfer_file_resource",
                        strings, TransferFileResource.TASK_ID + "=?",
                        new String[]{String.valueOf(TransferFileResource.getTaskIdFromUri(uri))},
                        null, null, sortOrder);
                if (retCursor != null) {
                    retCursor.setNotificationUri(getContext().getContentResolver(), uri);
                }
                return retCursor;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
    }

    @Override
    public String getType(@NonNull Uri uri) {
        throw new IllegalArgumentException("Unknown URL " + uri);
    }

    @Override
    public Uri onInsert(Uri uri, ContentValues values) {
        Uri retUri = null;
        final OpenHelper openHelper = getOpenHelper();

        if (openHelper == null) {
            return null;
        }

        final SQLiteDatabase db;
        String bduss = OfflineResourcesContract.getBduss(uri);
        if (checkBduss(bduss)) {
            db = openHelper.getWritableDatabase();
        } else {
            return null;
        }

        // Inserts are accepted only on the two plain table URIs; the task-id and databases URIs
        // throw.
        final int match = sUriMatcher.match(uri);
        long _id;

        switch (match) {
            case OFFLINE_RESOURCE:
                // insert returns -1 on failure; no notification is sent then, but a URI ending in
                // -1 is still returned, which getIdFromUri reads back as -1.
                _id = db.insert("offline_resource", null, values);
                if (_id > 0) {
                    onInsertNotify(uri, values);
                }

                retUri = OfflineResource.buildUriForId(_id);

                break;
            case TRANSFER_FILE_RESOURCE:
                _id = db.insert("transfer_file_resource", null, values);
                if (_id > 0) {
                    onInsertNotify(uri, values);
                }

                retUri = TransferFileResource.buildUriForId(_id);

                break;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }

        return retUri;
    }

    @Override
    public int onUpdate(Uri uri, ContentValues contentValues, String where, String[] strings) {
        int returnValue;
        final int match = sUriMatcher.match(uri);
        // Handled before the helper and key checks, so this close works without an account key;
        // the next table operation builds a fresh helper from the current token.
        if (match == DATABASE) {
            close();
            onUpdateNotify(uri, contentValues);
            return OPERATE_SUCCESS;
        }

        final OpenHelper openHelper = getOpenHelper();

        if (openHelper == null) {
            return -1;
        }

        final SQLiteDatabase db;
        String bduss = OfflineResourcesContract.getBduss(uri);

        if (checkBduss(bduss)) {
            db = openHelper.getWritableDatabase();
        } else {
            return -1;
        }

        QueryBuilder builder = new QueryBuilder();

        switch (match) {
            case OFFLINE_RESOURCE:
                builder.table("offline_resource");
                builder.where(where, strings);
                returnValue = builder.update(db, contentValues);
                // A notification is sent only when at least one row changed.
                if (returnValue > 0) {
                    onUpdateNotify(uri, contentValues);
                }

                break;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }

        return returnValue;
    }

    @Override
    public int onDelete(Uri uri, String where, String[] strings) {
        int returnValue = 0;

        final OpenHelper openHelper = getOpenHelper();

        String bduss = OfflineResourcesContract.getBduss(uri);

        // The helper and key are checked together here, and -1 signals either failure, distinct
        // from 0 rows deleted.
        if (openHelper == null || !checkBduss(bduss)) {
            return -1;
        }

        final SQLiteDatabase db = openHelper.getWritableDatabase();
        QueryBuilder queryBuilder;
        final int match = sUriMatcher.match(uri);

        switch (match) {
            case OFFLINE_RESOURCE:
                queryBuilder = new QueryBuilder();
                queryBuilder.table("offline_resource");
                queryBuilder.where(where, strings);
                returnValue = queryBuilder.delete(db);

                if (returnValue > 0) {
                    onDeleteNotify(uri);
                }

                break;
            case TRANSFER_FILE_RESOURCE_BY_TASKID:
                queryBuilder = new QueryBuilder();
                queryBuilder.table("transfer_file_resource");
                // As in onQuery, the caller's selection is replaced by the task id from segment 2
                // of the path.
                queryBuilder.where(TransferFileResource.TASK_ID + "=?",
                        String.valueOf(TransferFileResource.getTaskIdFromUri(uri)));
                returnValue = queryBuilder.delete(db);

                if (returnValue > 0) {
                    onDeleteNotify(uri);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }

        return returnValue;
    }

    @Override
    protected boolean onAfterApply(SQLiteDatabase db, Uri uri) {
        // False only for the databases URI, whose transaction onBeforeApply has already ended.
        return sUriMatcher.match(uri) != DATABASE;
    }

    @Override
    protected void onBeforeApply(SQLiteDatabase db, Uri uri) throws OperationApplicationException {
        // Without a database, any cached helper is closed and the method returns without the
        // account check.
        if (db == null) {
            close();
            return;
        }
        final String bduss = OfflineResourcesContract.getBduss(uri);
        final String accountBduss = Account.instance.getSecretKey();
        // Fails when the account has no key, or when the URI carries a key that differs from it;
        // unlike checkBduss, a URI without a key passes. With account key k, a URI key j throws,
        // while no URI key continues.
        if (TextUtils.isEmpty(accountBduss) || (!TextUtils.isEmpty(bduss) &&
                !bduss.equals(accountBduss))) {
            // Ends any open transaction before closing the helper and reporting logout.
            if (db.inTransaction()) {
                db.endTransaction();
            }
            close();
            throw new OperationApplicationException("user is logout");
        }

        int match = sUriMatcher.match(uri);

        switch (match) {
            case DATABASE:
                // Ends the batch transaction for the databases URI, which touches no table.
                if (db.inTransaction()) {
                    db.endTransaction();
                }
                break;
        }
    }

    @Override
    public void onInsertNotify(Uri uri, ContentValues values) {
        notify(uri);
    }

    @Override
    public void onDeleteNotify(Uri uri) {
        notify(uri);
    }

    @Override
    public void onUpdateNotify(Uri uri, ContentValues values) {
        notify(uri);
    }

    private void notify(Uri uri) {
        // Skipped while the base class reports a transaction in progress, so a batch does not
        // notify once per operation.
        if (mThreadInTransaction.get()) {
            return;
        }
        getContext().getContentResolver().notifyChange(uri, null, false);
    }
}
