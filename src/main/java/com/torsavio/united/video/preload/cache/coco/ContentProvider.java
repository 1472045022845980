/*
 * Exposes one SQLite cache table through an Android content provider, reached by one authority and
 * the path cache. Query, update, delete and bulk insert each map the URI to that table, run SQL on
 * the helper's database, and the write paths then notify observers, with reserved query parameters
 * carrying group by, having, limit, conflict policy and notification control. The database helper
 * is created once in onCreate and shared by all calls; the write methods are synchronized on the
 * provider and query is not.
 */
package com.torsavio.united.video.preload.cache.coco;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.cyviren.compass.crash.GaeaExceptionCatcher;
import com.torsavio.kotlin.database.LeakMonitorableCursor;
import com.torsavio.kotlin.database.SelectionBuilder;
import com.torsavio.kotlin.database.Table;
import com.torsavio.united.video.preload.cache.jaldevel.CacheContract;

import java.util.Arrays;

public final class ContentProvider extends android.content.ContentProvider
{

    /**
     * Set once in onCreate; stays null if the helper's construction threw.
     */
    private CacheDatabaseHelper databaseHelper;

    private final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH) {
        {
            addURI("com.torsavio.united.video.preload.cache.coco", "cache", 1);
        }
    };

    @Override
    public boolean onCreate()
    {
        // Any Throwable from the helper goes to the crash catcher, and returning false reports a
        // failed start.
        try{
            this.databaseHelper = new CacheDatabaseHelper(getContext());
            return true;
        }catch (Throwable e){
            GaeaExceptionCatcher.handler(e);
            return false;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        SelectionBuilder builder = buildSelection(uri);
        // An unknown URI yields a null cursor rather than an exception.
        if (builder == null)
        {
            return null;
        }
        String groupBy;
        String having;
        String limit;
        LeakMonitorableCursor c;
        // Reserved URI parameters, e.g. .../cache?__limit__=20, pass through to the query; absent
        // ones come back as null.
        groupBy = uri.getQueryParameter("__groupby__");
        having = uri.getQueryParameter("__having__");
        limit = uri.getQueryParameter("__limit__");
        c = new LeakMonitorableCursor(builder.where(selection, selectionArgs).query(getHelper(uri).getReadableDatabase(), projection, groupBy, having, sortOrder, limit), uri);
        // Observers of the returned cursor hear the notifyChange calls that later writes on this
        // URI make.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Deprecated
    @Override
    public Uri insert(Uri uri, ContentValues values)
    {

        // Single-row inserts write nothing and return null; rows go in only through bulkInsert.
        return null;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs)
    {
        SelectionBuilder builder = buildSelection(uri);
        int count;
        if (builder == null)
        {
            // -1 marks an unmatched URI, distinct from 0 rows deleted.
            return -1;
        }
        count = builder.where(selection, selectionArgs).delete(getHelper(uri).getWritableDatabase());
        notifyChanges(uri, count);
        return count;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        SelectionBuilder builder = buildSelection(uri);
        int count;
        if (builder == null)
        {
            return -1;
        }
        count = builder.where(selection, selectionArgs).update(getHelper(uri).getWritableDatabase(), values);
        notifyChanges(uri, count);
        return count;
    }

    /**
     * Tries one multi-row INSERT; if SQLite rejects it with a message containing "too many terms",
     * the table's grouped statements run one by one instead. Any other SQLite error propagates and
     * rolls back the caller's transaction.
     */
    private void bulkInsertChunk(Table table, int onConflict, SQLiteDatabase db, ContentValues[] values)
    {
        String sql;
        String[] groupSqls;
        sql = table.bulkInsert(values, onConflict);
        try
        {
            db.execSQL(sql);
        }
        catch (SQLiteException e)
        {
            if (e.getMessage() != null && e.getMessage().toLowerCase().contains("too many terms"))
            {
                groupSqls = table.bulkInsertGroup(values, onConflict);
                for (String groupSql : groupSqls)
                {
                    db.execSQL(groupSql);
                }
            }
            else
            {
                throw e;
            }
        }
    }

    private boolean notifyChanges(Uri uri, int count)
    {
        String loudStr;
        String[] children;
        loudStr = uri.getQueryParameter("__notify__");
        if (loudStr == null || "".equals(loudStr) || ("DISABLE_EMPTY".equals(loudStr) && count > 0))
        {
            getContext().getContentResolver().notifyChange(uri, null, false);
            loudStr = uri.getQueryParameter("__map__");
            if (loudStr != null && !"".equals(loudStr))
            {
                children = loudStr.split("@@@");
                for (String child : children)
                {
                    if (child != null && !"".equals(child))
                    {
                        getContext().getContentResolver().notifyChange(Uri.parse(child), null, false);
                    }
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public synchronized int bulkInsert(Uri uri, ContentValues[] values)
    {
        Table table;
        int onConflict;
        String conflictParam;
        SQLiteDatabase db;
        int start;
        int size;
        int end;
        table = getTable(uri);
        // An unmatched URI or an empty array returns -1 before opening the database.
        if (table == null || values.length <= 0)
        {
            return -1;
        }
        conflictParam = uri.getQueryParameter("__onconflict__");
        // __onconflict__ must parse as an integer or parseInt throws; when absent, 0 is passed to
        // Table.bulkInsert.
        onConflict = conflictParam != null ? Integer.parseInt(conflictParam) : 0;
        db = getHelper(uri).getWritableDatabase();
        // Every chunk shares this transaction: if any chunk throws, setTransactionSuccessful is
        // skipped and endTransaction rolls back all rows.
        db.beginTransactionNonExclusive();
        try
        {
            // insert in chunks of 500 rows within one transaction
            start = 0;
            size = values.length;
            end = 0;
            // start counts chunks, not rows. For 1201 values the chunks are [0,500), [500,1000)
            // and [1000,1201); the loop ends with end equal to size.
            while (start * 500 < size)
            {
                end = Math.min(500 + (start * 500), size);
                if ((start * 500) < end)
                {
                    bulkInsertChunk(table, onConflict, db, Arrays.copyOfRange(values, (start * 500), end));
                }
                start++;
            }
            if (end < size)
            {
                bulkInsertChunk(table, onConflict, db, Arrays.copyOfRange(values, end, size));
            }
            db.setTransactionSuccessful();
        }
        finally
        {
            db.endTransaction();
        }
        // Runs after the commit; the count is the number of rows submitted, not a count read back
        // from SQLite.
        notifyChanges(uri, values.length);
        return values.length;
    }

    private Table getTable(Uri uri)
    {
        switch (this.uriMatcher.match(uri))
        {
            case 1:
                return CacheContract.TABLE;
            default:
                return null;
        }
    }

    private SelectionBuilder buildSelection(Uri uri)
    {
        SelectionBuilder builder;
        builder = new SelectionBuilder();
        switch (this.uriMatcher.match(uri))
        {
            case 1:
                builder.table(CacheContract.TABLE);
                return builder;
            default:
                return null;
        }
    }

    /**
     * Ignores the URI and returns the one shared helper.
     */
    private CacheDatabaseHelper getHelper(Uri uri)
    {
        return this.databaseHelper;
    }

    /**
     * No MIME type is reported for any URI.
     */
    @Override
    public String getType(Uri uri)
    {
        return null;
    }
}
