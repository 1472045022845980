/*
 * Serves a per-account SQLite store of photo backup results through a content provider, with three
 * tables (success, failed, backup_file_paths) and a control path named databases. Each CRUD call
 * first gets a lazily created OpenHelper from getOpenHelper. It then compares the ndus query
 * parameter of the URI with the account's secret key before touching a table, and a mismatch
 * yields -1, null or a -1 id rather than an exception. Batched operations are screened in
 * onBeforeApply instead, which throws and closes the helper when the key no longer matches. An
 * update on the databases path closes the helper, so the next call reopens a database for the
 * current access token, and changes are broadcast with notifyChange unless the inherited
 * mThreadInTransaction flag is set.
 */
package com.cyviren.compass.backup.album.photo.provider;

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

public class PhotoAlbumBackupProvider extends BaseContentProvider {

    private static final String TAG = "PhotoAlbumBackupProvider";
    /**
     * Static lock shared by all instances; it serializes creating the helper in getOpenHelper and
     * closing it in close, so a close cannot interleave with construction.
     */
    private static final Object GET_HELPER_LOCK = new Object();

    /**
     * Match codes for the UriMatcher. Any other URI gives UriMatcher.NO_MATCH and reaches the
     * default branch, which throws UnsupportedOperationException in delete, insert, query and
     * update.
     */
    private static final int SUCCESS = 1;
    private static final int FAILED = 2;
    private static final int BACKUP_FILE_PATHS = 3;
    private static final int DATABASES = 4;

    /**
     * Declared volatile so the unlocked null check in getOpenHelper sees a helper fully published
     * by another thread; close sets it back to null.
     */
    private volatile OpenHelper mOpenHelper;
    private UriMatcher mUriMatcher;

    /**
     * True only when the given key is non-empty and equals the account's current secret key. An
     * empty or null key is always rejected here, unlike onBeforeApply, which lets an empty one
     * through.
     */
    private boolean checkBduss(String bduss) {
        if (!TextUtils.isEmpty(bduss)) {
            String localSecretKey = Account.INSTANCE.getSecretKey();
            if (bduss.equals(localSecretKey)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Closes and forgets the helper under the lock; when no helper exists it does nothing, so
     * repeated closes are harmless.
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

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        // The matcher is built after super.attachInfo, where the platform calls onCreate, so
        // onCreate must not rely on it; it is ready before any CRUD call arrives.
        super.attachInfo(context, info);
        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        mUriMatcher.addURI(PhotoAlbumContract.AUTHORITY, "success", SUCCESS);
        mUriMatcher.addURI(PhotoAlbumContract.AUTHORITY, "failed", FAILED);
        mUriMatcher.addURI(PhotoAlbumContract.AUTHORITY, "backup_file_paths", BACKUP_FILE_PATHS);
        mUriMatcher.addURI(PhotoAlbumContract.AUTHORITY, "databases", DATABASES);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public OpenHelper getOpenHelper() {
        String accessToken = Account.INSTANCE.getAccessToken();
        if (TextUtils.isEmpty(accessToken)) {
            return null;
        }

        String uid = Account.INSTANCE.getSecretKey();
        if (mOpenHelper == null && !TextUtils.isEmpty(uid)) {
            synchronized (GET_HELPER_LOCK) {
                String internalUid = Account.INSTANCE.getSecretKey();
                if (mOpenHelper == null && !TextUtils.isEmpty(internalUid)) {
                    mOpenHelper = new PhotoAlbumDbHelper(getContext(), accessToken);
                }
            }
        }
        return mOpenHelper;
    }

    @Override
    protected boolean onAfterApply(SQLiteDatabase db, Uri uri) {
        return mUriMatcher.match(uri) != DATABASES;
    }

    @Override
    protected void onBeforeApply(SQLiteDatabase db, Uri uri) throws OperationApplicationException {
        if (null == db) {
            close();
            return;
        }

        String bduss = PhotoAlbumContract.getNdus(uri);
        String localBduss = Account.INSTANCE.getSecretKey();
        if (!TextUtils.isEmpty(localBduss) && (TextUtils.isEmpty(bduss) || bduss.equals(localBduss))) {
            if (mUriMatcher.match(uri) == DATABASES && db.inTransaction()) {
                db.endTransaction();
            }
            return;
        }

        if (db.inTransaction()) {
            db.endTransaction();
        }
        close();
        throw new OperationApplicationException("user is logout");
    }

    @Override
    protected int onDelete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteOpenHelper dbHelper = getOpenHelper();
        String bduss = PhotoAlbumContract.getNdus(uri);

        if (null == dbHelper || !checkBduss(bduss)) {
            return -1;
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int rowsDelete;
        int match = mUriMatcher.match(uri);

        switch (match) {
            case SUCCESS:
                rowsDelete = db.delete("success", selection, selectionArgs);
                break;
            case FAILED:
                rowsDelete = db.delete("failed", selection, selectionArgs);
                break;
            case BACKUP_FILE_PATHS:
                rowsDelete = db.delete("backup_file_paths", selection, selectionArgs);
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        // The notification is sent even when no rows were removed.
        onDeleteNotify(uri);
        return rowsDelete;
    }

    @Override
    public void onDeleteNotify(Uri uri) {
        // Inside a batch the per-call notification is skipped, as decided by the inherited flag.
        if (mThreadInTransaction.get()) {
            return;
        }
        getContext().getContentResolver().notifyChange(uri, null, false);
    }

    @Override
    protected Uri onInsert(Uri uri, ContentValues values) {
        SQLiteOpenHelper dbHelper = getOpenHelper();
        String bduss = PhotoAlbumContract.getNdus(uri);

        if (null == dbHelper || !checkBduss(bduss)) {
            return ContentUris.withAppendedId(uri, -1);
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long rowId;
        Uri rowUri;
        String mode = uri.getQueryParameter("CONFLICT");
        int conflict = SQLiteDatabase.CONFLICT_REPLACE;
        if (!TextUtils.isEmpty(mode)) {
            conflict = Integer.parseInt(mode);
        }
        switch (mUriMatcher.match(uri)) {
            case SUCCESS:
                rowId = db.insertWithOnConflict("success", null, values,
                        conflict);
                onInsertNotify(uri, values);
                // Appending to the request URI puts the id after the table path and keeps the ndus
                // query parameter.
                rowUri = ContentUris.withAppendedId(uri, rowId);
                break;
            case FAILED:
                rowId = db.insertWithOnConflict("failed", null, values,
                        conflict);
                onInsertNotify(uri, values);
                rowUri = ContentUris.withAppendedId(uri, rowId);
                break;
            case BACKUP_FILE_PATHS:
                rowId = db.insertWithOnConflict("backup_file_paths", null, values,
                        conflict);
                onInsertNotify(uri, values);
                // Unlike success and failed, this returns the bare item URI without ndus. Its
                // second path segment is the id that getIdFromUri reads, so rowId 7 gives
                // .../backup_file_paths/7 and a failed insert (rowId -1) gives
                // .../backup_file_paths/-1.
                rowUri = PhotoAlbumContract.BackupFilePathsColumns.buildItemUri(rowId);
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        return rowUri;
    }

    @Override
    public void onInsertNotify(Uri uri, ContentValues values) {
        if (mThreadInTransaction.get()) {
            return;
        }
        getContext().getContentResolver().notifyChange(uri, null, false);
    }

    @Override
    public Cursor onQuery(Uri uri, String[] projection, String selection, String[] selectionArgs,
                          String sortOrder) {
        // Returns null when the helper is missing or the key check fails, and reads through a
        // readable database.
        SQLiteOpenHelper dbHelper = getOpenHelper();
        String bduss = PhotoAlbumContract.getNdus(uri);

        if (null == dbHelper || !checkBduss(bduss)) {
            return null;
        }
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor;
        switch (mUriMatcher.match(uri)) {
            case SUCCESS:
                cursor = db.query("success", projection, selection, selectionArgs, null, null,
                        sortOrder);
                if (cursor != null) {
                    // Registers the cursor for notifyChange on this exact URI, which insert,
                    // update and delete send for changes made outside a batch.
                    cursor.setNotificationUri(getContext().getContentResolver(), uri);
                }
                break;
            case FAILED:
                cursor = db.query("failed", projection, selection, selectionArgs, null, null,
                        sortOrder);
                if (cursor != null) {
                    cursor.setNotificationUri(getContext().getContentResolver(), uri);
                }
                break;
            case BACKUP_FILE_PATHS:
                cursor = db.query("backup_file_paths", projection, selection, selectionArgs, null, null,
                        sortOrder);
                if (cursor != null) {
                    cursor.setNotificationUri(getContext().getContentResolver(), uri);
                }
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        return cursor;
    }

    @Override
    protected int onUpdate(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // The databases path is handled before the key check in this method. It closes the helper,
        // notifies and reports one row, ignoring values and selection.
        int match = mUriMatcher.match(uri);
        if (DATABASES == match) {
            close();
            onUpdateNotify(uri, values);
            return 1;
        }

        SQLiteOpenHelper dbHelper = getOpenHelper();
        String bduss = PhotoAlbumContract.getNdus(uri);

        // Returns -1 on rejection; otherwise it returns the count from SQLiteDatabase.update,
        // which is 0 when nothing matched.
        if (null == dbHelper || !checkBduss(bduss)) {
            return -1;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int row = 0;
        switch (match) {
            case SUCCESS:
                row = db.update("success", values, selection, selectionArgs);
                onUpdateNotify(uri, values);
                break;
            case FAILED:
                row = db.update("failed", values, selection, selectionArgs);
                onUpdateNotify(uri, values);
                break;
            case BACKUP_FILE_PATHS:
                row = db.update("backup_file_paths", values, selection, selectionArgs);
                onUpdateNotify(uri, values);
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        return row;
    }

    @Override
    public void onUpdateNotify(Uri uri, ContentValues values) {
        if (mThreadInTransaction.get()) {
            return;
        }
        getContext().getContentResolver().notifyChange(uri, null, false);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
