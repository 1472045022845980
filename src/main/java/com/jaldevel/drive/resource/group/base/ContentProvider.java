/*
 * Serves five SQLite tables and two read-only views through content URIs. Each shard key, taken
 * from the "__shardkey__" query parameter, gets its own database. Each call matches the URI to a
 * code and turns that code into a table or view through a SelectionBuilder or Table. The statement
 * then runs on the shard's GroupDatabaseHelper. Query URIs may carry "__groupby__", "__having__"
 * and "__limit__", and write URIs may carry "__onconflict__", "__notify__" and "__map__". When a
 * write's own URI is notified, the views built on the changed table are notified too, so cursors
 * on either stay current.
 */
package com.jaldevel.drive.resource.group.base;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.jaldevel.drive.resource.group.base.model.ResourceGroupContract;
import com.jaldevel.drive.resource.group.base.model.ResourceGroupPostContract;
import com.jaldevel.drive.resource.group.base.model.UserContract;
import com.jaldevel.drive.resource.group.base.model.UserGroupPostContract;
import com.jaldevel.drive.resource.group.base.model.UserJoinedGroupContract;
import com.torsavio.kotlin.database.LeakMonitorableCursor;
import com.torsavio.kotlin.database.SelectionBuilder;
import com.torsavio.kotlin.database.Table;
import com.torsavio.kotlin.database.shard.Bypass;
import com.torsavio.kotlin.database.shard.ShardUri;
import com.cyviren.compass.crash.GaeaExceptionCatcher;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 负责提供社交信息层的数据
 */
public final class ContentProvider extends android.content.ContentProvider {
    /**
     * View paths also match here, but only query resolves them. Writes to a view URI therefore get
     * -1 from bulkInsert, update and delete.
     */
    private final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH) {
        {
            addURI("com.valnetec.drive.resource.group.base", "group", GROUP);
            addURI("com.valnetec.drive.resource.group.base", "user", USER);
            addURI("com.valnetec.drive.resource.group.base", "user/group", USER_GROUP);
            addURI("com.valnetec.drive.resource.group.base", "group/post", GROUP_POST);
            addURI("com.valnetec.drive.resource.group.base", "user/group/post", USER_GROUP_POST);
            addURI("com.valnetec.drive.resource.group.base", "user/joined/group", USER_JOINED_GROUP);
            addURI("com.valnetec.drive.resource.group.base", "view/user/group/post", VIEW_USER_GROUP_POST);
        }
    };

    /**
     * These are the codes MATCHER returns. The same codes fill the sets in VIEW_TO_TABLE_URI, so a
     * table's code has to agree in both places.
     */
    private static final int GROUP = 1;
    private static final int USER = 2;
    private static final int USER_GROUP = 3;
    private static final int GROUP_POST = 4;
    private static final int USER_GROUP_POST = 5;
    private static final int USER_JOINED_GROUP = 6;
    private static final int VIEW_USER_GROUP_POST = 7;

    /**
     * Holds one open helper per shard key. getDatabase creates each helper on first use and keeps
     * it for the provider's lifetime, and every access locks this map.
     */
    private final HashMap<String, GroupDatabaseHelper> DATABASES = new HashMap<>();

    /**
     * Maps each view URI to the codes of the tables it reads. For example, a write to GROUP_POST
     * (4) matches the set {5, 4}, so the user/group/post view is notified too. The keys come from
     * the static URIs, which the static block sets before any instance exists.
     */
    private final HashMap<Uri, HashSet<Integer>> VIEW_TO_TABLE_URI = new HashMap<Uri, HashSet<Integer>>() {
        {
            put(V_VIEW_USER_GROUP_POST.invoke(""), new HashSet<Integer>() {
                {
                    add(USER_GROUP_POST);
                    add(GROUP_POST);
                }
            });
            put(V_USER_JOINED_GROUP.invoke(""), new HashSet<Integer>() {
                {
                    add(GROUP);
                    add(USER_GROUP);
                }
            });
        }
    };

    @Override
    public boolean onCreate() {
        return true;
    }

    @Nullable
    @Override
    public Cursor query(
            @NotNull Uri uri, @Nullable String[] projection, @Nullable String selection,
            @Nullable String[] selectionArgs, @Nullable String sortOrder) {

        // An unmatched URI gives null rather than an exception.
        SelectionBuilder qb = buildQuerySelection(uri);
        if (qb == null) {
            return null;
        }

        // These values come straight from the URI, and an absent one is passed on as null.
        String groupBy = uri.getQueryParameter("__groupby__");
        String having = uri.getQueryParameter("__having__");
        String limit = uri.getQueryParameter("__limit__");
        Cursor c = qb.where(selection, selectionArgs)
                .query(getDatabase(uri).getReadableDatabase(), projection, groupBy, having, sortOrder, limit);
        // The notification URI is the requested URI, so a later notifyChange on that URI from
        // notify() reaches this cursor.
        c = new LeakMonitorableCursor(c, uri);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Deprecated
    @Nullable
    @Override
    public Uri insert(@NotNull Uri uri, @Nullable ContentValues contentValues) {
        return null;
    }

    @Override
    public synchronized int bulkInsert(@NotNull Uri uri,
                                       @NotNull ContentValues[] values) {
        // Returns -1 for an empty array or a URI with no table, view URIs included. Returns the
        // number of values given after success.
        int totalLength = values.length;
        // Neither view URIs nor unmatched URIs have a table here.
        Table table = getBulkInsertTable(uri);
        if (table == null || totalLength <= 0) {
            return -1;
        } else {
            String onConflict = uri.getQueryParameter("__onconflict__");
            // A missing parameter gives 0. A non-numeric value throws NumberFormatException before
            // anything is written.
            int onConflictValue = onConflict == null ? 0 : Integer.parseInt(onConflict);
            SQLiteDatabase db = getDatabase(uri).getWritableDatabase();
            // All chunks share one transaction. If any chunk throws, endTransaction runs without
            // setTransactionSuccessful and every row of this call is rolled back.
            db.beginTransactionNonExclusive();
            try {
                int curNumber = 0;
                int i = 0;
                // Splits the values into chunks of 500, so 1200 values run as [0,500), [500,1000)
                // and [1000,1200). Each pass sets i to the end of its chunk.
                for (; curNumber * 500 < totalLength; ) {
                    int startIndex = curNumber * 500;
                    int endIndex = Math.min(startIndex + 500, totalLength);
                    if (startIndex < endIndex) {
                        insert(table, onConflictValue, db, Arrays.copyOfRange(values, startIndex, endIndex));
                        curNumber++;
                        i = endIndex;
                    } else {
                        break;
                    }
                }
                // This runs only if the loop stopped before the end of the array.
                if (i < totalLength) {
                    insert(table, onConflictValue, db, Arrays.copyOfRange(values, i, totalLength));
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            // Notifications go out only after the transaction has ended. Listeners on views are
            // reached only if the table URI itself was notified.
            if (notify(uri, values.length)) {
                notifyView(uri, values.length);
            }
            return totalLength;
        }
    }

    /**
     * Runs one chunk as a single multi-row statement built by the Table, inside the caller's
     * transaction.
     */
    private void insert(Table table, int onConflictValue, SQLiteDatabase db,
                        @NotNull ContentValues[] values) {
        String sql = table.bulkInsert(values, onConflictValue);
        try {
            db.execSQL(sql);
        } catch (SQLiteException e) {
            // If SQLite rejects the statement for having too many terms, the same rows are sent
            // again as several smaller statements. Any other error propagates and leaves the
            // caller's transaction unsuccessful.
            if (e.getMessage() != null && e.getMessage().toLowerCase().contains("too many terms")) {
                // 分组，然后多次执行
                String[] sqlGroup = table.bulkInsertGroup(values, onConflictValue);
                for (String sqlInGroup : sqlGroup) {
                    db.execSQL(sqlInGroup);
                }
            } else {
                throw e;
            }
        }
    }

    @Override
    public synchronized int update(@NotNull Uri uri,
                                   @Nullable ContentValues values,
                                   @Nullable String selection,
                                   @Nullable String[] selectionArgs) {
        // Views are left out of edits, so a view URI returns -1 without touching the database.
        SelectionBuilder qb = buildEditSelection(uri);
        if (qb == null) {
            return -1;
        } else {
            // The count of affected rows decides whether "DISABLE_EMPTY" holds back the
            // notification.
            int i = qb
                    .where(selection, selectionArgs)
                    .update(getDatabase(uri).getWritableDatabase(), values);

            if (notify(uri, i)) {
                notifyView(uri, i);
            }
            return i;
        }
    }

    @Override
    public synchronized int delete(@NotNull Uri uri,
                                   @Nullable String selection,
                                   @Nullable String[] selectionArgs) {
        SelectionBuilder qb = buildEditSelection(uri);
        if (qb == null) {
            return -1;
        } else {
            int i = qb
                    .where(selection, selectionArgs)
                    .delete(getDatabase(uri).getWritableDatabase());
            if (notify(uri, i)) {
                notifyView(uri, i);
            }
            return i;
        }
    }

    /**
     * Uses the same mapping as buildEditSelection but returns a Table, which can generate bulk
     * insert SQL.
     */
    @Nullable
    private Table getBulkInsertTable(@NotNull Uri uri) {
        switch (MATCHER.match(uri)) {
            case USER:
                return UserContract.TABLE;
            case USER_GROUP:
                return UserJoinedGroupContract.TABLE;
            case GROUP:
                return ResourceGroupContract.TABLE;
            case GROUP_POST:
                return ResourceGroupPostContract.TABLE;
            case USER_GROUP_POST:
                return UserGroupPostContract.TABLE;
        }
        return null;
    }

    @Nullable
    @Override
    public String getType(@NotNull Uri uri) {
        return null;
    }

    /**
     * Unlike buildEditSelection, this also resolves the two view codes, using the View objects
     * held by the shard's helper.
     */
    @Nullable
    private SelectionBuilder buildQuerySelection(@NotNull Uri uri) {
        SelectionBuilder b = new SelectionBuilder();
        switch (MATCHER.match(uri)) {
            case USER:
                b.table(UserContract.TABLE);
                break;
            case USER_GROUP:
                b.table(UserJoinedGroupContract.TABLE);
                break;
            case GROUP:
                b.table(ResourceGroupContract.TABLE);
                break;
            case GROUP_POST:
                b.table(ResourceGroupPostContract.TABLE);
                break;
            case USER_GROUP_POST:
                b.table(UserGroupPostContract.TABLE);
                break;
            case VIEW_USER_GROUP_POST:
                b.view(getDatabase(uri).userGroupPostView);
                break;
            case USER_JOINED_GROUP:
                b.view(getDatabase(uri).joinedGroupView);
                break;
            default:
                return null;
        }

        return b;
    }

    @Nullable
    private SelectionBuilder buildEditSelection(@NotNull Uri uri) {
        SelectionBuilder b = new SelectionBuilder();
        switch (MATCHER.match(uri)) {
            case USER:
                b.table(UserContract.TABLE);
                break;
            case USER_GROUP:
                b.table(UserJoinedGroupContract.TABLE);
                break;
            case GROUP:
                b.table(ResourceGroupContract.TABLE);
                break;
            case GROUP_POST:
                b.table(ResourceGroupPostContract.TABLE);
                break;
            case USER_GROUP_POST:
                b.table(UserGroupPostContract.TABLE);
                break;
            default:
                return null;
        }

        return b;
    }

    @NotNull
    private GroupDatabaseHelper getDatabase(@NotNull Uri uri) {
        // Bypass normalises the raw key before use, and both the map key and the database file
        // name come from its result.
        String shardKey = uri.getQueryParameter("__shardkey__");
        shardKey = new Bypass().shard(shardKey);

        // The check and the put run under one lock, so concurrent calls for a new key create a
        // single helper.
        synchronized (DATABASES) {
            if (!DATABASES.containsKey(shardKey)) {
                DATABASES.put(shardKey, new GroupDatabaseHelper(getContext(), shardKey));
            }
            return DATABASES.get(shardKey);
        }
    }

    /**
     * Returns whether a notification was sent. If "__notify__" is absent or empty, it always
     * notifies. With "DISABLE_EMPTY" it notifies only when i > 0, so an update of 0 rows sends
     * nothing. Any other value never notifies.
     */
    private boolean notify(@NotNull Uri uri, int i) {
        String notifyOrNot = uri.getQueryParameter("__notify__");
        if ((notifyOrNot != null && !"".equals(notifyOrNot)) && (!"DISABLE_EMPTY".equals(notifyOrNot) || i <= 0)) {
            return false;
        }

        getContext().getContentResolver().notifyChange(uri, null, false);
        // "__map__" lists extra URIs joined by "@@@", and each one is notified along with this
        // URI. Empty entries are skipped.
        String mapUriStr = uri.getQueryParameter("__map__");
        if (mapUriStr != null && !"".equals(mapUriStr)) {

            String[] uris = mapUriStr.split("@@@");
            for (String uStr : uris) {
                if (uStr != null && !"".equals(uStr)) {
                    getContext().getContentResolver().notifyChange(Uri.parse(uStr), null, false);
                }
            }
        }

        return true;
    }

    /**
     * Notifies each view whose table set contains this URI's code, and the path check stops a view
     * from notifying itself. notify receives the view's key, so "__notify__" and "__map__" are
     * read from that key and not from the edited URI.
     */
    private void notifyView(@NotNull Uri uri, int i) {
        for (Map.Entry<Uri, HashSet<Integer>> entry : VIEW_TO_TABLE_URI.entrySet()) {
            if (entry.getValue().contains(MATCHER.match(uri))
                    && !entry.getKey().getPath().equals(uri.getPath())) {
                notify(entry.getKey(), i);
            }
        }
    }

    /**
     * These public URIs of the two views are also the keys of VIEW_TO_TABLE_URI.
     */
    public static final ShardUri V_USER_JOINED_GROUP;

    public static final ShardUri V_VIEW_USER_GROUP_POST;

    static {
        ShardUri userJoinedGroup = null;
        ShardUri viewUserGroupPost = null;
        // If either construction fails, the error goes to the crash handler and both fields keep
        // their null start values unless assigned before the failure.
        try {
            userJoinedGroup = new ShardUri("content://com.valnetec.drive.resource.group.base/user/joined/group");
            viewUserGroupPost = new ShardUri("content://com.valnetec.drive.resource.group.base/view/user/group/post");
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
        V_USER_JOINED_GROUP = userJoinedGroup;
        V_VIEW_USER_GROUP_POST = viewUserGroupPost;
    }
}
