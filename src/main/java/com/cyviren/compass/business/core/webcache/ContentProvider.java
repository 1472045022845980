/*
 * Exposes the web cache SQLite table through an Android content provider, routing each call by
 * matching its URI against one registered path. The writers bulkInsert, delete and update are
 * synchronized on the provider. After writing, they send change notifications steered by the
 * __notify__ and __map__ query parameters. query reads __groupby__, __having__ and __limit__ from
 * the URI and returns a cursor that watches that URI. The open helper is created once in onCreate
 * and shared by every call, and single-row insert writes nothing.
 */
package com.cyviren.compass.business.core.webcache;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.torsavio.kotlin.database.LeakMonitorableCursor;
import com.torsavio.kotlin.database.SelectionBuilder;
import com.torsavio.kotlin.database.Table;
import com.cyviren.compass.crash.GaeaExceptionCatcher;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ContentProvider extends android.content.ContentProvider {
    /**
     * Match code for the one supported path; any other URI yields NO_MATCH and is rejected by each
     * entry point.
     */
    private static final int CACHE_WEB = 1;
    private WebCacheOpenHelper mOpenHelper;
    /**
     * Registers only authority com.cyviren.compass.business.core.webcache with path cache/web, the
     * same address as WebCacheContract.uri.
     */
    private final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH) {
        {
            addURI(
                    "com.cyviren.compass.business.core.webcache",
                    "cache/web",
                    CACHE_WEB);
        }
    };

    @Nullable
    private SelectionBuilder buildQuerySelection(@NotNull Uri uri) {
        SelectionBuilder builder = new SelectionBuilder();
        Table table;
        int match = this.MATCHER.match(uri);
        switch (match) {
            case CACHE_WEB:
                table = WebCacheContract.table;
                break;
            default:
                return null;
        }
        builder.table(table);
        return builder;
    }

    @Nullable
    private Table getBulkInsertTable(@NotNull Uri uri) {
        Table table;
        int match = this.MATCHER.match(uri);
        switch (match) {
            case CACHE_WEB:
                table = WebCacheContract.table;
                break;
            default:
                return null;
        }
        return table;
    }

    @NotNull
    private WebCacheOpenHelper getDatabase(@NotNull Uri uri) {
        return this.mOpenHelper;
    }

    /**
     * Runs the batch as one multi-row statement. If SQLite rejects it with a message containing
     * "too many terms" in any case, the same rows are retried as the statements from
     * bulkInsertGroup. Any other error, or one with no message, is thrown again. It runs inside
     * the caller's transaction, so a failure here also undoes earlier chunks.
     */
    private void insert(Table table, int onConflict, SQLiteDatabase tx, ContentValues[] values) {
        String sql = table.bulkInsert(values, onConflict);
        try {
            tx.execSQL(sql);
        } catch (SQLiteException tooManyEx) {
            if (tooManyEx.getMessage() == null || !tooManyEx.getMessage().toLowerCase().contains("too many terms")) {
                throw tooManyEx;
            }
            String[] arrayOfSql = table.bulkInsertGroup(values, onConflict);
            for (String sub : arrayOfSql) {
                tx.execSQL(sub);
            }
        }
    }

    private boolean notify(@NotNull Uri uri, int rows) {
        String notifyArg = uri.getQueryParameter("__notify__");
        if (notifyArg != null && !"".equals(notifyArg)) {
            if (!"DISABLE_EMPTY".equals(notifyArg) || rows <= 0) {
                return false;
            }
        }
        getContext().getContentResolver().notifyChange(uri, null, false);
        String mapArg = uri.getQueryParameter("__map__");
        if (mapArg != null && !"".equals(mapArg)) {
            String[] mapUriArray = mapArg.split("@@@");
            for (String s : mapUriArray) {
                if (s != null && !"".equals(s)) {
                    getContext().getContentResolver().notifyChange(Uri.parse(s), null, false);
                }
            }
        }
        return true;
    }

    @Override
    public synchronized int bulkInsert(@NotNull Uri uri, @NotNull ContentValues[] values) {
        int onConflict;
        int length = values.length;
        Table table = getBulkInsertTable(uri);
        if (table == null || length <= 0) {
            return -1;
        }
        String onConflictStr = uri.getQueryParameter("__onconflict__");
        if (onConflictStr == null) {
            onConflict = 0;
        } else {
            onConflict = Integer.parseInt(onConflictStr);
        }
        // All chunks run in one non-exclusive transaction, which is marked successful only after
        // the last chunk. On an exception, endTransaction rolls back every row.
        SQLiteDatabase tx = getDatabase(uri).getWritableDatabase();
        int insertLast = 0;
        tx.beginTransactionNonExclusive();
        try {
            // insert in chunks of 500 rows
            for (int count = 0; count * 500 < length; count++) {
                // For 1200 rows, the chunks are 0–500, 500–1000 and 1000–1200. end is capped at
                // length, so only the last chunk can be short.
                int insertFirst = count * 500;
                int end = Math.min(insertFirst + 500, length);
                if (insertFirst >= end) {
                    break;
                }
                insertLast = end;
                insert(table, onConflict, tx, Arrays.copyOfRange(values, insertFirst, end));
            }
            if (insertLast < length) {
                insert(table, onConflict, tx, Arrays.copyOfRange(values, insertLast, length));
            }
            tx.setTransactionSuccessful();
        } finally {
            tx.endTransaction();
        }
        // Notifies using the input row count and returns it on success, not the number of rows
        // written.
        notify(uri, values.length);
        return length;
    }

    @Override
    @Deprecated
    @Nullable
    public Uri insert(@NotNull Uri uri, @Nullable ContentValues values) {
        // Writes nothing and returns null for any URI; rows are added only through bulkInsert.
        return null;
    }

    @Override
    public synchronized int delete(@NotNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        SelectionBuilder builder = buildQuerySelection(uri);
        if (builder == null) {
            return -1;
        }
        SQLiteDatabase db = getDatabase(uri).getWritableDatabase();
        int rows = builder.where(selection, selectionArgs).delete(db);
        notify(uri, rows);
        return rows;
    }

    @Override
    public boolean onCreate() {
        // Any Throwable while building the helper is passed to GaeaExceptionCatcher and turns into
        // false, leaving mOpenHelper null.
        try {
            this.mOpenHelper = new WebCacheOpenHelper(getContext());
            return true;
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
            return false;
        }
    }

    @Override
    @Nullable
    public Cursor query(@NotNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        SelectionBuilder builder = buildQuerySelection(uri);
        if (builder == null) {
            return null;
        }
        String groupBy = uri.getQueryParameter("__groupby__");
        String having = uri.getQueryParameter("__having__");
        String limit = uri.getQueryParameter("__limit__");
        SQLiteDatabase db = getDatabase(uri).getReadableDatabase();
        LeakMonitorableCursor cursor = new LeakMonitorableCursor(builder.where(selection, selectionArgs).query(db, projection, groupBy, having, sortOrder, limit), uri);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public synchronized int update(@NotNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        SelectionBuilder builder = buildQuerySelection(uri);
        if (builder == null) {
            return -1;
        }
        SQLiteDatabase db = getDatabase(uri).getWritableDatabase();
        int rows = builder.where(selection, selectionArgs).update(db, values);
        notify(uri, rows);
        return rows;
    }

    @Override
    @Nullable
    public String getType(@NotNull Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }
}
