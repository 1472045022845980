package com.cyviren.compass.albumbackup;

/**
 * Constants shared by album backup and the screens that upload into its folder.
 */
public final class AlbumBackupConstants {
    /**
     * Drive folder that album backup uploads into.
     */
    public static final String ALBUM_BACKUP_DIR = "/album_backup";

    private AlbumBackupConstants() {
    }
}
