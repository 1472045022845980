/*
 * Serves two config tables through one authority, matched by the paths "versions" and
 * "activity/banner". Each call picks its database from the "__shardkey__" query parameter, which
 * Bypass maps to a shard name, and keeps one helper per shard. Query, update and delete build a
 * SelectionBuilder on the matched table, and bulk insert writes rows in groups inside a single
 * transaction. After a write, observers of the URI and of any URIs listed in "__map__" are
 * notified unless "__notify__" suppresses it. Unmatched URIs return null or -1, and single-row
 * insert always returns null.
 */
package com.cyviren.compass.business.core.config;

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
import com.cyviren.compass.business.core.model.ActivityBannerContract;
import com.cyviren.compass.business.core.model.ConfigVersionContract;

import java.util.Arrays;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ContentProvider extends android.content.ContentProvider {

    /**
     * Match codes 1 and 2 are compared only for equality, never combined as flags.
     */
    private static final int VERSIONS = 1;
    private static final int ACTIVITY_BANNER = 1 << 1;

    private final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH) {
        {
            addURI("com.cyviren.compass.business.core.config", "versions", VERSIONS);
            addURI("com.cyviren.compass.business.core.config", "activity/banner", ACTIVITY_BANNER);
        }
    };

    /**
     * Keyed by shard name, filled lazily and never emptied, and guarded by synchronizing on the
     * map itself.
     */
    private final HashMap<String, ConfigDbHelper> DATABASES = new HashMap<>();

    /**
     * Returns null for an unmatched URI, and each caller turns that into -1 or a null cursor.
     */
    @Nullable
    private SelectionBuilder buildQuerySelection(@NotNull Uri uri) {
        SelectionBuilder builder = new SelectionBuilder();
        switch (MATCHER.match(uri)) {
            case VERSIONS: {
                builder.table(ConfigVersionContract.table);
                return builder;
            }
            case ACTIVITY_BANNER: {
                builder.table(ActivityBannerContract.table);
                return builder;
            }
        }

        return null;
    }

    @Nullable
    private Table getBulkInsertTable(@NotNull Uri uri) {
        switch (MATCHER.match(uri)) {

            case VERSIONS:
                return ConfigVersionContract.table;

            case ACTIVITY_BANNER:
                return ActivityBannerContract.table;

            default:
                return null;
        }
    }

    @NotNull
    private ConfigDbHelper getDatabase(@NotNull Uri uri) {
        String shardName;
        String shardKey = uri.getQueryParameter("__shardkey__");
        shardName = (new Bypass()).shard(shardKey);
        // The lock is needed because query is not a synchronized method; it keeps two threads from
        // creating two helpers for the same shard.
        synchronized (DATABASES) {
            if (!DATABASES.containsKey(shardName)) {
                DATABASES.put(shardName, new ConfigDbHelper(getContext(), shardName));
            }
            return DATABASES.get(shardName);
        }
    }

    /**
     * Tries all rows as one statement first, and only a SQLite error whose message contains "too
     * many terms" falls back to the smaller statements from bulkInsertGroup.
     */
    private void insert(Table table, int onConflict, SQLiteDatabase db, @NotNull ContentValues[] vs) {
        String sql = table.bulkInsert(vs, onConflict);

        try {
            db.execSQL(sql);

        } catch (SQLiteException e) {
            String msg = e.getMessage();
            // The match ignores case, and an error with a null message is rethrown.
            if (msg == null || !msg.toLowerCase().contains("too many terms")) {
                throw e;
            }

            // the single statement has too many terms, so insert it in smaller groups
            for (String group : table.bulkInsertGroup(vs, onConflict)) {
                db.execSQL(group);
            }
        }
    }

    /**
     * Notifies when "__notify__" is absent or empty, or when it is "DISABLE_EMPTY" and effect is
     * above 0. Any other value suppresses the notification, and the method returns whether it
     * notified.
     */
    private boolean notify(@NotNull Uri uri, int effect) {
        String type = uri.getQueryParameter("__notify__");
        if (type != null && !"".equals(type) && (!"DISABLE_EMPTY".equals(type) || effect <= 0)) {
            return false;
        }

        getContext().getContentResolver().notifyChange(uri, null, false);

        String map = uri.getQueryParameter("__map__");
        if (map != null && !"".equals(map)) {
            String[] mapUri = map.split("@@@");
            int index = 0;

            for (int data = mapUri.length; index < data; ++index) {
                String uriStr = mapUri[index];
                if (uriStr != null && !"".equals(uriStr)) {
                    getContext().getContentResolver().notifyChange(Uri.parse(uriStr), null, false);
                }
            }
        }

        return true;
    }

    @Override
    public synchronized int bulkInsert(@NotNull Uri uri, @NotNull ContentValues[] values) {
        // An empty array or unmatched URI returns -1 without opening the database.
        int count = values.length;
        Table table = getBulkInsertTable(uri);
        if (table != null && count > 0) {
            String conflict = uri.getQueryParameter("__onconflict__");
            // A missing parameter means 0, and a non-numeric value throws NumberFormatException
            // before any write.
            int onConflict = conflict == null ? 0 : Integer.parseInt(conflict);
            SQLiteDatabase db = getDatabase(uri).getWritableDatabase();
            // One transaction spans all groups, so a failure in any group rolls back every row.
            db.beginTransactionNonExclusive();
            int groupSize = 500;
            int group = 0;
            int nextStart = 0;
            try {
                // insert the values in groups of groupSize rows
                while (group * groupSize < count) {
                    int start = group * groupSize;
                    int end = Math.min(start + groupSize, count);
                    if (start >= end) {
                        break;
                    }
                    insert(table, onConflict, db, Arrays.copyOfRange(values, start, end));
                    group++;
                    nextStart = end;
                }
                if (nextStart < count) {
                    insert(table, onConflict, db, Arrays.copyOfRange(values, nextStart, count));
                }
                db.setTransactionSuccessful();
            } finally {
                // If setTransactionSuccessful was not reached, for example because insert threw,
                // endTransaction rolls everything back.
                db.endTransaction();
            }
            // Notifies with the number of rows submitted, not rows actually written. Success
            // returns that number too.
            notify(uri, values.length);
            return count;
        }
        return -1;
    }

    @Override
    public synchronized int delete(@NotNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        SelectionBuilder builder = buildQuerySelection(uri);
        if (builder == null) {
            return -1;
        }
        // The real deleted-row count goes to notify, so "DISABLE_EMPTY" skips the notification
        // when nothing was deleted.
        int count = builder.where(selection, selectionArgs).delete(getDatabase(uri).getWritableDatabase());
        notify(uri, count);
        return count;
    }

    @Override
    @Nullable
    public Cursor query(@NotNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        SelectionBuilder builder = buildQuerySelection(uri);
        if (builder == null) {
            return null;
        }
        // Grouping, having and limit travel as URI query parameters because the query signature
        // has no slots for them.
        String groupBy = uri.getQueryParameter("__groupby__");
        String having = uri.getQueryParameter("__having__");
        String limit = uri.getQueryParameter("__limit__");
        Cursor cursor = builder.where(selection, selectionArgs).query(getDatabase(uri).getReadableDatabase(), projection, groupBy, having, sortOrder, limit);
        LeakMonitorableCursor c = new LeakMonitorableCursor(cursor, uri);
        // The cursor watches this URI, so the notifyChange calls made after writes reach it.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    @Nullable
    public String getType(@NotNull Uri uri) {
        return null;
    }

    @Deprecated
    @Override
    @Nullable
    public Uri insert(@NotNull Uri uri, @Nullable ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        // No database is opened here; helpers are created on first use in getDatabase.
        return true;
    }

    @Override
    public synchronized int update(@NotNull Uri uri, @Nullable ContentValues values,
                                   @Nullable String selection, @Nullable String[] selectionArgs) {
        SelectionBuilder builder = buildQuerySelection(uri);
        if (builder == null) {
            return -1;
        }
        int count = builder.where(selection, selectionArgs).update(getDatabase(uri).getWritableDatabase(), values);
        notify(uri, count);
        return count;
    }
}
