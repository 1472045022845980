/*
 * Keeps per-account photo backup records in SQLite and serves them through a content provider. The
 * provider routes three table URIs (success, failed, backup_file_paths) and one control URI
 * (databases). Each table operation first gets the lazily opened DatabaseHelper and checks that
 * the owner id in the URI equals the account's current bduss. If either check fails, it returns a
 * sentinel (-1, or null for queries) and does not touch the database. The shared helper is guarded
 * by databaseLock; an update of the databases URI or a failed batch validation closes it, and the
 * next getDatabaseHelper call opens a new one.
 */
package com.jaldevel.drive.backup.album.photo.provider;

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

import com.jaldevel.drive.account.AccountManager;
import com.jaldevel.drive.kernel.architecture.db.BaseContentProvider;
import com.jaldevel.drive.kernel.architecture.db.DatabaseHelper;
import com.jaldevel.drive.kernel.architecture.debug.DebugLog;

public class PhotoAlbumBackupProvider extends BaseContentProvider {

    /**
     * Static, so one lock orders opening and closing of the helper across all instances of this
     * provider class.
     */
    private static final Object databaseLock = new Object();
    /**
     * Volatile so the unlocked first check in getDatabaseHelper sees a helper that another thread
     * published or cleared; null means closed or not yet opened.
     */
    private volatile DatabaseHelper databaseHelper;
    private UriMatcher uriMatcher;

    @Override
    public void attachInfo(final Context context, final ProviderInfo info) {
        super.attachInfo(context, info);

        // Codes 1 to 3 select the table name in the switch statements below. Code 4 marks the
        // databases URI, which only updateInternal handles; insert, delete and query throw for it.
        // Unmatched URIs give NO_MATCH and end in the throwing default branches.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(PhotoAlbumContract.AUTHORITY, "success", 1);
        uriMatcher.addURI(PhotoAlbumContract.AUTHORITY, "failed", 2);
        uriMatcher.addURI(PhotoAlbumContract.AUTHORITY, "backup_file_paths", 3);
        uriMatcher.addURI(PhotoAlbumContract.AUTHORITY, "databases", 4);
    }

    @Override
    protected Uri insertInternal(final Uri uri, final ContentValues values) {
        DatabaseHelper helper = getDatabaseHelper();
        String ownerId = PhotoAlbumContract.getOwnerId(uri);
        // When the account is logged out or the owner does not match, the result is the request
        // URI with -1 appended, e.g. .../success/-1, and no exception is thrown.
        if (helper == null || !isCurrentUser(ownerId)) {
            DebugLog.d("PhotoAlbumBackupProvider", "insert logout");
            return ContentUris.withAppendedId(uri, -1);
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        // An absent or empty CONFLICT parameter means CONFLICT_REPLACE, so a row that hits a
        // unique key replaces the old one. Any other text is parsed as an integer conflict
        // algorithm, e.g. CONFLICT=4 gives CONFLICT_IGNORE; non-numeric text makes parseInt throw
        // NumberFormatException.
        String conflict = uri.getQueryParameter("CONFLICT");
        int onConflictResolution;
        if (TextUtils.isEmpty(conflict)) {
            onConflictResolution = SQLiteDatabase.CONFLICT_REPLACE;
        } else {
            onConflictResolution = Integer.parseInt(conflict);
        }
        int match = uriMatcher.match(uri);

        long id;
        switch (match) {
            case 1:
                // insertWithOnConflict returns -1 when no row is written, so the caller gets the
                // same -1 URI as for logout; observers are notified either way.
                id = db.insertWithOnConflict("success", null, values, onConflictResolution);
                notifyInserted(uri, values);
                return ContentUris.withAppendedId(uri, id);
            case 2:
                id = db.insertWithOnConflict("failed", null, values, onConflictResolution);
                notifyInserted(uri, values);
                return ContentUris.withAppendedId(uri, id);
            case 3:
                id = db.insertWithOnConflict("backup_file_paths", null, values, onConflictResolution);
                notifyInserted(uri, values);
                // This table's result comes from ContentIds.buildIdUri using only the row id, not
                // from the request URI.
                return PhotoAlbumContract.ContentIds.buildIdUri(id);
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    @Override
    protected int deleteInternal(final Uri uri, final String selection, final String[] selectionArgs) {
        DatabaseHelper helper = getDatabaseHelper();
        String ownerId = PhotoAlbumContract.getOwnerId(uri);
        // -1 here means rejected, which keeps it apart from 0, meaning no rows matched the
        // selection.
        if (helper == null || !isCurrentUser(ownerId)) {
            DebugLog.d("PhotoAlbumBackupProvider", "delete logout");
            return -1;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        int match = uriMatcher.match(uri);
        int rows;
        switch (match) {
            // selection goes straight to SQLiteDatabase.delete, so a null selection removes every
            // row in the table.
            case 1:
                rows = db.delete("success", selection, selectionArgs);
                notifyDeleted(uri);
                break;
            case 2:
                rows = db.delete("failed", selection, selectionArgs);
                notifyDeleted(uri);
                break;
            case 3:
                rows = db.delete("backup_file_paths", selection, selectionArgs);
                notifyDeleted(uri);
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        return rows;
    }

    /**
     * Closes and clears the shared helper under the lock, so the next getDatabaseHelper call
     * builds a new PhotoAlbumDatabase; calling it again when already closed does nothing.
     */
    private void close() {
        synchronized (databaseLock) {
            if (databaseHelper == null) {
                return;
            }
            databaseHelper.close();
            databaseHelper = null;
        }
    }

    @Override
    protected int updateInternal(final Uri uri, final ContentValues values, final String selection,
                         final String[] selectionArgs) {
        int match = uriMatcher.match(uri);
        // the "databases" uri closes the database of the current user
        if (4 == match) {
            // This runs before the login check, so closing works even after logout; it always
            // reports 1 and notifies observers of the databases URI.
            close();
            DebugLog.d("PhotoAlbumBackupProvider", "close db");
            notifyUpdated(uri, values);
            return 1;
        }
        DatabaseHelper helper = getDatabaseHelper();
        // Same rule as delete: -1 means the call was refused, not that zero rows changed.
        if (helper == null || !isCurrentUser(PhotoAlbumContract.getOwnerId(uri))) {
            DebugLog.d("PhotoAlbumBackupProvider", "update logout");
            return -1;
        }

        SQLiteDatabase db = helper.getWritableDatabase();
        int rows;
        switch (match) {
            case 1:
                rows = db.update("success", values, selection, selectionArgs);
                notifyUpdated(uri, values);
                break;
            case 2:
                rows = db.update("failed", values, selection, selectionArgs);
                notifyUpdated(uri, values);
                break;
            case 3:
                rows = db.update("backup_file_paths", values, selection, selectionArgs);
                notifyUpdated(uri, values);
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        return rows;
    }

    @Override
    protected void validateBatch(SQLiteDatabase db, Uri uri) throws OperationApplicationException {
        // With no database there is nothing to roll back, so the helper is just dropped and
        // validation passes.
        if (db == null) {
            DebugLog.d("PhotoAlbumBackupProvider", "db is null");
            close();
            return;
        }
        String ownerId = PhotoAlbumContract.getOwnerId(uri);
        String bduss = AccountManager.INSTANCE.getBduss();
        // Unlike isCurrentUser, an empty owner id passes here while bduss is non-empty; only an
        // empty bduss or a differing owner id fails.
        if (TextUtils.isEmpty(bduss) || (!TextUtils.isEmpty(ownerId)
                && !ownerId.equals(bduss))) {
            DebugLog.d("PhotoAlbumBackupProvider", "bduss is invalid");
            // endTransaction without setTransactionSuccessful rolls the open batch back before the
            // helper is closed and the batch is refused.
            if (db.inTransaction()) {
                db.endTransaction();
            }
            close();
            throw new OperationApplicationException("user is logout");
        }
        // For the databases URI, any open transaction is ended, which matches needsTransaction
        // reporting that none is wanted there.
        if (uriMatcher.match(uri) == 4 && db.inTransaction()) {
            db.endTransaction();
        }
    }

    /**
     * Returns true for every URI except databases (code 4), including unmatched URIs, whose
     * operations then throw.
     */
    @Override
    protected boolean needsTransaction(final SQLiteDatabase db, final Uri uri) {
        // 数据库打开与否不用于事务控制
        return uriMatcher.match(uri) != 4;
    }

    /**
     * No MIME type is declared for any URI.
     */
    @Override
    public String getType(final Uri uri) {
        return null;
    }

    @Override
    public Cursor queryInternal(final Uri uri, final String[] projection, final String selection,
                        final String[] selectionArgs, final String sortOrder) {
        DatabaseHelper helper = getDatabaseHelper();
        // Queries return null on logout or owner mismatch, so callers must null-check the cursor.
        if (helper == null || !isCurrentUser(PhotoAlbumContract.getOwnerId(uri))) {
            DebugLog.d("PhotoAlbumBackupProvider", "query logout");
            return null;
        }
        SQLiteDatabase db = helper.getReadableDatabase();
        int match = uriMatcher.match(uri);
        Cursor cursor;
        switch (match) {
            case 1:
                cursor = db.query("success", projection, selection, selectionArgs, null, null, sortOrder);
                if (null != cursor) {
                    // Registering the request URI means a later notify call on that same URI, e.g.
                    // after an insert into success, reaches this cursor's observers.
                    cursor.setNotificationUri(getContext().getContentResolver(), uri);
                }
                break;
            case 2:
                cursor = db.query("failed", projection, selection, selectionArgs, null, null, sortOrder);
                if (null != cursor) {
                    cursor.setNotificationUri(getContext().getContentResolver(), uri);
                }
                break;
            case 3:
                cursor = db.query("backup_file_paths", projection, selection, selectionArgs, null, null,
                        sortOrder);
                if (null != cursor) {
                    cursor.setNotificationUri(getContext().getContentResolver(), uri);
                }
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        return cursor;
    }

    /**
     * Nothing is broadcast while suppressNotification is set. Otherwise notifyChange goes to all
     * observers of the URI with syncToNetwork false; values are ignored.
     */
    @Override
    public void notifyInserted(Uri uri, ContentValues values) {
        if (suppressNotification.get()) {
            return;
        }
        Context context = getContext();
        context.getContentResolver().notifyChange(uri, null, false);
    }

    @Override
    public void notifyUpdated(Uri uri, ContentValues values) {
        if (suppressNotification.get()) {
            return;
        }
        Context context = getContext();
        context.getContentResolver().notifyChange(uri, null, false);
    }

    @Override
    public void notifyDeleted(Uri uri) {
        if (suppressNotification.get()) {
            return;
        }
        Context context = getContext();
        context.getContentResolver().notifyChange(uri, null, false);
    }

    /**
     * Returns null when uid is empty, or when no helper is open and bduss is empty. The helper is
     * created under databaseLock with a second check, so racing callers build only one
     * PhotoAlbumDatabase. It is keyed by uid, while access checks compare against bduss. An
     * existing helper is still returned after bduss becomes empty, but isCurrentUser then refuses
     * the call.
     */
    @Override
    public DatabaseHelper getDatabaseHelper() {
        String uid = AccountManager.INSTANCE.getUid();
        if (TextUtils.isEmpty(uid)) {
            DebugLog.d("PhotoAlbumBackupProvider", "userinfo is empty");
            return null;
        }

        String bduss = AccountManager.INSTANCE.getBduss();
        // The field is read once into a local, so a concurrent close() between the check and the
        // return cannot turn the result into null.
        DatabaseHelper helper = databaseHelper;
        if (helper == null && !TextUtils.isEmpty(bduss)) {
            synchronized (databaseLock) {
                // bduss is read again inside the lock because another thread may have logged out
                // or opened the helper while this one waited.
                bduss = AccountManager.INSTANCE.getBduss();
                helper = databaseHelper;
                if (helper == null && !TextUtils.isEmpty(bduss)) {
                    helper = new PhotoAlbumDatabase(getContext(), uid);
                    databaseHelper = helper;
                }
            }
        }

        return helper;
    }

    /**
     * Nothing is opened here; the database opens on first use through getDatabaseHelper.
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * True only when the URI's owner id is non-empty and equals the current bduss, so an empty or
     * null owner id is always refused.
     */
    private boolean isCurrentUser(final String uid) {
        return !TextUtils.isEmpty(uid) && uid.equals(AccountManager.INSTANCE.getBduss());
    }

}
