/*
 * Exposes the http_d_n_s_i_p table from HttpDNSIPContract through the content URI ending in ips,
 * backed by one HttpDNSOpenHelper created in onCreate. Each call maps the URI to the table through
 * MATCHER. Unknown URIs give null from query and -1 from bulkInsert, update and delete. Writes go
 * through the writable database, and each bulkInsert, update or delete that gets past the URI
 * check then calls notify, whose query parameters decide which URIs observers hear about.
 * Single-row insert and getType just return null.
 */
package com.jaldevel.drive.httpdns;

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

    private static final int IPS = 1;
    private HttpDNSOpenHelper mOpenHelper;
    /**
     * Only authority com.jaldevel.drive.httpdns with path ips matches, yielding IPS, and every
     * other URI maps to NO_MATCH.
     */
    private final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH) {
        {
            addURI("com.jaldevel.drive.httpdns", "ips", IPS);
        }
    };

    @Override
    public boolean onCreate() {
        // Any Throwable from building the helper is handed to GaeaExceptionCatcher, and onCreate
        // returns false instead of throwing.
        try {
            mOpenHelper = new HttpDNSOpenHelper(getContext());
            return true;
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
            return false;
        }
    }

    @Nullable
    private SelectionBuilder buildQuerySelection(@NotNull Uri uri) {
        final SelectionBuilder builder = new SelectionBuilder();
        switch (MATCHER.match(uri)) {
            case IPS:
                builder.table(HttpDNSIPContract.ipTable);
                break;
            default:
                return null;
        }

        return builder;
    }

    @Nullable
    private Table getBulkInsertTable(@NotNull Uri uri) {
        switch (MATCHER.match(uri)) {
            case IPS:
                return HttpDNSIPContract.ipTable;
            default:
                return null;
        }
    }

    /**
     * Writes all rows as the single statement from bulkInsert. If SQLite rejects it with a message
     * containing too many terms, the rows are written again through each statement that
     * bulkInsertGroup returns. Any other SQLiteException propagates.
     */
    private void insert(Table table, int onConflict, SQLiteDatabase db, @NotNull ContentValues[] values) {
        final String sql = table.bulkInsert(values, onConflict);
        try {
            db.execSQL(sql);
        } catch (SQLiteException e) {
            if (e.getMessage() != null && e.getMessage().toLowerCase().contains("too many terms")) { //$NON-NLS-1$
                for (String sql2 : table.bulkInsertGroup(values, onConflict)) {
                    db.execSQL(sql2);
                }
            } else {
                throw e;
            }
        }
    }

    private boolean notify(@NotNull Uri uri, int changes) {
        String notify = uri.getQueryParameter("__notify__");
        if (notify == null || "".equals(notify) || ("DISABLE_EMPTY".equals(notify) && changes > 0)) {
            getContext().getContentResolver().notifyChange(uri, null, false);
        } else {
            return false;
        }

        String mapString = uri.getQueryParameter("__map__");
        if (mapString != null && !"".equals(mapString)) {
            String[] uris = mapString.split("@@@");
            for (String u : uris) {
                if (u != null && !"".equals(u)) {
                    getContext().getContentResolver().notifyChange(Uri.parse(u), null, false);
                }
            }
        }
        return true;
    }

    @NotNull
    private HttpDNSOpenHelper getDatabase(@NotNull Uri uri) {
        return mOpenHelper;
    }

    /**
     * Synchronized on the provider, so bulkInsert, update and delete never run at the same time in
     * one instance.
     */
    @Override
    public synchronized int bulkInsert(@NotNull Uri uri, @NotNull ContentValues[] values) {
        final int BATCH_SIZE = 500;
        final int total = values.length;
        final Table table = getBulkInsertTable(uri);

        if (table == null || total <= 0) {
            return -1;
        }

        String value = uri.getQueryParameter("__onconflict__");
        // __onconflict__ holds a numeric conflict code, and a non-numeric value throws
        // NumberFormatException before any write.
        final int onConflict = value == null ? SQLiteDatabase.CONFLICT_NONE : Integer.parseInt(value);

        final SQLiteDatabase db = getDatabase(uri).getWritableDatabase();
        // All batches share one transaction, so an exception in any batch rolls back every row of
        // the call and skips notify.
        db.beginTransactionNonExclusive();
        try {
            int end = 0;
            // Batches of 500: for 1200 rows max is 3 and the slices are 0 to 500, 500 to 1000 and
            // 1000 to 1200. Once begin reaches total, the test stops before end is reassigned.
            for (int i = 0, max = total / BATCH_SIZE + 1, begin; i < max; i++) {
                if ((begin = i * BATCH_SIZE) < total && begin < (end = Math.min(begin + BATCH_SIZE, total))) {
                    insert(table, onConflict, db, Arrays.copyOfRange(values, begin, end));
                }
            }
            if (end < total) {
                insert(table, onConflict, db, Arrays.copyOfRange(values, end, total));
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        // Runs only after a commit, and the change count passed is the input length.
        notify(uri, values.length);

        return total;
    }

    @Deprecated
    @Nullable
    @Override
    public Uri insert(@NotNull Uri uri, @Nullable ContentValues values) {
        return null;
    }

    @Nullable
    @Override
    public Cursor query(@NotNull Uri uri, @Nullable String[] projection, @Nullable String selection,
            @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        final SelectionBuilder builder = buildQuerySelection(uri);
        if (builder == null) {
            return null;
        }

        // query
        String groupBy = uri.getQueryParameter("__groupby__");
        String having = uri.getQueryParameter("__having__");
        String limit = uri.getQueryParameter("__limit__");
        Cursor cursor = builder.where(selection, selectionArgs).query(getDatabase(uri).getReadableDatabase(),
                projection, groupBy, having, sortOrder, limit);

        cursor = new LeakMonitorableCursor(cursor, uri);
        // Registering the URI lets observers of this cursor hear the notifyChange calls made by
        // notify.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    @Override
    public synchronized int update(@NotNull Uri uri, @Nullable ContentValues values, @Nullable String selection,
            @Nullable String[] selectionArgs) {
        final SelectionBuilder builder = buildQuerySelection(uri);
        if (builder == null) {
            return -1;
        }

        final int count = builder.where(selection, selectionArgs).update(getDatabase(uri).getWritableDatabase(), values);

        notify(uri, count);
        return count;
    }

    @Override
    public synchronized int delete(@NotNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        final SelectionBuilder builder = buildQuerySelection(uri);
        if (builder == null) {
            return -1;
        }

        final int count = builder.where(selection, selectionArgs).delete(getDatabase(uri).getWritableDatabase());

        notify(uri, count);
        return count;
    }

    @Nullable
    @Override
    public String getType(@NotNull Uri uri) {
        return null;
    }
}
