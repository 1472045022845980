/*
 * Serves two SQLite tables to other components: a URI with path "caches" maps to the ad cache
 * table, "statistics/caches" maps to the statistics table, and any other URI is refused with null
 * or -1. Query, update and delete run through a SelectionBuilder bound to the matched table, while
 * bulkInsert writes chunked multi-row statements inside one transaction. Extra options travel as
 * query parameters with double-underscore names, and each write that reaches a table then calls
 * notify. onCreate builds the single DatabaseHelper that all other calls use, so it must succeed
 * first.
 */
package com.torsavio.united.international.ads;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.torsavio.kotlin.database.LeakMonitorableCursor;
import com.torsavio.kotlin.database.SelectionBuilder;
import com.torsavio.kotlin.database.Table;
import com.torsavio.united.international.ads.cache.AdCacheContract;
import com.torsavio.united.international.ads.cache.StatisticsCacheContract;
import com.cyviren.compass.crash.GaeaExceptionCatcher;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ContentProvider extends android.content.ContentProvider {
    private static final int CACHES = 1;
    private static final int STATISTICS_CACHES = 2;
 
    /**
     * Match codes 1 and 2 equal CACHES and STATISTICS_CACHES; an unregistered path yields
     * NO_MATCH, which falls to the default branches below.
     */
    private final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH) {
        {
            this.addURI("com.synetor.drive.international.ads",
                    "caches",
                    1
            );
            this.addURI("com.synetor.drive.international.ads",
                    "statistics/caches",
                    2
            );
        }
    };
    /**
     * Assigned only in onCreate; getDatabase hands out this one helper for both tables.
     */
    private DatabaseHelper mOpenHelper;
 
    /**
     * Returns null for an unmatched URI, which delete and update turn into -1 and query into a
     * null cursor.
     */
    @Nullable
    private final SelectionBuilder buildQuerySelection(@NotNull Uri uri) {
        SelectionBuilder builder = new SelectionBuilder();
        Table table = null;
        switch (MATCHER.match(uri)) {
            case CACHES:
                table = AdCacheContract.adCacheTable;
                break;
            case STATISTICS_CACHES:
                table = StatisticsCacheContract.statisticsTable;
                break;
            default:
                return null;
        }
 
        builder.table(table);
        return builder;
    }
 
    @Nullable
    private final Table getBulkInsertTable(@NotNull Uri uri) {
        Table table;
        switch (MATCHER.match(uri)) {
            case CACHES:
                table = AdCacheContract.adCacheTable;
                break;
            case STATISTICS_CACHES:
                table = StatisticsCacheContract.statisticsTable;
                break;
            default:
                return null;
        }
 
        return table;
    }
 
    /**
     * The uri is not consulted, since both tables live in the same database.
     */
    @NotNull
    private final DatabaseHelper getDatabase(@NotNull Uri uri) {
        return mOpenHelper;
    }
 
 
    /**
     * Tries the whole array as one statement first. Only a SQLiteException whose message contains
     * "too many terms", in any letter case, is retried through bulkInsertGroup; any other
     * exception propagates to bulkInsert, whose transaction then rolls back.
     */
    private final void insert(Table table,
                              int onConflict,
                              SQLiteDatabase database,
                              @NotNull ContentValues[] cv
    ) {
        String sql = table.bulkInsert(cv, onConflict);
        try {
            database.execSQL(sql);
        } catch (SQLiteException e) {
            // SQLite rejects overly long statements; fall back to inserting in smaller groups
            if (e.getMessage() != null && e.getMessage().toLowerCase().contains("too many terms")) {
                for (String sql1 : table.bulkInsertGroup(cv, onConflict)) {
                    database.execSQL(sql1);
                }
 
                return;
            }
 
            throw e;
        }
 
    }
 
    /**
     * Notifies when __notify__ is absent or empty, or when it is "DISABLE_EMPTY" and count is
     * above zero; any other value silences it, so a delete of 0 rows under DISABLE_EMPTY sends
     * nothing. When it does notify, each non-empty entry of __map__ split on "@@@" is notified
     * too, and the return value reports whether anything was sent.
     */
    private final boolean notify(@NotNull Uri uri, int count) {
        String disable = uri.getQueryParameter("__notify__");
        if (disable == null || "".equals(disable) || ("DISABLE_EMPTY".equals(disable) && count > 0)) {
            ContentResolver resolver = this.getContext().getContentResolver();
            resolver.notifyChange(uri, (android.database.ContentObserver) null, false);
            String map = uri.getQueryParameter("__map__");
            if (map != null && !"".equals(map)) {
                for (String uriString : map.split("@@@")) {
                    if (uriString != null && !"".equals(uriString)) {
                        resolver.notifyChange(Uri.parse(uriString), (android.database.ContentObserver) null, false);
                    }
                }
            }
 
            return true;
        } else {
            return false;
        }
    }
 
    /**
     * Single-row insert is a no-op that returns null; rows are written only through bulkInsert.
     */
    @Deprecated()
    @Nullable
    public Uri insert(@NotNull Uri uri, @Nullable ContentValues values) {
        return null;
    }
 
    public synchronized int bulkInsert(@NotNull Uri uri, @NotNull ContentValues[] cv) {
        int length = cv.length;
        Table table = getBulkInsertTable(uri);
        if (table != null && length > 0) {
            // An absent __onconflict__ means CONFLICT_NONE; a present value must be a decimal
            // integer, or parseInt throws before the transaction starts.
            String onConflictString = uri.getQueryParameter("__onconflict__");
            int onConflict = onConflictString == null ? SQLiteDatabase.CONFLICT_NONE : Integer.parseInt(onConflictString);
            SQLiteDatabase database = getDatabase(uri).getWritableDatabase();
            // One transaction spans every chunk, so a failing chunk undoes the earlier ones when
            // endTransaction runs without setTransactionSuccessful.
            database.beginTransactionNonExclusive();
            int offset = 0;
            int from = 0;
 
            try {
                // insert in chunks of 500 rows
                do {
                    int to = offset * 500;
                    // The assignment inside the condition moves from to min(to + 500, length)
                    // before the slice is taken. For 1200 values the pieces are [0,500),
                    // [500,1000) and [1000,1200), and then to = 1500 breaks the loop.
                    if (to >= length || from >= (from = Math.min(to + 500, length))) {
                        break;
                    }
 
                    ContentValues[] piece = Arrays.copyOfRange(cv, to, from);
                    insert(table, onConflict, database, piece);
                    ++offset;
                } while (true);
 
                if (from < length) {
                    insert(table, onConflict, database, Arrays.copyOfRange(cv, from, length));
                }
 
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
 
            // Observers are told only after the transaction has ended, with length as the count.
            notify(uri, length);
            // Success returns the number of values given; an unknown URI or an empty array returns -1.
            return length;
        } else {
            return -1;
        }
    }
 
    public synchronized int delete(@NotNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        SelectionBuilder builder = buildQuerySelection(uri);
        if (builder == null) {
            return -1;
        }
        int deleted = builder.where(selection, selectionArgs).delete(getDatabase(uri).getWritableDatabase());
        notify(uri, deleted);
        return deleted;
    }
 
    @Nullable
    public String getType(@NotNull Uri uri) {
        return null;
    }

    /**
     * Only constructs the helper; the database file is opened later by getWritableDatabase or
     * getReadableDatabase. A failure is passed to GaeaExceptionCatcher.handler and reported as
     * false.
     */
    public boolean onCreate() {
        try {
            Context context = this.getContext();
            mOpenHelper = new DatabaseHelper(context);
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
            return false;
        }
        return true;
    }
 
    /**
     * Unlike the write methods, this one is not synchronized. __groupby__, __having__ and
     * __limit__ come from the URI and are null when absent.
     */
    @Nullable
    public Cursor query(@NotNull Uri uri,
                        @Nullable String[] projection,
                        @Nullable String selection,
                        @Nullable String[] selectionArgs,
                        @Nullable String sortOrder) {
        SelectionBuilder builder = buildQuerySelection(uri);
        if (builder == null) {
            return null;
        }
 
        String groupBy = uri.getQueryParameter("__groupby__");
        String having = uri.getQueryParameter("__having__");
        String limit = uri.getQueryParameter("__limit__");
        SQLiteDatabase database = getDatabase(uri).getReadableDatabase();
        Cursor cursor = builder.where(selection, selectionArgs).query(database, projection, groupBy, having, sortOrder, limit);
        LeakMonitorableCursor monitoredCursor = new LeakMonitorableCursor(cursor, uri);
        Context context = this.getContext();
        // Registering the same uri lets the notifyChange calls in notify reach observers of this
        // cursor.
        monitoredCursor.setNotificationUri(context.getContentResolver(), uri);
        return monitoredCursor;
    }
 
    public synchronized int update(@NotNull Uri uri,
                                   @Nullable ContentValues values,
                                   @Nullable String selection,
                                   @Nullable String[] selectionArgs) {
        SelectionBuilder builder = buildQuerySelection(uri);
        if (builder == null) {
            return -1;
        }
 
        int updated = builder.where(selection, selectionArgs).update(getDatabase(uri).getWritableDatabase(), values);
        notify(uri, updated);
        return updated;
    }
}
