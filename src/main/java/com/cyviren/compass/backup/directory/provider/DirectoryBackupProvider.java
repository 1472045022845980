/*
 * Content provider over the directory-backup database of the logged-in account. URIs are matched
 * to the success table, the backup file paths table, or a databases entry that only drops the
 * cached helper. Each query, insert, update and delete on a table first needs a helper (non-empty
 * access token and secret key) and an ndus parameter equal to the current secret key; otherwise it
 * returns -1 or null without touching data. The helper is built lazily under GET_HELPER_LOCK and
 * discarded by close(). Batch hooks check the account before applying, and notifications are
 * skipped while the inherited mThreadInTransaction flag is set.
 */
package com.cyviren.compass.backup.directory.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.jaldevel.drive.kernel.architecture.db.BaseContentProvider;
import com.jaldevel.drive.kernel.architecture.db.OpenHelper;
import com.cyviren.compass.account.Account;

/**
 * 用于存放一些目录备份相关的数据
 */
public class DirectoryBackupProvider extends BaseContentProvider {

    private static final String TAG = "DirectoryBackupProvider";

    /**
     * Guards both lazy creation and close(), so a helper is not being built while another thread
     * nulls it.
     */
    private static final Object GET_HELPER_LOCK = new Object();

    /**
     * These are the match codes registered in attachInfo; each switch below maps them to a table
     * name.
     */
    private static final int SUCCESS = 1;

    private static final int BACKUP_FILE_PATHS = 3;

    private static final int DATABASES = 4;

    private UriMatcher mUriMatcher;

    /**
     * Volatile so the unlocked null check in getOpenHelper sees a helper published by another
     * thread's locked write.
     */
    private volatile OpenHelper mOpenHelper;

    private boolean checkBduss(String bduss) {
        // An empty value is rejected before the comparison, so a URI with an empty ndus never
        // reaches the tables.
        if (TextUtils.isEmpty(bduss)) {
            return false;
        }
        return bduss.equals(Account.INSTANCE.getSecretKey());
    }

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        super.attachInfo(context, info);
        // Paths match exactly, so a URI with an appended id (as returned by insert on backup file
        // paths) matches none of them and falls to the default branch.
        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        mUriMatcher.addURI(DirectoryBackupContract.AUTHORITY,
                DirectoryBackupContract.SUCCESS_NAME, SUCCESS);
        mUriMatcher.addURI(DirectoryBackupContract.AUTHORITY,
                DirectoryBackupContract.BACKUP_FILE_PATHS_NAME, BACKUP_FILE_PATHS);
        mUriMatcher.addURI(DirectoryBackupContract.AUTHORITY,
                DirectoryBackupContract.DATABASES, DATABASES);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public OpenHelper getOpenHelper() {
        String currentAccessToken = Account.INSTANCE.getAccessToken();
        // With no access token there is no database name, so callers get null and fall back to
        // their -1 or null results.
        if (TextUtils.isEmpty(currentAccessToken)) {
            return null;
        }
        String bduss = Account.INSTANCE.getSecretKey();
        // Double-checked creation. The secret key is read again inside the lock in case it was
        // cleared meanwhile. Once built, the helper stays bound to the token it was created with
        // until close() clears it, for example through an update on the databases URI.
        if (mOpenHelper == null && !TextUtils.isEmpty(bduss)) {
            synchronized (GET_HELPER_LOCK) {
                String lockedBduss = Account.INSTANCE.getSecretKey();
                if (mOpenHelper == null && !TextUtils.isEmpty(lockedBduss)) {
                    mOpenHelper = new DirectoryBackupDatabaseHelper(getContext(), currentAccessToken);
                }
            }
        }
        return mOpenHelper;
    }

    @Override
    protected Uri onInsert(Uri uri, ContentValues values) {
        SQLiteOpenHelper helper = getOpenHelper();
        String ndus = DirectoryBackupContract.getNdusFromUri(uri);
        // The account check comes before URI matching, so an unknown URI with a failing account
        // returns id -1 instead of throwing.
        if (helper == null || !checkBduss(ndus)) {
            // 数据库不存在或者操作无效数据
            return ContentUris.withAppendedId(uri, -1);
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        // The CONFLICT parameter selects the SQLiteDatabase conflict constant and defaults to
        // REPLACE when absent; a non-numeric value makes parseInt throw NumberFormatException.
        String conflict = uri.getQueryParameter("CONFLICT");
        int conflictAlgorithm = TextUtils.isEmpty(conflict)
                ? SQLiteDatabase.CONFLICT_REPLACE : Integer.parseInt(conflict);
        switch (mUriMatcher.match(uri)) {
            case SUCCESS:
                long successId = db
                        .insertWithOnConflict(DirectoryBackupContract.SUCCESS_NAME, null, values, conflictAlgorithm);
                onInsertNotify(uri, values);
                // insertWithOnConflict returns -1 on failure, so the result is then the same URI
                // ending in -1.
                return ContentUris.withAppendedId(uri, successId);
            case BACKUP_FILE_PATHS:
                long id = db
                        .insertWithOnConflict(DirectoryBackupContract.BACKUP_FILE_PATHS_NAME,
                                null, values, conflictAlgorithm);
                onInsertNotify(uri, values);
                // Unlike the success branch, this builds a fresh URI from the id, so the ndus
                // parameter is not carried over.
                return DirectoryBackupContract.BackupFilePathsUri.buildBackupFilePathUri(id);
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    @Override
    protected int onUpdate(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int uriMatch = mUriMatcher.match(uri);
        // The databases URI is handled before the account check, so it still works after logout.
        // It always returns 1, and the next getOpenHelper reopens with the then-current token.
        if (DATABASES == uriMatch) {
            // 清除登录数据库缓存
            close();
            onUpdateNotify(uri, values);
            return 1;
        }
        SQLiteOpenHelper helper = getOpenHelper();
        String ndus = DirectoryBackupContract.getNdusFromUri(uri);
        if (helper == null || !checkBduss(ndus)) {
            // 数据库不存在或者操作无效数据
            return -1;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        switch (uriMatch) {
            case SUCCESS:
                int count = db.update(DirectoryBackupContract.SUCCESS_NAME, values, selection, selectionArgs);
                onUpdateNotify(uri, values);
                return count;
            case BACKUP_FILE_PATHS:
                count = db.update(DirectoryBackupContract.BACKUP_FILE_PATHS_NAME, values,
                        selection, selectionArgs);
                onUpdateNotify(uri, values);
                return count;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    @Override
    protected int onDelete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteOpenHelper helper = getOpenHelper();
        String ndus = DirectoryBackupContract.getNdusFromUri(uri);
        if (helper == null || !checkBduss(ndus)) {
            // 数据库不存在或者操作无效数据
            return -1;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        switch (mUriMatcher.match(uri)) {
            case SUCCESS:
                int count = db.delete(DirectoryBackupContract.SUCCESS_NAME, selection, selectionArgs);
                onDeleteNotify(uri);
                return count;
            case BACKUP_FILE_PATHS:
                count = db
                        .delete(DirectoryBackupContract.BACKUP_FILE_PATHS_NAME, selection, selectionArgs);
                onDeleteNotify(uri);
                return count;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    @Override
    protected boolean onAfterApply(SQLiteDatabase db, Uri uri) {
        // False only for the databases URI; every table URI yields true.
        return mUriMatcher.match(uri) != DATABASES;
    }

    @Override
    protected void onBeforeApply(SQLiteDatabase db, Uri uri) throws OperationApplicationException {
        // A null database means nothing could be opened; any cached helper is dropped.
        if (db == null) {
            close();
            return;
        }
        String ndus = DirectoryBackupContract.getNdusFromUri(uri);
        String currentBduss = Account.INSTANCE.getSecretKey();
        // When logged out, the open transaction is ended and the helper closed before throwing, so
        // the whole batch fails with OperationApplicationException.
        if (TextUtils.isEmpty(currentBduss)) {
            // 当前用户还未登录， 则无法操作Directory 数据库
            if (db.inTransaction()) {
                db.endTransaction();
            }
            close();
            throw new OperationApplicationException("user is logout");
        }

        // An empty ndus passes this check; only a non-empty value that differs from the current
        // secret key aborts the batch.
        if (!TextUtils.isEmpty(ndus) && !ndus.equals(currentBduss)) {
            // 传入的ndus 与 当前登录用户的 bduss 不一致， 不能进行此次操作
            if (db.inTransaction()) {
                db.endTransaction();
            }
            close();
            throw new OperationApplicationException("user is logout");
        }
        int uriMatch = mUriMatcher.match(uri);
        // For the databases URI the transaction is ended first, before the update that closes the
        // helper runs.
        if (uriMatch == DATABASES && db.inTransaction()) {
            db.endTransaction();
        }
    }

    private void close() {
        synchronized (GET_HELPER_LOCK) {
            // Calling this twice is a no-op the second time; the next getOpenHelper builds a new
            // helper.
            if (mOpenHelper == null) {
                return;
            }
            mOpenHelper.close();
            mOpenHelper = null;
        }
    }

    @Override
    public void onInsertNotify(Uri uri, ContentValues values) {
        // Observers on the URI are notified with syncToNetwork false, but not while this thread is
        // inside a batch transaction.
        if (!mThreadInTransaction.get()) {
            getContext().getContentResolver().notifyChange(uri, null, false);
        }
    }

    @Override
    public void onDeleteNotify(Uri uri) {
        if (!mThreadInTransaction.get()) {
            getContext().getContentResolver().notifyChange(uri, null, false);
        }
    }

    @Override
    public void onUpdateNotify(Uri uri, ContentValues values) {
        if (!mThreadInTransaction.get()) {
            getContext().getContentResolver().notifyChange(uri, null, false);
        }
    }

    @Override
    public Cursor onQuery(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteOpenHelper helper = getOpenHelper();
        String ndus = DirectoryBackupContract.getNdusFromUri(uri);
        if (helper == null || !checkBduss(ndus)) {
            // 数据库不存在或者操作无效数据
            return null;
        }
        // A readable database is enough here, since only queries run on it.
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor ret = null;
        switch (mUriMatcher.match(uri)) {
            case SUCCESS:
                ret = db
                        .query(DirectoryBackupContract.SUCCESS_NAME, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case BACKUP_FILE_PATHS:
                ret = db
                        .query(DirectoryBackupContract.BACKUP_FILE_PATHS_NAME, projection, selection, selectionArgs, null, null,
                                sortOrder);
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        if (ret != null) {
            // Registers the cursor on the same URI the insert, update and delete notifications
            // use, so observers see later changes.
            ret.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return ret;
    }

}
