/*
 * Serves backup records from a per-account SQLite database through content URIs, backed by an
 * in-progress table and a success table. Each insert, delete, update or query first gets the
 * lazily cached helper and checks that the identifier extracted from the URI equals the session's
 * bduss, returning -1 or null when either check fails. The URI matcher code then picks a table or
 * one of the fixed raw SQL list queries. Writes notify the changed URI unless the current thread
 * is inside a batch transaction, and in-progress writes also notify the account's in-progress and
 * successful URIs. The close URI drops the cached helper so the next call builds a new one.
 */
package com.jaldevel.drive.backup.provider;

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
import android.util.Pair;

import com.cyviren.compass.backup.provider.BackupProviderContracts;

import com.jaldevel.drive.account.AccountManager;
import com.jaldevel.drive.kernel.architecture.db.BaseContentProvider;
import com.jaldevel.drive.kernel.architecture.db.DatabaseHelper;
import com.jaldevel.drive.kernel.architecture.debug.DebugLog;

public class BackupProvider extends BaseContentProvider {
    /**
     * Maps paths to codes: 1 close, 2 in-progress table, 3 success table, 5 to 9 list views; an
     * unmatched path reaches UnsupportedOperationException once the helper and user checks pass.
     */
    private UriMatcher uriMatcher;

    /**
     * Helper for the session uid; null until getDatabaseHelper creates it and again after close().
     */
    private DatabaseHelper databaseHelper;

    @Override
    public void attachInfo(Context context, ProviderInfo providerInfo) {
        super.attachInfo(context, providerInfo);
        // Routes are registered under the contract's authority; no path maps to code 4.
        UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        this.uriMatcher = uriMatcher;
        uriMatcher.addURI(BackupProviderContracts.AUTHORITY, "close", 1);
        this.uriMatcher.addURI(BackupProviderContracts.AUTHORITY, "successful", 3);
        this.uriMatcher.addURI(BackupProviderContracts.AUTHORITY, "in_progress", 2);
        this.uriMatcher.addURI(BackupProviderContracts.AUTHORITY, "in_progress/transfer_list/in_progress", 5);
        this.uriMatcher.addURI(BackupProviderContracts.AUTHORITY, "in_progress/backup_list/in_progress", 6);
        this.uriMatcher.addURI(BackupProviderContracts.AUTHORITY, "in_progress/backup_list/failed", 7);
        this.uriMatcher.addURI(BackupProviderContracts.AUTHORITY, "successful/backup_list/successful", 8);
        this.uriMatcher.addURI(BackupProviderContracts.AUTHORITY, "in_progress/backup_list/failed/other", 9);
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    protected Uri insertRecord(Uri uri, ContentValues contentValues) {
        DatabaseHelper helper = getDatabaseHelper();
        String extractUid = BackupProviderContracts.extractUid(uri);
        // A missing helper (no uid, or no bduss before first creation) or a URI identifier
        // differing from the session bduss rejects the insert, returning the URI with id -1
        // appended.
        if (helper == null || isOtherUser(extractUid)) {
            DebugLog.d("BackupDatabase", "插入操作失败 当前 openHelper 为空 : " + (helper == null) + " 当前操作传入的 bduss 与登录用户不符 : " + isOtherUser(extractUid));
            return ContentUris.withAppendedId(uri, -1L);
        }
        SQLiteDatabase writableDatabase = helper.getWritableDatabase();
        long rowId;
        if (this.uriMatcher.match(uri) != 2) {
            if (this.uriMatcher.match(uri) != 3) {
                throw new UnsupportedOperationException("Uri : " + uri);
            }
            // Conflict mode 5 is SQLiteDatabase.CONFLICT_REPLACE, so a row clashing on a unique
            // constraint replaces the old row instead of failing.
            rowId = writableDatabase.insertWithOnConflict("success", null, contentValues, 5);
            onRecordInserted(uri, contentValues);
            return ContentUris.withAppendedId(uri, rowId);
        }
        rowId = writableDatabase.insertWithOnConflict("inprogress", null, contentValues, 5);
        onRecordInserted(uri, contentValues);
        // In-progress changes also feed the views on the success side, so both account URIs are
        // notified; success-table inserts only notify the given URI.
        notifyBackupUris();
        return ContentUris.withAppendedId(uri, rowId);
    }

    @Override
    protected int deleteRecord(Uri uri, String selection, String[] selectionArgs) {
        int count;
        DatabaseHelper helper = getDatabaseHelper();
        String extractUid = BackupProviderContracts.extractUid(uri);
        if (helper == null || isOtherUser(extractUid)) {
            DebugLog.d("BackupDatabase", "删除操作失败 当前 openHelper 为空 : " + (helper == null) + " 当前操作传入的 bduss 与登录用户不符 : " + isOtherUser(extractUid));
            // -1 separates a rejected call from a delete that matched zero rows.
            return -1;
        }
        SQLiteDatabase writableDatabase = helper.getWritableDatabase();
        if (this.uriMatcher.match(uri) != 2) {
            if (this.uriMatcher.match(uri) != 3) {
                throw new UnsupportedOperationException("Uri : " + uri);
            }
            count = writableDatabase.delete("success", selection, selectionArgs);
            onRecordDeleted(uri);
        } else {
            count = writableDatabase.delete("inprogress", selection, selectionArgs);
            onRecordDeleted(uri);
            notifyBackupUris();
        }
        return count;
    }

    @Override
    protected int updateRecord(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        int count;
        // The close uri releases the current database helper
        if (this.uriMatcher.match(uri) == 1) {
            close();
            onRecordUpdated(uri, contentValues);
            return 1;
        }
        DatabaseHelper helper = getDatabaseHelper();
        String extractUid = BackupProviderContracts.extractUid(uri);
        if (helper == null || isOtherUser(extractUid)) {
            DebugLog.d("BackupDatabase", "更新操作失败 当前 openHelper 为空 : " + (helper == null) + " 当前操作传入的 bduss 与登录用户不符 : " + isOtherUser(extractUid));
            return -1;
        }
        int match = this.uriMatcher.match(uri);
        SQLiteDatabase writableDatabase = helper.getWritableDatabase();
        if (match != 2) {
            if (match != 3) {
                throw new UnsupportedOperationException("Uri : " + uri);
            }
            count = writableDatabase.update("success", contentValues, selection, selectionArgs);
            onRecordUpdated(uri, contentValues);
        } else {
            count = writableDatabase.update("inprogress", contentValues, selection, selectionArgs);
            onRecordUpdated(uri, contentValues);
            notifyBackupUris();
        }
        return count;
    }

    @Override
    protected Cursor queryRecords(Uri uri, String[] columns, String selection, String[] selectionArgs, String sortOrder) {
        Cursor query;
        DatabaseHelper helper = getDatabaseHelper();
        String extractUid = BackupProviderContracts.extractUid(uri);
        if (helper == null || isOtherUser(extractUid)) {
            DebugLog.d("BackupDatabase", "查询操作失败 当前 openHelper 为空 : " + (helper == null) + " 当前操作传入的 bduss 与登录用户不符 : " + isOtherUser(extractUid));
            return null;
        }
        SQLiteDatabase readableDatabase = helper.getReadableDatabase();
        // Codes 2, 3 and 9 use the caller's projection, selection and sort order; codes 5 to 8
        // ignore them and run fixed SQL.
        switch (this.uriMatcher.match(uri)) {
            case 2:
                query = readableDatabase.query("inprogress", columns, selection, selectionArgs, null, null, sortOrder);
                // Setting the notification URI lets observers of the requested URI re-query when
                // notifyChange fires for it.
                if (query != null && getContext() != null) {
                    query.setNotificationUri(getContext().getContentResolver(), uri);
                    break;
                }
                break;
            case 3:
                query = readableDatabase.query("success", columns, selection, selectionArgs, null, null, sortOrder);
                if (query != null && getContext() != null) {
                    query.setNotificationUri(getContext().getContentResolver(), uri);
                    break;
                }
                break;
            default:
                throw new UnsupportedOperationException("Uri : " + uri);
            case 5:
                return queryTransferList(readableDatabase, uri);
            case 6:
                return queryBackupListInProgress(readableDatabase, uri);
            case 7:
                return queryBackupListFailed(readableDatabase, uri);
            case 8:
                return queryBackupListSuccessful(readableDatabase, uri);
            case 9:
                // Code 9 reads the same in-progress table as code 2, differing only in the URI the
                // cursor watches.
                query = readableDatabase.query("inprogress", columns, selection, selectionArgs, null, null, sortOrder);
                if (query != null && getContext() != null) {
                    query.setNotificationUri(getContext().getContentResolver(), uri);
                    break;
                }
                break;
        }
        return query;
    }

    /**
     * Prefixes each column with the table name and separates them with commas:
     * joinColumns("success", "_id", "date") gives "success._id,success.date"; no columns gives an
     * empty string.
     */
    private String joinColumns(String table, String... columns) {
        StringBuilder builder = new StringBuilder();
        int length = columns.length;
        int length2 = columns.length;
        int i = 0;
        while (i < length2) {
            String column = columns[i];
            builder.append(table);
            builder.append(".");
            i++;
            builder.append(column);
            if (i < length) {
                builder.append(",");
            }
        }
        return builder.toString();
    }

    @Override
    protected void handleTransactionEnd(SQLiteDatabase database, Uri uri) throws OperationApplicationException {
        if (database == null) {
            close();
            return;
        }
        String bduss = AccountManager.AccountSession.getBduss();
        if (!TextUtils.isEmpty(bduss) && !isOtherUser(BackupProviderContracts.extractUid(uri))) {
            if (this.uriMatcher.match(uri) == 1 && database.inTransaction()) {
                database.endTransaction();
            }
            return;
        }
        if (database.inTransaction()) {
            database.endTransaction();
        }
        close();
        throw new OperationApplicationException();
    }

    @Override
    protected boolean requiresTransaction(SQLiteDatabase database, Uri uri) {
        // The close URI runs outside a transaction because it releases the database itself.
        return this.uriMatcher.match(uri) != 1;
    }

    @Override
    public DatabaseHelper getDatabaseHelper() {
        // Returns null when there is no uid, and also when the bduss is empty and nothing is
        // cached yet; once created, the same helper is returned until close() clears it.
        String uid = AccountManager.AccountSession.getUid();
        DebugLog.d("BackupDatabase", "当前 userInfo : " + uid);
        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        String bduss = AccountManager.AccountSession.getBduss();
        if (this.databaseHelper == null && !TextUtils.isEmpty(bduss)) {
            this.databaseHelper = new BackupDatabaseHelper(getContext(), uid);
        }
        return this.databaseHelper;
    }

    @Override
    public void onRecordInserted(Uri uri, ContentValues contentValues) {
        // Notification is skipped while the current thread's mThreadInTransaction flag is true;
        // the two methods below follow the same rule.
        if (mThreadInTransaction.get().booleanValue()) {
            return;
        }
        if (getContext() != null) {
            getContext().getContentResolver().notifyChange(uri, null, false);
        }
    }

    @Override
    public void onRecordUpdated(Uri uri, ContentValues contentValues) {
        if (mThreadInTransaction.get().booleanValue()) {
            return;
        }
        if (getContext() != null) {
            getContext().getContentResolver().notifyChange(uri, null, false);
        }
    }

    @Override
    public void onRecordDeleted(Uri uri) {
        if (mThreadInTransaction.get().booleanValue()) {
            return;
        }
        if (getContext() != null) {
            getContext().getContentResolver().notifyChange(uri, null, false);
        }
    }

    private boolean isOtherUser(String bduss) {
        // True for an empty value or one differing from the session bduss, so a URI without an
        // identifier is always treated as another user's.
        return TextUtils.isEmpty(bduss) || !TextUtils.equals(bduss, AccountManager.AccountSession.getBduss());
    }

    private void close() {
        // A no-op with no helper; nulling the field makes the next getDatabaseHelper call build a
        // fresh helper.
        if (this.databaseHelper == null) {
            return;
        }
        this.databaseHelper.close();
        this.databaseHelper = null;
    }

    private Cursor queryTransferList(SQLiteDatabase database, Uri uri) {
        String queryParameter = uri.getQueryParameter("query_transfer_type");
        DebugLog.d("BackupProvider", "transfer type:" + queryParameter);
        // States 100 and 104 count as transferring.
        String selection = "(state = 100 OR state = 104)";
        String[] selectionArgs = null;
        // An empty parameter or "0" leaves file_type unfiltered; any other value restricts rows to
        // that file_type.
        if (!TextUtils.isEmpty(queryParameter) && !queryParameter.equals(String.valueOf(0))) {
            DebugLog.d("BackupProvider", "add selection condition");
            selection = "(state = 100 OR state = 104) AND file_type = ?";
            // The selection appears twice in the statement, so the value is bound twice
            selectionArgs = new String[]{queryParameter, queryParameter};
        }
        // The one-row aggregate subquery is cross-joined with the matching rows, so each row
        // carries COUNT, SUM_SIZE and SUM_RATE, and LIMIT 1 keeps only the newest. For example,
        // three matching rows of sizes 10, 20 and 30 yield one row for the latest date with COUNT
        // 3 and SUM_SIZE 60; no matching rows yield an empty cursor.
        String sql = "SELECT local_url,size,offset_size,state,extra_info,COUNT,SUM_SIZE,SUM_RATE FROM (SELECT  COUNT(*) AS COUNT, SUM(size) AS SUM_SIZE, SUM(rate) AS SUM_RATE FROM inprogress  WHERE " + selection + ") ,inprogress WHERE " + selection + " ORDER BY date DESC LIMIT 1";
        DebugLog.d("tagbackup", "sql string:" + sql);
        Cursor rawQuery = database.rawQuery(sql, selectionArgs);
        if (rawQuery != null && getContext() != null) {
            rawQuery.setNotificationUri(getContext().getContentResolver(), uri);
            DebugLog.d("BackupDatabase", "查询备份一级列表，cursor 数量：" + rawQuery.getCount());
        }
        return rawQuery;
    }

    private Cursor queryBackupListInProgress(SQLiteDatabase database, Uri uri) {
        String queryParameter = uri.getQueryParameter("query_transfer_type");
        DebugLog.d("BackupProvider", "transfer type:" + queryParameter);
        String selection = "(state = 100 OR state = 104 OR state = 105)";
        String[] selectionArgs = null;
        if (!TextUtils.isEmpty(queryParameter) && !queryParameter.equals(String.valueOf(0))) {
            DebugLog.d("BackupProvider", "add selection condition");
            selection = "(state = 100 OR state = 104 OR state = 105) AND file_type = ?";
            // The selection appears twice in the statement, so the value is bound twice
            selectionArgs = new String[]{queryParameter, queryParameter};
        }
        // Same cross join as the transfer list but with state 105 included, no SUM_RATE and no
        // limit, so every matching row carries the totals, newest first.
        Cursor rawQuery = database.rawQuery("SELECT " + joinColumns("inprogress", "_id", "file_type", "local_url", "remote_url", "size", "state", "offset_size", "date", "rate", "extra_info") + " , COUNT , SUM_SIZE FROM (SELECT  COUNT(*) AS COUNT, SUM(size) AS SUM_SIZE FROM inprogress  WHERE " + selection + ") ,inprogress WHERE " + selection + " ORDER BY date DESC", selectionArgs);
        if (getContext() != null) {
            rawQuery.setNotificationUri(getContext().getContentResolver(), uri);
        }
        DebugLog.d("BackupDatabase", "查询备份二级列表，备份中数量：" + rawQuery.getCount());
        return rawQuery;
    }

    private Cursor queryBackupListFailed(SQLiteDatabase database, Uri uri) {
        // Only state 106 rows, newest first, capped at 1000, with no file_type filter.
        Cursor rawQuery = database.rawQuery("SELECT " + joinColumns("inprogress", "_id", "file_type", "local_url", "remote_url", "size", "state", "offset_size", "date", "extra_info", "rate") + " FROM inprogress WHERE state = 106 ORDER BY date DESC LIMIT 1000", null);
        if (rawQuery != null && getContext() != null) {
            rawQuery.setNotificationUri(getContext().getContentResolver(), uri);
            DebugLog.d("BackupDatabase", " 查询备份二级列表，备份失败数量：" + rawQuery.getCount());
        }
        return rawQuery;
    }

    private Cursor queryBackupListSuccessful(SQLiteDatabase database, Uri uri) {
        // The success table has no state filter; columns are table-qualified and results are
        // capped at 1000, newest first.
        Cursor rawQuery = database.rawQuery("SELECT " + joinColumns("success", "_id", "file_type", "local_url", "remote_url", "size", "state", "offset_size", "date") + " FROM success ORDER BY date DESC LIMIT 1000", null);
        if (rawQuery != null && getContext() != null) {
            rawQuery.setNotificationUri(getContext().getContentResolver(), uri);
            DebugLog.d("BackupProvider", " 查询备份二级列表，备份成功数量：" + rawQuery.getCount());
        }
        return rawQuery;
    }

    private void notifyBackupUris() {
        // Both URIs carry the session's current bduss, so observers of the logged-in account's
        // in-progress and successful URIs are notified.
        Pair<Uri, Uri> buildBackupUris = buildBackupUris();
        Context context = getContext();
        if (context == null) {
            return;
        }
        context.getContentResolver().notifyChange(buildBackupUris.first, null);
        context.getContentResolver().notifyChange(buildBackupUris.second, null);
    }

    private Pair<Uri, Uri> buildBackupUris() {
        String bduss = AccountManager.AccountSession.getBduss();
        // The second argument uses the same numbers as the matcher codes for in_progress and
        // successful.
        Uri inProgressUri = BackupProviderContracts.BackupUriProvider.buildUri(bduss, 2);
        Uri successfulUri = BackupProviderContracts.BackupUriProvider.buildUri(bduss, 3);
        return new Pair<>(inProgressUri, successfulUri);
    }

    @Override
    public boolean onCreate() {
        // Nothing is opened here; the database helper is created on first use.
        return true;
    }
}
