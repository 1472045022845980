/*
 * Serves three home-card tables through a content provider, picking the database for each request
 * from the __shardkey__ query parameter. Every operation maps the URI through the matcher to a
 * table and applies the caller's selection. It then runs against the cached shard helper and
 * notifies observers unless the __notify__ parameter suppresses it. Bulk inserts are split into
 * 500-row chunks inside one transaction. Group-by, having and limit arrive as reserved URI
 * parameters, since the query signature has no slots for them.
 */
package com.valnetec.drive.home.homecard;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.cyviren.compass.home.homecard.domain.ActivityRecordDTOContract;
import com.cyviren.compass.home.homecard.domain.HomeCardDTOContract;
import com.cyviren.compass.home.homecard.domain.OperationEntryContract;
import com.torsavio.kotlin.database.LeakMonitorableCursor;
import com.torsavio.kotlin.database.SelectionBuilder;
import com.torsavio.kotlin.database.Table;
import com.torsavio.kotlin.database.shard.Bypass;

import java.util.Arrays;
import java.util.HashMap;

public final class ContentProvider extends android.content.ContentProvider {
    /**
     * Codes 1 to 3 drive getTable and buildSelection. A null path lets the bare authority URI
     * address the HomeCardDTOContract table, and any other path yields NO_MATCH.
     */
    private final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH) {
        {
            addURI("com.valnetec.drive.home.homecard", null, 1);
            addURI("com.valnetec.drive.home.homecard", "activity_record", 2);
            addURI("com.valnetec.drive.home.homecard", "operation_entries", 3);
        }
    };
    /**
     * Holds one helper per shard name. It is filled lazily by getShardDatabase and never emptied,
     * and it has its own lock because query is not synchronized.
     */
    private final HashMap<String, ShardDatabaseHelper> shardDatabases = new HashMap<String, ShardDatabaseHelper>();

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // An unmatched URI yields null rather than an exception.
        final SelectionBuilder selectionBuilder = buildSelection(uri);
        if (selectionBuilder == null) {
            return null;
        }
        final String groupBy = uri.getQueryParameter("__groupby__");
        final String having = uri.getQueryParameter("__having__");
        final String limit = uri.getQueryParameter("__limit__");
        // The cursor is registered for notifications on the same URI that the write methods
        // notify, so observers of this result see later changes.
        final Cursor cursor = new LeakMonitorableCursor(selectionBuilder.where(selection, selectionArgs)
                                                                        .query(getShardDatabase(uri).getReadableDatabase(), projection, groupBy,
                                                                               having, sortOrder, limit), uri);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * The write methods are synchronized on the provider, so delete, update and bulkInsert never
     * interleave. They return -1 for an unmatched URI.
     */
    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        final SelectionBuilder selectionBuilder = buildSelection(uri);
        if (selectionBuilder == null) {
            return -1;
        }
        final int deleteCounter = selectionBuilder.where(selection, selectionArgs)
                                                  .delete(getShardDatabase(uri).getWritableDatabase());
        notifyChanges(uri, deleteCounter);
        return deleteCounter;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final SelectionBuilder selectionBuilder = buildSelection(uri);
        if (selectionBuilder == null) {
            return -1;
        }
        final int updateCount = selectionBuilder.where(selection, selectionArgs)
                                                .update(getShardDatabase(uri).getWritableDatabase(), values);
        notifyChanges(uri, updateCount);
        return updateCount;
    }

    /**
     * Sends one chunk as a single multi-row statement. If SQLite rejects it with a message
     * containing "too many terms" (matched case-insensitively), the same rows are retried as the
     * statements from bulkInsertGroup. Any other SQLite error propagates and aborts the caller's
     * transaction.
     */
    private void bulkInsertChunk(final Table table, final int onconflict, final SQLiteDatabase db,
                                 final ContentValues[] contents) {
        final String sql = table.bulkInsert(contents, onconflict);
        try {
            db.execSQL(sql);
        } catch (SQLiteException e) {
            if (e.getMessage() != null && e.getMessage().toLowerCase().contains("too many terms")) {
                for (String singleSql : table.bulkInsertGroup(contents, onconflict)) {
                    db.execSQL(singleSql);
                }
            } else {
                throw e;
            }
        }
    }

    /**
     * Returns whether observers were notified. If __notify__ is absent or empty, observers are
     * always notified. DISABLE_EMPTY notifies only when count is positive, and any other value
     * suppresses notification. For example, DISABLE_EMPTY with count 0 returns false and sends
     * nothing.
     */
    private boolean notifyChanges(final Uri uri, final int count) {
        final String shouldNotify = uri.getQueryParameter("__notify__");
        if (shouldNotify != null && !"".equals(shouldNotify)) {
            if (!"DISABLE_EMPTY".equals(shouldNotify) || count <= 0) {
                return false;
            }
        }
        getContext().getContentResolver().notifyChange(uri, null, false);

        final String mappedUri = uri.getQueryParameter("__map__");
        if (mappedUri != null && !"".equals(mappedUri)) {
            final String[] mappedUriList = mappedUri.split("@@@");
            for (String uriStr : mappedUriList) {
                if (uriStr != null && !"".equals(uriStr)) {
                    getContext().getContentResolver().notifyChange(Uri.parse(uriStr), null, false);
                }
            }
        }
        return true;
    }

    @Override
    public synchronized int bulkInsert(final Uri uri, final ContentValues[] persons) {
        final int numValues = persons.length;
        final Table table = getTable(uri);
        if (table == null || numValues <= 0) {
            return -1;
        }
        // Absent means conflict code 0. A non-numeric value throws NumberFormatException before
        // the transaction starts.
        final String onconflict = uri.getQueryParameter("__onconflict__");
        final int onconflictInt;
        if (onconflict == null) {
            onconflictInt = 0;
        } else {
            onconflictInt = Integer.parseInt(onconflict);
        }

        final int MAX_BATCH = 500;
        final SQLiteDatabase db = getShardDatabase(uri).getWritableDatabase();
        // All chunks share one transaction. A failing chunk skips setTransactionSuccessful, so
        // endTransaction rolls back every chunk already written.
        db.beginTransactionNonExclusive();
        try {
            int i, j = 0;
            // For 1200 rows the chunks are [0,500), [500,1000) and [1000,1200). The loop stops at
            // i=3 because 1500 is not below 1200.
            for (i = 0; i * MAX_BATCH < numValues; i++) {
                j = Math.min(i * MAX_BATCH + MAX_BATCH, numValues);
                if (i * MAX_BATCH < j) {
                    bulkInsertChunk(table, onconflictInt, db, Arrays.copyOfRange(persons, i * MAX_BATCH, j));
                }
            }
            if (j < numValues) {
                bulkInsertChunk(table, onconflictInt, db, Arrays.copyOfRange(persons, j, numValues));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Observers hear of the insert only after the transaction has ended.
        notifyChanges(uri, persons.length);
        return numValues;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Deprecated
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    /**
     * No setup is done here; shard databases open lazily in getShardDatabase.
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    private Table getTable(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case 1:
                return HomeCardDTOContract.TABLE;
            case 2:
                return ActivityRecordDTOContract.TABLE;
            case 3:
                return OperationEntryContract.TABLE;
            default:
                return null;
        }
    }

    private SelectionBuilder buildSelection(Uri uri) {
        final SelectionBuilder selectionBuilder = new SelectionBuilder();
        switch (uriMatcher.match(uri)) {
            case 1:
                selectionBuilder.table(HomeCardDTOContract.TABLE);
                return selectionBuilder;
            case 2:
                selectionBuilder.table(ActivityRecordDTOContract.TABLE);
                return selectionBuilder;
            case 3:
                selectionBuilder.table(OperationEntryContract.TABLE);
                return selectionBuilder;
            default:
                return null;
        }
    }

    /**
     * The check, insert and read happen together under the map's lock, so two callers never build
     * separate helpers for one shard name.
     */
    private ShardDatabaseHelper getShardDatabase(Uri uri) {
        final String shardKey = uri.getQueryParameter("__shardkey__");
        final String shard = new Bypass().shard(shardKey);
        synchronized (shardDatabases) {
            if (!shardDatabases.containsKey(shard)) {
                shardDatabases.put(shard, new ShardDatabaseHelper(getContext(), shard));
            }
            return shardDatabases.get(shard);
        }
    }
}
