/*
 * Content provider over sharded SQLite databases that hold one safe-box file table. Each URI is
 * matched against the single registered authority; query, update and delete run through a
 * SelectionBuilder bound to that table, bulkInsert writes in batched transactions, and single
 * insert and getType return null. The __shardkey__ parameter chooses the database, whose helper is
 * created lazily and kept in DATABASES, while __notify__ and __map__ decide which change
 * notifications follow a write.
 */
package com.cyviren.compass.files.safebox;

import com.jaldevel.drive.files.safebox.SafeBoxFileDTOContract;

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

import java.util.Arrays;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ContentProvider extends android.content.ContentProvider {
    /**
     * Code returned by MATCHER for the authority registered in the constructor.
     */
    private static final int SAFEBOXS = 1;
    private final UriMatcher MATCHER;
    private final HashMap<String, SafeBoxDatabaseHelper> DATABASES;

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Returns a builder bound to the table for a matching URI, or null, which delete and update
     * turn into -1 and query into null.
     */
    private SelectionBuilder buildQuerySelection(@NotNull Uri uri) {
        SelectionBuilder builder = new SelectionBuilder();
        int uriMatch = this.MATCHER.match(uri);
        if (uriMatch == SAFEBOXS) {
            builder.table(SafeBoxFileDTOContract.table);
            return builder;
        } else {
            return null;
        }
    }

    private Table getBulkInsertTable(@NotNull Uri uri) {
        int uriMatch = this.MATCHER.match(uri);
        if (uriMatch == SAFEBOXS) {
            return SafeBoxFileDTOContract.table;
        } else {
            return null;
        }
    }

    /**
     * The shard name comes from Bypass applied to __shardkey__, so a URI without it passes null to
     * Bypass. The check and put share the DATABASES lock, so each shard gets at most one helper
     * even though query is not synchronized.
     */
    private @NotNull SafeBoxDatabaseHelper getDatabase(@NotNull Uri uri) {
        String key = uri.getQueryParameter("__shardkey__");

        String shard = new Bypass().shard(key);

        SafeBoxDatabaseHelper helper;
        synchronized (this.DATABASES) {
            if (!this.DATABASES.containsKey(shard)) {
                this.DATABASES.put(shard, new SafeBoxDatabaseHelper(this.getContext(), shard));
            }

            helper = this.DATABASES.get(shard);
        }
        return helper;
    }

    /**
     * Tries a single multi-row statement first; when SQLite refuses it with a "too many terms"
     * message, the same rows are written through the smaller statements from bulkInsertGroup. Any
     * other SQLiteException, or one with no message, is rethrown.
     */
    private void insert(Table table, int onconflict, SQLiteDatabase database, @NotNull ContentValues[] values) {
        String sql = table.bulkInsert(values, onconflict);

        try {
            database.execSQL(sql);
        } catch (SQLiteException exception) {
            if (exception.getMessage() == null || !exception.getMessage().toLowerCase().contains("too many terms")) {
                throw exception;
            }
            for (String subSql : table.bulkInsertGroup(values, onconflict)) {
                database.execSQL(subSql);
            }
        }
    }

    private boolean notify(@NotNull Uri uri, int count) {
        String notify = uri.getQueryParameter("__notify__");
        // Notifies when __notify__ is absent or empty, or when it is DISABLE_EMPTY and count is
        // positive; any other value, or DISABLE_EMPTY with count 0, returns false without
        // notifying.
        if ((notify == null || "".equals(notify)) || ("DISABLE_EMPTY".equals(notify) && count > 0)) {
            getContext().getContentResolver().notifyChange(uri, null, false);

            String map = uri.getQueryParameter("__map__");
            if (map != null && !"".equals(map)) {
                String[] mappedUris;
                int j = (mappedUris = map.split("@@@")).length;

                for (int i = 0; i < j; ++i) {
                    String mappedUri = mappedUris[i];
                    if (mappedUri != null && !"".equals(mappedUri)) {
                        getContext().getContentResolver().notifyChange(Uri.parse(mappedUri), null, false);
                    }
                }
            }

            return true;
        } else {
            return false;
        }
    }

    @Override
    @Deprecated
    public @Nullable Uri insert(@NotNull Uri uri, @Nullable ContentValues values) {
        return null;
    }

    /**
     * Returns -1 without touching the database when the URI does not match or the array is empty.
     */
    @Override
    public synchronized int bulkInsert(@NotNull Uri uri, @NotNull ContentValues[] values) {
        int length = values.length;
        Table table = this.getBulkInsertTable(uri);
        int i;
        if (table != null && length > 0) {
            String onconflict = uri.getQueryParameter("__onconflict__");
            // A missing __onconflict__ means 0; a non-numeric value throws NumberFormatException
            // before any database work.
            int onconflictInt = onconflict == null ? 0 : Integer.parseInt(onconflict);
            SafeBoxDatabaseHelper helper = this.getDatabase(uri);
            SQLiteDatabase database = helper.getWritableDatabase();

            // All batches share one non-exclusive transaction, so an exception in any batch skips
            // setTransactionSuccessful and endTransaction rolls back every earlier batch too.
            database.beginTransactionNonExclusive();
            try {
                i = 0;
                int lastIndex = 0;
                // insert in chunks of 500 rows
                while (true) {
                    if (lastIndex >= length)
                        break;
                    // Batch i covers rows i*500 up to min(i*500+500, length); 1200 rows run as
                    // 0-500, 500-1000 and 1000-1200, after which offset 1500 ends the loop.
                    int offset = i * 500;
                    if (offset >= length) break;

                    int endIndex = Math.min(offset + 500, length);
                    if (offset >= endIndex) {
                        break;
                    }
                    lastIndex = endIndex;
                    this.insert(table, onconflictInt, database, Arrays.copyOfRange(values, offset, endIndex));
                    ++i;
                }

                if (lastIndex < length) {
                    this.insert(table, onconflictInt, database, Arrays.copyOfRange(values, lastIndex, length));
                }

                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }

            // Notification counts all supplied rows. Returns that count on success, and -1
            // for an unmatched URI or an empty array.
            this.notify(uri, values.length);
            return length;
        } else {
            return -1;
        }
    }

    @Override
    public synchronized int delete(@NotNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        SelectionBuilder builder = this.buildQuerySelection(uri);
        if (builder == null)
            return -1;

        SQLiteDatabase database = this.getDatabase(uri).getWritableDatabase();
        int delete = builder.where(selection, selectionArgs).delete(database);

        this.notify(uri, delete);
        return delete;
    }

    @Override
    public @Nullable String getType(@NotNull Uri uri) {
        return null;
    }

    @Override
    public @Nullable Cursor query(@NotNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        SelectionBuilder builder = this.buildQuerySelection(uri);
        if (builder == null)
            return null;

        // Grouping, having and limit travel as URI parameters because the query signature has no
        // place for them; absent ones reach the builder as null.
        String groupBy = uri.getQueryParameter("__groupby__");
        String having = uri.getQueryParameter("__having__");
        String limit = uri.getQueryParameter("__limit__");

        Cursor query = builder.where(selection, selectionArgs)
                .query(this.getDatabase(uri).getReadableDatabase(), projection, groupBy, having, sortOrder, limit);
        LeakMonitorableCursor cursor = new LeakMonitorableCursor(query, uri);

        // Watching the request URI lets the notifications sent after writes to that URI reach this
        // cursor's observers.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public synchronized int update(@NotNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        SelectionBuilder builder = this.buildQuerySelection(uri);
        if (builder == null)
            return -1;

        SQLiteDatabase database = this.getDatabase(uri).getWritableDatabase();
        int update = builder.where(selection, selectionArgs).update(database, values);

        this.notify(uri, update);
        return update;
    }

    public ContentProvider() {
        // Registers the authority with no path under code 1, the value SAFEBOXS is compared
        // against.
        this.MATCHER = new UriMatcher(UriMatcher.NO_MATCH) {{
            this.addURI("com.cyviren.compass.files.safebox", null, 1);
        }};
        // Starts empty; getDatabase adds one helper per shard on first use.
        this.DATABASES = new HashMap<>();
    }
}
