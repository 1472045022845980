/*
 * Serves the cloud image database through content URIs. Each URI is matched to a table or a
 * read-only view, routed to a per-shard SQLite helper chosen by a query parameter, and answered
 * with a cursor or a row count. Extra query parameters carry what the provider API lacks, such as
 * group-by, limit, conflict policy and notification control. Writes run under the instance lock.
 * After notifying their own URI, they also notify each view URI whose joined tables include the
 * written table, so observers of views refresh when base data changes.
 */
package com.cyviren.compass.cloudimage;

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
import com.torsavio.kotlin.database.shard.ShardUri;
import com.cyviren.compass.cloudimage.model.CloudMediaContract;
import com.cyviren.compass.cloudimage.model.LocalMediaContract;
import com.cyviren.compass.cloudimage.tag.model.ImageTagConfigContract;
import com.cyviren.compass.cloudimage.tag.model.ImageTagContract;
import com.cyviren.compass.crash.GaeaExceptionCatcher;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ContentProvider extends android.content.ContentProvider {

    /**
     * The root path (null) maps to the cloud media table, while tag/media and the two local/media
     * paths are read through views.
     */
    private final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH) {{
        addURI("com.cyviren.compass.cloudimage", null, CLOUDIMAGES);
        addURI("com.cyviren.compass.cloudimage", "local", LOCAL);
        addURI("com.cyviren.compass.cloudimage", "tags", TAGS);
        addURI("com.cyviren.compass.cloudimage", "tag/media", TAG_MEDIA);
        addURI("com.cyviren.compass.cloudimage", "tag/config", TAG_CONFIG);
        addURI("com.cyviren.compass.cloudimage", "local/media/success", LOCAL_MEDIA_SUCCESS);
        addURI("com.cyviren.compass.cloudimage", "local/media/pending", LOCAL_MEDIA_PENDING);
    }};

    private static final int CLOUDIMAGES = 1;
    private static final int LOCAL = 2;
    private static final int TAGS = 3;
    private static final int TAG_MEDIA = 4;
    private static final int TAG_CONFIG = 5;
    private static final int LOCAL_MEDIA_SUCCESS = 6;
    private static final int LOCAL_MEDIA_PENDING = 7;

    public static final ShardUri V_TAG_MEDIA;
    public static final ShardUri V_LOCAL_MEDIA_SUCCESS;
    public static final ShardUri V_LOCAL_MEDIA_PENDING;

    static {
        ShardUri tagMedia = null;
        ShardUri localMediaSuccess = null;
        ShardUri localMediaPending = null;
        // A failure here goes to the crash handler, and the matching field stays null instead of
        // failing class loading.
        try {
            tagMedia = new ShardUri("content://com.cyviren.compass.cloudimage/tag/media");
            localMediaSuccess = new ShardUri("content://com.cyviren.compass.cloudimage/local/media/success");
            localMediaPending = new ShardUri("content://com.cyviren.compass.cloudimage/local/media/pending");
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
        V_TAG_MEDIA = tagMedia;
        V_LOCAL_MEDIA_SUCCESS = localMediaSuccess;
        V_LOCAL_MEDIA_PENDING = localMediaPending;
    }

    /**
     * Holds one helper per shard name, created lazily. It has its own lock because query is not
     * synchronized, while the writing methods are.
     */
    private final HashMap<String, ShardDatabaseHelper> DATABASES = new HashMap<>();

    //select这个views时，需要addChangeListener的table集合
    private final HashMap<Uri, HashSet<Integer>> VIEW_TO_TABLE_URI = new HashMap<Uri, HashSet<Integer>>() {{
        // Values are matcher codes, not URIs. A write whose URI matches one of these codes makes
        // notifyView notify this view's URI.
        put(V_TAG_MEDIA.invoke(""), new HashSet<Integer>() {{
            add(CLOUDIMAGES);
            add(TAG_CONFIG);
            add(TAG_MEDIA);
            add(TAGS);
        }});
        put(V_LOCAL_MEDIA_SUCCESS.invoke(""), new HashSet<Integer>() {{
            add(CLOUDIMAGES);
            add(LOCAL);
        }});
        put(V_LOCAL_MEDIA_PENDING.invoke(""), new HashSet<Integer>() {{
            add(CLOUDIMAGES);
            add(LOCAL);
        }});
    }};

    @Nullable
    private Table getBulkInsertTable(@NotNull Uri uri) {
        // TAG_MEDIA writes go to the image tag table. The two local media views have no table, so
        // bulk inserts to them get null and bulkInsert returns -1.
        int uriType = MATCHER.match(uri);
        switch (uriType) {
            case CLOUDIMAGES:
                return CloudMediaContract.CLOUD_MEDIA_TABLE;
            case TAGS:
                return ImageTagContract.imageTagTable;
            case LOCAL:
                return LocalMediaContract.LOCAL_MEDIA_TABLE;
            case TAG_MEDIA:
                return ImageTagContract.imageTagTable;
            case TAG_CONFIG:
                return ImageTagConfigContract.imageTagConfigTable;
        }
        return null;
    }

    @Nullable
    private SelectionBuilder buildEditSelection(@NotNull Uri uri) {
        final SelectionBuilder builder = new SelectionBuilder();
        // Uses the same table routing as bulk insert. View URIs and unknown URIs give null, which
        // update and delete turn into -1.
        int uriType = MATCHER.match(uri);
        switch (uriType) {
            case CLOUDIMAGES:
                builder.table(CloudMediaContract.CLOUD_MEDIA_TABLE);
                break;
            case TAGS:
                builder.table(ImageTagContract.imageTagTable);
                break;
            case TAG_MEDIA:
                builder.table(ImageTagContract.imageTagTable);
                break;
            case LOCAL:
                builder.table(LocalMediaContract.LOCAL_MEDIA_TABLE);
                break;
            case TAG_CONFIG:
                builder.table(ImageTagConfigContract.imageTagConfigTable);
                break;
            default:
                return null;
        }
        return builder;
    }

    @NotNull
    private ShardDatabaseHelper getDatabase(@NotNull Uri uri) {
        // The shard key comes from the __shardkey__ query parameter, and Bypass maps it to a shard
        // name. ShardDatabaseHelper uses that name as the database file prefix, so each shard has
        // its own file.
        String shardKey = uri.getQueryParameter("__shardkey__");
        String shard = new Bypass().shard(shardKey);
        // Check and insert happen under the lock, so two threads never create two helpers for the
        // same shard.
        synchronized (DATABASES) {
            if (!DATABASES.containsKey(shard)) {
                DATABASES.put(shard, new ShardDatabaseHelper(getContext(), shard));
            }
            return DATABASES.get(shard);
        }
    }

    @Nullable
    private SelectionBuilder buildQuerySelection(@NotNull Uri uri) {
        final SelectionBuilder builder = new SelectionBuilder();
        // Unlike edits, reads of tag/media and both local/media paths go to the views, which
        // belong to the shard's helper instance.
        int uriType = MATCHER.match(uri);
        switch (uriType) {
            case CLOUDIMAGES:
                builder.table(CloudMediaContract.CLOUD_MEDIA_TABLE);
                break;
            case TAGS:
                builder.table(ImageTagContract.imageTagTable);
                break;
            case LOCAL:
                builder.table(LocalMediaContract.LOCAL_MEDIA_TABLE);
                break;
            case TAG_MEDIA:
                builder.view(getDatabase(uri).tagMediaView);
                break;
            case TAG_CONFIG:
                builder.table(ImageTagConfigContract.imageTagConfigTable);
                break;
            case LOCAL_MEDIA_SUCCESS:
                builder.view(getDatabase(uri).localBackupSuccessView);
                break;
            case LOCAL_MEDIA_PENDING:
                builder.view(getDatabase(uri).localBackupPendingView);
                break;
            default:
                return null;
        }
        return builder;
    }

    @Override
    @Nullable
    public Cursor query(@NotNull Uri uri, @Nullable String[] projection, @Nullable String where, @Nullable String[] args, @Nullable String order) {
        SelectionBuilder builder = buildQuerySelection(uri);
        if (builder == null) {
            return null;
        }
        // ContentProvider.query has no group-by, having or limit arguments, so these travel as URI
        // query parameters; absent ones are null.
        String groupBy = uri.getQueryParameter("__groupby__");
        String having = uri.getQueryParameter("__having__");
        String limit = uri.getQueryParameter("__limit__");
        Cursor cursor = new LeakMonitorableCursor(builder
                .where(where, args)
                .query(getDatabase(uri).getReadableDatabase(), projection, groupBy, having, order, limit)
                , uri
        );
        // Observers of this cursor are told when notify signals this same URI.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    @Nullable
    public String getType(@NotNull Uri uri) {
        return null;
    }

    @Override
    @Nullable
    @Deprecated
    public Uri insert(@NotNull Uri uri, @Nullable ContentValues contentValues) {
        // Single-row insert is not supported and returns null; rows are written only through
        // bulkInsert.
        return null;
    }

    private void insert(Table table, int conflictAlgorithm, SQLiteDatabase database, @NotNull ContentValues[] values) {
        // First tries one multi-row statement for the whole batch. This runs inside the caller's
        // transaction, so a failure anywhere rolls back the entire bulk insert.
        String sql = table.bulkInsert(values, conflictAlgorithm);
        try {
            database.execSQL(sql);
        } catch (SQLiteException e) {
            // When SQLite rejects the statement for having too many terms, bulkInsertGroup splits
            // the batch into smaller statements that run in order. Any other error is rethrown.
            if (e.getMessage() != null && e.getMessage().toLowerCase().contains("too many terms")) {
                String[] statements = table.bulkInsertGroup(values, conflictAlgorithm);
                int length = statements.length;

                for (int index = 0; index < length; ++index) {
                    String statement = statements[index];
                    database.execSQL(statement);
                }
            } else {
                throw e;
            }
        }
    }

    @Override
    public synchronized int bulkInsert(@NotNull Uri uri, @NotNull ContentValues[] values) {
        int len = values.length;
        Table table = getBulkInsertTable(uri);
        if (table != null && len > 0) {
            String conflict = uri.getQueryParameter("__onconflict__");
            // The conflict policy is an SQLiteDatabase CONFLICT_* integer passed as
            // __onconflict__. When it is absent, CONFLICT_NONE is used; a non-numeric value throws
            // NumberFormatException before any write.
            int conflictAlgorithm = conflict == null ? SQLiteDatabase.CONFLICT_NONE : Integer.parseInt(conflict);
            SQLiteDatabase database = getDatabase(uri).getWritableDatabase();
            // All chunks share one transaction, which commits only if setTransactionSuccessful is
            // reached; endTransaction in finally rolls back otherwise.
            database.beginTransactionNonExclusive();
            int position = 0;

            try {
                //一次插入500行
                do {
                    // Example: 1200 rows give the chunks [0,500), [500,1000) and [1000,1200);
                    // position then equals len and the loop ends.
                    int nextPosition = Math.min(position + 500, len);
                    if (position < nextPosition) {
                        insert(table, conflictAlgorithm, database, Arrays.copyOfRange(values, position, nextPosition));
                        position = nextPosition;
                    }
                } while (position < len);
                if (position < len) {
                    insert(table, conflictAlgorithm, database, Arrays.copyOfRange(values, position, len));
                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }

            // View notifications follow only when the written URI itself was notified.
            if (notify(uri, values.length)) {
                notifyView(uri, values.length);
            }
            // Returns the number of rows passed in, not a count of rows stored. -1 means an
            // unknown table or an empty array, and no notification is sent.
            return len;
        }
        return -1;
    }

    private boolean notify(@NotNull Uri uri, int affect) {
        // If __notify__ is absent or empty, the change is always notified. DISABLE_EMPTY notifies
        // only when affect is above zero, since && binds tighter than ||. Any other value
        // suppresses the notification and returns false.
        String notify = uri.getQueryParameter("__notify__");
        if (notify == null || "".equals(notify) || "DISABLE_EMPTY".equals(notify) && affect > 0) {
            getContext().getContentResolver().notifyChange(uri, null, false);
            // __map__ lists extra URIs separated by "@@@", and each is notified too, with empty
            // pieces skipped; for "a@@@@@@b", only a and b are notified.
            String map = uri.getQueryParameter("__map__");
            if (map == null || "".equals(map)) {
                return true;
            }
            for (String mappedUri : map.split("@@@")) {
                if (mappedUri != null && !"".equals(mappedUri)) {
                    getContext().getContentResolver().notifyChange(Uri.parse(mappedUri), null, false);
                }
            }
            return true;
        }
        return false;

    }

    //notify相关的view
    private void notifyView(@NotNull Uri uri, int affect) {
        for (Map.Entry<Uri, HashSet<Integer>> entry : VIEW_TO_TABLE_URI.entrySet()) {
            // A view whose path equals the written URI's path is skipped, so it is not notified
            // twice. notify then reads __notify__ and __map__ from the view URI, not from the
            // written one. Example: a write to local notifies both local/media views but not
            // tag/media.
            if (entry.getValue().contains(MATCHER.match(uri)) && !entry.getKey().getPath().equals(uri.getPath())) {
                notify(entry.getKey(), affect);
            }
        }
    }

    @Override
    public synchronized int update(@NotNull Uri uri, @Nullable ContentValues contentValues, @Nullable String where, @Nullable String[] args) {
        SelectionBuilder builder = buildEditSelection(uri);
        if (builder == null) {
            return -1;
        }
        SQLiteDatabase database = getDatabase(uri).getWritableDatabase();
        // The row count drives DISABLE_EMPTY: under that setting, an update that changes zero rows
        // sends no notification.
        int updatedRows = builder
                .where(where, args)
                .update(database, contentValues);
        if (notify(uri, updatedRows)) {
            notifyView(uri, updatedRows);
        }
        return updatedRows;
    }

    @Override
    public synchronized int delete(@NotNull Uri uri, @Nullable String where, @Nullable String[] args) {
        // Views and unknown URIs return -1 without touching the database; otherwise this works
        // like update, using the deleted row count.
        SelectionBuilder builder = buildEditSelection(uri);
        if (builder == null) {
            return -1;
        }
        SQLiteDatabase database = getDatabase(uri).getWritableDatabase();
        int deletedRows = builder
                .where(where, args)
                .delete(database);
        if (notify(uri, deletedRows)) {
            notifyView(uri, deletedRows);
        }
        return deletedRows;
    }

    @Override
    public boolean onCreate() {
        return true;
    }
}
