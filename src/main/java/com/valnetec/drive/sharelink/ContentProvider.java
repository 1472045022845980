/*
 * Serves share-link tables through a content provider, picking the database for each request from
 * the __shardkey__ query parameter. Queries on the per-file share-link path and on the file-notice
 * path read views held by the shard helper, while update, delete and bulk insert write the
 * underlying tables. When a write has notified its own URI, notifyRelatedUris also notifies the
 * fixed URIs in notifyUriMap whose code sets include the written URI's match code. Bulk inserts
 * fill fs_id from the path when needed and run in 500-row chunks inside one transaction.
 */
package com.valnetec.drive.sharelink;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.cyviren.compass.sharelink.model.ShareLinkContract;
import com.cyviren.compass.sharelink.model.ShareLinkFileContract;
import com.cyviren.compass.sharelink.model.ShareLinkFileNoticeContract;
import com.torsavio.kotlin.database.LeakMonitorableCursor;
import com.torsavio.kotlin.database.SelectionBuilder;
import com.torsavio.kotlin.database.Table;
import com.torsavio.kotlin.database.shard.Bypass;
import com.torsavio.kotlin.database.shard.ShardUri;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class ContentProvider extends android.content.ContentProvider {
    /**
     * Code 3 uses the # wildcard, so files/42/sharelink matches with "42" as path segment 1.
     * buildSelection, buildViewSelection and fillFsIdFromPath all read that segment as the fs_id.
     */
    private final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH) {
        {
            addURI("com.valnetec.drive.sharelink", null, 1);
            addURI("com.valnetec.drive.sharelink", "files", 2);
            addURI("com.valnetec.drive.sharelink", "file/notice", 4);
            addURI("com.valnetec.drive.sharelink", "files/#/sharelink", 3);
        }
    };

    /**
     * Used only to build the keys of notifyUriMap; notifyRelatedUris notifies the results of
     * invoke("").
     */
    private final ShardUri fileNoticeUri = new ShardUri("content://com.valnetec.drive.sharelink/file/notice");
    private final ShardUri sharelinkFilesUri = new ShardUri("content://com.valnetec.drive.sharelink/files/#/sharelink");
    private final HashMap<String, ShardDatabaseHelper> shardDatabases = new HashMap<String, ShardDatabaseHelper>();
    // Related URIs to notify, keyed by the match codes whose changes affect them
    private final HashMap<Uri, HashSet<Integer>> notifyUriMap = new HashMap<Uri, HashSet<Integer>>() {
        {
            // For example, a write to files (code 2) is relayed to both keys, while a write to the
            // bare authority (code 1) reaches only the share-link key.
            put(fileNoticeUri.invoke(""), new HashSet<Integer>() {
                {
                    add(3);
                    add(2);
                    add(4);
                }
            });
            put(sharelinkFilesUri.invoke(""), new HashSet<Integer>() {
                {
                    add(3);
                    add(1);
                    add(2);
                }
            });
        }
    };

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Reads go through buildViewSelection instead of buildSelection, so codes 3 and 4 return
        // view rows rather than base-table rows.
        final SelectionBuilder selectionBuilder = buildViewSelection(uri);
        if (selectionBuilder == null) {
            return null;
        }
        // Absent parameters stay null, leaving that clause out of the query.
        final String groupBy = uri.getQueryParameter("__groupby__");
        final String having = uri.getQueryParameter("__having__");
        final String limit = uri.getQueryParameter("__limit__");
        final Cursor cursor = new LeakMonitorableCursor(selectionBuilder.where(selection, selectionArgs)
                                                                        .query(getShardDatabase(uri).getReadableDatabase(), projection, groupBy,
                                                                               having, sortOrder, limit), uri);
        // Registers the same URI that the write methods notify, so observers of this cursor see
        // later writes.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * Write methods are synchronized on the provider and return -1 for an unmatched URI.
     */
    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        final SelectionBuilder selectionBuilder = buildSelection(uri);
        if (selectionBuilder == null) {
            return -1;
        }
        final int deleteCounter = selectionBuilder.where(selection, selectionArgs)
                                                  .delete(getShardDatabase(uri).getWritableDatabase());

        // Related URIs are relayed only when this URI was notified, so a suppressing __notify__ on
        // the request also silences the relays.
        if (notifyChanges(uri, deleteCounter)) {
            notifyRelatedUris(uri, deleteCounter);
        }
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
        if (notifyChanges(uri, updateCount)) {
            notifyRelatedUris(uri, updateCount);
        }
        return updateCount;
    }


    /**
     * Sends one chunk as a single statement. On a SQLite error whose message contains "too many
     * terms", it retries the rows as the statements from bulkInsertGroup and rethrows any other
     * error.
     */
    private void bulkInsertChunk(final Table table, final int onconflict,
                                 final SQLiteDatabase db, final ContentValues[] contents) {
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
     * suppresses notification. __map__ adds extra URIs split on "@@@". When this is called from
     * notifyRelatedUris, these parameters are read from the map key, not from the request.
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

    /**
     * Applies only to code 3. If the first row lacks fs_id, every row gets the fs_id from the
     * path, overwriting any value a later row carried. If the first row has fs_id, no row is
     * touched.
     */
    private void fillFsIdFromPath(Uri uri, ContentValues[] contentValues) {
        if (contentValues.length == 0) {
            return;
        }
        if (uriMatcher.match(uri) == 3) {
            final String fsId = uri.getPathSegments().get(1);
            boolean hasInserted = true;
            hasInserted &= contentValues[0].containsKey("fs_id");
            if (!hasInserted) {
                for (ContentValues contentValue : contentValues) {
                    if (!hasInserted) {
                        contentValue.put("fs_id", fsId);
                    }
                }
            }
        }
    }

    @Override
    public synchronized int bulkInsert(final Uri uri, final ContentValues[] persons) {
        // Returns the row count on success, or -1 for an unmatched URI or an empty array.
        final int numValues = persons.length;
        final Table table = getTable(uri);
        if (table == null || numValues <= 0) {
            return -1;
        }
        // Runs before chunking, because copyOfRange copies the array but not the ContentValues
        // objects, so every chunk sees the filled rows.
        fillFsIdFromPath(uri, persons);
        // Absent means conflict code 0. A non-numeric value throws NumberFormatException before
        // any transaction starts.
        final String onconflict = uri.getQueryParameter("__onconflict__");
        final int onconflictInt;
        if (onconflict == null) {
            onconflictInt = 0;
        } else {
            onconflictInt = Integer.parseInt(onconflict);
        }

        final int MAX_BATCH = 500;
        final SQLiteDatabase db = getShardDatabase(uri).getWritableDatabase();
        // One transaction covers all chunks. An exception skips setTransactionSuccessful, so
        // endTransaction rolls back everything already written.
        db.beginTransactionNonExclusive();
        try {
            int i, j = 0;
            // For 1200 rows the chunks are [0,500), [500,1000) and [1000,1200). The loop ends at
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
        if (notifyChanges(uri, persons.length)) {
            notifyRelatedUris(uri, persons.length);
        }
        return numValues;
    }

    /**
     * Notifies each entry whose code set contains this URI's match code. An entry whose path
     * equals the request's path is skipped, because that URI was already notified by the caller.
     */
    private void notifyRelatedUris(final Uri uri, final int count) {
        final Set<Map.Entry<Uri, HashSet<Integer>>> entries = notifyUriMap.entrySet();
        for (Map.Entry<Uri, HashSet<Integer>> entry : entries) {
            if (entry.getValue().contains(uriMatcher.match(uri)) &&
                !entry.getKey().getPath().equals(uri.getPath())) {
                notifyChanges(entry.getKey(), count);
            }
        }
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

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * This is the write-side mapping. Codes 2 and 3 share the share-link file table, and code 3 is
     * narrowed to the fs_id from the path.
     */
    private SelectionBuilder buildSelection(Uri uri) {
        final SelectionBuilder selectionBuilder = new SelectionBuilder();
        switch (uriMatcher.match(uri)) {
            case 1:
                selectionBuilder.table(ShareLinkContract.TABLE);
                return selectionBuilder;
            case 2:
                selectionBuilder.table(ShareLinkFileContract.TABLE);
                return selectionBuilder;
            case 3:
                selectionBuilder.table(ShareLinkFileContract.TABLE);
                // For files/42/sharelink the path segments are files, 42 and sharelink, so this
                // binds "42".
                selectionBuilder.where("fs_id=?", uri.getPathSegments().get(1));
                return selectionBuilder;
            case 4:
                selectionBuilder.table(ShareLinkFileNoticeContract.TABLE);
                return selectionBuilder;
            default:
                return null;
        }
    }

    /**
     * Codes 2 and 3 resolve to the same table. For code 3 the fs_id comes from fillFsIdFromPath,
     * since an insert has no selection to narrow it.
     */
    private Table getTable(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case 1:
                return ShareLinkContract.TABLE;
            case 2:
                return ShareLinkFileContract.TABLE;
            case 3:
                return ShareLinkFileContract.TABLE;
            case 4:
                return ShareLinkFileNoticeContract.TABLE;
            default:
                return null;
        }
    }

    /**
     * Codes 3 and 4 need the shard helper to reach their views, so the shard is resolved here and
     * again when query opens the database. Both lookups return the same cached helper.
     */
    private SelectionBuilder buildViewSelection(Uri uri) {
        final SelectionBuilder selectionBuilder = new SelectionBuilder();
        switch (uriMatcher.match(uri)) {
            case 1:
                selectionBuilder.table(ShareLinkContract.TABLE);
                return selectionBuilder;
            case 2:
                selectionBuilder.table(ShareLinkFileContract.TABLE);
                return selectionBuilder;
            case 3:
                selectionBuilder.view(getShardDatabase(uri).shareLinkFileView);
                selectionBuilder.where("fs_id=?", uri.getPathSegments().get(1));
                return selectionBuilder;
            case 4:
                selectionBuilder.view(getShardDatabase(uri).fileNoticeView);
                return selectionBuilder;
            default:
                return null;
        }
    }

    /**
     * The shard name keys the helper cache. The lock on the map is held while checking, inserting
     * and reading.
     */
    private ShardDatabaseHelper getShardDatabase(Uri uri) {
        final String shardKey = uri.getQueryParameter("__shardkey__");
        final String shard = new Bypass().shard(shardKey);
        synchronized (shardDatabases) {
            if (!shardDatabases.containsKey(shard)) {
                // Entries are only ever added, so each helper is kept for the life of the
                // provider.
                shardDatabases.put(shard, new ShardDatabaseHelper(getContext(), shard));
            }
            return shardDatabases.get(shard);
        }
    }
}
