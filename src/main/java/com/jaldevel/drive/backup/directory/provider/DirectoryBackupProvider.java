/*
 * Serves a per-user folder-backup database through a content provider. URIs for success and
 * backup_file_paths map to the tables of those names, and an update on databases closes the
 * database. Each insert, delete, update and query first gets a lazily created DatabaseHelper and
 * checks that the uid carried in the URI equals the session bduss; when either fails it answers -1
 * or null without touching the database. The helper sits in a volatile field whose creation and
 * closing are serialized by a static lock. checkTransaction applies a similar user check to
 * batches, rolling back and closing when it fails.
 */
package com.jaldevel.drive.backup.directory.provider;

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

/**
 * 文件夹备份数据库变更提供者
 */
public class DirectoryBackupProvider extends BaseContentProvider {

    /**
     * Serializes creation and closing of databaseHelper; being static, it is shared by every
     * instance of this provider.
     */
    private static final Object lock = new Object();

    /**
     * Built in attachInfo; codes 1, 3 and 4 are the only ones the do* methods switch on.
     */
    private UriMatcher uriMatcher;
    /**
     * Volatile so the unlocked null checks in getDatabaseHelper see a helper set or cleared by
     * another thread under the lock.
     */
    private volatile DatabaseHelper databaseHelper;

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        super.attachInfo(context, info);
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Code 1 maps the success table and code 3 the backup_file_paths table; code 4, databases,
        // names no table and only triggers closing in doUpdate.
        uriMatcher.addURI(ContentAuthority.AUTHORITY,
                "success", 1);
        uriMatcher.addURI(ContentAuthority.AUTHORITY,
                "backup_file_paths", 3);
        uriMatcher.addURI(ContentAuthority.AUTHORITY,
                "databases", 4);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    protected Uri doInsert(Uri uri, ContentValues values) {
        final DatabaseHelper helper = getDatabaseHelper();
        final String uid = ContentAuthority.getUidFromUri(uri);
        // The uid from the URI must be non-empty and equal the session bduss; otherwise nothing is
        // inserted and the request URI with -1 appended is returned.
        if (helper == null || !isCurrentUser(uid)) {
            DebugLog.d("DirectoryBackupProvider", "insert logout");
            return  ContentUris.withAppendedId(uri, -1);
        }
        final SQLiteDatabase db = helper.getWritableDatabase();
        // A CONFLICT query parameter replaces the default CONFLICT_REPLACE with another
        // SQLiteDatabase conflict code; a non-numeric value makes parseInt throw
        // NumberFormatException.
        final String conflict = uri.getQueryParameter("CONFLICT");
        int conflictVal = SQLiteDatabase.CONFLICT_REPLACE;
        if (!TextUtils.isEmpty(conflict)) {
            conflictVal = Integer.parseInt(conflict);
        }
        long rowId;
        switch (uriMatcher.match(uri)) {
            case 1: {
                rowId = db.insertWithOnConflict("success", null, values, conflictVal);
                notifyInsert(uri, values);
                // With row id 7 the result is the request URI followed by /7; insertWithOnConflict
                // gives -1 when no row was inserted.
                return ContentUris.withAppendedId(uri, rowId);
            }
            case 3: {
                rowId = db.insertWithOnConflict("backup_file_paths", null, values, conflictVal);
                notifyInsert(uri, values);
                // Unlike the success branch, backup_file_paths rows get their URI from
                // ContentAuthority.Paths rather than from the request URI.
                return ContentAuthority.Paths.withRowId(rowId);
            }
            // The databases code 4 also lands here, since closing is only offered through update.
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    @Override
    protected int doDelete(Uri uri, String whereClause, String[] whereArgs) {
        final DatabaseHelper helper = getDatabaseHelper();
        final String uid = ContentAuthority.getUidFromUri(uri);
        // A refused delete reports -1 rather than 0, so it can be told apart from a delete that
        // matched no rows.
        if (helper == null || !isCurrentUser(uid)) {
            DebugLog.d("DirectoryBackupProvider", "delete logout");
            return -1;
        }
        final SQLiteDatabase db = helper.getWritableDatabase();
        int rows;
        switch (uriMatcher.match(uri)) {
            case 1: {
                rows = db.delete("success", whereClause, whereArgs);
                notifyDelete(uri);
                return rows;
            }
            case 3: {
                rows = db.delete("backup_file_paths", whereClause, whereArgs);
                notifyDelete(uri);
                return rows;
            }
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    @Override
    protected int doUpdate(Uri uri, ContentValues values, String whereClause, String[] whereArgs) {
        int match = uriMatcher.match(uri);
        // 更新 databases 路径表示关闭数据库
        if (4 == match) {
            // This runs before the helper and user checks, so the database can be closed even
            // after logout; the next getDatabaseHelper call builds a new helper.
            close();
            DebugLog.d("DirectoryBackupProvider", "close db");
            notifyUpdate(uri, values);
            // Reports one row changed although no table is written.
            return 1;
        }

        final DatabaseHelper helper = getDatabaseHelper();
        final String uid = ContentAuthority.getUidFromUri(uri);
        if (helper == null || !isCurrentUser(uid)) {
            DebugLog.d("DirectoryBackupProvider", "update logout");
            return -1;
        }

        final SQLiteDatabase db = helper.getWritableDatabase();
        int rows;
        switch (match) {
            case 1: {
                rows = db.update("success", values, whereClause, whereArgs);
                notifyUpdate(uri, values);
                return rows;
            }
            case 3: {
                rows = db.update("backup_file_paths", values, whereClause, whereArgs);
                notifyUpdate(uri, values);
                return rows;
            }
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    @Override
    protected void checkTransaction(SQLiteDatabase db, Uri uri) throws OperationApplicationException {
        // A null database means no helper was available; any helper still held is closed and the
        // check returns without throwing.
        if (db == null) {
            DebugLog.d("DirectoryBackupProvider", "db is null");
            close();
            return;
        }

        final String uid = ContentAuthority.getUidFromUri(uri);
        final String bduss = AccountManager.AccountSession.getBduss();
        // Unlike isCurrentUser, an empty uid in the URI passes here; the batch is refused only
        // when the session has no bduss or the URI names a different one.
        if (TextUtils.isEmpty(bduss) || (!TextUtils.isEmpty(uid) && !uid.equals(bduss))) {
            DebugLog.d("DirectoryBackupProvider", "bduss is invalid");
            if (db.inTransaction()) {
                // endTransaction without setTransactionSuccessful rolls back the batch's pending
                // changes before the helper is closed and the exception raised.
                db.endTransaction();
            }
            close();
            throw new OperationApplicationException("user is logout");
        }

        // For a databases URI any open transaction is ended without being marked successful, so
        // its pending changes roll back; that URI's update closes the helper.
        if (4 == uriMatcher.match(uri) && db.inTransaction()) {
            db.endTransaction();
        }
    }

    @Override
    protected boolean shouldNotifyChange(SQLiteDatabase db, Uri uri) {
        // Tells the base provider to skip change notification for databases URIs only.
        return 4 != uriMatcher.match(uri);
    }

    @Override
    public Cursor doQuery(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final DatabaseHelper helper = getDatabaseHelper();
        final String uid = ContentAuthority.getUidFromUri(uri);
        // A refused query returns null rather than an empty cursor, so callers must handle null.
        if (helper == null || !isCurrentUser(uid)) {
            DebugLog.d("DirectoryBackupProvider", "query logout");
            return null;
        }
        final SQLiteDatabase db = helper.getReadableDatabase();

        Cursor ret;
        switch (uriMatcher.match(uri)) {
            case 1: {
                ret = db.query("success",
                        projection, selection, selectionArgs, null, null, sortOrder);
                break;
            }
            case 3: {
                ret = db.query("backup_file_paths",
                        projection, selection, selectionArgs, null, null, sortOrder);
                break;
            }
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        if (ret != null) {
            // Registering the URI lets the cursor learn of later notifyChange calls on it, which
            // the notify methods below send unless a batch is running.
            ret.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return ret;
    }

    @Override
    public void notifyInsert(Uri uri, ContentValues values) {
        // While inBatch is set, per-row notifications are suppressed; the null observer and false
        // sync flag notify all observers without requesting a network sync.
        if (inBatch.get()) {
            return;
        }
        getContext().getContentResolver().notifyChange(uri, null, false);
    }

    @Override
    public void notifyUpdate(Uri uri, ContentValues values) {
        if (inBatch.get()) {
            return;
        }
        getContext().getContentResolver().notifyChange(uri, null, false);
    }

    @Override
    public void notifyDelete(Uri uri) {
        if (inBatch.get()) {
            return;
        }
        getContext().getContentResolver().notifyChange(uri, null, false);
    }

    @Override
    public DatabaseHelper getDatabaseHelper() {
        // Returns null when the session has no uid. A helper is created only when the session also
        // has a bduss, checked again under the lock so two threads cannot both create one; it is
        // built for the uid of that moment and reused, even if the session changes, until close()
        // clears it.
        final String uid = AccountManager.AccountSession.getUid();
        if (TextUtils.isEmpty(uid)) {
            DebugLog.d("DirectoryBackupProvider", "userinfo is empty");
            return null;
        }

        final String bduss = AccountManager.AccountSession.getBduss();
        if (databaseHelper == null && !TextUtils.isEmpty(bduss)) {
            synchronized (lock) {
                final String ownerBduss = AccountManager.AccountSession.getBduss();
                if (databaseHelper == null && !TextUtils.isEmpty(ownerBduss)) {
                    databaseHelper = new DirectoryBackupDatabaseHelper(getContext(), uid);
                    return databaseHelper;
                }
                return databaseHelper;
            }
        }
        return databaseHelper;
    }

    /**
     * Nulls the field after closing so the next getDatabaseHelper builds a new helper; with no
     * helper held it does nothing.
     */
    private void close() {
        synchronized (lock) {
            if (databaseHelper == null) {
                return;
            }
            databaseHelper.close();
            databaseHelper = null;
        }
    }

    /**
     * Compares the URI's uid with the session bduss, not the session uid; a null or empty uid
     * never matches.
     */
    private boolean isCurrentUser(String uid) {
        return !TextUtils.isEmpty(uid) && uid.equals(AccountManager.AccountSession.getBduss());
    }

    @Override
    public boolean onCreate() {
        return true;
    }
}
