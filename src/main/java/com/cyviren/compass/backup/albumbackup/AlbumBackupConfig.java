/*
 * Reads and writes the album backup switches as booleans in the shared ConfigManager3 singleton,
 * and each read defaults to false when the key is unset. The combined checks are built from the
 * photo and video flags: isAutoBackupEnabled needs both on, while isAnyAutoBackup needs either.
 * The three worker-named methods only forward to them. Every setter puts and then commits, and
 * enabling photo or video also reports a feature event.
 */
package com.cyviren.compass.backup.albumbackup;

import static com.cyviren.compass.backup.albumbackup.AlbumBackupConfigKey.KEY_BACKUP_SELECT_ALL;
import static com.cyviren.compass.backup.albumbackup.AlbumBackupConfigKey.KEY_PHOTO_AUTO_BACKUP;
import static com.cyviren.compass.backup.albumbackup.AlbumBackupConfigKey.KEY_VIDEO_AUTO_BACKUP;
import static com.cyviren.compass.backup.albumbackup.AlbumBackupConfigKey.KEY_VIDEO_AUTO_BACKUP_ORIGINAL;

import com.jaldevel.drive.kernel.architecture.config.ConfigManager3;
import com.cyviren.compass.base.utils.MessageDispatcher;
import com.cyviren.compass.statistics.UserFeatureReporter;

public class AlbumBackupConfig {
    /**
     * Always true; there is no condition under which the feature is reported as unsupported.
     */
    public boolean isSupported() {
        return true;
    }

    /**
     * 相册自动备份和视频自动备份都开启才代表开启了自动备份功能，否则就相当于关闭了自动备份功能
     */
    public boolean isAutoBackupEnabled() {
        // Example: photo on and video off gives false here but true from isAnyAutoBackup.
        return isPhotoAutoBackup() && isVideoAutoBackup();
    }

    /**
     * 是否开启了相册自动备份功能
     */
    public boolean isPhotoAutoBackup() {
        return ConfigManager3.getInstance().getBoolean(KEY_PHOTO_AUTO_BACKUP, false);
    }

    /**
     * 相册自动备份和视频自动备份 有一个开启就代表开启了自动备份功能
     */
    public boolean isAnyAutoBackup() {
        return isPhotoAutoBackup() || isVideoAutoBackup();
    }

    /** {@link #isPhotoAutoBackup} under the name the idle backup worker uses. */
    public boolean isPhotoBackupEnabled() {
        return isPhotoAutoBackup();
    }

    /** {@link #isVideoAutoBackup} under the name the idle backup worker uses. */
    public boolean isVideoBackupEnabled() {
        return isVideoAutoBackup();
    }

    /** {@link #isAnyAutoBackup} under the name the idle backup worker uses. */
    public boolean isBackupEnabled() {
        return isAnyAutoBackup();
    }

    /**
     * 是否自动备份也时勾选所有目录进行备份
     */
    public boolean isBackupSelectAll() {
        // Unset means false, so a fresh install starts with per-directory selection rather than
        // all directories.
        return ConfigManager3.getInstance().getBoolean(KEY_BACKUP_SELECT_ALL, false);
    }


    /**
     * 是否开启了视频自动备份功能
     */
    public boolean isVideoAutoBackup() {
        return ConfigManager3.getInstance().getBoolean(KEY_VIDEO_AUTO_BACKUP, false);
    }

    /**
     * Like the other two setters, this one calls commit after the put.
     */
    public void setPhotoAutoBackup(boolean isAutoBackup) {
        ConfigManager3.getInstance().putBoolean(KEY_PHOTO_AUTO_BACKUP, isAutoBackup);
        // The commit runs before the tracking calls, so the stored value is already in place
        // whatever reporting does.
        ConfigManager3.getInstance().commit();
        // Only enabling is reported; switching off writes the flag with no event.
        if (isAutoBackup) {
            MessageDispatcher.ActionTracker.track(300);
            new UserFeatureReporter("photo_backup_open").logAll();
        }
    }

    public void setBackupSelectAll(boolean isSelectAll) {
        ConfigManager3.getInstance().putBoolean(KEY_BACKUP_SELECT_ALL, isSelectAll);
        ConfigManager3.getInstance().commit();
    }

    public void setVideoAutoBackup(boolean isAutoBackup) {
        ConfigManager3.getInstance().putBoolean(KEY_VIDEO_AUTO_BACKUP, isAutoBackup);
        // Turning video off also drops the KEY_VIDEO_AUTO_BACKUP_ORIGINAL entry, so a later
        // re-enable reads it back as its default.
        if (!isAutoBackup) {
            ConfigManager3.getInstance().remove(KEY_VIDEO_AUTO_BACKUP_ORIGINAL);
        } else {
            new UserFeatureReporter("user_feature_video_backup").logAll();
        }
        // A single commit covers both the put and the optional remove.
        ConfigManager3.getInstance().commit();
    }
}
