package com.cyviren.compass.backup.provider;

import android.net.Uri;

import com.jaldevel.drive.kernel.ClientInfo;

/**
 * Uris of the backup task provider (com.jaldevel.drive.backup.provider.BackupProvider). Every uri
 * carries the user's bduss as the "bduss" parameter; the provider refuses uris of another user.
 * Paths: "in_progress" and "successful" are the two tables, "close" releases the database, and the
 * list paths below them are the transfer and backup lists, filtered by "query_transfer_type".
 */
public final class BackupProviderContracts {

    public static final String AUTHORITY = ClientInfo.AppConstants.AUTHORITY_PREFIX + ".backup";

    private static final String PARAM_UID = "bduss";
    private static final String PARAM_TYPE = "query_transfer_type";

    /** The same uris under the names that the list screens and the backup service use. */
    public static final BackupUriProvider uris = new BackupUriProvider();
    public static final BackupUriProvider contracts = uris;
    public static final BackupUriProvider taskUri = uris;

    private BackupProviderContracts() {
    }

    private static Uri build(String uid, String path, Integer type) {
        Uri.Builder builder = new Uri.Builder().scheme("content").authority(AUTHORITY).path(path)
                .appendQueryParameter(PARAM_UID, uid == null ? "" : uid);
        if (type != null) {
            builder.appendQueryParameter(PARAM_TYPE, String.valueOf(type));
        }
        return builder.build();
    }

    public static String extractUid(Uri uri) {
        return uri == null ? null : uri.getQueryParameter(PARAM_UID);
    }

    public static final class BackupTaskUris {
        private BackupTaskUris() {
        }

        public static Uri buildTasksUri(String uid) {
            return build(uid, "in_progress", null);
        }

        public static Uri buildUploadedUri(String uid) {
            return build(uid, "successful", null);
        }

        public static Uri buildEmptyUri(String uid) {
            return build(uid, "close", null);
        }

        /** One row: the newest waiting task of this file type with the count and sums of all. */
        public static Uri buildTypeTasksUri(String uid, int fileType) {
            return build(uid, "in_progress/transfer_list/in_progress", fileType);
        }

        /** The tasks of this file type still backing up, each with its size. */
        public static Uri buildGroupUri(String uid, int fileType) {
            return build(uid, "in_progress/backup_list/in_progress", fileType);
        }
    }

    public static final class BackupFilePaths {
        private BackupFilePaths() {
        }

        public static Uri buildNdusUri(String uid) {
            return BackupTaskUris.buildTasksUri(uid);
        }
    }

    public static final class BackupUriProvider {
        /** The waiting tasks table. */
        public static Uri buildUri(String uid) {
            return BackupTaskUris.buildTasksUri(uid);
        }

        /** The transfer list's backup row; type 0 takes all file types. */
        public static Uri buildUri(String uid, int fileType) {
            return BackupTaskUris.buildTypeTasksUri(uid, fileType);
        }

        public static Uri getBackupTaskUri(String uid, int fileType) {
            return buildUri(uid, fileType);
        }

        public static Uri buildAllTasksUri(String uid) {
            return BackupTaskUris.buildTasksUri(uid);
        }

        public static Uri buildProcessingUri(String uid, int fileType) {
            return BackupTaskUris.buildGroupUri(uid, fileType);
        }

        public static Uri buildFinishedUri(String uid) {
            return build(uid, "successful/backup_list/successful", null);
        }

        public static Uri buildFailedUri(String uid) {
            return build(uid, "in_progress/backup_list/failed", null);
        }
    }
}
