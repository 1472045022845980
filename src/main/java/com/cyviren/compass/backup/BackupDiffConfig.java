package com.cyviren.compass.backup;

import com.jaldevel.drive.kernel.architecture.config.ConfigManager;
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3;

/**
 * When a backup round takes the full (remote) diff instead of the incremental one: once a day,
 * after the photo or the video query last recorded its full scan more than 24 hours ago.
 */
public final class BackupDiffConfig {

    private static final long FULL_DIFF_INTERVAL = 24 * 60 * 60 * 1000L;

    private BackupDiffConfig() {
    }

    public static boolean shouldQueryRemoteDiff() {
        long now = System.currentTimeMillis();
        long lastPhotoScan = ConfigManager3.getInstance().getLong("last_photo_full_backup_time");
        long lastVideoScan = ConfigManager.getInstance().getLong("last_video_full_backup_time");
        return now - lastPhotoScan > FULL_DIFF_INTERVAL || now - lastVideoScan > FULL_DIFF_INTERVAL;
    }
}
