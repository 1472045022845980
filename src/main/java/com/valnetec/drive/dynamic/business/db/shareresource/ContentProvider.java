/*
 * Serves the share-resource tables of a sharded SQLite store through the Android content provider
 * API, mapping each path under one authority to a table or, for reads only, to a view. query,
 * delete, update and bulkInsert each resolve the URI to a code through uriMatcher and pick a
 * per-shard database helper from the __shardkey__ parameter. They also read options such as
 * __groupby__, __limit__, __onconflict__ and __notify__ from the URI's query string. After a
 * write, notifyChanged alerts observers of the written URI and of any URIs listed in __map__. When
 * that notification is sent, notifyRelatedUris also notifies the file and record view URIs whose
 * code sets contain the written table's code.
 */
package com.valnetec.drive.dynamic.business.db.shareresource;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.cyviren.compass.crash.GaeaExceptionCatcher;
import com.cyviren.compass.dynamic.business.db.shareresource.model.ShareFileContract;
import com.cyviren.compass.dynamic.business.db.shareresource.model.SharePlayRecordContract;
import com.cyviren.compass.dynamic.business.db.shareresource.model.ShareResourceCategoryContract;
import com.cyviren.compass.dynamic.business.db.shareresource.model.ShareResourceContract;
import com.cyviren.compass.dynamic.business.db.shareresource.model.ShareResourceFileContract;
import com.cyviren.compass.dynamic.business.db.shareresource.model.ShareResourceGuideRecordContract;
import com.cyviren.compass.dynamic.business.db.shareresource.model.ShareResourceSearchHotWordContract;
import com.cyviren.compass.dynamic.business.db.shareresource.model.ShareYoutubeInfoContract;
import com.torsavio.kotlin.database.LeakMonitorableCursor;
import com.torsavio.kotlin.database.SelectionBuilder;
import com.torsavio.kotlin.database.Table;
import com.torsavio.kotlin.database.shard.Bypass;
import com.torsavio.kotlin.database.shard.ShardUri;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * 分享资源相关内容提供者
 */
public final class ContentProvider extends android.content.ContentProvider {

    /**
     * Maps a path to an integer code. Codes 1–8 are tables used for reads and writes, and 9 and 10
     * are views reachable only through query. An unmatched path gives NO_MATCH, which every switch
     * below turns into a null builder or table.
     */
    private final UriMatcher uriMatcher;

    /**
     * Holds one helper per shard name, created lazily by getDbHelper and kept for the provider's
     * lifetime. Access locks this map itself, because query is not synchronized on the provider.
     */
    private final HashMap<String, ShareResourceDbHelper> dbHelpers;

    // Related uris that are notified as well when a table matching one of the given codes changes
    private final HashMap<Uri, HashSet<Integer>> notifyRelatedUris = new HashMap<Uri, HashSet<Integer>>() {{

        // Built per instance, after the static initializer has set recordUri and fileUri. A write
        // to a table whose code is in this set also notifies this key URI. For example, an update
        // on "files" (code 2) notifies both the record key and the file key.
        put(recordUri.invoke(""), new HashSet<Integer>() {{
            add(1);
            add(9);
            add(3);
            add(8);
            add(2);
            add(7);
        }});

        // Code 8 (play_record) is absent here, so a play-record write notifies only the record key
        // and not this one.
        put(fileUri.invoke(""), new HashSet<Integer>() {{
            add(1);
            add(3);
            add(2);
            add(7);
        }});
    }};

    /**
     * Registers ten paths under one authority. These codes must stay in step with the switches in
     * getTable, createWriteBuilder and createQueryBuilder, and with the code sets in
     * notifyRelatedUris.
     */
    public ContentProvider() {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH) {{
            addURI("com.valnetec.drive.dynamic.business.db.shareresource", "resources", 1);
            addURI("com.valnetec.drive.dynamic.business.db.shareresource", "files", 2);
            addURI("com.valnetec.drive.dynamic.business.db.shareresource", "resourcefile", 3);
            addURI("com.valnetec.drive.dynamic.business.db.shareresource", "guiderecord", 4);
            addURI("com.valnetec.drive.dynamic.business.db.shareresource", "hotword", 5);
            addURI("com.valnetec.drive.dynamic.business.db.shareresource", "category", 6);
            addURI("com.valnetec.drive.dynamic.business.db.shareresource", "youtube", 7);
            addURI("com.valnetec.drive.dynamic.business.db.shareresource", "play_record", 8);
            addURI("com.valnetec.drive.dynamic.business.db.shareresource", "shareresource/file", 9);
            addURI("com.valnetec.drive.dynamic.business.db.shareresource", "shareresource/record", 10);
        }};

        dbHelpers = new HashMap<>();
    }


    /**
     * Opens nothing; database helpers are created on first use in getDbHelper.
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Reports no MIME type for any URI.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Single-row insert writes nothing and returns null; rows are added through bulkInsert.
     */
    @Override
    @Deprecated
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    /**
     * Returns null for an unmatched path. Unlike the write methods, codes 9 and 10 resolve to
     * views here. The cursor is registered for notifications on the request URI, so observers of
     * that URI re-query when a change is notified on it.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        SelectionBuilder builder = createQueryBuilder(uri);
        if (builder == null) {
            return null;
        }
        // Clauses that the ContentResolver query signature lacks arrive as query parameters; an
        // absent parameter is null.
        String groupBy = uri.getQueryParameter("__groupby__");
        String having = uri.getQueryParameter("__having__");
        String limit = uri.getQueryParameter("__limit__");

        Cursor mCursor = new LeakMonitorableCursor(builder.where(selection, selectionArgs)
                .query(getDbHelper(uri).getReadableDatabase(), projection, groupBy, having, sortOrder, limit), uri);
        mCursor.setNotificationUri(getContext().getContentResolver(), uri);
        return mCursor;
    }

    /**
     * Returns -1 for a path that is not a writable table, including view codes 9 and 10; otherwise
     * returns the deleted row count. Related URIs are notified only when the primary notification
     * was actually sent.
     */
    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        SelectionBuilder builder = createWriteBuilder(uri);
        if (builder == null) {
            return -1;
        }
        final int count = builder.where(selection, selectionArgs)
                .delete(getDbHelper(uri).getWritableDatabase());
        if (notifyChanged(uri, count)) {
            notifyRelatedUris(uri, count);
        }
        return count;
    }

    /**
     * Follows the same flow as delete: -1 for an unwritable path, otherwise the updated row count,
     * then the notifications.
     */
    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection,
                                   String[] selectionArgs) {
        SelectionBuilder builder = createWriteBuilder(uri);
        if (builder == null) {
            return -1;
        }
        final int count = builder.where(selection, selectionArgs)
                .update(getDbHelper(uri).getWritableDatabase(), values);
        if (notifyChanged(uri, count)) {
            notifyRelatedUris(uri, count);
        }
        return count;
    }

    /**
     * Returns -1 for an unmatched path or an empty array. Otherwise returns values.length, even
     * when the conflict algorithm skips rows.
     */
    @Override
    public synchronized int bulkInsert(Uri uri, ContentValues[] values) {
        int total = values.length;

        Table table = getTable(uri);
        if (table == null || total <= 0) {
            return -1;
        }

        String onConflictString = uri.getQueryParameter("__onconflict__");
        // A present __onconflict__ must parse as an integer, or NumberFormatException is thrown
        // before the transaction starts. When it is absent, algorithm 0 is used.
        int onConflict = onConflictString == null ? 0 : Integer.parseInt(onConflictString);

        SQLiteDatabase db = getDbHelper(uri).getWritableDatabase();
        // All chunks share one transaction. If any chunk throws, setTransactionSuccessful is
        // skipped and endTransaction rolls back every chunk already written.
        db.beginTransactionNonExclusive();
        int chunkIndex = 0;
        int inserted = 0;
        try {
            // Insert in chunks of BULK_INSERT_SMALL_CHUNK_SIZE rows
            while (true) {
                // With 1200 values the chunks cover 0–500, 500–1000 and 1000–1200. Start then
                // reaches 1500, the loop breaks, and inserted equals total.
                int start = BULK_INSERT_SMALL_CHUNK_SIZE * chunkIndex;

                if (start < total) {
                    int limit = Math.min(start + BULK_INSERT_SMALL_CHUNK_SIZE, total);
                    if (start < limit) {
                        insertChunk(table, onConflict, db, Arrays.copyOfRange(values, start, limit));
                        chunkIndex++;
                        inserted = limit;
                        continue;
                    }
                }
                break;
            }
            if (inserted < total) {
                insertChunk(table, onConflict, db, Arrays.copyOfRange(values, inserted, total));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        // Notifications are sent only after the transaction has ended, and they use the array
        // length rather than the rows actually written.
        if (notifyChanged(uri, values.length)) {
            notifyRelatedUris(uri, values.length);
        }
        // Success returns the number of values given. -1 means the call was rejected.
        return total;
    }

    /**
     * Returns whether notifications were sent. An absent or empty __notify__ always notifies,
     * DISABLE_EMPTY notifies only when count is positive, and any other value suppresses
     * notification. When sent, the request URI and each non-empty URI in __map__, split on "@@@",
     * are notified with no observer excluded and no network sync.
     */
    private boolean notifyChanged(Uri uri, final int count) {
        String notifyFlag = uri.getQueryParameter("__notify__");
        if (notifyFlag != null && !"".equals(notifyFlag)) {
            boolean disableEmpty = "DISABLE_EMPTY".equals(notifyFlag);
            if (!disableEmpty || count <= 0) {
                return false;
            }
        }

        getContext().getContentResolver().notifyChange(uri, null, false);
        String notifies = uri.getQueryParameter("__map__");
        if (notifies != null && !"".equals(notifies)) {
            for (String s : notifies.split("@@@")) {
                if (s != null && !"".equals(s)) {
                    getContext().getContentResolver().notifyChange(Uri.parse(s), null, false);
                }
            }
        }
        return true;
    }

    /**
     * Finds the written URI's code and calls notifyChanged on every key URI whose set contains
     * that code. The key URI's own __notify__ and __map__ parameters, not the request's, then
     * decide what is sent. The path check stops a key from being notified a second time when the
     * request already targets that path.
     */
    private void notifyRelatedUris(Uri uri, int count) {
        int type = uriMatcher.match(uri);
        Iterator<Map.Entry<Uri, HashSet<Integer>>> iterator = notifyRelatedUris.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Uri, HashSet<Integer>> entry = iterator.next();
            HashSet<Integer> relatedSet = entry.getValue();
            if (relatedSet.contains(type) && !entry.getKey().getPath().equals(uri.getPath())) {
                notifyChanged(entry.getKey(), count);
            }
        }
    }

    /**
     * Runs the chunk as one statement built by the table. If SQLite rejects it with a "too many
     * terms" message, the same rows go through the smaller statements from bulkInsertGroup. Any
     * other SQLiteException is rethrown, which aborts the caller's transaction.
     */
    private void insertChunk(Table table, int onConflictAlgorithm, SQLiteDatabase db, ContentValues[] values) {
        String sql = table.bulkInsert(values, onConflictAlgorithm);
        try {
            db.execSQL(sql);
        } catch (SQLiteException e) {
            if (e.getMessage() != null && e.getMessage().toLowerCase().contains("too many terms")) {
                for (String sqlStr : table.bulkInsertGroup(values, onConflictAlgorithm)) {
                    db.execSQL(sqlStr);
                }
            } else {
                throw e;
            }
        }
    }

    /**
     * Resolves the table for bulkInsert. The view codes 9 and 10 have no entry here, so bulk
     * inserts to them return -1.
     */
    private Table getTable(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case 1: {
                return ShareResourceContract.shareResourceTable;
            }
            case 2: {
                return ShareFileContract.shareFileTable;
            }
            case 3: {
                return ShareResourceFileContract.shareResourceFileTable;
            }
            case 4: {
                return ShareResourceGuideRecordContract.guideRecordTable;
            }
            case 5: {
                return ShareResourceSearchHotWordContract.hotWordTable;
            }
            case 6: {
                return ShareResourceCategoryContract.shareResourceCategoryTable;
            }
            case 7: {
                return ShareYoutubeInfoContract.youtubeInfoTable;
            }
            case 8: {
                return SharePlayRecordContract.sharePlayRecordTable;
            }
            default: {
                return null;
            }
        }
    }

    /**
     * Resolves the target for delete and update; only table codes 1–8 are accepted.
     */
    private SelectionBuilder createWriteBuilder(Uri uri) {
        SelectionBuilder builder = new SelectionBuilder();
        switch (uriMatcher.match(uri)) {
            case 1: {
                builder.table(ShareResourceContract.shareResourceTable);
                break;
            }
            case 2: {
                builder.table(ShareFileContract.shareFileTable);
                break;
            }
            case 3: {
                builder.table(ShareResourceFileContract.shareResourceFileTable);
                break;
            }
            case 4: {
                builder.table(ShareResourceGuideRecordContract.guideRecordTable);
                break;
            }
            case 5: {
                builder.table(ShareResourceSearchHotWordContract.hotWordTable);
                break;
            }
            case 6: {
                builder.table(ShareResourceCategoryContract.shareResourceCategoryTable);
                break;
            }
            case 7: {
                builder.table(ShareYoutubeInfoContract.youtubeInfoTable);
                break;
            }
            case 8: {
                builder.table(SharePlayRecordContract.sharePlayRecordTable);
                break;
            }
            default:
                return null;
        }
        return builder;
    }

    /**
     * Resolves the read target: the same tables, plus two views taken from the shard's helper, so
     * a view query also resolves the shard.
     */
    private SelectionBuilder createQueryBuilder(Uri uri) {
        SelectionBuilder builder = new SelectionBuilder();
        switch (uriMatcher.match(uri)) {
            case 1: {
                builder.table(ShareResourceContract.shareResourceTable);
                break;
            }
            case 2: {
                builder.table(ShareFileContract.shareFileTable);
                break;
            }
            case 3: {
                builder.table(ShareResourceFileContract.shareResourceFileTable);
                break;
            }
            case 4: {
                builder.table(ShareResourceGuideRecordContract.guideRecordTable);
                break;
            }
            case 5: {
                builder.table(ShareResourceSearchHotWordContract.hotWordTable);
                break;
            }
            case 6: {
                builder.table(ShareResourceCategoryContract.shareResourceCategoryTable);
                break;
            }
            case 7: {
                builder.table(ShareYoutubeInfoContract.youtubeInfoTable);
                break;
            }
            case 8: {
                builder.table(SharePlayRecordContract.sharePlayRecordTable);
                break;
            }
            case 9: {
                builder.view(getDbHelper(uri).shareResourceFileView);
                break;
            }
            case 10: {
                builder.view(getDbHelper(uri).shareResourceRecordView);
                break;
            }
            default:
                return null;
        }
        return builder;
    }

    /**
     * Maps __shardkey__ to a shard name through Bypass and returns the cached helper for that
     * name, creating it on first request. The same shard name therefore always reaches the same
     * helper and database.
     */
    private ShareResourceDbHelper getDbHelper(Uri uri) {
        String shardKey = uri.getQueryParameter("__shardkey__");
        String shard = new Bypass().shard(shardKey);
        synchronized (dbHelpers) {
            if (!dbHelpers.containsKey(shard)) {
                dbHelpers.put(shard, new ShareResourceDbHelper(getContext(), shard));
            }
            return dbHelpers.get(shard);
        }
    }


    /**
     * Sets the number of rows per multi-row INSERT statement in bulkInsert.
     */
    private static final int BULK_INSERT_SMALL_CHUNK_SIZE = 500;

    /**
     * Both URIs are assigned in the static initializer, which runs before any instance is built,
     * so the notifyRelatedUris initializer can use them.
     */
    public static final ShardUri fileUri;
    public static final ShardUri recordUri;

    static {
        ShardUri file = null;
        ShardUri record = null;
        // Any Throwable from ShardUri construction goes to the crash handler, and the affected
        // field stays null instead of failing class loading.
        try {
            file = new ShardUri("content://com.valnetec.drive.dynamic.business.db.shareresource/shareresource/file");
            record = new ShardUri("content://com.valnetec.drive.dynamic.business.db.shareresource/shareresource/record");
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
        fileUri = file;
        recordUri = record;
    }
}
