package com.jaldevel.drive.cloudfile.storage.db;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.cloudfile.io.model.FileManagerTaskListInfoResponse;
import com.jaldevel.drive.db.BaseContract;
import com.jaldevel.drive.db.cloudfile.contract.CloudFileContract;
import com.jaldevel.drive.kernel.BaseShellApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Reads and writes one user's cached cloud files (table cachefilelist and the tables beside it)
 * through the cloud-file uris of {@link CloudFileContract}, keyed by the user's bduss. Directory
 * paths in parent_path end with "/", the way the directory uris store them. A file's state is
 * {@link #STATE_NORMAL} or {@link #STATE_DELETING} while a delete request for it runs.
 */
public class CloudFileDao {

    public static final int STATE_NORMAL = 0;
    public static final int STATE_DELETING = 1;

    private static final String SEPARATOR = "/";

    private final String bduss;

    public CloudFileDao(String bduss) {
        this.bduss = bduss;
    }

    // ---- state of files and directories

    public static boolean isDeleting(int state) {
        return state == STATE_DELETING;
    }

    public static boolean isDeletedState(int state) {
        return state == STATE_DELETING;
    }

    public static boolean isDeletedStatus(int state) {
        return state == STATE_DELETING;
    }

    /** Whether a directory state read by {@link #getDirectoryState} says it is being listed. */
    public boolean isRefreshing(int directoryState) {
        return directoryState == 1;
    }

    /** The state column of the file at the path, {@link #STATE_NORMAL} when it is not cached. */
    public int getFileState(Context context, String path) {
        Cursor cursor = context.getContentResolver().query(filesUri(), new String[]{"state"},
                "server_path=? COLLATE NOCASE", new String[]{path}, null);
        if (cursor == null) {
            return STATE_NORMAL;
        }
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : STATE_NORMAL;
        } finally {
            cursor.close();
        }
    }

    /** 1 while the directory is being listed from the server, else 0. */
    public int getDirectoryState(Context context, String path) {
        Cursor cursor = context.getContentResolver().query(
                CloudFileContract.RefreshFilesContract.getRefreshStateUri(path, bduss),
                new String[]{"state_is_refreshing"}, null, null, null);
        if (cursor == null) {
            return 0;
        }
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    public void startRefresh(Context context, String path) throws RemoteException, OperationApplicationException {
        setRefreshing(context, path, true);
    }

    public void finishRefresh(Context context, String path) throws RemoteException, OperationApplicationException {
        setRefreshing(context, path, false);
    }

    private void setRefreshing(Context context, String path, boolean refreshing)
            throws RemoteException, OperationApplicationException {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>(1);
        operations.add(ContentProviderOperation
                .newUpdate(CloudFileContract.RefreshFilesContract.getRefreshStateUri(path, bduss))
                .withValue("state_is_refreshing", refreshing)
                .build());
        context.getContentResolver().applyBatch(BaseContract.AUTHORITY, operations);
    }

    /** Clears the snapshot of a directory's listing that a refresh writes beside the files. */
    public ContentProviderOperation buildResetOperation(String path) {
        return ContentProviderOperation
                .newDelete(CloudFileContract.RefreshFilesContract.getRefreshDirectoryUri(path, bduss))
                .build();
    }

    /** Deletes the cached files of a directory that its latest listing no longer holds. */
    public ContentProviderOperation buildCleanupOperation(String path) {
        return ContentProviderOperation
                .newDelete(CloudFileContract.FilesContract.getDirectoryFilesUri(path, bduss))
                .build();
    }

    public void markDeleting(Context context, List<String> paths) throws RemoteException, OperationApplicationException {
        updateState(context, paths, STATE_DELETING);
    }

    public void unmarkDeleting(Context context, List<String> paths) throws RemoteException, OperationApplicationException {
        updateState(context, paths, STATE_NORMAL);
    }

    private void updateState(Context context, List<String> paths, int state)
            throws RemoteException, OperationApplicationException {
        if (paths == null || paths.isEmpty()) {
            return;
        }
        ArrayList<ContentProviderOperation> operations = new ArrayList<>(paths.size());
        for (String path : paths) {
            operations.add(ContentProviderOperation.newUpdate(filesUri())
                    .withSelection("server_path=? COLLATE NOCASE", new String[]{path})
                    .withValue("state", state)
                    .build());
        }
        context.getContentResolver().applyBatch(BaseContract.AUTHORITY, operations);
    }

    // ---- writes

    /** Deletes the files at the paths and, for directories, everything below them. */
    public void deleteFilesByPath(Context context, List<String> paths) throws RemoteException, OperationApplicationException {
        if (paths == null || paths.isEmpty()) {
            return;
        }
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(buildDeleteFilesOperation(paths));
        context.getContentResolver().applyBatch(BaseContract.AUTHORITY, operations);
    }

    /** One delete of the files at the paths and of everything below them. */
    public ContentProviderOperation buildDeleteFilesOperation(List<String> paths) {
        StringBuilder selection = new StringBuilder();
        ArrayList<String> args = new ArrayList<>();
        for (String path : paths) {
            if (selection.length() > 0) {
                selection.append(" OR ");
            }
            selection.append("server_path=? COLLATE NOCASE OR server_path LIKE ? ESCAPE '\\'");
            args.add(path);
            args.add(likePrefix(directoryOf(path)));
        }
        return ContentProviderOperation.newDelete(filesUri())
                .withSelection(selection.toString(), args.toArray(new String[0]))
                .build();
    }

    /** Moves a cached file (and, for a directory, what it holds) from one path to another. */
    public ContentProviderOperation buildMoveOperation(String sourcePath, String destPath) {
        return ContentProviderOperation.newUpdate(filesUri())
                .withSelection("server_path=? COLLATE NOCASE", new String[]{sourcePath})
                .withValue("server_path", destPath)
                .withValue("file_name", nameOf(destPath))
                .withValue("parent_path", parentOf(destPath))
                .build();
    }

    /** The row of a file saved under a new name: it moves from oldPath to newPath. */
    public ContentProviderOperation buildInsertOperation(String oldPath, String newPath, int category) {
        ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(filesUri())
                .withSelection("server_path=? COLLATE NOCASE", new String[]{oldPath})
                .withValue("server_path", newPath)
                .withValue("file_name", nameOf(newPath))
                .withValue("parent_path", parentOf(newPath));
        if (category > 0) {
            builder.withValue("file_category", category);
        }
        return builder.build();
    }

    public ContentProviderOperation buildInsertDirectoryOperation(String path, String name, String fid,
                                                                  long serverCTime, long serverMTime,
                                                                  long clientCTime, long clientMTime,
                                                                  String parentPath) {
        ContentValues values = new ContentValues();
        values.put("fid", fid);
        values.put("server_path", path);
        values.put("file_name", name);
        values.put("isdir", 1);
        values.put("file_category", 6);
        values.put("file_property", -1);
        values.put("parent_path", withSeparator(parentPath));
        values.put("file_size", 0L);
        values.put("server_ctime", serverCTime);
        values.put("server_mtime", serverMTime);
        values.put("client_ctime", clientCTime);
        values.put("client_mtime", clientMTime);
        return ContentProviderOperation.newInsert(filesUri()).withValues(values).build();
    }

    /** Records a file of a failed move/copy task in the failed list, with both sides' meta: a name conflict (type 2). */
    public ContentProviderOperation buildFromTaskInfo(String userId, long taskId, FileManagerTaskListInfoResponse info) {
        ContentValues values = new ContentValues();
        values.put("task_id", taskId);
        values.put("from_file_path", info.from);
        values.put("to_file_path", info.to);
        values.put("failed_type", 2);
        if (info.from_meta != null) {
            values.put("from_file_size", info.from_meta.size);
            values.put("from_file_ctime", info.from_meta.mtime);
            values.put("from_file_isdir", info.from_meta.isdir);
        }
        if (info.to_meta != null) {
            values.put("to_file_size", info.to_meta.size);
            values.put("to_file_ctime", info.to_meta.mtime);
            values.put("to_file_isdir", info.to_meta.isdir);
        }
        return ContentProviderOperation
                .newInsert(CloudFileContract.FailedListContract.getFailedListUri(userId))
                .withValues(values).build();
    }

    /** Records the failed files of a task of which only the source paths are known (type 1). */
    public ArrayList<ContentProviderOperation> buildOperationsForPaths(String userId, long taskId, List<String> paths) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        if (paths == null) {
            return operations;
        }
        for (String path : paths) {
            if (TextUtils.isEmpty(path)) {
                continue;
            }
            operations.add(ContentProviderOperation
                    .newInsert(CloudFileContract.FailedListContract.getFailedListUri(userId))
                    .withValue("task_id", taskId)
                    .withValue("from_file_path", path)
                    .withValue("failed_type", 1)
                    .build());
        }
        return operations;
    }

    /** Clears the search results kept for the user. */
    public ContentProviderOperation buildClearOperation() {
        return ContentProviderOperation.newDelete(CloudFileContract.SearchFilesContract.getSearchUri(bduss)).build();
    }

    public void clearSearchResult(Context context) throws RemoteException, OperationApplicationException {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>(1);
        operations.add(buildClearOperation());
        context.getContentResolver().applyBatch(BaseContract.AUTHORITY, operations);
    }

    /** Writes the files, replacing the cached rows with the same server path. */
    public void saveFiles(Context context, Uri uri, Collection<CloudFile> files) {
        if (files == null || files.isEmpty()) {
            return;
        }
        ArrayList<ContentValues> rows = new ArrayList<>(files.size());
        for (CloudFile file : files) {
            if (file != null && !TextUtils.isEmpty(file.path)) {
                rows.add(toValues(file));
            }
        }
        context.getContentResolver().bulkInsert(uri, rows.toArray(new ContentValues[0]));
    }

    public void saveFilesToDb(Context context, Uri uri, List<CloudFile> files) {
        saveFiles(context, uri, files);
    }

    public void insertFiles(Context context, Uri uri, CloudFile[] files) {
        if (files != null) {
            saveFiles(context, uri, Arrays.asList(files));
        }
    }

    public void insertFileMetas(Context context, Uri uri, CloudFile[] files) {
        insertFiles(context, uri, files);
    }

    public void insertOrUpdateFiles(Context context, Uri uri, CloudFile[] files) {
        insertFiles(context, uri, files);
    }

    /** Keeps the server path of a file known before its meta arrives (for instance an offline download). */
    public void saveServerPath(Context context, String serverPath, int category) {
        ContentValues values = new ContentValues();
        values.put("fid", "");
        values.put("server_path", serverPath);
        values.put("file_name", nameOf(serverPath));
        values.put("parent_path", parentOf(serverPath));
        values.put("isdir", 0);
        values.put("file_category", category);
        context.getContentResolver().insert(filesUri(), values);
    }

    public void updateOfflineStatus(Context context, String fsId, int offlineStatus) {
        ContentValues values = new ContentValues(1);
        values.put("offline_status", offlineStatus);
        context.getContentResolver().update(filesUri(), values, "fid=?", new String[]{fsId});
    }

    public void updateOfflineStatusByServerPath(Context context, String serverPath, int offlineStatus) {
        ContentValues values = new ContentValues(1);
        values.put("offline_status", offlineStatus);
        context.getContentResolver().update(filesUri(), values, "server_path=? COLLATE NOCASE",
                new String[]{serverPath});
    }

    public int deleteByFsIds(Context context, Collection<?> fsIds) {
        if (fsIds == null || fsIds.isEmpty()) {
            return 0;
        }
        return context.getContentResolver().delete(filesUri(), "fid IN (" + placeholders(fsIds.size()) + ")",
                toArgs(fsIds));
    }

    // ---- recycle bin

    /** Sets the state of the recycle-bin rows that match (all of them for a null selection). */
    public void updateRecycleBinState(String selection, int state) {
        ContentValues values = new ContentValues(1);
        values.put("state", state);
        appContext().getContentResolver().update(recycleBinUri(), values, selection, null);
    }

    /** Sets the state of the recycle-bin rows with these fs ids. */
    public void updateRecycleBinFileState(List<Long> fileIds, int state) {
        if (fileIds == null || fileIds.isEmpty()) {
            return;
        }
        ContentValues values = new ContentValues(1);
        values.put("state", state);
        appContext().getContentResolver().update(recycleBinUri(), values,
                "fid IN (" + placeholders(fileIds.size()) + ")", toArgs(fileIds));
    }

    /** Drops recycle-bin rows by fs id (after they were restored). */
    public void deleteByIds(List<Long> fileIds) {
        deleteRecycleBinFiles(fileIds);
    }

    public void deleteRecycleBinFiles(List<Long> fileIds) {
        if (fileIds == null || fileIds.isEmpty()) {
            return;
        }
        appContext().getContentResolver().delete(recycleBinUri(),
                "fid IN (" + placeholders(fileIds.size()) + ")", toArgs(fileIds));
    }

    // ---- reads

    public boolean isPathExist(Context context, String path) {
        Cursor cursor = queryByServerPath(context, path);
        if (cursor == null) {
            return false;
        }
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    /** Whether the category is served from the category uri (star categories: video, audio, image, document). */
    public boolean isStarCategory(int category) {
        return category >= 1 && category <= 4;
    }

    public Cursor queryByServerPath(Context context, String path) {
        return context.getContentResolver().query(filesUri(), CloudFileContract.Query.PROJECTION,
                "server_path=? COLLATE NOCASE", new String[]{path}, null);
    }

    public Cursor queryByServerPaths(Context context, List<String> paths) {
        return queryIn(context, "server_path", paths, CloudFileContract.Query.PROJECTION);
    }

    /** _id, server_path and file_category of the files at the paths. */
    public Cursor queryByPaths(Context context, List<String> paths) {
        return queryIn(context, "server_path", paths, new String[]{"_id", "server_path", "file_category"});
    }

    /** The files whose server path ends with the relative path. */
    public Cursor queryByRelativePath(Context context, String relativePath) {
        String suffix = relativePath.startsWith(SEPARATOR) ? relativePath : SEPARATOR + relativePath;
        return context.getContentResolver().query(filesUri(), CloudFileContract.Query.PROJECTION,
                "server_path LIKE ? ESCAPE '\\'", new String[]{"%" + escapeLike(suffix)}, null);
    }

    public CloudFile queryFile(Context context, String path) {
        List<CloudFile> files = toFiles(queryByServerPath(context, path));
        return files.isEmpty() ? null : files.get(0);
    }

    public List<CloudFile> queryFilesByPaths(Context context, List<String> paths) {
        return toFiles(queryByServerPaths(context, paths));
    }

    public List<CloudFile> queryByIds(Context context, List<String> fsIds) {
        return toFiles(queryIn(context, "fid", fsIds, CloudFileContract.Query.PROJECTION));
    }

    /** The file with the server id, or null when it is not stored. */
    public CloudFile getFileByFsid(Context context, String fsid) {
        List<CloudFile> files = queryByIds(context, Collections.singletonList(fsid));
        return files.isEmpty() ? null : files.get(0);
    }

    /** The files of a category, newest first. */
    public Cursor queryByCategory(int category) {
        return appContext().getContentResolver().query(
                CloudFileContract.FilesContract.getCategoryFilesUri(category, bduss),
                CloudFileContract.Query.PROJECTION, null, null,
                CloudFileContract.FilesContract.SORT_BY_TIME);
    }

    /** The results of the last cloud search, limited to a category when it is positive. */
    public Cursor querySearchResults(int category) {
        String[] args = category > 0 ? new String[]{String.valueOf(category)} : null;
        return appContext().getContentResolver().query(CloudFileContract.SearchFilesContract.getSearchUri(bduss),
                CloudFileContract.Query.PROJECTION, null, args, null);
    }

    /**
     * The cached files whose name holds the keyword, directories first; case-sensitive when asked,
     * and limited to a category when it is positive.
     */
    public Cursor searchFiles(String keyword, boolean matchCase, int category) {
        StringBuilder selection = new StringBuilder();
        ArrayList<String> args = new ArrayList<>();
        if (matchCase) {
            selection.append("file_name GLOB ?");
            args.add("*" + escapeGlob(keyword) + "*");
        } else {
            selection.append("file_name LIKE ? ESCAPE '\\'");
            args.add("%" + escapeLike(keyword) + "%");
        }
        if (category > 0) {
            selection.append(" AND file_category=? AND isdir=0");
            args.add(String.valueOf(category));
        }
        return appContext().getContentResolver().query(filesUri(), CloudFileContract.Query.PROJECTION,
                selection.toString(), args.toArray(new String[0]), CloudFileContract.FilesContract.SORT_BY_NAME);
    }

    /** The cached files whose name holds the name (the caller picks the exact one). */
    public Cursor queryByName(String name, boolean matchCase, int category) {
        return searchFiles(name, matchCase, category);
    }

    public Cursor searchByContent(String content, boolean matchCase, int category) {
        return searchFiles(content, matchCase, category);
    }

    public static List<CloudFile> getFilesByMd5(List<String> md5s, String bduss) {
        if (md5s == null || md5s.isEmpty()) {
            return Collections.emptyList();
        }
        return toFiles(new CloudFileDao(bduss).queryIn(appContext(), "file_md5", md5s, CloudFileContract.Query.PROJECTION));
    }

    public static List<CloudFile> getFilesByMd5s(List<String> md5s, String bduss) {
        return getFilesByMd5(md5s, bduss);
    }

    public static List<CloudFile> queryFilesByMd5(List<String> md5s, String bduss) {
        return getFilesByMd5(md5s, bduss);
    }

    // ---- helpers

    private Uri filesUri() {
        return CloudFileContract.FilesContract.getFilesUri(bduss);
    }

    private Uri recycleBinUri() {
        return CloudFileContract.RecycleBinFilesContract.getRecycleBinUri(bduss);
    }

    private static Context appContext() {
        return BaseShellApplication.getInstance();
    }

    private Cursor queryIn(Context context, String column, List<?> values, String[] projection) {
        if (values == null || values.isEmpty()) {
            return null;
        }
        return context.getContentResolver().query(filesUri(), projection,
                column + " IN (" + placeholders(values.size()) + ")", toArgs(values), null);
    }

    private static List<CloudFile> toFiles(Cursor cursor) {
        ArrayList<CloudFile> files = new ArrayList<>();
        if (cursor == null) {
            return files;
        }
        try {
            while (cursor.moveToNext()) {
                files.add(CloudFile.FACTORY.createFormCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return files;
    }

    public static ContentValues toValues(CloudFile file) {
        ContentValues values = new ContentValues();
        values.put("fid", String.valueOf(file.id));
        values.put("server_path", file.path);
        values.put("file_name", TextUtils.isEmpty(file.filename) ? nameOf(file.path) : file.filename);
        values.put("isdir", file.isDir() ? 1 : 0);
        values.put("file_category", file.category);
        values.put("file_property", file.property);
        CloudFile parent = file.getParent();
        values.put("parent_path", parent != null && !TextUtils.isEmpty(parent.path)
                ? withSeparator(parent.path) : parentOf(file.path));
        values.put("file_md5", file.md5);
        values.put("file_size", file.size);
        values.put("server_ctime", file.serverCTime);
        values.put("server_mtime", file.serverMTime);
        values.put("client_ctime", file.localCTime);
        values.put("client_mtime", file.localMTime);
        values.put("is_my_shared_root_directory", 0);
        values.put("file_is_collection", 0);
        values.put("from_type", file.fromType);
        values.put("offline_status", file.offlineStatus);
        return values;
    }

    /** "/a/b.txt" gives "/a/", "/a" gives "/". */
    static String parentOf(String path) {
        if (TextUtils.isEmpty(path)) {
            return SEPARATOR;
        }
        String trimmed = path.endsWith(SEPARATOR) && path.length() > 1 ? path.substring(0, path.length() - 1) : path;
        int index = trimmed.lastIndexOf('/');
        return index <= 0 ? SEPARATOR : trimmed.substring(0, index + 1);
    }

    static String nameOf(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        String trimmed = path.endsWith(SEPARATOR) && path.length() > 1 ? path.substring(0, path.length() - 1) : path;
        return trimmed.substring(trimmed.lastIndexOf('/') + 1);
    }

    private static String withSeparator(String path) {
        if (TextUtils.isEmpty(path)) {
            return SEPARATOR;
        }
        return path.endsWith(SEPARATOR) ? path : path + SEPARATOR;
    }

    private static String directoryOf(String path) {
        return withSeparator(path);
    }

    private static String likePrefix(String directory) {
        return escapeLike(directory) + "%";
    }

    public static String escapeLike(String text) {
        return text.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
    }

    private static String escapeGlob(String text) {
        return text.replace("[", "[[]").replace("*", "[*]").replace("?", "[?]");
    }

    private static String placeholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(i == 0 ? "?" : ",?");
        }
        return sb.toString();
    }

    private static String[] toArgs(Collection<?> values) {
        String[] args = new String[values.size()];
        int i = 0;
        for (Object value : values) {
            args[i++] = String.valueOf(value);
        }
        return args;
    }
}
