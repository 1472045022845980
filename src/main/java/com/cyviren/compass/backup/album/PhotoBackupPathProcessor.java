/*
 * Supplies photo-specific paths and storage to the shared backup code: the local roots to scan,
 * where local-to-remote mappings are stored and read, how a local path becomes a remote one, and
 * the config key for the directory list.
 */
package com.cyviren.compass.backup.album;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.account.Account;
import com.cyviren.compass.albumbackup.AlbumBackupConfig;
import com.cyviren.compass.backup.IMediaBackupPathProcessor;
import com.cyviren.compass.backup.IMediaPathHelper;
import com.cyviren.compass.backup.album.photo.provider.PhotoAlbumBackupWriter;
import com.cyviren.compass.backup.album.photo.provider.PhotoAlbumContract;

import java.util.ArrayList;

/**
 * 照片备份路径接口实现
 */

public class PhotoBackupPathProcessor implements IMediaBackupPathProcessor {
    @Override
    public ArrayList<String> getBackupPaths(@NonNull AlbumBackupConfig config) {
        // The primary path always comes first; the SD card path is added only when non-empty, so
        // the list holds one or two entries.
        ArrayList<String> paths = new ArrayList<>(2);
        paths.add(config.getPrimaryPath());
        String sd = config.getSdCardPath();
        if (!TextUtils.isEmpty(sd)) {
            paths.add(sd);
        }
        return paths;
    }

    @Override
    public boolean saveRemoteMapping(String secretKey, String localPath, String remotePath) {
        // Writes to the photo store under the key passed in, whereas getPathUri uses the current
        // account's key.
        return new PhotoAlbumBackupWriter(secretKey).insertBackupFilePath(
                BaseApplication.getInstance2(),
                localPath,
                remotePath);
    }

    @Override
    public Uri getPathUri() {
        return PhotoAlbumContract.BackupFilePathsColumns
                .buildNdusUri(Account.instance.getSecretKey());
    }

    @Override
    public String resolveRemotePath(@NonNull String localPath, @NonNull IMediaPathHelper pathHelper) {
        return pathHelper.toRemotePath(localPath);
    }

    @Override
    public String getBackupDirKey() {
        return "photo_backup_dirs_key";
    }
}
