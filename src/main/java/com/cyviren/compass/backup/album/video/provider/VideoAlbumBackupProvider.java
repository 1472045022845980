/*
 * Content provider for the video album backup tables, with one lazily opened SQLite helper per
 * account. Each insert, query, delete and update of a table first gets the helper and requires the
 * URI's ndus parameter to equal Account's secret key; if not, it returns -1, a URI ending in -1,
 * or null and leaves the database alone. An update to the databases URI closes the helper so the
 * next call reopens it. The batch hooks end the transaction and close the helper on logout, and
 * change notifications are skipped while the current thread is inside a transaction.
 */
package com.cyviren.compass.backup.album.video.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.jaldevel.drive.kernel.architecture.db.BaseContentProvider;
import com.jaldevel.drive.kernel.architecture.db.OpenHelper;
import com.cyviren.compass.account.Account;

public class VideoAlbumBackupProvider extends BaseContentProvider {
    private static final String TAG = "VideoAlbumBackupProvider";

    /**
     * Match codes for the four single-segment paths registered in attachInfo.
     */
    private static final int SUCCESS = 1;
    private static final int FAILED = 2;
    private static final int BACKUP_FILE_PATHS = 3;
    private static final int DATABASES = 4;

    /**
     * Serializes creating and closing mOpenHelper, so the two never interleave.
     */
    private static final Object GET_HELPER_LOCK = new Object();

    /**
     * Volatile so the null check in getOpenHelper, made outside the lock, sees a helper that
     * another thread has published or cleared.
     */
    private volatile OpenHelper mOpenHelper;
    private UriMatcher mUriMatcher;

    /**
     * False for a null or empty value and for any value other than the current secret key.
     */
    private boolean checkBduss(final String bduss) {
        return !TextUtils.isEmpty(bduss) && bduss.equals(Account.INSTANCE.getSecretKey());
    }

    /**
     * Clearing the field lets the next getOpenHelper build a fresh helper, named after whatever
     * access token is current then.
     */
    private void close() {
        synchronized (GET_HELPER_LOCK) {
            if (mOpenHelper == null) {
                return;
            }
            mOpenHelper.close();
            mOpenHelper = null;
        }
    }

    /**
     * The paths have no id segment, so a URI such as success/5 gets NO_MATCH and the CRUD methods
     * throw UnsupportedOperationException for it.
     */
    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        super.attachInfo(context, info);
        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        mUriMatcher.addURI(VideoAlbumBackupContract.authority, "success", SUCCESS);
        mUriMatcher.addURI(VideoAlbumBackupContract.authority, "failed", FAILED);
        mUriMatcher.addURI(VideoAlbumBackupContract.authority, "backup_file_paths", BACKUP_FILE_PATHS);
        mUriMatcher.addURI(VideoAlbumBackupContract.authority, "databases", DATABASES);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Returns null while the access token is empty. The helper is created only once a secret key
     * exists, and the key is read again inside the lock. The database file is named after the
     * access token. An existing helper is returned without checking the account again, so
     * switching accounts depends on close() clearing it.
     */
    @Override
    public OpenHelper getOpenHelper() {
        final String ndus = Account.INSTANCE.getAccessToken();
        if (TextUtils.isEmpty(ndus)) {
            return null;
        }
        final String bduss = Account.INSTANCE.getSecretKey();
        if (mOpenHelper == null && !TextUtils.isEmpty(bduss)) {
            synchronized (GET_HELPER_LOCK) {
                final String secretKey = Account.INSTANCE.getSecretKey();
                if (mOpenHelper == null && !TextUtils.isEmpty(secretKey)) {
                    mOpenHelper = new VideoAlbumDbHelper(getContext(), ndus);
                }
            }
        }
        return mOpenHelper;
    }

    /**
     * Returns false only for the databases URI and true for every other URI.
     */
    @Override
    protected boolean onAfterApply(SQLiteDatabase sqLiteDatabase, Uri uri) {
        final int code = mUriMatcher.match(uri);
        return code != DATABASES;
    }

    /**
     * Unlike checkBduss, a URI with no ndus passes the logout check as long as a secret key
     * exists. On logout any open transaction is ended before closing the helper and throwing. For
     * the databases URI the transaction is ended early, because onUpdate closes the helper for
     * that URI.
     */
    @Override
    protected void onBeforeApply(SQLiteDatabase sqLiteDatabase, Uri uri) throws OperationApplicationException {
        if (sqLiteDatabase == null) {
            close();
            return;
        }
        final String ndus = VideoAlbumBackupContract.parseNdus(uri);
        final String bduss = Account.INSTANCE.getSecretKey();
        if (TextUtils.isEmpty(bduss)
                || (!TextUtils.isEmpty(ndus) && !ndus.equals(bduss))) {
            if (sqLiteDatabase.inTransaction()) {
                sqLiteDatabase.endTransaction();
            }
            close();
            throw new OperationApplicationException("user is logout");
        }
        final int code = mUriMatcher.match(uri);
        if (code == DATABASES && sqLiteDatabase.inTransaction()) {
            sqLiteDatabase.endTransaction();
        }
    }

    /**
     * Returns -1 without deleting when there is no helper or the ndus check fails.
     */
    @Override
    protected int onDelete(Uri uri, String selection, String[] selectionArgs) {
        final OpenHelper openHelper = getOpenHelper();
        final String bduss = VideoAlbumBackupContract.parseNdus(uri);
        if (openHelper == null || !checkBduss(bduss)) {
            return -1;
        }
        final SQLiteDatabase db = openHelper.getWritableDatabase();
        int count;
        switch (mUriMatcher.match(uri)) {
            case SUCCESS:
                count = db.delete("success", selection, selectionArgs);
                onDeleteNotify(uri);
                break;
            case FAILED:
                count = db.delete("failed", selection, selectionArgs);
                onDeleteNotify(uri);
                break;
            case BACKUP_FILE_PATHS:
                count = db.delete("backup_file_paths", selection, selectionArgs);
                onDeleteNotify(uri);
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        return count;
    }

    /**
     * mThreadInTransaction is per thread, so a batch on one thread does not suppress notifications
     * from another. Notifications go out with syncToNetwork set to false.
     */
    @Override
    public void onDeleteNotify(Uri uri) {
        if (mThreadInTransaction.get()) {
            return;
        }
        getContext().getContentResolver().notifyChange(uri, null, false);
    }

    /**
     * A rejected insert returns the request URI with -1 appended instead of throwing.
     */
    @Override
    protected Uri onInsert(Uri uri, ContentValues values) {
        final OpenHelper openHelper = getOpenHelper();
        final String bduss = VideoAlbumBackupContract.parseNdus(uri);
        if (openHelper == null || !checkBduss(bduss)) {
            return ContentUris.withAppendedId(uri, -1);
        }
        final SQLiteDatabase db = openHelper.getWritableDatabase();

        // The optional CONFLICT parameter must be a SQLiteDatabase conflict constant as a number,
        // for example 4 for CONFLICT_IGNORE. If it is absent, CONFLICT_REPLACE is used, and a
        // non-numeric value throws NumberFormatException.
        final String conflict = uri.getQueryParameter("CONFLICT");
        int conflictAlgorithm = TextUtils.isEmpty(conflict) ? SQLiteDatabase.CONFLICT_REPLACE :
                Integer.parseInt(conflict);


        long id = -1;
        switch (mUriMatcher.match(uri)) {
            case SUCCESS:
                id = db.insertWithOnConflict("success", null, values, conflictAlgorithm);
                // Observers are notified on the request URI before the id is appended.
                onInsertNotify(uri, values);
                uri = ContentUris.withAppendedId(uri, id);
                break;
            case FAILED:
                id = db.insertWithOnConflict("failed", null, values, conflictAlgorithm);
                onInsertNotify(uri, values);
                uri = ContentUris.withAppendedId(uri, id);
                break;
            case BACKUP_FILE_PATHS:
                id = db.insertWithOnConflict("backup_file_paths", null, values, conflictAlgorithm);
                onInsertNotify(uri, values);
                // The result uses the id form that VideoAlbumBackupDao.insertBackupFilePath
                // parses, e.g. backup_file_paths/7; this URI has no ndus parameter.
                uri = VideoAlbumBackupContract.BackupFilePathColumns.buildIdUri(id);
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        return uri;
    }

    @Override
    public void onInsertNotify(Uri uri, ContentValues values) {
        if (mThreadInTransaction.get()) {
            return;
        }
        getContext().getContentResolver().notifyChange(uri, null, false);
    }

    /**
     * Returns null instead of a cursor when there is no helper or the ndus check fails.
     */
    @Override
    public Cursor onQuery(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final OpenHelper openHelper = getOpenHelper();
        final String bduss = VideoAlbumBackupContract.parseNdus(uri);
        if (openHelper == null || !checkBduss(bduss)) {
            return null;
        }
        final SQLiteDatabase db = openHelper.getReadableDatabase();
        Cursor cursor;
        switch (mUriMatcher.match(uri)) {
            case SUCCESS:
                cursor = db.query("success", projection, selection, selectionArgs, null, null, sortOrder);
                if (cursor != null) {
                    // Registers the full request URI, including its ndus parameter, so the
                    // cursor's content observers are tied to that exact URI.
                    cursor.setNotificationUri(getContext().getContentResolver(), uri);
                }
                break;
            case FAILED:
                cursor = db.query("failed", projection, selection, selectionArgs, null, null, sortOrder);
                if (cursor != null) {
                    cursor.setNotificationUri(getContext().getContentResolver(), uri);
                }
                break;
            case BACKUP_FILE_PATHS:
                cursor = db.query("backup_file_paths", projection, selection, selectionArgs, null, null, sortOrder);
                if (cursor != null) {
                    cursor.setNotificationUri(getContext().getContentResolver(), uri);
                }
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        return cursor;
    }

    /**
     * The databases URI is handled before any account check, so the helper can still be closed
     * after logout; it always reports 1 row.
     */
    @Override
    protected int onUpdate(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final int code = mUriMatcher.match(uri);
        if (DATABASES == code) {
            close();
            onUpdateNotify(uri, values);
            return 1;
        }
        final OpenHelper openHelper = getOpenHelper();
        final String ndus = VideoAlbumBackupContract.parseNdus(uri);
        // Same rejection rule as onDelete: -1 and no write.
        if (openHelper == null || !checkBduss(ndus)) {
            return -1;
        }
        final SQLiteDatabase db = openHelper.getWritableDatabase();
        int count;
        switch (code) {
            case SUCCESS:
                count = db.update("success", values, selection, selectionArgs);
                onUpdateNotify(uri, values);
                break;
            case FAILED:
                count = db.update("failed", values, selection, selectionArgs);
                onUpdateNotify(uri, values);
                break;
            case BACKUP_FILE_PATHS:
                count = db.update("backup_file_paths", values, selection, selectionArgs);
                onUpdateNotify(uri, values);
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        return count;
    }

    @Override
    public void onUpdateNotify(Uri uri, ContentValues values) {
        if (mThreadInTransaction.get()) {
            return;
        }
        getContext().getContentResolver().notifyChange(uri, null, false);
    }

    /**
     * Nothing is opened here; the matcher is set up in attachInfo and the helper is created on
     * first use.
     */
    @Override
    public boolean onCreate() {
        return true;
    }
}
