package com.cyviren.compass.backup.directory.provider;

import android.net.Uri;
import android.provider.BaseColumns;

import com.jaldevel.drive.db.BaseContract;
import com.jaldevel.drive.kernel.ClientInfo;

/**
 * 用于存放一些目录备份相关的数据
 */
public class DirectoryBackupContract implements BaseContract {

    /**
     * the authority name of contract
     */
    public static final String AUTHORITY = ClientInfo.AppConstants.PACKAGE_NAME + ".directorybackup";

    /**
     * the scheme of DirectoryBackupProvider
     */
    private static final String SCHEME = "content";

    /**
     * the path of success table
     */
    public static final String SUCCESS_NAME = "success";

    /**
     * Used both as the table name and as the uri path segment.
     */
    static final String BACKUP_FILE_PATHS_NAME = "backup_file_paths";

    private static final Uri BASE_URI = Uri.parse(SCHEME + "://" + AUTHORITY);

    /**
     * Path segment only; there is no table of this name.
     */
    static final String DATABASES = "databases";

    /**
     * query parameter holding the ndus of the account
     */
    private static final String ACCOUNT_NDUS = "ndus";

    static final String LOCAL_PATH = "local_path";

    static final String LM_TIME = "lm_time";

    static final String REMOTE_PATH = "remote_path";

    /**
     * from uri to ndus
     *
     * @param uri uri for database
     * @return ndus
     */
    static String getNdusFromUri(Uri uri) {
        // Undoes the Uri.encode applied by the builders below; getQueryParameter removes the outer
        // layer. Yields null when the uri has no ndus parameter.
        return Uri.decode(uri.getQueryParameter(ACCOUNT_NDUS));
    }

    /**
     * urt for success table
     */
    public static class SuccessUri implements BaseColumns {

        /**
         * build uri for success table
         *
         * @param ndus ndus of uri
         * @return uri for success table
         */
        public static Uri buildSuccessUri(String ndus) {
            // The value is encoded twice: Uri.encode, then appendQueryParameter. Example: ndus "a
            // b" becomes ?ndus=a%2520b and decodes back to "a b".
            return BASE_URI.buildUpon()
                    .appendPath(SUCCESS_NAME)
                    .appendQueryParameter(ACCOUNT_NDUS,
                            Uri.encode(ndus)).build();
        }

    }

    /**
     * uri for backup file paths table
     */
    public static class BackupFilePathsUri implements BaseColumns {

        private static final Uri BACKUP_FILE_PATHS_URI = BASE_URI.buildUpon().appendPath
                (BACKUP_FILE_PATHS_NAME).build();

        /**
         * build uri for backup file paths table
         *
         * @param backupFilePathId the id of backup file path
         * @return uri for backup file paths table
         */
        public static Uri buildBackupFilePathUri(long backupFilePathId) {
            return BACKUP_FILE_PATHS_URI.buildUpon()
                    .appendPath(String.valueOf(backupFilePathId)).build();
        }

        /**
         * build uri for backup file path table in specific user
         *
         * @param ndus ndus of user
         * @return backup file paths table uri of the user
         */
        public static Uri buildUserBackupFilePathUri(String ndus) {
            return BACKUP_FILE_PATHS_URI.buildUpon()
                    .appendQueryParameter(ACCOUNT_NDUS, Uri.encode(ndus))
                    .build();
        }

    }

    /**
     * uri for database table
     */
    public static class DatabasesUri {
        /**
         *
         * @param ndus the ndus of account used in database name
         * @return database uri
         */
        static Uri buildDatabasesUri(String ndus) {
            // Target of the update that makes the provider close its cached helper.
            return BASE_URI.buildUpon()
                    .appendPath(DATABASES).appendQueryParameter(ACCOUNT_NDUS,
                            Uri.encode(ndus)).build();
        }
    }
}
