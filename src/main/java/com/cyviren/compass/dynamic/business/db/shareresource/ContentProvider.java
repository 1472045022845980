/*
 * Android content provider that maps paths under one authority to eight SQLite tables and two
 * views, with a separate database for each shard. Each call resolves its target through MATCHER,
 * then gets or creates that shard's helper from the __shardkey__ query parameter. It runs the work
 * through a SelectionBuilder, or through a Table's generated bulk-insert SQL. Writes then notify
 * the request URI, any extra URIs listed in __map__, and each view whose source tables include the
 * one written. Queries take group-by, having and limit from query parameters and return a
 * leak-monitoring cursor registered on the request URI.
 */
package com.cyviren.compass.dynamic.business.db.shareresource;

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
import com.cyviren.compass.crash.GaeaExceptionCatcher;
import com.cyviren.compass.dynamic.business.db.shareresource.model.ShareFileContract;
import com.cyviren.compass.dynamic.business.db.shareresource.model.SharePlayRecordContract;
import com.cyviren.compass.dynamic.business.db.shareresource.model.ShareResourceCategoryContract;
import com.cyviren.compass.dynamic.business.db.shareresource.model.ShareResourceContract;
import com.cyviren.compass.dynamic.business.db.shareresource.model.ShareResourceFileContract;
import com.cyviren.compass.dynamic.business.db.shareresource.model.ShareResourceGuideRecordContract;
import com.cyviren.compass.dynamic.business.db.shareresource.model.ShareResourceSearchHotWordContract;
import com.cyviren.compass.dynamic.business.db.shareresource.model.ShareYoutubeInfoContract;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ContentProvider extends android.content.ContentProvider {
    /**
     * Match codes returned by MATCHER. Codes 1 to 8 name tables that can be edited, queried and
     * bulk-inserted; 9 and 10 name views, which only query resolves.
     */
    private static final int RESOURCES = 1;
    private static final int FILES = 2;
    private static final int RESOURCEFILE = 3;
    private static final int GUIDERECORD = 4;
    private static final int HOTWORD = 5;
    private static final int CATEGORY = 6;
    private static final int YOUTUBE = 7;
    private static final int PLAY_RECORD = 8;
    private static final int SHARERESOURCE_FILE = 9;
    private static final int SHARERESOURCE_RECORD = 10;

    /**
     * Base URIs of the two views, also used as keys in VIEW_TO_TABLE_URI. They stay null if
     * construction in the static block throws, because the catch reports the error instead of
     * failing class loading.
     */
    public static final ShardUri V_SHARERESOURCE_FILE;
    public static final ShardUri V_SHARERESOURCE_RECORD;

    static {
        // Locals let the final fields be assigned exactly once after the try, whether or not a
        // constructor throws.
        ShardUri resourceFileUri = null;
        ShardUri recordFileUri = null;
        try {
            resourceFileUri = new ShardUri(
                    "content://com.cyviren.compass.dynamic.business.db.shareresource/shareresource/file");
            recordFileUri = new ShardUri(
                    "content://com.cyviren.compass.dynamic.business.db.shareresource/shareresource/record");
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
        V_SHARERESOURCE_FILE = resourceFileUri;
        V_SHARERESOURCE_RECORD = recordFileUri;
    }

    /**
     * Every path is registered under the same authority as the view URIs. Any other URI matches
     * NO_MATCH (-1), which each switch below sends to its default branch.
     */
    private final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH) {{
        addURI("com.cyviren.compass.dynamic.business.db.shareresource", "resources", RESOURCES);
        addURI("com.cyviren.compass.dynamic.business.db.shareresource", "files", FILES);
        addURI("com.cyviren.compass.dynamic.business.db.shareresource", "resourcefile", RESOURCEFILE);
        addURI("com.cyviren.compass.dynamic.business.db.shareresource", "guiderecord", GUIDERECORD);
        addURI("com.cyviren.compass.dynamic.business.db.shareresource", "hotword", HOTWORD);
        addURI("com.cyviren.compass.dynamic.business.db.shareresource", "category", CATEGORY);
        addURI("com.cyviren.compass.dynamic.business.db.shareresource", "youtube", YOUTUBE);
        addURI("com.cyviren.compass.dynamic.business.db.shareresource", "play_record", PLAY_RECORD);
        addURI("com.cyviren.compass.dynamic.business.db.shareresource", "shareresource/file", SHARERESOURCE_FILE);
        addURI("com.cyviren.compass.dynamic.business.db.shareresource", "shareresource/record", SHARERESOURCE_RECORD);
    }};

    /**
     * Helpers are cached by shard name, so each shard gets one helper per provider instance. The
     * map is only read or written while holding its own lock.
     */
    private final HashMap<String, ShareResourceDatabaseHelper> DATABASES = new HashMap<>();

    /**
     * Maps the URI that each view's ShardUri yields from invoke to the match codes of the tables
     * the view reads, so a write to one of those tables also notifies the view. For example, a
     * write to files (code 2) notifies both views, while a write to play_record (code 8) notifies
     * only the record view.
     */
    private final HashMap<Uri, HashSet<Integer>> VIEW_TO_TABLE_URI = new HashMap<Uri, HashSet<Integer>>() {{
        put(V_SHARERESOURCE_RECORD.invoke(""), new HashSet<Integer>() {{
            add(RESOURCES);
            add(SHARERESOURCE_FILE);
            add(RESOURCEFILE);
            add(PLAY_RECORD);
            add(FILES);
            add(YOUTUBE);
        }});
        put(V_SHARERESOURCE_FILE.invoke(""), new HashSet<Integer>() {{
            add(RESOURCES);
            add(RESOURCEFILE);
            add(FILES);
            add(YOUTUBE);
        }});
    }};

    /**
     * Returns a builder bound to one of the eight writable tables. View paths and unknown paths
     * give null, which delete and update turn into -1.
     */
    private @Nullable SelectionBuilder buildEditSelection(@NotNull Uri uri) {
        SelectionBuilder builder = new SelectionBuilder();
        switch (MATCHER.match(uri)) {
            case RESOURCES:
                builder.table(ShareResourceContract.resourceTable);
                break;
            case FILES:
                builder.table(ShareFileContract.shareFileTable);
                break;
            case RESOURCEFILE:
                builder.table(ShareResourceFileContract.resourceFileTable);
                break;
            case GUIDERECORD:
                builder.table(ShareResourceGuideRecordContract.guideRecordTable);
                break;
            case HOTWORD:
                builder.table(ShareResourceSearchHotWordContract.hotWordTable);
                break;
            case CATEGORY:
                builder.table(ShareResourceCategoryContract.categoryTable);
                break;
            case YOUTUBE:
                builder.table(ShareYoutubeInfoContract.youtubeInfoTable);
                break;
            case PLAY_RECORD:
                builder.table(SharePlayRecordContract.playRecordTable);
                break;
            default:
                return null;
        }
        return builder;
    }

    /**
     * Same table mapping as buildEditSelection, and it also accepts the two view paths. The views
     * are fields of the helper rather than contract constants, so they are read from the URI's
     * shard helper.
     */
    private @Nullable SelectionBuilder buildQuerySelection(@NotNull Uri uri) {
        SelectionBuilder builder = new SelectionBuilder();
        switch (MATCHER.match(uri)) {
            case RESOURCES:
                builder.table(ShareResourceContract.resourceTable);
                break;
            case FILES:
                builder.table(ShareFileContract.shareFileTable);
                break;
            case RESOURCEFILE:
                builder.table(ShareResourceFileContract.resourceFileTable);
                break;
            case GUIDERECORD:
                builder.table(ShareResourceGuideRecordContract.guideRecordTable);
                break;
            case HOTWORD:
                builder.table(ShareResourceSearchHotWordContract.hotWordTable);
                break;
            case CATEGORY:
                builder.table(ShareResourceCategoryContract.categoryTable);
                break;
            case YOUTUBE:
                builder.table(ShareYoutubeInfoContract.youtubeInfoTable);
                break;
            case PLAY_RECORD:
                builder.table(SharePlayRecordContract.playRecordTable);
                break;
            case SHARERESOURCE_FILE:
                builder.view(getDatabase(uri).resourceFileView);
                break;
            case SHARERESOURCE_RECORD:
                builder.view(getDatabase(uri).playRecordView);
                break;
            default:
                return null;
        }
        return builder;
    }

    /**
     * Same mapping as buildEditSelection, but it returns the Table itself, because bulkInsert
     * generates SQL from it rather than going through a SelectionBuilder.
     */
    private @Nullable Table getBulkInsertTable(@NotNull Uri uri) {
        switch (MATCHER.match(uri)) {
            case RESOURCES:
                return ShareResourceContract.resourceTable;
            case FILES:
                return ShareFileContract.shareFileTable;
            case RESOURCEFILE:
                return ShareResourceFileContract.resourceFileTable;
            case GUIDERECORD:
                return ShareResourceGuideRecordContract.guideRecordTable;
            case HOTWORD:
                return ShareResourceSearchHotWordContract.hotWordTable;
            case CATEGORY:
                return ShareResourceCategoryContract.categoryTable;
            case YOUTUBE:
                return ShareYoutubeInfoContract.youtubeInfoTable;
            case PLAY_RECORD:
                return SharePlayRecordContract.playRecordTable;
            default:
                return null;
        }
    }

    /**
     * Lazily creates the helper for the shard that Bypass derives from __shardkey__, a parameter
     * that may be absent. The check and the put run under the map's lock, so two threads cannot
     * create two helpers for one shard. Constructing a SQLiteOpenHelper does not open the file;
     * that happens on the first getReadableDatabase or getWritableDatabase call.
     */
    private @NotNull ShareResourceDatabaseHelper getDatabase(@NotNull Uri uri) {
        String shardKey = uri.getQueryParameter("__shardkey__");
        String shard = new Bypass().shard(shardKey);
        synchronized (DATABASES) {
            if (!DATABASES.containsKey(shard)) {
                ShareResourceDatabaseHelper dbHelper = new ShareResourceDatabaseHelper(getContext(), shard);
                DATABASES.put(shard, dbHelper);
            }
            return DATABASES.get(shard);
        }
    }

    /**
     * Runs a single multi-row INSERT built by the Table with the given conflict mode. If SQLite
     * rejects it with a message containing "too many terms", the same rows are retried as the
     * smaller statements from bulkInsertGroup. Any other SQLiteException is rethrown, so the
     * caller's transaction ends without being marked successful.
     */
    private void insert(Table table, int conflict, SQLiteDatabase db, @NotNull ContentValues[] contentValues) {
        String insertSql = table.bulkInsert(contentValues, conflict);
        try {
            db.execSQL(insertSql);
        } catch (SQLiteException e) {
            if (e.getMessage() != null && e.getMessage().toLowerCase().contains("too many terms")) {
                for (String insert : table.bulkInsertGroup(contentValues, conflict)) {
                    db.execSQL(insert);
                }
            } else {
                throw e;
            }

        }
    }

    private boolean notify(@NotNull Uri uri, int count) {
        String notify = uri.getQueryParameter("__notify__");
        if (notify == null
                || "".equals(notify)
                || ("DISABLE_EMPTY".equals(notify) && count > 0)) {
            // Passes no observer to skip and syncToNetwork false.
            getContext().getContentResolver().notifyChange(uri, null, false);
        } else {
            return false;
        }
        String notifyMap = uri.getQueryParameter("__map__");
        if (notifyMap != null && !"".equals(notifyMap)) {
            for (String notifyUri : notifyMap.split("@@@")) {
                if (notifyUri != null && !"".equals(notifyUri)) {
                    getContext().getContentResolver().notifyChange(Uri.parse(notifyUri), null, false);
                }
            }
        }
        return true;
    }

    /**
     * Notifies each view whose table set contains the written URI's match code and whose path
     * differs from the written URI's path. The view URI itself is passed to notify, so the
     * __notify__ and __map__ checks read that URI's parameters, not the original write's.
     */
    private void notifyView(@NotNull Uri uri, int count) {
        for (Map.Entry<Uri, HashSet<Integer>> entry : VIEW_TO_TABLE_URI.entrySet()) {
            if (entry.getValue().contains(MATCHER.match(uri))
                    && !entry.getKey().getPath().equals(uri.getPath())) {
                notify(entry.getKey(), count);
            }
        }
    }

    /**
     * Opens nothing here; databases are created per shard on first use in getDatabase.
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public @Nullable String getType(@NotNull Uri uri) {
        return null;
    }

    /**
     * Single-row insert is not handled and always returns null; rows go in through bulkInsert.
     */
    @Override
    @Deprecated
    public @Nullable Uri insert(@NotNull Uri uri, @Nullable ContentValues values) {
        return null;
    }

    /**
     * Deletes from the matched table with the caller's selection and returns -1 for a path that is
     * not a writable table. View notifications are sent only when notify sent the primary one. The
     * method is synchronized with update and bulkInsert, so writes through this provider run one
     * at a time.
     */
    @Override
    public synchronized int delete(@NotNull Uri uri, @Nullable String selection,
            @Nullable String[] selectionArgs) {
        SelectionBuilder builder = buildEditSelection(uri);
        if (builder == null) {
            return -1;
        }
        final SQLiteDatabase db = getDatabase(uri).getWritableDatabase();
        final int result = builder.where(selection, selectionArgs).delete(db);
        if (notify(uri, result)) {
            notifyView(uri, result);
        }
        return result;
    }

    /**
     * Same flow as delete, using update. With __notify__=DISABLE_EMPTY, an update that changes 0
     * rows sends no notification at all.
     */
    @Override
    public synchronized int update(@NotNull Uri uri, @Nullable ContentValues values,
            @Nullable String selection, @Nullable String[] selectionArgs) {
        SelectionBuilder builder = buildEditSelection(uri);
        if (builder == null) {
            return -1;
        }
        final SQLiteDatabase db = getDatabase(uri).getWritableDatabase();
        final int result = builder.where(selection, selectionArgs).update(db, values);
        if (notify(uri, result)) {
            notifyView(uri, result);
        }
        return result;
    }

    /**
     * Unlike the write methods, query is not synchronized. It returns null for unknown paths and
     * can also read the two views.
     */
    @Override
    public @Nullable Cursor query(@NotNull Uri uri, @Nullable String[] projection,
            @Nullable String selection, @Nullable String[] selectionArgs,
            @Nullable String sortOrder) {
        SelectionBuilder builder = buildQuerySelection(uri);
        if (builder == null) {
            return null;
        }
        final SQLiteDatabase db = getDatabase(uri).getReadableDatabase();
        // These query parameters carry the clauses that ContentResolver.query has no argument for;
        // each is null when absent.
        final String groupBy = uri.getQueryParameter("__groupby__");
        final String having = uri.getQueryParameter("__having__");
        final String limit = uri.getQueryParameter("__limit__");
        final LeakMonitorableCursor cursor = new LeakMonitorableCursor(builder
                .where(selection, selectionArgs)
                .query(db, projection, groupBy, having, sortOrder, limit), uri);
        // Registering the request URI lets notifyChange calls on that URI from later writes reach
        // this cursor.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public synchronized int bulkInsert(@NotNull Uri uri, @NotNull ContentValues[] values) {
        final int count = values.length;
        final Table dest = getBulkInsertTable(uri);
        if (dest == null || count <= 0) {
            return -1;
        }
        String onConflictStr = uri.getQueryParameter("__onconflict__");
        final int onConflict = onConflictStr == null ? 0 : Integer.parseInt(onConflictStr);
        final SQLiteDatabase db = getDatabase(uri).getWritableDatabase();
        int n = 0;
        db.beginTransactionNonExclusive();
        try {
            // insert in chunks of 500 rows
            do {
                // For 1,200 rows the loop inserts rows 0–500, 500–1000 and 1000–1200. Then at n=3,
                // startPos 1500 is not below endPos 1200, so the loop breaks.
                final int startPos = n * 500;
                final int endPos = Math.min(startPos + 500, count);
                if (startPos >= endPos) {
                    break;
                }
                insert(dest, onConflict, db, Arrays.copyOfRange(values, startPos, endPos));
                n++;
            } while (true);
            if ((n * 500) < count) {
                insert(dest, onConflict, db, Arrays.copyOfRange(
                        values, (n * 500), count));
            }
            // Marked successful only after every chunk is inserted. If any insert throws,
            // endTransaction in finally rolls back all chunks.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // values.length is always positive here, so DISABLE_EMPTY never suppresses a bulk-insert
        // notification.
        if (notify(uri, values.length)) {
            notifyView(uri, values.length);
        }
        return count;
    }

}
