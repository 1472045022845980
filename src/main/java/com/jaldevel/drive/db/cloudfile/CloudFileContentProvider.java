/*
 * Backs the cloud-file part of a content provider: each method takes a UriMatcher code from
 * addUriPatterns and maps it to an SQLite table, or to state kept in memory. Search results never
 * reach the database: insert with code 300 buffers rows, query codes 300 to 302 sort and filter
 * them into a MatrixCursor, and delete 300 or clearBuffer empties them. The refresh state of each
 * directory, per account, is also kept only in memory, written by update 402 and read by query
 * 402. Unless suppressed, each insert, update or delete notifies its URI, then schedules a
 * notification 500 ms later for each URI in pendingUris; RefreshHandler delivers it on the main
 * looper, and while one is pending, further ones for that URI are dropped.
 */
package com.jaldevel.drive.db.cloudfile;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.jaldevel.drive.db.MediaPathChecker;
import com.jaldevel.drive.db.UserSession;
import com.jaldevel.drive.db.cloudfile.contract.CloudFileContract;
import com.jaldevel.drive.db.library.contract.FileLibraryNotifier;
import com.jaldevel.drive.kernel.android.ext.WeakHandler;
import com.jaldevel.drive.kernel.architecture.db.DbUtils;
import com.jaldevel.drive.kernel.architecture.db.IContentProvider;
import com.jaldevel.drive.kernel.architecture.db.IOpenable;
import com.jaldevel.drive.kernel.architecture.db.OpenHelper;
import com.jaldevel.drive.kernel.architecture.db.QueryBuilder;
import com.jaldevel.drive.kernel.util.CollectionUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The db implements for the cloudfile provider.
 */
public class CloudFileContentProvider implements IContentProvider {

    /**
     * Read on every notification that isn't suppressed: each URI listed here gets a notification
     * 500 ms later, through notifyHandler.
     */
    public static List<Uri> pendingUris = new ArrayList<>();

    /**
     * Used only by getOpenHelper, which hands back its helper.
     */
    private final IOpenable openable;

    /**
     * Search results kept only in memory, guarded by locking on the list itself. insert 300 adds
     * to it, query 300 to 302 sorts it in place and reads it, and delete 300 and clearBuffer empty
     * it.
     */
    private final ArrayList<ContentValues> bufferedValues;

    // ndus name -> refreshing directories
    private final HashMap<String, HashSet<String>> refreshingPaths;
    
    // When true for the current thread, change notifications are skipped
    private final ThreadLocal<Boolean> notifySuppressed;

    /**
     * Holds a URI string while its delayed notification is pending. notifyUriChanged adds the
     * entry and RefreshHandler removes it, so later changes to that URI in the same 500 ms window
     * send no second message. Access locks on this map.
     */
    private Map<String, ContentResolver> resolverByUri = new HashMap<>();

    /**
     * Built in the field initializer, before the constructor body runs.
     */
    private Handler notifyHandler = createHandler();

    /**
     * Puts files before directories and sorts by name within each group; for example, a file "b"
     * against a directory "a" returns -1, so the file comes first. Every buffered row needs isdir,
     * which is unboxed, and file_name, which compareFileNames lowercases.
     */
    private class SearchOrderComparator implements Comparator<ContentValues> {

        @Override
        public int compare(ContentValues o1, ContentValues o2) {
            boolean isDirectory1 = o1.getAsBoolean("isdir");
            boolean isDirectory2 = o2.getAsBoolean("isdir");
            if (isDirectory1 && !isDirectory2) {
                return 1;
            } else if (!isDirectory1 && isDirectory2) {
                return -1;
            }
            return compareFileNames(o1, o2);
        }
    }

    /**
     * notifyUriChanged unboxes notifySuppressed.get(), so the ThreadLocal must give a non-null
     * value on every thread that writes through this provider.
     */
    public CloudFileContentProvider(
            final IOpenable openable,
            ThreadLocal<Boolean> notifySuppressed
    ) {
        this.openable = openable;
        bufferedValues =  new ArrayList<>(0);
        refreshingPaths = new HashMap<>();
        this.notifySuppressed = notifySuppressed;
    }

    /**
     * Registers the paths whose codes the other methods switch on; "*" matches one path segment of
     * any text and "#" matches a segment of digits. The provider must call this before matching
     * URIs, or none of these codes will come back.
     */
    public static void addUriPatterns(String authority, UriMatcher uriMatcher) {
        uriMatcher.addURI(authority, "cloudfiles/files", 200);
        uriMatcher.addURI(authority, "cloudfiles/files/fsid/*", 205);
        uriMatcher.addURI(authority, "cloudfiles/files/serverpath/*", 201);
        uriMatcher.addURI(authority, "cloudfiles/files/category/#/files", 202);
        uriMatcher.addURI(authority, "cloudfiles/files/directory/*/files", 203);
        uriMatcher.addURI(authority, "cloudfiles/files/directory/*/", 204);
        uriMatcher.addURI(authority, "cloudfiles/search", 300);
        uriMatcher.addURI(authority, "cloudfiles/search/audio", 301);
        uriMatcher.addURI(authority, "cloudfiles/search/video", 302);
        uriMatcher.addURI(authority, "cloudfiles/refresh_files", 400);
        uriMatcher.addURI(authority, "cloudfiles/refresh_files/directory/*/state", 402);
        uriMatcher.addURI(authority, "cloudfiles/refresh_files/directory/*", 401);
        uriMatcher.addURI(authority, "cloudfiles/filemanager_tasks", 3300);
        uriMatcher.addURI(authority, "cloudfiles/filemanager_tasks/#", 3301);
        uriMatcher.addURI(authority, "cloudfiles/file_manager_failed_list", 3302);
        uriMatcher.addURI(authority, "cloudfiles/recycle_bin_files", 4000);
        uriMatcher.addURI(authority, "cloudfiles/recycle_bin_album_files", 4500);
        uriMatcher.addURI(authority, "cloudfiles/catalog_files", 5000);
        uriMatcher.addURI(authority, "cloudfiles/image_number_files", 600);
        uriMatcher.addURI(authority, "cloudfiles/files/media_files", 802);
        uriMatcher.addURI(authority, "cloudfiles/search/search_files", 803);
    }

    /**
     * Builds the read query for query()'s default branch from the table and the path parts of the
     * URI; query() then adds the caller's selection. Codes with no case here, such as 400 or 401,
     * throw UnsupportedOperationException.
     */
    private QueryBuilder buildQueryForUri(Uri uri, int matchCode) {
        QueryBuilder queryBuilder = new QueryBuilder();

        switch (matchCode) {
            case 200:
                queryBuilder.table("cachefilelist");
                break;
            case 201: {
                String serverPath = CloudFileContract.FilesContract.getDecodedKeyFromUri(uri);
                String log = "query FILES_SERVERPATH path:" + serverPath;
                queryBuilder.table("cachefilelist");
                queryBuilder.where("server_path=? COLLATE NOCASE", serverPath);
                break;
            }
            case 202: {
                int categoryId = CloudFileContract.FilesContract.getIntFromUri(uri);
                String log = "query FILES_CATEGORY_FILES categoryId:" + categoryId;
                // Category 6 also matches categories 7 and 5, while every other id matches only
                // itself; both branches leave out directories.
                if (categoryId == 6) {
                    queryBuilder.table("cachefilelist");
                    queryBuilder.where("file_category in (?,?,?)",
                            String.valueOf(categoryId), String.valueOf(7),
                            String.valueOf(5));
                    queryBuilder.where("isdir=0");
                } else {
                    queryBuilder.table("cachefilelist");
                    queryBuilder.where("file_category=?", String.valueOf(categoryId));
                    queryBuilder.where("isdir=0");
                }
                break;
            }
            case 203: {
                String path = CloudFileContract.FilesContract.getDecodedSegment(uri);
                String log = "query DIRECTORIES_PATH_FILES path:" + path;
                queryBuilder.table("cachefilelist");
                // COLLATE NOCASE makes the path match ignore ASCII case, so "/Docs" matches rows
                // stored under "/docs".
                queryBuilder.where("parent_path=? COLLATE NOCASE", path);
                break;
            }
            case 204: {
                String path = CloudFileContract.FilesContract.getDecodedSegment(uri);
                String log = "query DIRECTORIES_DIRECTORY parentPath:" + path;
                queryBuilder.table("cachefilelist");
                queryBuilder.where("parent_path=? COLLATE NOCASE", path);
                queryBuilder.where("isdir=1");
                break;
            }
            case 205: {
                // The segments are cloudfiles, files, fsid and the id, so index 3 is the id
                // itself, taken without decoding.
                String fsId = uri.getPathSegments().get(3);
                queryBuilder.table("cachefilelist");
                queryBuilder.where("fid=?", fsId);
                break;
            }
            case 3301: {
                final String taskId = CloudFileContract.FileManagerTasksContract.getTaskIdFromUri(uri);
                queryBuilder.table("filemanager_tasks");
                queryBuilder.where("task_id=?", taskId);
                break;
            }
            case 4000:
                queryBuilder.table("recycle_bin_files");
                break;
            case 3302:
                queryBuilder.table("file_manager_failed_list");
                break;
            // Media listing: non-directory rows whose category is 3 or 1.
            case 802:
                queryBuilder.table("cachefilelist");
                queryBuilder.where("file_category=? OR file_category=?",
                        String.valueOf(3), String.valueOf(1));
                queryBuilder.where("isdir=0");
                break;
            default:
                String log = "Unknown uri: " + uri;
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        return queryBuilder;
    }

    /**
     * Turns a SQLiteDatabase conflict constant into SQLite's "INSERT OR ..." qualifier, with a
     * trailing space. CONFLICT_NONE, or any value not listed, appends nothing and leaves a plain
     * INSERT.
     */
    private void appendConflictClause(int conflictAlgorithm, StringBuilder sql) {
        switch (conflictAlgorithm) {
            case SQLiteDatabase.CONFLICT_ROLLBACK:
                sql.append("OR ROLLBACK ");
                break;

            case SQLiteDatabase.CONFLICT_ABORT:
                sql.append("OR ABORT ");
                break;

            case SQLiteDatabase.CONFLICT_FAIL:
                sql.append("OR FAIL ");
                break;

            case SQLiteDatabase.CONFLICT_IGNORE:
                sql.append("OR IGNORE ");
                break;

            case SQLiteDatabase.CONFLICT_REPLACE:
                sql.append("OR REPLACE ");
                break;
        }
    }

    /**
     * Builds one multi-row INSERT, so a whole batch goes to the database in a single execSQL. For
     * example, two rows give "INSERT OR REPLACE INTO cachefilelist (fid,...,offline_status) VALUES
     * ('1',...),('2',...)". Text columns are quoted by sqlEscapeString, which doubles inner single
     * quotes. Numeric columns are appended with their toString, so a missing one is written as the
     * bare word null, which SQLite reads as NULL. Each VALUES tuple must keep the same order as
     * the column list.
     */
    private String buildInsertFilesSql(ContentValues[] values, int conflictAlgorithm) {
        StringBuilder sql = new StringBuilder();
        sql.append("INSERT ");
        appendConflictClause(conflictAlgorithm, sql);
        sql.append("INTO ");
        sql.append("cachefilelist");
        sql.append(" (");
        sql.append("fid");
        sql.append(",");
        sql.append("server_path");
        sql.append(",");
        sql.append("file_name");
        sql.append(",");
        sql.append("isdir");
        sql.append(",");
        sql.append("file_category");
        sql.append(",");
        sql.append("file_property");
        sql.append(",");
        sql.append("parent_path");
        sql.append(",");
        sql.append("file_md5");
        sql.append(",");
        sql.append("file_size");
        sql.append(",");
        sql.append("server_ctime");
        sql.append(",");
        sql.append("server_mtime");
        sql.append(",");
        sql.append("client_ctime");
        sql.append(",");
        sql.append("is_my_shared_root_directory");
        sql.append(",");
        sql.append("file_is_collection");
        sql.append(",");
        sql.append("client_mtime");
        sql.append(",");
        sql.append("from_type");
        sql.append(",");
        sql.append("offline_status");
        sql.append(")");
        sql.append(" VALUES ");
        for (int i = 0; i < values.length; i++) {
            sql.append("(");
            // String.valueOf turns a missing fid into the quoted text 'null', not SQL NULL;
            // file_md5 below is handled the same way.
            sql.append(DatabaseUtils.sqlEscapeString(String.valueOf(values[i].get("fid"))));
            sql.append(",");
            sql.append(DatabaseUtils.sqlEscapeString((String) values[i].get("server_path")));
            sql.append(",");
            sql.append(DatabaseUtils.sqlEscapeString((String) values[i].get("file_name")));
            sql.append(",");
            sql.append(values[i].get("isdir"));
            sql.append(",");
            sql.append(values[i].get("file_category"));
            sql.append(",");
            sql.append(values[i].get("file_property"));
            sql.append(",");
            sql.append(DatabaseUtils.sqlEscapeString((String) values[i].get("parent_path")));
            sql.append(",");
            sql.append(DatabaseUtils.sqlEscapeString(String.valueOf(values[i].get("file_md5"))));
            sql.append(",");
            sql.append(values[i].get("file_size"));
            sql.append(",");
            sql.append(values[i].get("server_ctime"));
            sql.append(",");
            sql.append(values[i].get("server_mtime"));
            sql.append(",");
            sql.append(values[i].get("client_ctime"));
            sql.append(",");
            sql.append(values[i].get("is_my_shared_root_directory"));
            sql.append(",");
            sql.append(values[i].get("file_is_collection"));
            sql.append(",");
            sql.append(values[i].get("client_mtime"));
            sql.append(",");
            sql.append(values[i].get("from_type"));
            sql.append(",");
            sql.append(values[i].get("offline_status"));
            sql.append(")");
            // Commas go only between tuples; a trailing comma would be an SQL syntax error.
            if (i != values.length - 1) {
                sql.append(",");
            }
        }

        return sql.toString();
    }

    /**
     * Same batching as buildInsertFilesSql, but records only fid, server_path and parent_path of
     * the latest listing. delete 204 uses these rows to find cached entries the server no longer
     * returns.
     */
    private String buildInsertRefreshSql(ContentValues[] values, int conflictAlgorithm) {
        StringBuilder sql = new StringBuilder();
        sql.append("INSERT ");
        appendConflictClause(conflictAlgorithm, sql);
        sql.append("INTO ");
        sql.append("refresh_directory_files");
        sql.append(" (");
        sql.append("fid");
        sql.append(",");
        sql.append("server_path");
        sql.append(",");
        sql.append("parent_path");
        sql.append(")");
        sql.append(" VALUES ");
        for (int i = 0; i < values.length; i++) {
            sql.append("(");
            sql.append(DatabaseUtils.sqlEscapeString(String.valueOf(values[i].get("fid"))));
            sql.append(",");
            sql.append(DatabaseUtils.sqlEscapeString((String) values[i].get("server_path")));
            sql.append(",");
            sql.append(DatabaseUtils.sqlEscapeString((String) values[i].get("parent_path")));
            sql.append(")");
            if (i != values.length - 1) {
                sql.append(",");
            }
        }

        return sql.toString();
    }

    @Override
    public int delete(int match, ContentResolver resolver, SQLiteDatabase database, Uri uri, String selection,
                 String[] selectionArgs) {

        // Search results live only in memory, so this branch works even without a database. The
        // returned count is read under the same lock as the clear.
        if (300 == match) {
            // Counted and cleared under the same lock, so an insert 300 running at the same time
            // is neither counted and then dropped nor lost.
            int deletedSearchRecords;
            synchronized (bufferedValues) {
                deletedSearchRecords = bufferedValues.size();
                bufferedValues.clear();
            }

            return deletedSearchRecords;
        }

        // Every code below needs the database, so a missing one returns -1 rather than a row
        // count.
        if (database == null) {
            return -1;
        }

        if (match == 204) {
            String parentPath = CloudFileContract.FilesContract.getDecodedSegment(uri);
            // 获取最近一次刷新的文件列表, 本地比服务端多出来的文件需要删除
            QueryBuilder queryBuilder = buildMutationQuery(uri, match);
            // Deletes cached rows of the directory whose server_path is not in the latest refresh
            // list for the same parent. For example, if the cache holds /a/x and /a/y and the
            // refresh list holds only /a/x, then /a/y is deleted. The caller's selection is
            // ignored here.
            queryBuilder.where("parent_path=? COLLATE NOCASE AND server_path NOT IN"
                    + "(SELECT server_path FROM refresh_directory_files WHERE parent_path=? COLLATE NOCASE)",
                    parentPath, parentPath);
            int rows = queryBuilder.delete(database);
            notifyDelete(match, resolver, uri);
            // This library notification is sent straight to the resolver, so neither the
            // per-thread suppression nor is_notify=false stops it.
            resolver.notifyChange(FileLibraryNotifier.INSTANCE.getNotifyUri(), null, false);
            return rows;
        }

        // buildMutationQuery throws UnsupportedOperationException for codes it does not handle,
        // such as 5000; the caller's selection is then added to its table and path filter.
        QueryBuilder queryBuilder = buildMutationQuery(uri, match);

        queryBuilder.where(selection, selectionArgs);
        int rows = queryBuilder.delete(database);

        notifyDelete(match, resolver, uri);
        resolver.notifyChange(FileLibraryNotifier.INSTANCE.getNotifyUri(), null, false);

        // The album view is a filtered query of the same recycle-bin table, so it gets its own
        // notification. Its URI uses the session's account, not the one in the request URI.
        if (match == 4000) {
            String ndusName = UserSession.getNdusName();
            notifyDelete(match, resolver, CloudFileContract.RecycleBinFilesContract.getRecycleBinAlbumUri(ndusName));
        }
        return rows;
    }

    @Override
    public Cursor query(int match, ContentResolver resolver, SQLiteDatabase database, Uri uri, String[] projection, String selection,
                    String[] selectionArgs, String sortOrder) {
        // Only the 402 branch uses the account name.
        String ndusName = CloudFileContract.getNdusParameter(uri);
        // The sort rearranges the shared buffer itself under the lock, so later queries see the
        // sorted order. fillSearchCursor then keeps only the rows that pass the filter for this
        // code.
        if (match == 300 || match == 301 || match == 302) {
            MatrixCursor searchResults = new MatrixCursor(projection);
            synchronized (bufferedValues) {
                Collections.sort(bufferedValues, new SearchOrderComparator());
                fillSearchCursor(projection, selectionArgs, searchResults, bufferedValues, match);
            }
            searchResults.setNotificationUri(resolver, uri);
            return searchResults;
        } else if (match == 402) {
            // Returns one column: empty when the URI has no account, otherwise one row of 1 or 0.
            // For example, after update 402 marks "/a" as refreshing for an account, a query for
            // "/a" gives 1 and one for "/b" gives 0; an account with no entry yet gives 0.
            MatrixCursor cursor = new MatrixCursor(new String[]{"state_is_refreshing"});
            if (TextUtils.isEmpty(ndusName)) {
                return cursor;
            }
            MatrixCursor.RowBuilder rowBuilder = cursor.newRow();
            String path = CloudFileContract.RefreshFilesContract.getDirectoryFromUri(uri);
            synchronized (refreshingPaths) {
                if (!refreshingPaths.containsKey(ndusName)) {
                    rowBuilder.add(0);
                    return cursor;
                }
                if (refreshingPaths.get(ndusName).contains(path)) {
                    rowBuilder.add(1);
                } else {
                    rowBuilder.add(0);
                }
            }

            return cursor;
        } else if (match == 4500) {
            // Album view of the recycle bin: rows in category 1 or 3. Its notification URI is the
            // one that insert, update and delete for code 4000 also notify.
            String sql = "SELECT * from recycle_bin_files where file_category = 1 OR file_category = 3";
            String sqlLog = "recyclebin album sql:" + sql;
            if (database == null) {
                return null;
            }
            Cursor cursor = database.rawQuery(sql, null);
            if (cursor != null) {
                cursor.setNotificationUri(resolver, uri);
            }
            return cursor;
        } else if (match == 5000) {
            if (database == null) {
                return null;
            }
            String log = "selection:" + selection + " ,selectionArgs:" + selectionArgs + " ,sortOrder:" + sortOrder;
            // Grouping by parent_path, file_category and isdir returns one row for each distinct
            // triple. No notification URI is set, so this cursor is not told of later changes.
            return database.query("cachefilelist", projection,
                    selection, selectionArgs, "parent_path,file_category,isdir", null, sortOrder, null);
        } else if (803 == match) {
            if (database == null) {
                return null;
            }
            // The caller's selection runs unchanged against the file cache; the empty groupBy and
            // having strings add no clauses. No notification URI is set.
            return database.query("cachefilelist", projection,
                    selection, selectionArgs, "", "", sortOrder);
        } else {
            if (database == null) {
                return null;
            }

            // The null-database check comes first, so an unknown code throws only when a database
            // is present.
            QueryBuilder queryBuilder = buildQueryForUri(uri, match);

            String debugLog = "builder= " + queryBuilder.toString();
            queryBuilder.where(selection, selectionArgs);

            Cursor cursor = queryBuilder.query(database, projection, sortOrder);
            if (cursor != null) {
                cursor.setNotificationUri(resolver, uri);
            }

            return cursor;
        }
    }

    @Override
    public int bulkInsert(int match, ContentResolver resolver, SQLiteDatabase database, Uri uri, ContentValues[] values) {
        // A closed database gives -2, before the null and empty checks below.
        if (!DbUtils.isOpen(database)) {
            return -2;
        }

        // Only the first row is checked for emptiness, so an empty row after it still goes into
        // the batch.
        if (database == null || uri == null || values == null || values.length == 0 || DbUtils.isEmpty(values[0])) {
            return 0;
        }

        CloudFileContract.getNdusParameter(uri);
        String conflictArgument = uri.getQueryParameter("CONFLICT");
        // REPLACE is the default. A CONFLICT parameter that is present but not a number falls back
        // to CONFLICT_NONE, a plain INSERT. For example, "CONFLICT=4" selects CONFLICT_IGNORE, and
        // "CONFLICT=x" selects a plain insert.
        int conflictAlgorithm = SQLiteDatabase.CONFLICT_REPLACE;
        if (!TextUtils.isEmpty(conflictArgument)) {
            conflictAlgorithm = SQLiteDatabase.CONFLICT_NONE;
            try {
                conflictAlgorithm = Integer.parseInt(conflictArgument);
            } catch (NumberFormatException e) {
                // Just ignore it
            }
        }

        try {
            // Only codes 200 and 400 write; any other code writes nothing and still returns 0.
            switch (match) {
                case 200: {
                    database.execSQL(buildInsertFilesSql(values, conflictAlgorithm));
                    // The values are passed along, but notifyInsert does not read them.
                    notifyInsert(match, resolver, uri, values[0]);
                    break;
                }
                case 400: {
                    database.execSQL(buildInsertRefreshSql(values, conflictAlgorithm));
                    notifyInsert(match, resolver, uri, values[0]);
                    break;
                }
            }
        } catch (SQLException e) {
            return -1;
        }

        // Returns 0 after a successful insert, -1 after an SQLException and -2 for a closed
        // database.
        return 0;
    }

    @Override
    public void notifyDelete(int match, ContentResolver resolver, Uri uri) {
        notifyUriChanged(match, resolver, uri);
    }

    @Override
    public Uri insert(int match, ContentResolver resolver, SQLiteDatabase database, Uri uri, ContentValues values) {
        // The account name is used only to build the result URIs of some codes below.
        String ndusName = CloudFileContract.getNdusParameter(uri);

        // Search rows only go into the buffer: nothing is written to the database, no notification
        // is sent, and the given URI comes back unchanged.
        if (300 == match) {
            synchronized (bufferedValues) {
                bufferedValues.add(values);
            }

            return uri;
        }

        String conflictArgument = uri.getQueryParameter("CONFLICT");
        int conflictAlgorithm;
        if (TextUtils.isEmpty(conflictArgument)) {
            conflictAlgorithm = SQLiteDatabase.CONFLICT_REPLACE;
        } else {
            conflictAlgorithm = Integer.parseInt(conflictArgument);
        }

        if (database == null) {
            return null;
        }

        SQLiteDatabase db = database;
        ContentResolver contentResolver = resolver;
        Uri resultUri;
        // Java matches the listed cases first; every other code, such as 200, takes the default
        // branch into the file cache. Only that branch catches SQLiteDiskIOException and returns
        // null.
        switch (match) {
            default:
                try {
                    db.insertWithOnConflict("cachefilelist", null, values, conflictAlgorithm);
                } catch (SQLiteDiskIOException e) {
                    String error = "insert match" + match;
                    return null;
                }
                notifyInsert(match, contentResolver, uri, values);
                // Sent directly, so suppression and is_notify=false do not stop this library
                // notification.
                contentResolver.notifyChange(FileLibraryNotifier.INSTANCE.getNotifyUri(), null, false);
                resultUri = CloudFileContract.FilesContract.getPathUri(values.getAsString("fid"));
                break;
            case 400:
                db.insertWithOnConflict("refresh_directory_files", null, values, conflictAlgorithm);
                notifyInsert(match, contentResolver, uri, values);
                resultUri = CloudFileContract.FilesContract.getPathUri(values.getAsString("fid"));
                break;
            case 3302:
                db.insertWithOnConflict("file_manager_failed_list", null,
                        values, conflictAlgorithm);
                notifyInsert(match, contentResolver, uri, values);
                resultUri = CloudFileContract.FailedListContract.getFailedListUri(ndusName);
                break;
            case 3300: {
                long id = db.insertWithOnConflict("filemanager_tasks", null, values, conflictAlgorithm);
                notifyInsert(match, contentResolver, uri, values);
                resultUri = CloudFileContract.FileManagerTasksContract.getTaskUri(ndusName, id);
                break;
            }
            case 204: {
                // insertWithOnConflict returns -1 when no row is written, so this direct
                // notification, which bypasses notifyUriChanged, fires only after a real insert.
                if (db.insertWithOnConflict("cachefilelist", null, values, conflictAlgorithm) > 0) {
                    contentResolver.notifyChange(uri, null, false);
                }
                resultUri = CloudFileContract.FilesContract.getDirectoryFilesUri(values.getAsString("server_path"), ndusName);
                break;
            }
            case 4000:
                // Unlike the other cases, this uses plain insert and ignores the CONFLICT
                // parameter. Both the recycle-bin URI and its album URI are then notified.
                db.insert("recycle_bin_files", null, values);
                notifyInsert(match, contentResolver, uri, values);
                notifyInsert(match, resolver, CloudFileContract.RecycleBinFilesContract.getRecycleBinAlbumUri(ndusName), values);
                resultUri = CloudFileContract.RecycleBinFilesContract.getRecycleBinUri(ndusName);
                break;
        }
        return resultUri;
    }

    /**
     * Picks the table for update and delete. Only 401 and 3301 filter by path here; 204 adds no
     * filter, so delete builds its own and update relies on the caller's selection. Other codes
     * throw UnsupportedOperationException.
     */
    private QueryBuilder buildMutationQuery(Uri uri, int matchCode) {
        QueryBuilder queryBuilder = new QueryBuilder();

        switch (matchCode) {
            case 200:
                queryBuilder.table("cachefilelist");
                break;
            case 401: {
                String parentPath = CloudFileContract.FilesContract.getDecodedSegment(uri);
                queryBuilder.table("refresh_directory_files");
                queryBuilder.where("parent_path=? COLLATE NOCASE", parentPath);
                break;
            }
            case 4000:
                queryBuilder.table("recycle_bin_files");
                break;
            case 204:
                queryBuilder.table("cachefilelist");
                break;

            case 3301: {
                final String taskId = CloudFileContract.FileManagerTasksContract.getTaskIdFromUri(uri);
                queryBuilder.table("filemanager_tasks");
                queryBuilder.where("task_id=?", taskId);
                break;
            }

            case 3302:
                queryBuilder.table("file_manager_failed_list");
                break;

            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        return queryBuilder;
    }

    @Override
    public void notifyInsert(int match, ContentResolver resolver, Uri uri, ContentValues values) {
        notifyUriChanged(match, resolver, uri);
    }

    /**
     * The common route for insert, update and delete notifications. It stops when the thread is
     * suppressed or the URI has is_notify=false, and otherwise notifies the URI at once. It then
     * collapses pendingUris notifications into one every 500 ms at most. For example, two changes
     * 100 ms apart each notify their own URI, but only the first stores the resolver and posts a
     * message; the second finds the key and posts nothing. When the handler fires it removes the
     * key, so the next change starts a new window.
     */
    private void notifyUriChanged(int match, ContentResolver resolver, Uri uri) {
        // Notifications are skipped while suppressed for this thread
        if (notifySuppressed.get()) {
            return;
        }
        // shouldNotify returns true for every code in this class, so only suppression and
        // is_notify can stop the notification.
        if (shouldNotify(match)) {
            String isNotify = uri.getQueryParameter("is_notify");
            // 不刷新
            if (String.valueOf(false).equals(isNotify)) {
                return;
            }

            // The changed URI is notified at once, whether or not a delayed notification is
            // already waiting.
            resolver.notifyChange(uri, null, false);
            if (pendingUris.size() > 0) {
                for (Uri single : pendingUris) {
                    String key = single.toString();
                    synchronized (resolverByUri) {
                        if (resolverByUri.containsKey(key)) {
                            String log = "阻止 >> 文件库变更通知recent刷新," + "当前时间：" +
                                    System.currentTimeMillis();
                        } else {
                            resolverByUri.put(key, resolver);
                            Message message = Message.obtain();
                            message.what = 100;
                            message.obj = single;
                            // The message carries the URI and the map carries the resolver;
                            // RefreshHandler takes the resolver out by the URI string.
                            notifyHandler.sendMessageDelayed(message, 500L);
                            String log = "通知 >> 文件库变更通知recent 500ms 后刷新," + "当前时间：" +
                                    System.currentTimeMillis();
                        }
                    }
                }
            }
        }
    }

    public boolean shouldNotify(int match) {
        return true;
    }

    /**
     * The handler is bound to the main looper, whichever thread constructs the provider.
     */
    private Handler createHandler() {
        // Called from the notifyHandler field initializer, so it runs once for each provider.
        RefreshHandler handler = new RefreshHandler(this);
        return handler;
    }

    @Override
    public OpenHelper getOpenHelper() {
        // Delegates to the IOpenable given to the constructor.
        return openable.getOpenHelper();
    }

    @Override
    public int update(int match, ContentResolver resolver, SQLiteDatabase database, Uri uri, ContentValues values,
         String selection, String[] selectionArgs) {

        String ndusName = CloudFileContract.getNdusParameter(uri);

        // Refresh state is kept only in memory, so this branch works without a database. The
        // account's set is created on first use; a true state_is_refreshing adds the directory,
        // and false removes it, which does nothing if it was never added. The values must contain
        // state_is_refreshing, since it is unboxed.
        if (match == 402) {
            if (TextUtils.isEmpty(ndusName)) {
                return -1;
            }
            boolean isRefreshing = values.getAsBoolean("state_is_refreshing");
            String path = CloudFileContract.RefreshFilesContract.getDirectoryFromUri(uri);
            synchronized (refreshingPaths) {
                if (!refreshingPaths.containsKey(ndusName)) {
                    refreshingPaths.put(ndusName, new HashSet<String>());
                }
                HashSet<String> paths = refreshingPaths.get(ndusName);
                if (isRefreshing) {
                    paths.add(path);
                } else {
                    paths.remove(path);
                }
            }

            return 1;
        }

        // Writes from a URI naming another account are refused with -1; a URI with no account goes
        // on to the session's database.
        if (!TextUtils.isEmpty(ndusName) && !ndusName.equals(UserSession.getNdusName())) {
            return -1;
        }

        if (database == null) {
            return -1;
        }

        QueryBuilder queryBuilder = buildMutationQuery(uri, match);

        queryBuilder.where(selection, selectionArgs);
        // Returns the updated row count from QueryBuilder, and notifies even when it is 0.
        int rows = queryBuilder.update(database, values);

        notifyUpdate(match, resolver, uri, values);

        // The album view reads the same recycle-bin table, so it is notified as well.
        if (match == 4000) {
            notifyUpdate(match, resolver, CloudFileContract.RecycleBinFilesContract.getRecycleBinAlbumUri(ndusName), values);
        }

        return rows;
    }

    @Override
    public void notifyUpdate(int match, ContentResolver resolver, Uri uri, ContentValues values) {
        notifyUriChanged(match, resolver, uri);
    }

    /**
     * Copies the buffered rows that pass the filter for the match code into the cursor. For code
     * 300, selectionArgs are parsed as category numbers; if any are given, directories are always
     * kept, a file is kept only if its category is listed, and a row missing isdir or
     * file_category is dropped. For example, with {"1","3"} a file in category 2 is dropped but a
     * directory in category 2 is kept. Codes 301 and 302 keep rows whose server_path
     * MediaPathChecker accepts as audio or video.
     */
    private void fillSearchCursor(String[] projection, String[] selectionArgs, MatrixCursor searchResults,
                                  ArrayList<ContentValues> searchList, int match) {
        ArrayList<Integer> categoryFilterList = null;
        if (selectionArgs != null && selectionArgs.length > 0) {
            categoryFilterList = new ArrayList<>();
            for (int i = 0; i < selectionArgs.length; i++) {
                categoryFilterList.add(Integer.parseInt(selectionArgs[i]));
            }
        }
        for (ContentValues values : searchList) {
            boolean needAdd = true;
            if (match == 300) {
                if (categoryFilterList != null && CollectionUtils.isNotEmpty(categoryFilterList)) {
                    if (values.containsKey("isdir") && values.containsKey("file_category")) {
                        boolean isDir = values.getAsBoolean("isdir");
                        Integer category = values.getAsInteger("file_category");
                        if (isDir == false && !categoryFilterList.contains(category)) {
                            needAdd = false;
                        }
                    } else {
                        needAdd = false;
                    }
                }
            } else if (match == 301) {
                String serverPath = values.getAsString("server_path");
                if (TextUtils.isEmpty(serverPath) || !MediaPathChecker.isAudio(serverPath)) {
                    needAdd = false;
                }
            } else if (match == 302) {
                String serverPath = values.getAsString("server_path");
                if (TextUtils.isEmpty(serverPath) || !MediaPathChecker.isVideo(serverPath)) {
                    needAdd = false;
                }
            }

            if (needAdd) {
                MatrixCursor.RowBuilder rowBuilder = searchResults.newRow();
                // Each projected column is filled in projection order with a typed value: text
                // columns default to "", integer columns to 0, long columns to 0L, and isdir to 1
                // or 0.
                for (String project : projection) {
                    if ("fid".equals(project) || "s3_handle".equals(project) ||
                            "file_md5".equals(project) || "parent_path".equals(project)
                            || "file_name".equals(project) || "server_path".equals(project)) {
                        if (values.containsKey(project)) {
                            rowBuilder.add(values.getAsString(project));
                        } else {
                            rowBuilder.add("");
                        }
                    } else if ("file_category".equals(project)
                            || "state".equals(project)
                            || "file_property".equals(project)
                            || "is_my_shared_root_directory".equals(project)
                            || "file_is_collection".equals(project)) {
                        if (values.containsKey(project)) {
                            rowBuilder.add(values.getAsInteger(project));
                        } else {
                            rowBuilder.add(0);
                        }
                    } else if ("file_size".equals(project) || "server_ctime".equals(project) ||
                            "server_mtime".equals(project) || "client_ctime".equals(project)
                            || "client_mtime".equals(project)) {
                        if (values.containsKey(project)) {
                            rowBuilder.add(values.getAsLong(project));
                        } else {
                            rowBuilder.add(0L);
                        }
                    } else if ("isdir".equals(project)) {
                        if (values.containsKey(project)) {
                            rowBuilder.add(values.getAsBoolean(project) ? 1 : 0);
                        } else {
                            rowBuilder.add(0);
                        }
                    } else if (BaseColumns._ID.equals(project)) {
                        // _id is the row's one-based position in this cursor.
                        int id = searchResults.getCount();
                        // newRow has already raised the count, so the first row gets 1, the second
                        // 2, and so on.
                        rowBuilder.add(Math.abs(id));
                    }
                }
            }
        }
    }

    private int compareFileNames(ContentValues cvPrevious, ContentValues cvCurrent) {
        // Compares with a Locale.CHINA collator after lowercasing in the default locale. A new
        // Collator is fetched on every comparison, and a null file_name throws.
        Collator collator = Collator.getInstance(Locale.CHINA);
        String filePreName = cvPrevious.getAsString("file_name");
        String fileCurName = cvCurrent.getAsString("file_name");
        return collator.compare(filePreName.toLowerCase(), fileCurName.toLowerCase());
    }

    /**
     * Empties the search buffer like delete 300, but returns no count.
     */
    public void clearBuffer() {
        synchronized (bufferedValues) {
            bufferedValues.clear();
        }
    }

    /**
     * Built with the main looper, so the delayed pendingUris notifications are delivered on the
     * main thread.
     */
    static class RefreshHandler extends WeakHandler<CloudFileContentProvider> {

        public RefreshHandler(CloudFileContentProvider reference) {
            super(reference, Looper.getMainLooper());
        }

        @Override
        protected void dispatch(CloudFileContentProvider reference, Message message) {
            // Only message code 100, posted by notifyUriChanged, is handled; any other code is
            // ignored.
            int msgType = message.what;
            switch (msgType) {
                case 100:
                    {
                        String log = "刷新 >> 500ms 已到，文件库变更通知recent刷新,当前时间：" +
                                System.currentTimeMillis();
                        Uri uri = (Uri) message.obj;
                        ContentResolver resolver;
                        synchronized (reference.resolverByUri) {
                            // Removing the entry ends the 500 ms window, so the next change to
                            // this URI posts a new message. If no entry is found, no notification
                            // is sent.
                            resolver = reference.resolverByUri.remove(uri.toString());
                        }
                        if (resolver != null) {
                            resolver.notifyChange(uri, null, false);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
