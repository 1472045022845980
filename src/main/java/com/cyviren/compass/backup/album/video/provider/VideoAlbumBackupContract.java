/*
 * Defines the content-provider authority, the table and column names, and the URI builders for the
 * video album backup store. The success, failed, backup_file_paths and databases URIs carry the
 * account string as a "ndus" query parameter that is encoded first, and the provider reads it back
 * through parseNdus before touching a table. Each table name is also the single path segment that
 * the provider's UriMatcher expects.
 */
package com.cyviren.compass.backup.album.video.provider;

import android.net.Uri;
import android.provider.BaseColumns;

import com.jaldevel.drive.db.BaseContract;
import com.jaldevel.drive.kernel.config.AppConstants;
import com.cyviren.compass.backup.album.BackupTasks;

public class VideoAlbumBackupContract implements BaseContract {
    /**
     * 成功上传表
     * _id: 主键
     * local_path: 本地地址
     * is_compressed: 1表示该视频为压缩视频，0表示原始视频
     */
    public interface Success extends BaseColumns {
        String NAME = "success";
        String LOCAL_PATH = "local_path";
        String IS_COMPRESSED = "is_compressed";
        /**
         * VideoAlbumBackupDao.insertSuccess writes "0" here and buildInsertSuccessOperation writes
         * "1".
         */
        String IS_SERVER = "is_server";
    }

    /**
     * 失败上传表
     * _id: 主键
     * local_path: 本地地址
     */
    public interface Failed extends BaseColumns {
        String NAME = "failed";
        String LOCAL_PATH = "local_path";
    }

    /**
     * Pairs a local path with a remote path; unlike Success and Failed, the table has no
     * uniqueness constraint, so the same pair can be stored more than once.
     */
    public interface BackupFilePaths extends BaseColumns {
        String NAME = "backup_file_paths";
        String LOCAL_PATH = "local_path";
        String REMOTE_PATH = "remote_path";
    }

    /**
     * The same string is the provider's UriMatcher authority and the target of applyBatch in the
     * DAO.
     */
    public static final String authority = AppConstants.APPLICATION_ID + ".videoalbumbackup";
    private static final Uri baseUri = Uri.parse("content://" + authority);

    /**
     * Decodes once more to undo the Uri.encode that the builders apply before
     * appendQueryParameter.
     */
    static String parseNdus(final Uri uri) {
        return Uri.decode(uri.getQueryParameter("ndus"));
    }

    public static class BackupResultColumns implements BaseColumns, BackupTasks {

        public static Uri buildSuccessUri(final String ndus) {
            return baseUri.buildUpon().appendPath(Success.NAME)
                    .appendQueryParameter("ndus", Uri.encode(ndus)).build();
        }

        public static Uri buildFailedUri(final String ndus) {
            return baseUri.buildUpon().appendPath(Failed.NAME)
                    .appendQueryParameter("ndus", Uri.encode(ndus)).build();
        }
    }

    public static class BackupFilePathColumns implements BaseColumns {
        private static final Uri backupFilePathsUri = baseUri.buildUpon().appendPath(BackupFilePaths.NAME).build();

        public static Uri buildIdUri(final long id) {
            return backupFilePathsUri.buildUpon().appendPath(String.valueOf(id)).build();
        }

        public static Uri buildNdusUri(final String ndus) {
            return backupFilePathsUri.buildUpon()
                    .appendQueryParameter("ndus", Uri.encode(ndus)).build();
        }

        /**
         * Reads path segment 1, so for backup_file_paths/42 it returns 42 and for
         * backup_file_paths/-1 it returns -1. It throws if the URI has fewer than two segments or
         * that segment is not a number.
         */
        public static long parseIdFromUri(final Uri uri) {
            return Long.parseLong(uri.getPathSegments().get(1));
        }
    }

    /**
     * An update to this URI makes the provider close its database helper and not touch any table.
     */
    public static class DatabasesUri {
        static Uri buildDatabasesUri(final String ndus) {
            return baseUri.buildUpon().appendPath("databases")
                    .appendQueryParameter("ndus", Uri.encode(ndus)).build();
        }
    }
}
