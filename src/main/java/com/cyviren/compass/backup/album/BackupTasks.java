package com.cyviren.compass.backup.album;

/**
 * 备份任务
 */
public interface BackupTasks {
}
