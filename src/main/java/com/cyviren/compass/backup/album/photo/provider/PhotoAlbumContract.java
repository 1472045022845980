/*
 * Builds the provider's URIs: each data URI is the authority plus a table path plus an ndus query
 * parameter carrying the account key, and the provider reads that key back with getNdus.
 */
package com.cyviren.compass.backup.album.photo.provider;

import android.net.Uri;
import android.provider.BaseColumns;

import com.jaldevel.drive.db.BaseContract;
import com.jaldevel.drive.kernel.ClientInfo.AppConstants;
import com.cyviren.compass.backup.album.BackupTasks;

import java.util.List;

public class PhotoAlbumContract implements BaseContract {


    public static final String AUTHORITY = AppConstants.AUTHORITY_PREFIX + ".photoalbumbackup";

    private static final Uri CONTENT_URI = Uri.parse("content://" +PhotoAlbumContract.AUTHORITY);

    /**
     * The builders pass Uri.encode(key) to appendQueryParameter, which encodes it again.
     * getQueryParameter undoes one layer and Uri.decode undoes the other, so the original key
     * comes back.
     */
    static String getNdus(Uri uri) {
        return Uri.decode(uri.getQueryParameter("ndus"));
    }


    public static class BackupFilePathsColumns implements BaseColumns {
        private static final Uri BACKUP_FILE_PATHS_URI = CONTENT_URI.buildUpon().appendPath("backup_file_paths").build();


        public static Uri buildItemUri(long id) {
            return BACKUP_FILE_PATHS_URI.buildUpon()
                    .appendPath(String.valueOf(id)).build();
        }

        public static Uri buildNdusUri(String bduss) {
            return BACKUP_FILE_PATHS_URI.buildUpon()
                    .appendQueryParameter("ndus", Uri.encode(bduss)).build();
        }

        /**
         * Reads the second path segment, which works for buildItemUri output such as
         * .../backup_file_paths/7. A URI with a single segment throws IndexOutOfBoundsException,
         * and a non-numeric segment throws NumberFormatException.
         */
        static long getIdFromUri(Uri nodeUri) {
            final List<String> pathSegments = nodeUri.getPathSegments();
            return Long.parseLong(pathSegments.get(1));
        }
    }

    public static class BackupResultColumns implements BaseColumns, BackupTasks {
        public static Uri buildSuccessUri(String bduss) {
            return CONTENT_URI.buildUpon()
                    .appendPath("success").appendQueryParameter("ndus", Uri.encode(bduss)).build();
        }

        public static Uri buildFailedUri(String bduss) {
            return CONTENT_URI.buildUpon()
                    .appendPath("failed").appendQueryParameter("ndus", Uri.encode(bduss)).build();
        }
    }

    public static class DatabasesUri {
        /**
         * Targets the control path that makes the provider close its open database.
         */
        static Uri getDatabasesUri(String bduss) {
            return CONTENT_URI.buildUpon().appendPath("databases")
                    .appendQueryParameter("ndus", Uri.encode(bduss)).build();
        }
    }


}
