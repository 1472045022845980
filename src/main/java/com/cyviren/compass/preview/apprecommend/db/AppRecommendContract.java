/*
 * Defines the content URIs and query columns for the app recommend provider. Downloads takes its
 * columns from TransferContract.DownloadTasks, and Recommends declares the projection the
 * repository reads.
 */
package com.cyviren.compass.preview.apprecommend.db;

import android.net.Uri;
import android.provider.BaseColumns;

import com.jaldevel.drive.db.transfer.contract.TransferContract;
import com.jaldevel.drive.kernel.ClientInfo;

public class AppRecommendContract {

    /**
     * The provider registers its URI routes under this authority, so the two must stay identical.
     */
    public static final String AUTHORITY =
            ClientInfo.AppConstants.AUTHORITY_PREFIX + ".app_recommend";

    public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);


    public static class Downloads extends TransferContract.DownloadTasks {

        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/downloads");
        /**
         * The provider sends change notifications to this URI and to PROCESSING_URI when an insert
         * or update carries a state value.
         */
        public static final Uri SCHEDULER_URI = CONTENT_URI.buildUpon().appendPath("scheduler").build();
        public static final Uri PROCESSING_URI = CONTENT_URI.buildUpon().appendPath("processing").build();

        public interface Query {
        }

    }

    public static class Recommends implements BaseColumns {

        public static final Uri CONTENT_URI = AUTHORITY_URI.buildUpon().appendPath("recommends").build();

        public interface Query {
            /**
             * These names must match the columns of the recommends table created by the database
             * helper.
             */
            String[] PROJECTION = new String[]{
                    _ID,
                    "recommend_id",
                    "title",
                    "file_types",
                    "dl_url",
                    "icon_url",
                    "version_code",
                    "version_name",
                    "pkg_name",
                    "open_type",
                    "sort",
            };
        }

    }


}
