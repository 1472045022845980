/*
 * Exposes a single safe-box file table of a sharded SQLite store through the Android content
 * provider API. query, delete, update and bulkInsert resolve the URI to that table through
 * uriMatcher and pick a per-shard database helper from the __shardkey__ parameter. They take extra
 * clauses and options (__groupby__, __having__, __limit__, __onconflict__) from the URI's query
 * string. Writes are serialized on the provider instance, and each write ends with notifyChanged,
 * whose output __notify__ can suppress or limit and __map__ can extend.
 */
package com.valnetec.drive.files.safebox;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.jaldevel.drive.files.safebox.SafeBoxFileDTOContract;
import com.torsavio.kotlin.database.LeakMonitorableCursor;
import com.torsavio.kotlin.database.SelectionBuilder;
import com.torsavio.kotlin.database.Table;
import com.torsavio.kotlin.database.shard.Bypass;

import java.util.Arrays;
import java.util.HashMap;

/**
 * 保险箱相关内容提供者
 */
public final class ContentProvider extends android.content.ContentProvider {

    /**
     * Has a single entry, so every switch here has just two outcomes: the safe-box table, or null.
     */
    private final UriMatcher uriMatcher;

    /**
     * Holds one helper per shard name, created lazily by getDbHelper. Access locks this map,
     * because query is not synchronized on the provider.
     */
    private final HashMap<String, SafeBoxDbHelper> dbHelpers;

    public ContentProvider() {
        // Registers the authority with a null path, so only a URI with no path segments matches
        // code 1. Any URI with a path gives NO_MATCH and a null or -1 result.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH) {{
            addURI(
                    "com.valnetec.drive.files.safebox",
                    null,
                    1);
        }};

        dbHelpers = new HashMap<>();
    }


    /**
     * Opens nothing; database helpers are created on first use in getDbHelper.
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Single-row insert writes nothing and returns null; rows are added through bulkInsert.
     */
    @Override
    @Deprecated
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    /**
     * Returns null unless the URI is the bare authority. The cursor is registered on the request
     * URI, so observers re-query when a change is notified on it.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        SelectionBuilder builder = createQueryBuilder(uri);
        if (builder == null) {
            return null;
        }
        String groupBy = uri.getQueryParameter("__groupby__");
        String having = uri.getQueryParameter("__having__");
        String limit = uri.getQueryParameter("__limit__");

        Cursor mCursor = new LeakMonitorableCursor(builder.where(selection, selectionArgs)
                .query(getDbHelper(uri).getReadableDatabase(), projection, groupBy, having, sortOrder, limit), uri);
        mCursor.setNotificationUri(getContext().getContentResolver(), uri);
        return mCursor;
    }

    /**
     * delete and update reuse the query builder because the one table serves both reads and
     * writes; -1 means the URI did not match. The result of notifyChanged is ignored because no
     * related URIs follow.
     */
    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        SelectionBuilder builder = createQueryBuilder(uri);
        if (builder == null) {
            return -1;
        }
        final int count = builder.where(selection, selectionArgs)
                .delete(getDbHelper(uri).getWritableDatabase());
        notifyChanged(uri, count);
        return count;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection,
                                   String[] selectionArgs) {
        SelectionBuilder builder = createQueryBuilder(uri);
        if (builder == null) {
            return -1;
        }
        final int count = builder.where(selection, selectionArgs)
                .update(getDbHelper(uri).getWritableDatabase(), values);
        notifyChanged(uri, count);
        return count;
    }

    /**
     * Returns -1 for an unmatched URI or an empty array. Otherwise returns values.length, even
     * when the conflict algorithm skips rows.
     */
    @Override
    public synchronized int bulkInsert(Uri uri, ContentValues[] values) {
        int total = values.length;

        Table table = getTable(uri);
        if (table == null || total <= 0) {
            return -1;
        }

        String onConflictString = uri.getQueryParameter("__onconflict__");
        // A present __onconflict__ must parse as an integer, or NumberFormatException is thrown
        // before the transaction starts.
        int onConflict = onConflictString == null ? 0 : Integer.parseInt(onConflictString);

        SQLiteDatabase db = getDbHelper(uri).getWritableDatabase();
        // All chunks share one transaction, so an exception in any chunk skips
        // setTransactionSuccessful and endTransaction rolls back everything written so far.
        db.beginTransactionNonExclusive();
        int chunkIndex = 0;
        int inserted = 0;
        try {
            // Insert in chunks of BULK_INSERT_SMALL_CHUNK_SIZE rows
            while (true) {
                // With 700 values the chunks cover 0–500 and 500–700. Start then reaches 1000, the
                // loop breaks, and inserted equals total.
                int start = BULK_INSERT_SMALL_CHUNK_SIZE * chunkIndex;

                if (start < total) {
                    int limit = Math.min(start + BULK_INSERT_SMALL_CHUNK_SIZE, total);
                    if (start < limit) {
                        insertChunk(table, onConflict, db, Arrays.copyOfRange(values, start, limit));
                        chunkIndex++;
                        inserted = limit;
                        continue;
                    }
                }
                break;
            }
            if (inserted < total) {
                insertChunk(table, onConflict, db, Arrays.copyOfRange(values, inserted, total));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        notifyChanged(uri, values.length);
        // Success returns the number of values given. -1 means the call was rejected.
        return total;
    }

    /**
     * An absent or empty __notify__ always notifies, DISABLE_EMPTY notifies only when count is
     * positive, and any other value suppresses notification. When sent, the request URI and each
     * non-empty "@@@"-separated URI in __map__ are notified.
     */
    private boolean notifyChanged(Uri uri, final int count) {
        String notifyFlag = uri.getQueryParameter("__notify__");
        if (notifyFlag != null && !"".equals(notifyFlag)) {
            boolean disableEmpty = "DISABLE_EMPTY".equals(notifyFlag);
            if (!disableEmpty || count <= 0) {
                return false;
            }
        }

        getContext().getContentResolver().notifyChange(uri, null, false);
        String notifies = uri.getQueryParameter("__map__");
        if (notifies != null && !"".equals(notifies)) {
            for (String s : notifies.split("@@@")) {
                if (s != null && !"".equals(s)) {
                    getContext().getContentResolver().notifyChange(Uri.parse(s), null, false);
                }
            }
        }
        return true;
    }

    /**
     * Falls back to the smaller statements from bulkInsertGroup only when SQLite reports "too many
     * terms"; any other SQLiteException propagates and aborts the transaction.
     */
    private void insertChunk(Table table, int onConflictAlgorithm, SQLiteDatabase db, ContentValues[] values) {
        String sql = table.bulkInsert(values, onConflictAlgorithm);
        try {
            db.execSQL(sql);
        } catch (SQLiteException e) {
            if (e.getMessage() != null && e.getMessage().toLowerCase().contains("too many terms")) {
                for (String sqlStr : table.bulkInsertGroup(values, onConflictAlgorithm)) {
                    db.execSQL(sqlStr);
                }
            } else {
                throw e;
            }
        }
    }

    private Table getTable(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case 1: {
                return SafeBoxFileDTOContract.safeBoxTable;
            }
            default: {
                return null;
            }
        }
    }

    private SelectionBuilder createQueryBuilder(Uri uri) {
        SelectionBuilder builder = new SelectionBuilder();
        switch (uriMatcher.match(uri)) {
            case 1: {
                builder.table(SafeBoxFileDTOContract.safeBoxTable);
                break;
            }
            default:
                return null;
        }
        return builder;
    }

    /**
     * Maps __shardkey__ through Bypass to a shard name and returns that shard's cached helper,
     * creating it on first request.
     */
    private SafeBoxDbHelper getDbHelper(Uri uri) {
        String shardKey = uri.getQueryParameter("__shardkey__");
        String shard = new Bypass().shard(shardKey);
        synchronized (dbHelpers) {
            if (!dbHelpers.containsKey(shard)) {
                dbHelpers.put(shard, new SafeBoxDbHelper(getContext(), shard));
            }
            return dbHelpers.get(shard);
        }
    }


    /**
     * Sets the number of rows per multi-row INSERT statement in bulkInsert.
     */
    private static final int BULK_INSERT_SMALL_CHUNK_SIZE = 500;
}
