/*
 * Keeps the current account's backup folders as local_path and remote_path rows in a content
 * provider and mirrors them in memory. load builds a local-to-remote map, puts the outermost
 * folders in localPaths and puts the folders nested inside them in topLevelPaths. Remote names are
 * derived from the folder name under remoteRootFolder and made unique against the map.
 * getRemoteCandidates and getTargetPath walk a file's parent folders to find its remote
 * destinations. clear drops the in-memory state until the next load.
 */
package com.cyviren.compass.backup.filebackup;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.jaldevel.drive.kernel.system.util.file.PathUtils;
import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.account.Account;
import com.cyviren.compass.backup.directory.provider.DirectoryBackupContract;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * 备份路径数据库操作类
 */
public class BackupPathStore {

    /**
     * 远程文件夹的根目录
     */
    public static final String remoteRootFolder = "/From：" + Build.MODEL;
    private Context context;

    /**
     * Null before load and after clear. The methods that read it treat null as nothing loaded.
     */
    private HashMap<String, String> remotePathMap;
    private ArrayList<String> localPaths;
    /**
     * Despite the name, holds the folders that lie inside another backed-up folder; load fills it
     * from collectNestedPaths.
     */
    private ArrayList<String> topLevelPaths;

    /**
     * Create a PathStore instance using the specified app context
     * @param context The app context to use
     */
    public BackupPathStore(Context context) {
        this.context = context;
    }

    /**
     * 查询数据库中备份的文件夹
     *
     * @return 所有备份的文件夹
     */
    public static Cursor queryBackupPathsCursor() {
        // Queries the rows for the account's current secret key. The caller owns the returned
        // Cursor and must close it.
        return BaseApplication.getInstance2()
                .getContentResolver()
                .query(DirectoryBackupContract.BackupFilePathsUri.buildUserBackupFilePathUri(Account.instance.getSecretKey()),
                        null, null, null, null);
    }

    /**
     * 查询当前用户的目录备份记录
     *
     * @return
     */
    public static Cursor queryDirectoryCursor() {
        return BaseApplication.getInstance2()
                .getContentResolver()
                .query(DirectoryBackupContract.SuccessUri.buildSuccessUri(Account.instance.getSecretKey()),
                        null, null, null, null);
    }

    /**
     * 获取手机存储的根目录
     */
    public static File getExternalRoot() {
        return Environment.getExternalStorageDirectory();
    }

    /**
     * 添加文件路径数据库
     *
     * @param path 本地路径
     */
    public void addPath(String path) {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = DirectoryBackupContract.BackupFilePathsUri.buildUserBackupFilePathUri(Account.instance.getSecretKey());
        // Before load the map is null, so uniqueRemotePath returns an empty string and the row is
        // stored with an empty remote_path. load later fills in such rows.
        String remotePath = uniqueRemotePath(remoteRootFolder + '/' + new File(path).getName());

        ContentValues values = new ContentValues();
        values.put("local_path", path);
        values.put("remote_path", remotePath);
        resolver.insert(uri, values);

        // Only the map is updated here. localPaths and topLevelPaths are left to the caller, as
        // FileBackupManager.addBackupPath does.
        if(remotePathMap != null) {
            remotePathMap.put(path, remotePath);
            String logMessage = "添加需要自动备份的文件夹，本地路径为：" + path;
        }
    }

    /**
     * 清除所有的List数据 便于下一次备份时使用.
     */
    public void clear() {
        // Requires load to have run since the last clear, because all three collections are
        // dereferenced before being nulled.
        topLevelPaths.clear();
        remotePathMap.clear();
        localPaths.clear();

        topLevelPaths = null;
        remotePathMap = null;
        localPaths = null;
    }

    /**
     * 删除数据库中备份文件的路径
     *
     * @param path 文件路径
     */
    public void removePath(String path) {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = DirectoryBackupContract.BackupFilePathsUri
                .buildUserBackupFilePathUri(Account.instance.getSecretKey());

        resolver.delete(uri, "local_path=?", new String[]{path});

        if (remotePathMap != null) {
            remotePathMap.remove(path);
        }
    }

    /**
     * 获取当前需要备份文件的本地存储路径
     *
     * @return 本地路径的文件集合
     */
    public List<String> getLocalPaths() {
        // Returns the live list, not a copy, so callers that add or remove entries change the
        // store's state directly.
        return localPaths;
    }

    /**
     * 获取被其他备份路径包含的路径列表
     */
    public ArrayList<String> getTopLevelPaths() {
        return topLevelPaths;
    }

    /**
     * Builds one remote path per backed-up ancestor folder, keeping the folder structure below
     * that ancestor. Example: with "/s/A" mapped to R, "/s/A/b/c.jpg" first checks "/s/A/b", which
     * is unmapped, so currentPath becomes "b/". It then checks "/s/A", which gives R + "/b/c.jpg".
     */
    public ArrayList<String> getRemoteCandidates(String path) {
        ArrayList<String> candidates = new ArrayList<>();
        //添加判断，如果为空直接返回candidates
        if(remotePathMap == null)
            return candidates;

        File file = new File(path);
        File parent = file.getParentFile();
        String currentPath = "";

        while(parent != null) {
            String parentPath = parent.getAbsolutePath();
            String logMessage = "获取 RemotePath，当前路径为：" + parentPath
                    + "\n 当前路径在 map 中存在？ " + remotePathMap.containsKey(parentPath);

            if(remotePathMap.containsKey(parentPath)) {
                candidates.add(remotePathMap.get(parentPath) + '/' + currentPath + file.getName());
            }

            currentPath = parent.getName() + '/' + currentPath;
            parent = parent.getParentFile();

            // The map cannot yield more candidates than it has entries, so the walk stops once
            // that many are found.
            if(candidates.size() >= remotePathMap.size()) {
                break;
            }
        }

        // A file under no mapped folder still gets one destination, placed directly under
        // remoteRootFolder.
        if (candidates.size() <= 0) {
            candidates.add(remoteRootFolder + '/' + file.getName());
        }

        return candidates;
    }

    /**
     * Returns the remote path of the nearest mapped ancestor, searching upward from the direct
     * parent. Returns an empty string when nothing matches or nothing is loaded.
     */
    public String getTargetPath(String path) {
        String targetPath = "";
        if (remotePathMap != null) {
            File file = new File(path);
            File parent = file.getParentFile();
            while (parent != null) {
                String parentPath = parent.getAbsolutePath();
                if (remotePathMap.containsKey(parentPath)) {
                    targetPath = remotePathMap.get(parentPath);
                    String logMessage = "在 map 中找到targetPath，路径是： " + targetPath;
                    return targetPath;
                }
                parent = parent.getParentFile();
            }
        }
        return targetPath;
    }

    /**
     * 获取数据库中备份文件的路径
     */
    public void load() {
        topLevelPaths = new ArrayList<>();
        remotePathMap = new HashMap<>();
        localPaths = new ArrayList<>();

        ContentResolver resolver = context.getContentResolver();
        Uri uri = DirectoryBackupContract.BackupFilePathsUri.buildUserBackupFilePathUri(Account.instance.getSecretKey());

        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, null, null, null, null);

            String localPath;
            String remotePath;
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    localPath = cursor.getString(cursor
                            .getColumnIndex("local_path"));
                    remotePath = cursor.getString(cursor
                            .getColumnIndex("remote_path"));

                    localPaths.add(localPath);

                    // Rows without a remote name get one now, and it is written back to the table.
                    // Uniqueness is checked only against the rows read before this one.
                    if (TextUtils.isEmpty(remotePath)) {
                        remotePath = uniqueRemotePath(remoteRootFolder + '/' + new File(localPath).getName());

                        ContentValues values = new ContentValues();
                        values.put("remote_path", remotePath);
                        resolver.update(uri, values, "local_path=?",
                                new String[]{localPath});
                    }
                    remotePathMap.put(localPath, remotePath);
                } while (cursor.moveToNext());
                // move the nested paths out of localPaths, keeping only the outermost ones there
                topLevelPaths.addAll(collectNestedPaths(localPaths));
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Takes an (unsorted) list of paths and collects all the nested ones.
     * The given list is sorted by path length and keeps only the outermost paths.
     * @param paths
     * @return
     */
    public ArrayList<String> collectNestedPaths(ArrayList<String> paths) {
        // A list of zero or one path has nothing nested and is returned unsorted.
        ArrayList<String> nestedPaths = new ArrayList<String>();
        if (paths.size() <= 1) {
            return nestedPaths;
        }

        Comparator<String> pathLengthComparator = new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return lhs.length() - rhs.length();
            }
        };
        // Sorting by length puts any folder ahead of everything it contains, since a containing
        // path is strictly shorter. Equal lengths keep their order because Collections.sort is
        // stable.
        Collections.sort(paths, pathLengthComparator);


        // Example: ["/a/b", "/a", "/c"] sorts to ["/a", "/c", "/a/b"]. If comparePath("/a",
        // "/a/b") returns 1, "/a/b" moves to the result and the input is left as ["/a", "/c"].
        for (int i = 0; i < paths.size() - 1; i++) {
            for (int j = i + 1; j < paths.size(); j++) {
                if (PathUtils.comparePath(paths.get(i), paths.get(j)) == 1) {
                    nestedPaths.add(paths.get(j));
                    // the original list will end up to just contain the outermost (highest level) paths
                    paths.remove(j);
                    // restart increment of remaining paths after the last removal
                    j -= 1;
                }
                // Removals can shrink the list until i is its last index; at that point no later
                // element remains to compare.
                if (i >= paths.size() - 1) {
                    break;
                }
            }
        }

        return nestedPaths;
    }

    /**
     * 生成一个不和已有远程路径重名的路径
     *
     * @param path 期望的远程路径
     * @return 不重名的远程路径
     */
    protected String uniqueRemotePath(String path) {
        if (remotePathMap == null) {
            return "";
        }

        int index = 1;
        String candidate = path;
        // Tries suffixes in order, replacing the candidate with path + "(index)" whenever the
        // current candidate is taken. Example: with "X" and "X(1)" in a two-entry map, index 1
        // turns "X" into "X(1)" and index 2 turns that into "X(2)", which is returned.
        while (index <= remotePathMap.size()) {
            if (remotePathMap.containsValue(candidate)) {
                candidate = path + "(" + index + ")";
            }
            index++;
        }
        return candidate;
    }

}
