/*
 * Key strings that AlbumBackupConfig passes to ConfigManager3 for its stored backup switches.
 */
package com.cyviren.compass.backup.albumbackup;

public interface AlbumBackupConfigKey {

    String KEY_PHOTO_AUTO_BACKUP = "photo_auto_backup";

    String KEY_VIDEO_AUTO_BACKUP = "video_auto_backup";

    String KEY_VIDEO_AUTO_BACKUP_ORIGINAL = "video_auto_backup_original";

    String KEY_BACKUP_SELECT_ALL = "backup_select_all";
}
