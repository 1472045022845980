/*
 * Serves the cache table behind a single matched URI. Rows are written only through bulkInsert,
 * which builds SQL with CacheContract.TABLE and runs it in one transaction in blocks of 500.
 * Query, update and delete each get a SelectionBuilder from buildQuerySelection and run against
 * the one CacheOpenHelper. Options travel as URI query parameters with double-underscore names:
 * conflict mode, group-by, having, limit, and notification control. After each write, notify
 * decides whether to send change notifications, both to the URI itself and to any extra URIs it
 * lists.
 */
package com.cyviren.compass.video.preload.cache;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.torsavio.kotlin.database.LeakMonitorableCursor;
import com.torsavio.kotlin.database.SelectionBuilder;
import com.torsavio.kotlin.database.Table;
import com.torsavio.united.video.preload.cache.jaldevel.CacheContract;
import com.cyviren.compass.crash.GaeaExceptionCatcher;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Content provider for the video preload cache, serving one table under the authority
 * "com.cyviren.compass.video.preload.cache" at path "cache". Writes are synchronized on the provider
 * so they never interleave; query is not synchronized.
 */
public final class ContentProvider extends android.content.ContentProvider {

    /**
     * Only the "cache" path under this authority maps to CACHE. Every other URI gives NO_MATCH,
     * which makes getBulkInsertTable and buildQuerySelection return null, so each operation
     * returns -1 or null.
     */
    private final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH) {{
        addURI("com.cyviren.compass.video.preload.cache", "cache", CACHE);
    }};

    private CacheOpenHelper mOpenHelper;

    private static final int CACHE = 1;

    @NotNull
    private CacheOpenHelper getDatabase(@NotNull Uri uri) {
        // The uri is ignored and every call shares the helper built in onCreate. That field stays
        // null if onCreate failed.
        return mOpenHelper;
    }

    @Nullable
    private Table getBulkInsertTable(@NotNull Uri uri) {
        switch (MATCHER.match(uri)) {
            case CACHE:
                return CacheContract.TABLE;
        }
        return null;
    }

    @Nullable
    private SelectionBuilder buildQuerySelection(@NotNull Uri uri) {
        SelectionBuilder builder = new SelectionBuilder();
        switch (MATCHER.match(uri)) {
            case CACHE:
                builder.table(CacheContract.TABLE);
                break;
            default:
                return null;
        }

        return builder;
    }

    /**
     * Tries one statement for the whole block first. If SQLite reports "too many terms", it runs
     * the grouped statements from bulkInsertGroup instead. Any other SQLiteException is rethrown,
     * and the caller's transaction then rolls back.
     */
    private void insert(Table table, int onconflict, SQLiteDatabase db, @NotNull ContentValues[] items) {
        String insert = table.bulkInsert(items, onconflict);
        try {
            db.execSQL(insert);
        } catch (SQLiteException e) {
            // Fall back to grouped statements when a single statement has too many terms
            if (e.getMessage() != null && e.getMessage().toLowerCase().contains("too many terms")) {
                for (String item : table.bulkInsertGroup(items, onconflict)) {
                    db.execSQL(item);
                }
            } else {
                throw e;
            }
        }
    }

    /**
     * A __notify__ that is absent or empty always notifies. "DISABLE_EMPTY" notifies only when
     * records > 0, and any other non-empty value never notifies. For example, DISABLE_EMPTY with 0
     * records returns false, while DISABLE_EMPTY with 3 records goes on and notifies. Returns true
     * when notifications were sent.
     */
    private boolean notify(@NotNull Uri uri, int records) {

        String notify = uri.getQueryParameter("__notify__");
        if (notify != null && !"".equals(notify) && (!"DISABLE_EMPTY".equals(notify) || records <= 0)) {
            return false;
        }

        getContext().getContentResolver().notifyChange(uri, null, false);

        String map = uri.getQueryParameter("__map__");
        if (map == null || "".equals(map)) {
            return true;
        }

        // __map__ holds extra URIs separated by "@@@". For "a@@@@@@b" the split gives "a", "" and
        // "b", and the empty piece is skipped.
        for (String item : map.split("@@@")) {
            if (item != null && !"".equals(item)) {
                getContext().getContentResolver().notifyChange(Uri.parse(item), null, false);
            }
        }

        return true;
    }

    @Override
    public boolean onCreate() {
        try {
            // Only builds the helper. The database file is opened later, by the first
            // getWritableDatabase or getReadableDatabase call. On any throwable the error goes to
            // GaeaExceptionCatcher and the provider reports false.
            mOpenHelper = new CacheOpenHelper(getContext());
            return true;
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
            return false;
        }
    }

    @Nullable
    @Override
    public String getType(@NotNull Uri uri) {
        return null;
    }

    @Override
    public synchronized int bulkInsert(@NotNull Uri uri, @NotNull ContentValues[] values) {

        final int INSERT_BLOCK_SIZE = 500;

        int size = values.length;
        Table table = getBulkInsertTable(uri);
        // An unmatched URI or an empty array returns -1 without touching the database or sending a
        // notification.
        if (table == null || size <= 0) {
            return -1;
        }

        String onconflict = uri.getQueryParameter("__onconflict__");
        // Integer.parseInt throws NumberFormatException on a non-numeric value, before the
        // transaction begins. An absent value passes 0 to Table.bulkInsert.
        int onConflict = (onconflict == null) ? 0 : Integer.parseInt(onconflict);
        SQLiteDatabase db = getDatabase(uri).getWritableDatabase();

        int cursor = 0;

        // All blocks commit together. If any insert throws, setTransactionSuccessful is skipped
        // and endTransaction rolls every block back.
        db.beginTransactionNonExclusive();
        try {

            // Insert the rows in blocks of INSERT_BLOCK_SIZE
            for (int i = 0; (i * INSERT_BLOCK_SIZE) < size; ++i) {

                int begin = i * INSERT_BLOCK_SIZE;
                int end = Math.min(begin + INSERT_BLOCK_SIZE, size);

                if (begin >= end) {
                    break;
                }

                insert(table, onConflict, db, Arrays.copyOfRange(values, begin, end));
                cursor = end;
            }

            if (cursor < size) {
                insert(table, onConflict, db, Arrays.copyOfRange(values, cursor, size));
            }

            db.setTransactionSuccessful();

        } finally {
            db.endTransaction();
        }

        // The row count passed here is always at least 1, because empty input returned earlier, so
        // DISABLE_EMPTY never suppresses this notification.
        notify(uri, values.length);

        // Returns how many ContentValues were submitted, not a count reported by the database.
        return size;
    }

    @Override
    @Deprecated
    @Nullable
    public Uri insert(@NotNull Uri uri, @Nullable ContentValues values) {
        // Single-row insert writes nothing and always returns null.
        return null;
    }

    @Override
    public synchronized int update(@NotNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {

        SelectionBuilder builder = buildQuerySelection(uri);
        if (builder == null) {
            return -1;
        }

        // The count comes from SelectionBuilder.update. Passing it to notify lets DISABLE_EMPTY
        // skip the notification when no row changed.
        int count = builder.where(selection, selectionArgs)
                .update(getDatabase(uri).getWritableDatabase(), values);

        notify(uri, count);

        return count;
    }

    @Nullable
    @Override
    public Cursor query(@NotNull Uri uri, @Nullable String[] projection, @Nullable String selection,
                        @Nullable String[] selectionArgs, @Nullable String sortOrder) {

        // Unlike the write methods, query is not synchronized and runs on the readable database.
        // An unmatched URI gives null.
        SelectionBuilder builder = buildQuerySelection(uri);
        if (builder == null) {
            return null;
        }

        // Each of these is null when its parameter is missing, and is passed as-is to
        // SelectionBuilder.query.
        String groupby = uri.getQueryParameter("__groupby__");
        String having = uri.getQueryParameter("__having__");
        String limit = uri.getQueryParameter("__limit__");

        LeakMonitorableCursor cursor = new LeakMonitorableCursor(builder.where(selection, selectionArgs)
                .query(getDatabase(uri).getReadableDatabase(), projection, groupby, having, sortOrder, limit), uri);

        // Observers of this cursor hear the notifyChange calls that writes make on the same URI.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public synchronized int delete(@NotNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {

        SelectionBuilder builder = buildQuerySelection(uri);
        if (builder == null) {
            return -1;
        }

        // Same flow as update: the deleted-row count decides whether DISABLE_EMPTY suppresses the
        // notification.
        int count = builder.where(selection, selectionArgs).delete(getDatabase(uri).getWritableDatabase());

        notify(uri, count);

        return count;
    }
}
