/*
 * Constants for the app-recommendation provider: its authority, the Uris for the recommends and
 * downloads tables, and the columns read from each table. These Uri paths must match the patterns
 * AppRecommendProvider registers. The provider also notifies SCHEDULER_URI and PROCESSING_URI when
 * a download's state or offset_size changes.
 */
package com.jaldevel.drive.preview.apprecommend.db;

import android.net.Uri;
import android.provider.BaseColumns;

import com.jaldevel.drive.db.transfer.contract.TransferContract;

public class AppRecommendContract {
    public static final String AUTHORITY = com.jaldevel.drive.kernel.architecture.AppConstants
            .PACKAGE_NAME + ".app_recommend";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    public static class Recommends implements BaseColumns {
        /**
         * Resolves to AUTHORITY/recommends, which the provider matches as code 0.
         */
        public static final Uri CONTENT_URI = AppRecommendContract.CONTENT_URI.buildUpon()
                .appendPath("recommends").build();

        public interface Query {
            String[] PROJECTION = {
                    BaseColumns._ID,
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

    public static class Downloads extends TransferContract.DownloadTasks {
        /**
         * Built from a string, but it equals AUTHORITY/downloads, which the provider matches as
         * code 1.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/downloads");

        /**
         * Matched as code 3, or as code 4 when a row id is appended.
         */
        public static final Uri SCHEDULER_URI = CONTENT_URI.buildUpon().appendPath("scheduler").build();

        public static final Uri PROCESSING_URI = CONTENT_URI.buildUpon().appendPath("processing").build();

        public interface Query {
            String[] PROJECTION = {
                    BaseColumns._ID,
                    "package_name", "local_url", "remote_url", "size", "state", "offset_size", "extra_info_num"
            };
        }
    }

}
