/*
 * Serves the web cache table through the Android content provider interface, with one database
 * helper built in onCreate and used for every request. The uri picks the table through the
 * matcher, and a SelectionBuilder runs the read or write. Writes notify observers as the
 * __notify__ and __map__ parameters direct. Query registers its cursors on the request uri so they
 * hear those notifications. Delete, update and bulkInsert are synchronized on the provider; query
 * is not.
 */
package com.valnetec.drive.business.core.webcache;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.cyviren.compass.business.core.webcache.WebCacheContract;
import com.cyviren.compass.crash.GaeaExceptionCatcher;
import com.torsavio.kotlin.database.LeakMonitorableCursor;
import com.torsavio.kotlin.database.SelectionBuilder;
import com.torsavio.kotlin.database.Table;

import java.util.Arrays;

public final class ContentProvider extends android.content.ContentProvider {
    private final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH) {
        {
            this.addURI("com.valnetec.drive.business.core.webcache", "cache/web", 1);
        }
    };

    /**
     * Shared by all requests; getHelper returns it whatever uri is passed.
     */
    private WebCacheDatabaseHelper helper;

    public ContentProvider() {
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    @Deprecated
    public Uri insert(Uri uri, ContentValues values) {
        // Always returns null without writing; rows go in through bulkInsert.
        return null;
    }

    @Override
    public boolean onCreate() {
        try {
            // If construction throws, the error goes to GaeaExceptionCatcher.handler, onCreate
            // reports false, and helper stays null.
            helper = new WebCacheDatabaseHelper(getContext());
            return true;
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        // Only cache/web matches; any other uri gets a null cursor.
        final SelectionBuilder builder = buildSelection(uri);
        if (builder == null) {
            return null;
        }


        // The extra SQL clauses ride in as query parameters, and an absent one is passed on as
        // null.
        String groupBy = uri.getQueryParameter("__groupby__");
        String having = uri.getQueryParameter("__having__");
        String limit = uri.getQueryParameter("__limit__");

        Cursor cursor = builder.where(selection, selectionArgs).query(getHelper(uri).getReadableDatabase(), projection,
                groupBy, having, sortOrder, limit);
        cursor = new LeakMonitorableCursor(cursor, uri);
        // Changes announced on this uri by the write methods reach holders of this cursor.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    @Override
    public synchronized int delete(Uri uri, String selection,
                                   String[] selectionArgs) {
        // -1 for an unmatched uri, unlike 0, which means a matching uri deleted no rows.
        final SelectionBuilder builder = buildSelection(uri);
        if (builder == null) {
            return -1;
        }
        int count = builder.where(selection, selectionArgs).delete(getHelper(uri).getWritableDatabase());
        // The count matters when __notify__ is DISABLE_EMPTY: zero deleted rows then means no
        // notification.
        notifyUris(uri, count);
        return count;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection,
                                   String[] selectionArgs) {
        final SelectionBuilder builder = buildSelection(uri);
        if (builder == null) {
            return -1;
        }
        int count = builder.where(selection, selectionArgs).update(getHelper(uri).getWritableDatabase(), values);
        notifyUris(uri, count);
        return count;
    }

    /**
     * If SQLite's error text contains "too many terms", the statement was too large, and the rows
     * are re-run as the smaller statements from bulkInsertGroup. Other SQLite errors are rethrown
     * and abort the surrounding transaction.
     */
    private void insertChunk(Table table, int conflictCode, SQLiteDatabase db, ContentValues[] data) {
        String sql = table.bulkInsert(data, conflictCode);
        try {
            db.execSQL(sql);
        } catch (SQLiteException e) {
            if (e.getMessage() != null && e.getMessage().toLowerCase().contains("too many terms")) {
                for (String subSql : table.bulkInsertGroup(data, conflictCode)) {
                    db.execSQL(subSql);
                }
            } else {
                throw e;
            }
        }
    }

    /**
     * Notifies when __notify__ is absent or empty, or when it is DISABLE_EMPTY and count is
     * positive. It then also notifies each non-empty "@@@"-separated uri in __map__ and returns
     * true; otherwise it returns false.
     */
    private boolean notifyUris(Uri uri, int count) {
        String query = uri.getQueryParameter("__notify__");
        if ((query == null || "".equals(query)) || ("DISABLE_EMPTY".equals(query) && count > 0)) {
            getContext().getContentResolver().notifyChange(uri, null, false);
            String map = uri.getQueryParameter("__map__");
            if (map != null && !"".equals(map)) {
                String[] mapList = map.split("@@@");
                for (String url : mapList) {
                    if (url != null && !"".equals(url)) {
                        getContext().getContentResolver().notifyChange(Uri.parse(url), null, false);
                    }
                }
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public synchronized int bulkInsert(Uri uri, ContentValues[] values) {
        final int numValues = values.length;

        final Table table = getTable(uri);

        // An unmatched uri or an empty array returns -1 before any transaction starts. Success
        // returns the number of values given.
        if (table == null || numValues <= 0) {
            return -1;
        }

        String conflict = uri.getQueryParameter("__onconflict__");
        // A missing __onconflict__ means code 0; a non-numeric value throws NumberFormatException
        // before the transaction begins.
        int conflictCode = conflict == null ? 0 : Integer.parseInt(conflict);

        final SQLiteDatabase db = getHelper(uri).getWritableDatabase();
        // Rows are inserted in chunks of 500
        int currentChunk = 0;
        int nextChunkNumData = 500;
        // One transaction covers every chunk, so a failure in any chunk rolls back the earlier
        // ones too.
        db.beginTransactionNonExclusive();
        try {
            int i = 0;
            // For 1000 values, the first pass copies 0-500. The second caps (1 + 1) * 500 at 1000
            // and copies 500-1000, leaving i at numValues.
            for (i = 0; i < numValues; i = nextChunkNumData, nextChunkNumData += 500, currentChunk++) {
                nextChunkNumData = (currentChunk + 1) * 500;
                nextChunkNumData = Math.min(nextChunkNumData, numValues);
                if (i < nextChunkNumData) {
                    ContentValues[] currentData = Arrays.copyOfRange(values, i, nextChunkNumData);
                    insertChunk(table, conflictCode, db, currentData);
                }
            }

            if (i < numValues) {
                ContentValues[] currentData = Arrays.copyOfRange(values, i, numValues);
                insertChunk(table, conflictCode, db, currentData);
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        // Observers are told only after the commit in endTransaction.
        notifyUris(uri, values.length);
        return numValues;
    }

    private Table getTable(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case 1: // cache/web
                return WebCacheContract.webCacheTable;

            default:
                return null;

        }
    }

    private SelectionBuilder buildSelection(Uri uri) {
        SelectionBuilder builder = new SelectionBuilder();
        switch (uriMatcher.match(uri)) {
            case 1: // cache/web
                builder.table(WebCacheContract.webCacheTable);
                return builder;

            default:
                break;
        }

        return null;
    }

    /**
     * The uri is not used; every call gets the same helper.
     */
    private WebCacheDatabaseHelper getHelper(Uri uri) {
        return helper;
    }
}
