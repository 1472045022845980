/*
 * Serves four SQLite tables through content URIs, where the path picks the table and query
 * parameters carry the shard key, notify mode, conflict policy and query clauses. Each call maps
 * the URI to a table through MATCHER, gets the per-shard HomeCardDatabaseHelper cached in
 * DATABASES and runs its SQL. After a write it calls notify, so cursors registered on the URI
 * refresh. bulkInsert, delete and update are synchronized on the provider instance; query is not,
 * and it reads through a readable database.
 */
package com.cyviren.compass.home.homecard;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.torsavio.kotlin.database.LeakMonitorableCursor;
import com.torsavio.kotlin.database.SelectionBuilder;
import com.torsavio.kotlin.database.Table;
import com.torsavio.kotlin.database.shard.Bypass;
import com.cyviren.compass.home.homecard.domain.ActivityRecordDTOContract;
import com.cyviren.compass.home.homecard.domain.BookMarkDTOContract;
import com.cyviren.compass.home.homecard.domain.HomeCardDTOContract;
import com.cyviren.compass.home.homecard.domain.OperationEntryContract;

import java.util.Arrays;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ContentProvider extends android.content.ContentProvider {
    private static final int BOOK_MARK = 4;

    private static final int HOMECARDS = 1;

    private static final int OPERATION_ENTRIES = 3;

    private static final int ACTIVITY_RECORD = 2;

    /**
     * The bare authority, with a null path, matches the home card table. Any other URI yields
     * NO_MATCH and falls to the default branches, which return null.
     */
    private final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH) {{
        addURI("com.cyviren.compass.home.homecard", null, HOMECARDS);
        addURI("com.cyviren.compass.home.homecard", "activity_record", ACTIVITY_RECORD);
        addURI("com.cyviren.compass.home.homecard", "operation_entries", OPERATION_ENTRIES);
        addURI("com.cyviren.compass.home.homecard", "book_mark", BOOK_MARK);
    }};

    /**
     * Open helpers, one per database file, keyed by shard value. Access is guarded by locking the
     * map itself, because query runs without the provider lock.
     */
    private final HashMap<String, HomeCardDatabaseHelper> DATABASES =
            new HashMap<String, HomeCardDatabaseHelper>();
    public ContentProvider() {
    }

    /**
     * Returns a builder preset to the URI's table, or null for an unknown URI; delete and update
     * turn that null into -1, and query into a null cursor.
     */
    @Nullable
    private SelectionBuilder buildQuerySelection(@NotNull final Uri uri) {
        final SelectionBuilder selectionBuilder = new SelectionBuilder();
        switch (MATCHER.match(uri)) {
            case HOMECARDS:
            {                selectionBuilder.table(HomeCardDTOContract.homeCardTable);
                break;
            }
            case ACTIVITY_RECORD:
            {                selectionBuilder.table(ActivityRecordDTOContract.activityRecordTable);
                break;
            }
            case OPERATION_ENTRIES:
            {                selectionBuilder.table(OperationEntryContract.operationEntryTable);
                break;
            }
            case BOOK_MARK:
            {                selectionBuilder.table(BookMarkDTOContract.bookMarkTable);
                break;
            }
            default:
            {                return null;
            }
        }
        return selectionBuilder;
    }

    /**
     * Returns the Table whose SQL builders bulkInsert uses, or null for an unknown URI; the
     * path-to-table mapping matches buildQuerySelection.
     */
    @Nullable
    private Table getBulkInsertTable(@NotNull final Uri uri) {
        switch (MATCHER.match(uri)) {
            case HOMECARDS:
            {                return HomeCardDTOContract.homeCardTable;
            }
            case ACTIVITY_RECORD:
            {                return ActivityRecordDTOContract.activityRecordTable;
            }
            case OPERATION_ENTRIES:
            {                return OperationEntryContract.operationEntryTable;
            }
            case BOOK_MARK:
            {                return BookMarkDTOContract.bookMarkTable;
            }
            default:
            {                return null;
            }
        }
    }

    /**
     * Passes __shardkey__ through Bypass to get a shard name and returns that shard's helper,
     * creating it on first use. The check and the put run under the DATABASES lock, so two threads
     * never build two helpers for one shard.
     */
    @NotNull
    private HomeCardDatabaseHelper getDatabase(@NotNull final Uri uri) {
        final String shardKey = uri.getQueryParameter("__shardkey__");
        final String shardValue = new Bypass().shard(shardKey);
        synchronized (DATABASES) {
            if (!DATABASES.containsKey(shardValue)) {
                DATABASES.put(shardValue, new HomeCardDatabaseHelper(getContext(), shardValue));
            }
            return DATABASES.get(shardValue);
        }
    }

    /**
     * Runs one multi-row INSERT built by the table. If SQLite rejects it with a message containing
     * "too many terms", it retries with the table's grouped statements; any other failure is
     * rethrown. All of this runs inside the caller's transaction, so a failure partway through is
     * rolled back with the rest.
     */
    private void insert(final Table table, final int _onConflict, final SQLiteDatabase db,
            @NotNull final ContentValues[] values) {
        final String sql = table.bulkInsert(values, _onConflict);
        try {
            db.execSQL(sql);
        } catch (final SQLiteException e) {
            if (e.getMessage() != null && e.getMessage().toLowerCase().contains("too many terms")) {
                final String[] sqlGroup = table.bulkInsertGroup(values, _onConflict);
                for (String string : sqlGroup) {
                    db.execSQL(string);
                }
            } else {
                throw e;
            }
        }
    }

    /**
     * Returns whether notifications went out. They are sent when __notify__ is absent or empty, or
     * when it is DISABLE_EMPTY and counts is positive; any other value suppresses them. Example:
     * DISABLE_EMPTY on a delete of 0 rows sends nothing and returns false.
     */
    private boolean notify(@NotNull final Uri uri, final int counts) {
        final String notify = uri.getQueryParameter("__notify__");
        if (notify == null || "".equals(notify)
                    || ("DISABLE_EMPTY".equals(notify) && counts > 0)) {
            getContext().getContentResolver().notifyChange(uri, null, false);
            final String map = uri.getQueryParameter("__map__");
            if (map != null && !"".equals(map)) {
                // __map__ joins extra URIs with @@@. "a@@@@@@b" splits into a, an empty string and
                // b, and only a and b are notified.
                final String[] mapGroup = map.split("@@@");
                for (String string : mapGroup) {
                    if (string != null && !"".equals(string)) {
                        getContext().getContentResolver().notifyChange(Uri.parse(string), null,
                                    false);
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Single-row insert is not supported: nothing is written and null is returned, so callers go
     * through bulkInsert.
     */
    @Deprecated
    @Nullable
    @Override
    public Uri insert(@NotNull final Uri uri, @Nullable final ContentValues values) {
        return null;
    }

    /**
     * Returns -1 for an unknown URI or an empty array; otherwise it returns the number of values
     * passed in, not the number of rows SQLite changed. __onconflict__ is parsed as an int, or 0
     * when absent, and a non-numeric value throws NumberFormatException before the database is
     * opened.
     */
    @Override
    public synchronized int bulkInsert(@NotNull final Uri uri,
            @NotNull final ContentValues[] values) {
        final int insertedCount = values.length;
        final Table table = getBulkInsertTable(uri);
        if (table == null || insertedCount <= 0) {
            return -1;
        }
        final String _onConflict = uri.getQueryParameter("__onconflict__");
        final int onConflict = _onConflict == null ? 0 : Integer.parseInt(_onConflict);
        final SQLiteDatabase db = getDatabase(uri).getWritableDatabase();
        int insertCount = 0;
        db.beginTransactionNonExclusive();
        try {
            int i = 0;
            // Writes in chunks of at most 500 rows within one transaction. Example: 1200 values
            // give chunks 0 to 500, 500 to 1000 and 1000 to 1200, which leaves insertCount at
            // 1200.
            for (i = 0; i * 500 < insertedCount; i++) {
                final int start = i * 500;
                final int end = Math.min(start + 500, insertedCount);
                if (start < end) {
                    final ContentValues[] mes = Arrays.copyOfRange(values, start, end);
                    insert(table, onConflict, db, mes);
                    insertCount = end;
                    continue;
                }
                break;
            }
            if (insertCount < insertedCount) {
                final ContentValues[] mr = Arrays.copyOfRange(values, insertCount, insertedCount);
                insert(table, onConflict, db, mr);
            }
            // Only this mark commits. If any chunk throws, endTransaction rolls back every chunk,
            // the exception propagates and observers are not notified.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        notify(uri, values.length);
        return insertedCount;
    }

    /**
     * Deletes the rows of the URI's table that match selection and notifies with the deleted
     * count; an unknown URI returns -1 without opening any database.
     */
    @Override
    public synchronized int delete(@NotNull final Uri uri, @Nullable final String selection,
            @Nullable final String[] selectionArgs) {
        final SelectionBuilder selectionBuilder = buildQuerySelection(uri);
        if (selectionBuilder != null) {
            final HomeCardDatabaseHelper homeCardDatabaseHelper = getDatabase(uri);
            final SQLiteDatabase sqLiteDatabase = homeCardDatabaseHelper.getWritableDatabase();
            final int deletedCount =
                        selectionBuilder.where(selection, selectionArgs).delete(sqLiteDatabase);
            notify(uri, deletedCount);
            return deletedCount;
        }
        return -1;
    }

    @Nullable
    @Override
    public String getType(@NotNull final Uri uri) {
        return null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Passes __groupby__, __having__ and __limit__ from the URI, together with the caller's
     * arguments, to one query on the shard's readable database. The cursor is wrapped with its URI
     * and registered for changes on that URI, so the notify calls made by writes reach it.
     */
    @Nullable
    @Override
    public Cursor query(@NotNull final Uri uri, @Nullable String[] projection,
            @Nullable final String selection, @Nullable final String[] selectionArgs,
            @Nullable String sortOrder) {
        final SelectionBuilder selectionBuilder = buildQuerySelection(uri);
        if (selectionBuilder != null) {
            final String groupBy = uri.getQueryParameter("__groupby__");
            final String having = uri.getQueryParameter("__having__");
            final String limit = uri.getQueryParameter("__limit__");
            final HomeCardDatabaseHelper homeCardDatabaseHelper = getDatabase(uri);
            final SQLiteDatabase sqLiteDatabase = homeCardDatabaseHelper.getReadableDatabase();
            final Cursor cursor = selectionBuilder.where(selection,
                        selectionArgs).query(sqLiteDatabase, projection, groupBy, having, sortOrder,
                            limit);
            final LeakMonitorableCursor leakMonitorableCursor =
                        new LeakMonitorableCursor(cursor, uri);
            leakMonitorableCursor.setNotificationUri(getContext().getContentResolver(), uri);
            return leakMonitorableCursor;
        }
        return null;
    }

    /**
     * Same routing as delete, applying values to the matching rows and notifying with the updated
     * count.
     */
    @Override
    public synchronized int update(@NotNull final Uri uri, @Nullable final ContentValues values,
            @Nullable final String selection, @Nullable final String[] selectionArgs) {
        final SelectionBuilder selectionBuilder = buildQuerySelection(uri);
        if (selectionBuilder != null) {
            final HomeCardDatabaseHelper homeCardDatabaseHelper = getDatabase(uri);
            final SQLiteDatabase sqLiteDatabase = homeCardDatabaseHelper.getWritableDatabase();
            final int updatedCount =
                        selectionBuilder.where(selection,
                                    selectionArgs).update(sqLiteDatabase, values);
            notify(uri, updatedCount);
            return updatedCount;
        }
        return -1;
    }
}
