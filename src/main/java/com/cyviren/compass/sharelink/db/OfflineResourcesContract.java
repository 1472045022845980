/*
 * Defines the content URIs, column names and URI helpers shared by the offline-resource provider,
 * its database helper and the writer. Every URI sits under one authority built from the package
 * name. Per-table builders add either a row id path segment or a bduss query parameter, and the
 * provider reads these back by fixed segment index. The path layouts built here and the indexes
 * read here must stay in step.
 */
package com.cyviren.compass.sharelink.db;

import android.net.Uri;
import android.provider.BaseColumns;

import com.jaldevel.drive.kernel.config.AppConstants;
public class OfflineResourcesContract {

    public static final String AUTHORITY = AppConstants.PACKAGE_NAME + ".resource";

    /**
     * Base for all URIs below; its paths databases, offline_resource and transfer_file_resource
     * are the same literals the provider's UriMatcher registers.
     */
    static final Uri BASE_URI = Uri.parse("content://" + AUTHORITY);

    public interface Resource {

    }

    public interface OfflineTaskQuery {
        String[] PROJECTION = new String[]{
                OfflineResourcesContract.OfflineResource.TASK_ID
        };
    }

    /**
     * Pairs with the builders, which Uri.encode the value before appendQueryParameter encodes it
     * again. For a b, encode gives a%20b and the query stores a%2520b; getQueryParameter then
     * returns a%20b and Uri.decode restores a b.
     */
    static String getBduss(Uri uri) {
        String bduss = uri.getQueryParameter("bduss");
        return Uri.decode(bduss);
    }

    /**
     * 用来控制每个用户独自的数据库
     * 这里没有定义字段名
     */
    public static class Databases {
        private static final Uri DATABASES_URI = BASE_URI.buildUpon()
                .appendPath("databases").build();

        /**
         * 返回带 bduss 参数的 URI
         */
        public static Uri buildUriForBduss(String bduss) {
            // The provider treats an update on this URI as a request to close its current database
            // helper rather than as a table write.
            return DATABASES_URI.buildUpon()
                    .appendQueryParameter("bduss", Uri.encode(bduss))
                    .build();
        }

    }

    public static class OfflineResource implements BaseColumns {

        private static final Uri CONTENT_URI = BASE_URI.buildUpon()
                .appendPath("offline_resource").build();

        public static final String SERVER_URL =  "server_url";
        public static final String SOURCE_URL = "source_url";
        public static final String TASK_ID = "task_id";
        public static final String FILE_SIZE = "file_size";
        public static final String FINISH_SIZE = "finish_size";
        public static final String STATUS = "status";
        public static final String FINISH_TIME = "finish_time";
        public static final String TASK_TYPE = "task_type";
        public static final String TASK_CATEGORY = "task_category";
        public static final String START_TIME = "start_time";
        public static final String CREATE_TIME = "create_time";
        public static final String FSID = "fsid";
        public static final String TASK_NAME = "task_name";
        public static final String DEFAULT_TASK_NAME = "资源";

        public static Uri buildUriForId(long id) {
            return CONTENT_URI.buildUpon()
                    .appendPath(String.valueOf(id)).build();
        }

        public static Uri buildUriForBduss(String bduss) {
            return CONTENT_URI.buildUpon()
                    .appendQueryParameter("bduss", Uri.encode(bduss))
                    .build();
        }

        public static long getIdFromUri(Uri uri) {
            String slogan;

            if (uri == null) {
                return -1;
            }

            // Reads path segment 1, the id after the table segment. For .../offline_resource/42
            // the segments are [offline_resource, 42] and the result is 42. A URI with fewer
            // segments throws IndexOutOfBoundsException, and a non-numeric segment throws
            // NumberFormatException.
            slogan = uri.getPathSegments().get(1);
            return Long.parseLong(slogan);
        }

    }

    public static class TransferFileResource implements BaseColumns {

        private static final Uri CONTENT_URI = BASE_URI.buildUpon()
                .appendPath("transfer_file_resource").build();

        public static final String SERVER_PATH = "server_path";
        public static final String TASK_ID = "task_id";
        public static final String SHARE_ID = "share_id";
        public static final String FSID = "fsid";
        public static final String UK = "uk";
        public static final String TYPE = "type";

        public static Uri buildUriForId(long id) {
            return CONTENT_URI.buildUpon()
                    .appendPath(String.valueOf(id)).build();
        }

        public static Uri buildUriForBduss(String bduss) {
            return CONTENT_URI.buildUpon()
                    .appendQueryParameter("bduss", Uri.encode(bduss))
                    .build();
        }

        /**
         * Builds .../transfer_file_resource/transfer_task_id/<taskId>?bduss=..., the form the
         * provider matches with its # pattern; a negative task id carries a minus sign, so it
         * matches no pattern.
         */
        public static Uri buildUriForTaskId(String bduss, long taskId) {
            return CONTENT_URI.buildUpon()
                    .appendQueryParameter("bduss", Uri.encode(bduss))
                    .appendPath("transfer_task_id")
                    .appendPath(String.valueOf(taskId))
                    .build();
        }

        public static long getIdFromUri(Uri uri) {
            String slogan;
            if (uri == null) {
                return -1L;
            }
            slogan = uri.getPathSegments().get(1);
            return Long.parseLong(slogan);
        }

        static long getTaskIdFromUri(Uri uri) {
            String taskID;
            if (uri == null) {
                return -1L;
            }
            // Segment 2 is the task id: for taskId 7 the segments are [transfer_file_resource,
            // transfer_task_id, 7].
            taskID = uri.getPathSegments().get(2);
            return Long.parseLong(taskID);
        }
    }
}
