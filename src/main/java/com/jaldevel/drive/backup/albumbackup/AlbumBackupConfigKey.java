package com.jaldevel.drive.backup.albumbackup;

/**
 * 自动备份相关的配置
 */
public interface AlbumBackupConfigKey {
}
