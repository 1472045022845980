/*
 * Keeps the local folders chosen for media backup and a map from each folder to its remote folder
 * name; both are filled lazily on first use. The IMediaBackupPathProcessor supplies several
 * pieces: the config key of the saved folder list, the content URI of stored mappings, a default
 * scan, remote-name resolution and saving of new mappings. getRemotePath finds a file's remote
 * path through its nearest mapped ancestor folder. setBackupDirs stores a new selection joined
 * with the @# separator.
 */
package com.cyviren.compass.backup;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.jaldevel.drive.kernel.architecture.config.ConfigManager3;
import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.account.Account;
import com.cyviren.compass.albumbackup.AlbumBackupConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * backup path manager
 *
 * 对备份的路径进行管理
 */
public class BackupPathManager extends AlbumBackupConfig {

    private final ArrayList<String> backupDirs = new ArrayList<>();
    private final HashMap<String, String> pathMap = new HashMap<>();//原地址和用户机身存的地址
    private final IMediaBackupPathProcessor pathProcessor;

    public BackupPathManager(IMediaBackupPathProcessor pathProcessor) {
        super();
        this.pathProcessor = pathProcessor;
    }

    /**
     * Adds the folder to the list, then creates a mapping only if none exists yet. The remote name
     * is made unique among existing values and is cached only after the processor has saved it
     * under the account's secret key. With no secret key, the folder is listed but stays unmapped.
     */
    private void registerPath(String path) {
        addBackupDir(path);
        if (pathMap.containsKey(path)) {
            return;
        }
        String remotePath = pathProcessor.resolveRemotePath(path, this);
        remotePath = uniqueRemoteName(remotePath);
        String secretKey = Account.INSTANCE.getSecretKey();
        if (TextUtils.isEmpty(secretKey)) {
            return;
        }
        if (pathProcessor.saveRemoteMapping(secretKey, path, remotePath)) {
            pathMap.put(path, remotePath);
        }
    }

    private void scanProcessorPaths() {
        ArrayList<String> scannedPaths = pathProcessor.getBackupPaths(this);
        scannedPaths.toString();
        for (String path : scannedPaths) {
            registerPath(path);
            addBackupDir(path);
        }
    }

    private void addBackupDir(String path) {
        if (!backupDirs.contains(path)) {
            backupDirs.add(path);
        }
    }

    /**
     * Copies the old shared folder list into both the photo and the video key and removes the old
     * key, so the migration runs only once.
     */
    private void migrateLegacyDirs() {
        final String beforeDirs = ConfigManager3.getInstance().getString("backup_dirs_key");
        if (TextUtils.isEmpty(beforeDirs)) {
            return;
        }
        ConfigManager3.getInstance().putString("photo_backup_dirs_key",
                beforeDirs);
        ConfigManager3.getInstance().putString("video_backup_dirs_key",
                beforeDirs);
        ConfigManager3.getInstance().remove("backup_dirs_key");
        ConfigManager3.getInstance().apply();
    }

    private void loadPathMapFromProvider() {
        ContentResolver resolver =
                BaseApplication.getInstance2().getContentResolver();
        Uri uri = pathProcessor.getPathUri();
        Cursor cursor = null;
        try {
            // Columns are requested in this order so that index 0 is the local path and index 1
            // the remote path.
            cursor = resolver.query(uri,
                    new String[]{"local_path",
                            "remote_path"},
                    null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String local = cursor.getString(0);
                    String remote = cursor.getString(1);
                    pathMap.put(local, remote);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 加载选择好的文件夹
     */
    private void loadBackupDirs() {
        migrateLegacyDirs();

        // Stored mappings are read only when none are cached, so a reload keeps the map already
        // built.
        if (pathMap.isEmpty()) {
            loadPathMapFromProvider();
        }
        String save =
                ConfigManager3.getInstance().getString(pathProcessor.getBackupDirKey());
        if (!TextUtils.isEmpty(save)) {
            // String.split drops trailing empty strings, so a saved value such as /a@#/b@# yields
            // just /a and /b.
            String[] dirs = save.split("@#");
            if (dirs.length != 0) {
                for (String dir : dirs) {
                    registerPath(dir);
                }
            } else {
                return;
            }

        } else {
            scanProcessorPaths();
        }

    }

    /**
     * 如果有名称一样的,则进行区别
     */
    private String uniqueRemoteName(String remotePath) {
        String uniqueName = remotePath;
        // Each pass on a taken name moves to the next numbered suffix, for at most as many passes
        // as there are mappings. Example: with Camera and Camera(1) taken, pass 0 gives Camera(1)
        // and pass 1 gives Camera(2).
        for (int i = 0; i < pathMap.size(); i++) {
            if (pathMap.containsValue(uniqueName)) {
                uniqueName = remotePath + "(" + (i + 1) + ")";
            }
        }
        return uniqueName;
    }

    /**
     * 获取到所有备份的文件夹
     *
     * @return ArrayList<String>
     */
    public ArrayList<String> getBackupDirs() {
        // Returns the internal list itself, loading it first when empty. If the list is still
        // empty after loading, the next call loads again.
        if (backupDirs.isEmpty()) {
            loadBackupDirs();
        }
        return backupDirs;
    }

    /**
     * 获取机身照片在网盘的地址
     *
     * @param localPath 机身地址
     * @return String
     */
    public String getRemotePath(String localPath) {
        if (backupDirs.isEmpty()) {
            loadBackupDirs();
        }
        File file = new File(localPath);
        String path = "";
        File parent = file.getParentFile();
        // Walks up from the file's folder, prefixing each unmapped folder name, until it reaches a
        // mapped ancestor. Example: with /sdcard/DCIM/Camera mapped to Camera,
        // /sdcard/DCIM/Camera/a/b.jpg becomes Camera/a/b.jpg.
        while (parent != null) {
            String key = parent.getAbsolutePath();
            if (pathMap.containsKey(key)) {
                path = pathMap.get(key) + File.separator + path + file.getName();
                break;
            }
            path = parent.getName() + File.separator + path;
            parent = parent.getParentFile();
        }
        // When no ancestor is mapped, the folder structure is dropped and the file goes under the
        // inherited defaultDir.
        if (parent == null) {
            path = defaultDir + File.separator + file.getName();
        }
        return path;
    }

    public boolean setBackupDirs(List<String> dirs) {
        if (dirs == null || dirs.size() == 0) {
            return false;
        }
        backupDirs.clear();
        int dirSize = dirs.size();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < dirSize; i++) {
            sb.append(dirs.get(i));
            registerPath(dirs.get(i));
            sb.append("@#");
        }
        /**有更新的dir 重新再存一次**/
        String temp =
                ConfigManager3.getInstance().getString(pathProcessor.getBackupDirKey());
        // Each entry is followed by @#, so [/a, /b] is stored as /a@#/b@#. If the stored value is
        // identical, nothing is written and the method returns false.
        if (temp.equals(sb.toString())) {
            return false;
        }
        String string = "setBackupDirs dir:====" + sb.toString();
        ConfigManager3.getInstance().putString(pathProcessor.getBackupDirKey(),
                sb.toString());
        ConfigManager3.getInstance().apply();
        return true;
    }

    /**
     * Clears only the folder list. Cached mappings survive, so the provider is not queried again.
     */
    void reloadBackupDirs() {
        backupDirs.clear();
        loadBackupDirs();
    }
}
