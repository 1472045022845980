/*
 * Media-specific hooks that BackupPathManager relies on: the config key of the saved folder list,
 * the content URI of stored mappings, a default folder scan, resolving a folder's remote name, and
 * saving a new mapping.
 */
package com.cyviren.compass.backup;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.cyviren.compass.albumbackup.AlbumBackupConfig;

import java.util.ArrayList;

public interface IMediaBackupPathProcessor {
    /**
     * 媒体类型用于区分使用照片还是视频。
     */
    String getBackupDirKey();

    /**
     * 注册表名。
     */
    Uri getPathUri();

    /**
     * 根据媒体库返回备份路径列表。
     */
    ArrayList<String> getBackupPaths(@NonNull AlbumBackupConfig config);

    /**
     * 查询本地媒体在网盘存储的地址
     */
    String resolveRemotePath(@NonNull String localPath, @NonNull IMediaPathHelper mImagePathHelper);

    /**
     * 保存机身路径和网盘地址关系
     */
    boolean saveRemoteMapping(String secretKey, String localPath, String remotePath);
}
