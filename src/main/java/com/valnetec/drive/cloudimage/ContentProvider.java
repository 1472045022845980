/*
 * Serves cloud media, local media, image tag and tag config tables, plus three views (tag media,
 * successful local media, pending local media), from per-shard SQLite databases. Query resolves
 * the uri with buildViewSelection, which can reach a view owned by the shard's helper. Delete,
 * update and bulkInsert use buildTableSelection or getTable and so reach tables only. After a
 * write whose own notification went out, notifyRelated consults notifyRules and also notifies the
 * view uris that depend on the written table. Helpers are cached per shard name, and the write
 * methods are synchronized on the provider.
 */
package com.valnetec.drive.cloudimage;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.cyviren.compass.cloudimage.model.CloudMediaContract;
import com.cyviren.compass.cloudimage.model.LocalMediaContract;
import com.cyviren.compass.cloudimage.tag.model.ImageTagConfigContract;
import com.cyviren.compass.cloudimage.tag.model.ImageTagContract;
import com.cyviren.compass.crash.GaeaExceptionCatcher;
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
    public static final ShardUri tagMediaUri;
    public static final ShardUri localSuccessUri;
    public static final ShardUri localPendingUri;

    static {
        ShardUri tagMedia = null;
        ShardUri localSuccess = null;
        ShardUri localPending = null;
        // A constructor that throws is reported to GaeaExceptionCatcher.handler. Its field, and
        // any field built after it in this block, is left null.
        try {
            tagMedia = new ShardUri("content://com.valnetec.drive.cloudimage/tag/media");
            localSuccess = new ShardUri("content://com.valnetec.drive.cloudimage/local/media/success");
            localPending = new ShardUri("content://com.valnetec.drive.cloudimage/local/media/pending");
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
        tagMediaUri = tagMedia;
        localSuccessUri = localSuccess;
        localPendingUri = localPending;
    }

    /**
     * Code 1 matches the authority with no path. Codes 6 and 7 appear only in buildViewSelection,
     * so delete, update and bulkInsert on those uris return -1.
     */
    private final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH) {
        {
            this.addURI("com.valnetec.drive.cloudimage", null, 1);
            this.addURI("com.valnetec.drive.cloudimage", "local", 2);
            this.addURI("com.valnetec.drive.cloudimage", "tags", 3);
            this.addURI("com.valnetec.drive.cloudimage", "tag/media", 4);
            this.addURI("com.valnetec.drive.cloudimage", "tag/config", 5);
            this.addURI("com.valnetec.drive.cloudimage", "local/media/success", 6);
            this.addURI("com.valnetec.drive.cloudimage", "local/media/pending", 7);
        }
    };

    /**
     * Shard name to helper, created lazily by getShardHelper; the views used by buildViewSelection
     * are read from these helpers.
     */
    private final HashMap<String, CloudImageDatabaseHelper> shardHelpers = new HashMap<>();

    // View uri -> match codes of the uris whose changes also affect that view
    private final HashMap<Uri, HashSet<Integer>> notifyRules = new HashMap<Uri, HashSet<Integer>>() {
        {
            // The tag media view key lists codes 1, 5, 4 and 3. A write to the root, tags,
            // tag/media or tag/config uri can therefore trigger a notification on this key.
            put(tagMediaUri.invoke(""), new HashSet<Integer>() {{
                add(1);
                add(5);
                add(4);
                add(3);
            }});

            // Both local media view keys depend on codes 1 and 2, so a write to the root or local
            // uri can notify each of them.
            put(localSuccessUri.invoke(""), new HashSet<Integer>() {{
                add(1);
                add(2);
            }});

            put(localPendingUri.invoke(""), new HashSet<Integer>() {{
                add(1);
                add(2);
            }});
        }
    };

    public ContentProvider() {
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    @Deprecated
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        // Unlike the write methods, this selection can target a view, so a query on tag/media
        // reads tagMediaView rather than the tag table.
        final SelectionBuilder builder = buildViewSelection(uri);
        if (builder == null) {
            return null;
        }

        String groupBy = uri.getQueryParameter("__groupby__");
        String having = uri.getQueryParameter("__having__");
        String limit = uri.getQueryParameter("__limit__");

        Cursor cursor = builder.where(selection, selectionArgs).query(getShardHelper(uri).getReadableDatabase(), projection,
                groupBy, having, sortOrder, limit);
        cursor = new LeakMonitorableCursor(cursor, uri);
        // Both direct notifications and those that notifyRelated sends to the view keys reach this
        // cursor when it was opened on one of those uris.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    @Override
    public synchronized int delete(Uri uri, String selection,
                                   String[] selectionArgs) {
        // Codes 6 and 7 and unmatched uris give null here and so return -1.
        final SelectionBuilder builder = buildTableSelection(uri);
        if (builder == null) {
            return -1;
        }
        int count = builder.where(selection, selectionArgs).delete(getShardHelper(uri).getWritableDatabase());
        // Related views are notified only when notifyUris actually notified. With DISABLE_EMPTY
        // and zero deleted rows, both stay silent.
        if (notifyUris(uri, count)) {
            notifyRelated(uri, count);
        }
        return count;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection,
                                   String[] selectionArgs) {
        final SelectionBuilder builder = buildTableSelection(uri);
        if (builder == null) {
            return -1;
        }
        int count = builder.where(selection, selectionArgs).update(getShardHelper(uri).getWritableDatabase(), values);
        // Same notification chain as delete, driven by the number of updated rows.
        if (notifyUris(uri, count)) {
            notifyRelated(uri, count);
        }
        return count;
    }

    /**
     * A "too many terms" SQLite error makes the chunk re-run as the smaller statements from
     * bulkInsertGroup. Other SQLite errors propagate and roll back bulkInsert's transaction.
     */
    private void insertChunk(Table table, int conflictCode, SQLiteDatabase db, ContentValues[] data) {
        String sql = table.bulkInsert(data, conflictCode);
        try {
            db.execSQL(sql);
        } catch (SQLiteException e) {
            if (e.getMessage() != null && e.getMessage().toLowerCase().contains("too many terms")) {
                for (String subSql : table.bulkInsertGroup(data, conflictCode)) {
                    db.execSQL(subSql);
                }
            } else {
                throw e;
            }
        }
    }

    /**
     * Returns true only when it notified: __notify__ absent or empty, or DISABLE_EMPTY with a
     * positive count. It also notifies every non-empty "@@@"-separated entry of __map__.
     */
    private boolean notifyUris(Uri uri, int count) {
        String query = uri.getQueryParameter("__notify__");
        if ((query == null || "".equals(query)) || ("DISABLE_EMPTY".equals(query) && count > 0)) {
            getContext().getContentResolver().notifyChange(uri, null, false);
            String map = uri.getQueryParameter("__map__");
            if (map != null && !"".equals(map)) {
                String[] mapList = map.split("@@@");
                for (String url : mapList) {
                    if (url != null && !"".equals(url)) {
                        getContext().getContentResolver().notifyChange(Uri.parse(url), null, false);
                    }
                }
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public synchronized int bulkInsert(Uri uri, ContentValues[] values) {
        final int numValues = values.length;

        final Table table = getTable(uri);

        // An unmatched uri, a view uri or an empty array returns -1 before any transaction starts.
        // Success returns the number of values given.
        if (table == null || numValues <= 0) {
            return -1;
        }

        String conflict = uri.getQueryParameter("__onconflict__");
        // Absent __onconflict__ gives 0; a non-integer value throws before the database is opened.
        int conflictCode = conflict == null ? 0 : Integer.parseInt(conflict);

        final SQLiteDatabase db = getShardHelper(uri).getWritableDatabase();
        // Rows are inserted in chunks of 500
        int currentChunk = 0;
        int nextChunkNumData = 500;
        // Every chunk runs inside this single transaction, so the insert is all or nothing.
        db.beginTransactionNonExclusive();
        try {
            int i = 0;
            // For 501 values, the first pass copies 0-500. The second caps 1000 at 501 and copies
            // the single row 500-501, leaving i at numValues.
            for (i = 0; i < numValues; i = nextChunkNumData, nextChunkNumData += 500, currentChunk++) {
                nextChunkNumData = (currentChunk + 1) * 500;
                nextChunkNumData = Math.min(nextChunkNumData, numValues);
                if (i < nextChunkNumData) {
                    ContentValues[] currentData = Arrays.copyOfRange(values, i, nextChunkNumData);
                    insertChunk(table, conflictCode, db, currentData);
                }
            }

            if (i < numValues) {
                ContentValues[] currentData = Arrays.copyOfRange(values, i, numValues);
                insertChunk(table, conflictCode, db, currentData);
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Runs after the commit. Related view keys are notified only if the direct notification
        // was sent.
        if (notifyUris(uri, values.length)) {
            notifyRelated(uri, values.length);
        }
        return numValues;
    }

    /**
     * Notifies every rule key whose code set contains the written uri's match code, skipping a key
     * whose path equals the written uri's path. notifyUris reads __notify__ and __map__ from the
     * key uri, so the caller's parameters do not govern these notifications. For example, an
     * update on local (code 2) notifies the success and pending keys but not the tag media key,
     * whose set lacks 2.
     */
    private void notifyRelated(Uri uri, int count) {
        Set<Map.Entry<Uri, HashSet<Integer>>> entries = notifyRules.entrySet();
        for (Map.Entry<Uri, HashSet<Integer>> entry : entries) {
            if (entry.getValue().contains(uriMatcher.match(uri))
                    && !entry.getKey().getPath().equals(uri.getPath())) {
                notifyUris(entry.getKey(), count);
            }
        }
    }

    /**
     * Used by delete and update. Codes 3 and 4 both resolve to the image tag table, so writes
     * through tag/media change that table.
     */
    private SelectionBuilder buildTableSelection(Uri uri) {
        SelectionBuilder builder = new SelectionBuilder();
        switch (uriMatcher.match(uri)) {
            case 1: // cloud media
                builder.table(CloudMediaContract.TABLE);
                return builder;

            case 2: // local
                builder.table(LocalMediaContract.TABLE);
                return builder;

            case 3: // tags
                builder.table(ImageTagContract.imageTagTable);
                return builder;

            case 4: // tag/media
                builder.table(ImageTagContract.imageTagTable);
                return builder;

            case 5: // tag/config
                builder.table(ImageTagConfigContract.imageTagConfigTable);
                return builder;

            default:
                break;
        }
        return null;
    }

    /**
     * Mirrors buildTableSelection for bulkInsert: codes 1 to 5 give a table, and anything else
     * gives null and a -1 result.
     */
    private Table getTable(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case 1: // cloud media
                return CloudMediaContract.TABLE;

            case 2: // local
                return LocalMediaContract.TABLE;

            case 3: // tags
                return ImageTagContract.imageTagTable;

            case 4: // tag/media
                return ImageTagContract.imageTagTable;

            case 5: // tag/config
                return ImageTagConfigContract.imageTagConfigTable;

            default:
                return null;

        }

    }

    /**
     * Views come from the helper of the uri's own shard, so each shard reads its own views. Codes
     * 4, 6 and 7 are the view cases.
     */
    private SelectionBuilder buildViewSelection(Uri uri) {
        SelectionBuilder builder = new SelectionBuilder();
        switch (uriMatcher.match(uri)) {
            case 1: // cloud media
                builder.table(CloudMediaContract.TABLE);
                return builder;

            case 2: // local
                builder.table(LocalMediaContract.TABLE);
                return builder;

            case 3: // tags
                builder.table(ImageTagContract.imageTagTable);
                return builder;

            case 4: // tag/media
                builder.view(getShardHelper(uri).tagMediaView);
                return builder;

            case 5: // tag/config
                builder.table(ImageTagConfigContract.imageTagConfigTable);
                return builder;

            case 6: // local/media/success
                builder.view(getShardHelper(uri).successLocalMediaView);
                return builder;

            case 7: // local/media/pending
                builder.view(getShardHelper(uri).pendingLocalMediaView);
                return builder;

            default:
                break;
        }

        return null;
    }

    /**
     * The map lock guards the lookup and creation, because query and buildViewSelection call this
     * without the provider lock. Without it, two threads could each build a helper for one shard.
     */
    private CloudImageDatabaseHelper getShardHelper(Uri uri) {
        String key = uri.getQueryParameter("__shardkey__");
        String shard = new Bypass().shard(key);
        synchronized (shardHelpers) {
            if (!shardHelpers.containsKey(shard)) {
                shardHelpers.put(shard, new CloudImageDatabaseHelper(getContext(), shard));
            }
            return shardHelpers.get(shard);
        }
    }
}
