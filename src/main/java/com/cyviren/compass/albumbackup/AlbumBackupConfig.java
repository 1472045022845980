package com.cyviren.compass.albumbackup;

import android.os.Environment;
import android.text.TextUtils;

import com.cyviren.compass.backup.IMediaPathHelper;

import java.io.File;

/**
 * Where album backup reads from and writes to: the phone's camera folders and the drive folder
 * that backed-up media goes under. A local folder keeps its own name on the drive.
 */
public class AlbumBackupConfig implements IMediaPathHelper {
    /**
     * Drive folder of album backup; upload tasks whose remote url holds it are backup tasks.
     */
    public static final String backupRemoteUrl = AlbumBackupConstants.ALBUM_BACKUP_DIR;

    /**
     * Drive folder, under the backup folder, for a file that lies under no chosen local folder.
     */
    protected String defaultDir = "Others";

    /**
     * Camera folder on the primary storage.
     */
    public String getPrimaryPath() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                "Camera").getAbsolutePath();
    }

    /**
     * Camera folder on a removable card, or "" when the device has none.
     */
    public String getSdCardPath() {
        String secondary = System.getenv("SECONDARY_STORAGE");
        if (TextUtils.isEmpty(secondary)) {
            return "";
        }
        String root = secondary.split(File.pathSeparator)[0];
        return new File(new File(root, Environment.DIRECTORY_DCIM), "Camera").getAbsolutePath();
    }

    @Override
    public String toRemotePath(String localPath) {
        return new File(localPath).getName();
    }
}
