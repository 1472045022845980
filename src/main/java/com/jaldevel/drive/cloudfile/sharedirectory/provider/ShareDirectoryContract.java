/*
 * Gathers the share-directory provider's authority, its base content URI and a fixed column
 * projection for reading shared directory rows. The nested column interfaces declare no members.
 */
package com.jaldevel.drive.cloudfile.sharedirectory.provider;

import android.net.Uri;
import android.provider.BaseColumns;

import com.jaldevel.drive.db.BaseContract;
import com.jaldevel.drive.kernel.config.AppConstants;
/**
 * 分享表结构
 */
public class ShareDirectoryContract implements BaseContract {

    /**
     * Built from the app's package name plus a fixed suffix, so the authority changes with that
     * package constant.
     */
    public static final String AUTHORITY = AppConstants.PACKAGE_NAME + ".share_directory";

    /**
     * Private, so code outside this class cannot use this base URI directly.
     */
    private static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    protected interface ChangeNotificationColumns {
    }

    public interface OperationLogColumns {

    }

    public interface ShareDirectoryColumns {

    }

    public static class Directories implements BaseColumns, ShareDirectoryColumns {
        public interface ImageStatus {
        }
    }

    public interface Query {
        /**
         * The array order fixes the cursor column indexes: _ID at 0, "fid" at 1, up to "owner_uk"
         * at 16, seventeen names in all. Inserting or reordering a name shifts every later index.
         */
        String[] PROJECTION = {
            BaseColumns._ID,
            "fid",
            "state",
            "isdir",
            "file_size",
            "server_ctime",
            "server_mtime",
            "client_ctime",
            "client_mtime",
            "server_path",
            "file_name",
            "file_md5",
            "file_property",
            "parent_path",
            "file_category",
            "is_my_shared_root_directory",
            "owner_uk",
        };
    }
}
