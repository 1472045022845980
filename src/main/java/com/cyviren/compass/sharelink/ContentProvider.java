/*
 * Serves the share link, file and file notice tables, plus two joined views, through content URIs
 * matched to four codes. Each request selects a per-shard database from the __shardkey__ query
 * parameter. bulkInsert, update and delete resolve their table or SelectionBuilder from the match
 * code. They then notify the URI, any extra URIs listed in __map__, and each view whose source
 * codes include the written code. Queries read the views for the per-file and notice paths and
 * take group, having and limit values from query parameters.
 */
package com.cyviren.compass.sharelink;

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
import com.cyviren.compass.sharelink.model.ShareLinkContract;
import com.cyviren.compass.sharelink.model.ShareLinkFileContract;
import com.cyviren.compass.sharelink.model.ShareLinkFileNoticeContract;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provider for the share link tables under authority com.cyviren.compass.sharelink. Each shard gets
 * its own database file.
 */
public final class ContentProvider extends android.content.ContentProvider {
    private static final int SHARELINKS = 1;
    private static final int FILES = 2;
    private static final int FILE_NOTICE = 4;
    private static final int FILES_ITEM_SHARELINK = 3;

    /**
     * The files/#/sharelink path matches a number in the middle segment, which is later read back
     * as fs_id from path segment 1.
     */
    private final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH) {
        {
            addURI("com.cyviren.compass.sharelink", null, SHARELINKS);
            addURI("com.cyviren.compass.sharelink", "files", FILES);
            addURI("com.cyviren.compass.sharelink", "file/notice", FILE_NOTICE);
            addURI("com.cyviren.compass.sharelink", "files/#/sharelink", FILES_ITEM_SHARELINK);
        }
    };

    private final ShardUri V_FILE_NOTICE = new ShardUri("content://com.cyviren.compass.sharelink/file/notice");

    private final ShardUri V_FILES_ITEM_SHARELINK = new ShardUri("content://com.cyviren.compass.sharelink/files/#/sharelink");


    /**
     * One helper per shard name, created on first use and kept for the provider's lifetime. It is
     * guarded by its own lock because query is not synchronized.
     */
    private final HashMap<String, ShareLinkDatabaseHelper> DATABASES = new HashMap<>();

    /**
     * Maps each view URI to the match codes whose writes change that view. notifyView uses the key
     * only to compare paths and as the URI to notify.
     */
    private final HashMap<Uri, HashSet<Integer>> VIEW_TO_TABLE_URI = new HashMap<Uri, HashSet<Integer>>() {
        {
            put(V_FILE_NOTICE.invoke(""), new HashSet<Integer>() {{
                add(FILES_ITEM_SHARELINK);
                add(FILES);
                add(FILE_NOTICE);
            }});
            put(V_FILES_ITEM_SHARELINK.invoke(""), new HashSet<Integer>() {{
                add(FILES_ITEM_SHARELINK);
                add(SHARELINKS);
                add(FILES);
            }});
        }
    };

    /**
     * 获取数据库实例
     */
    private @NotNull
    ShareLinkDatabaseHelper getDatabase(@NotNull Uri uri) {
        String shardKey = uri.getQueryParameter("__shardkey__");
        // Bypass turns the shard key into a shard name, and the helper names its file from that
        // name plus _sharelink.db.
        String shard = new Bypass().shard(shardKey);
        synchronized (DATABASES) {
            if (!DATABASES.containsKey(shard)) {
                DATABASES.put(shard, new ShareLinkDatabaseHelper(getContext(), shard));
            }
            return DATABASES.get(shard);
        }
    }

    private @Nullable
    Table getBulkInsertTable(@NotNull Uri uri) {
        switch (MATCHER.match(uri)) {
            case SHARELINKS -> {
                return ShareLinkContract.shareLinkTable;
            }
            // Inserts under files/#/sharelink go to the plain file table, with fs_id supplied by
            // updateInsertContentValues.
            case FILES, FILES_ITEM_SHARELINK -> {
                return ShareLinkFileContract.shareLinkFileTable;
            }
            case FILE_NOTICE -> {
                return ShareLinkFileNoticeContract.shareLinkFileNoticeTable;
            }
            default -> {
                return null;
            }
        }
    }

    /**
     * 构建 delete/update Selection Builder
     */
    private @Nullable
    SelectionBuilder buildEditSelection(@NotNull Uri uri) {
        SelectionBuilder builder = new SelectionBuilder();
        switch (MATCHER.match(uri)) {
            case SHARELINKS -> {
                builder.table(ShareLinkContract.shareLinkTable);
            }
            case FILES -> {
                builder.table(ShareLinkFileContract.shareLinkFileTable);
            }
            // Edits go to the notice table, while queries on the same path read noticeView.
            case FILE_NOTICE -> {
                builder.table(ShareLinkFileNoticeContract.shareLinkFileNoticeTable);
            }
            case FILES_ITEM_SHARELINK -> {
                // Segment 1 of files/<fs_id>/sharelink is the fs_id; delete and update add the
                // caller's selection afterwards.
                String fsId = uri.getPathSegments().get(1);
                builder.table(ShareLinkFileContract.shareLinkFileTable);
                builder.where("fs_id=?", fsId);
            }
            default -> {
                return null;
            }
        }
        return builder;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    private void insert(Table table, int onConflict, SQLiteDatabase database, @NotNull
    ContentValues[] bulkValues) {
        // Tries the whole batch as one statement. If SQLite rejects it with a message containing
        // too many terms, the batch reruns as the grouped statements from bulkInsertGroup; any
        // other SQLiteException is rethrown.
        String sql = table.bulkInsert(bulkValues, onConflict);
        try {
            database.execSQL(sql);
        } catch (SQLiteException e) {
            if (e.getMessage() != null && e.getMessage().toLowerCase().contains("too many terms")) {
                String[] list = table.bulkInsertGroup(bulkValues, onConflict);
                for (String subSql : list) {
                    database.execSQL(subSql);
                }
            } else {
                throw e;
            }
        }
    }

    @Override
    public synchronized int bulkInsert(@NotNull Uri uri, @NotNull ContentValues[] values) {
        int length = values.length;
        Table table = getBulkInsertTable(uri);
        if (table != null && length > 0) {
            updateInsertContentValues(uri, values);
            // The __onconflict__ parameter holds an SQLiteDatabase CONFLICT_* value; a non-numeric
            // value makes parseInt throw before the transaction starts.
            String onConfict = uri.getQueryParameter("__onconflict__");
            int onConflict = onConfict == null ? SQLiteDatabase.CONFLICT_NONE : Integer.parseInt(onConfict);
            SQLiteDatabase writableDatabase = getDatabase(uri).getWritableDatabase();

            // Non-exclusive, so other connections can keep reading while write-ahead logging is
            // on. All chunks commit or roll back together, because an exception skips
            // setTransactionSuccessful.
            writableDatabase.beginTransactionNonExclusive();

            int sqlCount = 0;
            int preIndex = 0;
            try {
                // Works in chunks of 500 rows. For 1234 values the passes cover 0–500, 500–1000
                // and 1000–1234, which leaves preIndex equal to length so no tail insert follows.
                for (; sqlCount * 500 < length; sqlCount++) {
                    int startIndex = sqlCount * 500;
                    int endIndex = Math.min(startIndex + 500, length);
                    if (startIndex >= endIndex) {
                        break;
                    }

                    insert(table, onConflict, writableDatabase, Arrays.copyOfRange(values, startIndex, endIndex));
                    preIndex = endIndex;
                }
                if (preIndex < length) {
                    insert(table, onConflict, writableDatabase, Arrays.copyOfRange(values, preIndex, length));
                }
                writableDatabase.setTransactionSuccessful();
            } finally {
                writableDatabase.endTransaction();
            }
            // Notifies with the input count. The method returns that count on success and -1 for an
            // unmatched URI or an empty array, never the number of rows written.
            if (notify(uri, values.length)) {
                notifyView(uri, values.length);
            }
            return length;
        } else {
            return -1;
        }
    }

    @Override
    public synchronized int delete(@NotNull Uri uri, @Nullable String selection,
                                   @Nullable String[] selectionArgs) {
        SelectionBuilder builder = buildEditSelection(uri);
        if (builder == null) {
            return -1;
        }
        // The deleted row count feeds notify, where DISABLE_EMPTY suppresses the change
        // notification when the count is 0.
        int rows = builder.where(selection, selectionArgs).delete(getDatabase(uri).getWritableDatabase());
        if (notify(uri, rows)) {
            notifyView(uri, rows);
        }
        return rows;
    }

    @Deprecated
    @Override
    public @Nullable
    Uri insert(@NotNull Uri uri, ContentValues contentvalues) {
        // Returns null and writes nothing; rows are written only through bulkInsert.
        return null;
    }

    @Override
    public @Nullable
    Cursor query(@NotNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs,
                 @Nullable String sortOrder) {
        // Unlike the write methods, query is not synchronized and relies on the DATABASES lock
        // when it resolves the shard.
        SelectionBuilder builder = buildQuerySelection(uri);
        if (builder == null) {
            return null;
        }

        String groupBy;

        String having;

        String limit;

        // Group by, having and limit come only from URI parameters, since the ContentProvider
        // query signature has no parameters for them.
        groupBy = uri.getQueryParameter("__groupby__");
        having = uri.getQueryParameter("__having__");
        limit = uri.getQueryParameter("__limit__");


        // Do the query
        Cursor c = builder.where(selection, selectionArgs).query(getDatabase(uri)
                .getReadableDatabase(), projection, groupBy, having, sortOrder, limit);


        // The cursor is registered on the request URI, so the notifyChange calls made after writes
        // reach observers of this cursor.
        Cursor cursor = new LeakMonitorableCursor(c, uri);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    /**
     * 构建query Selection Builder
     */
    private @Nullable
    SelectionBuilder buildQuerySelection(@NotNull Uri uri) {
        SelectionBuilder builder = new SelectionBuilder();
        switch (MATCHER.match(uri)) {
            case SHARELINKS -> {
                builder.table(ShareLinkContract.shareLinkTable);
            }
            case FILES -> {


                builder.table(ShareLinkFileContract.shareLinkFileTable);

            }
            case FILES_ITEM_SHARELINK -> {
                // Views are fields of the shard's helper, so the shard database is resolved here
                // as well as in query.
                ShareLinkDatabaseHelper helper = getDatabase(uri);
                String fsId = uri.getPathSegments().get(1);
                builder.view(helper.filesView);
                builder.where("fs_id=?", fsId);
            }
            case FILE_NOTICE -> {
                ShareLinkDatabaseHelper helper = getDatabase(uri);
                builder.view(helper.noticeView);
            }

            default -> {
                return null;
            }
        }
        return builder;
    }

    @Override
    public synchronized int update(@NotNull Uri uri, @Nullable ContentValues contentvalues,
                                   @Nullable String selection, @Nullable String[] selectionArgs) {
        SelectionBuilder builder = buildEditSelection(uri);
        if (builder == null) {
            return -1;
        }
        // The updated row count feeds notify the same way the count does in delete.
        int rows = builder.where(selection, selectionArgs)
                .update(getDatabase(uri).getWritableDatabase(), contentvalues);
        if (notify(uri, rows)) {
            notifyView(uri, rows);
        }
        return rows;
    }

    @Override
    public @Nullable
    String getType(@NotNull Uri uri) {
        return null;
    }

    /**
     * 是否通知，如果有特殊情况无法通过通知task来统一的可以通过设置类似NOTIFY参数来关闭
     * 默认会通知
     */
    private boolean notify(@NotNull Uri uri, int rows) {
        // Notifies when __notify__ is absent or empty. With DISABLE_EMPTY it notifies only when
        // rows is greater than 0; for example, a delete of 0 rows sends nothing and returns false,
        // so notifyView is skipped as well. Any other value never notifies.
        String ret = uri.getQueryParameter("__notify__");
        if (ret == null || "".equals(ret) || ("DISABLE_EMPTY".equals(ret)) && rows > 0) {
            getContext().getContentResolver().notifyChange(uri, null, false);
            String __map__ = uri.getQueryParameter("__map__");
            if (__map__ != null && !"".equals(__map__)) {
                // __map__ lists extra URIs separated by @@@. Empty pieces are skipped, and each
                // remaining URI is notified without requesting a network sync.
                String[] group = __map__.split("@@@");
                for (String g : group) {
                    if (g == null || "".equals(g)) {
                    } else {
                        getContext().getContentResolver().notifyChange(Uri.parse(g), null, false);

                    }
                }
            }
            return true;
        } else {
            return false;
        }

    }

    private void notifyView(@NotNull Uri uri, int rows) {
        // Example: a write to files (code 2) notifies both view URIs, since both code sets contain
        // 2. A write to file/notice skips the notice view, because the view's path equals the
        // request path.
        for (Map.Entry<Uri, HashSet<Integer>> entry : VIEW_TO_TABLE_URI.entrySet()) {
            if (entry.getValue().contains(MATCHER.match(uri))) {
                if (!entry.getKey().getPath().equals(uri.getPath())) {
                    notify(entry.getKey(), rows);
                }
            }
        }
    }

    private void updateInsertContentValues(@NotNull Uri uri, @NotNull ContentValues[] values) {
        if (values.length == 0) {
            return;
        }
        switch (MATCHER.match(uri)) {
            case FILES_ITEM_SHARELINK -> {
                // Example: two rows inserted into files/42/sharelink with no fs_id both receive
                // fs_id 42. The ContentValues objects are edited in place, so the caller's array
                // also changes.
                String fsId = uri.getPathSegments().get(1);
                // only the first row decides whether fs_id is filled in
                boolean hasFsId = values[0].containsKey("fs_id");
                for (ContentValues value : values) {
                    if (!hasFsId) {
                        value.put("fs_id", fsId);
                    }
                }
            }
            default -> {
            }

        }

    }


}
