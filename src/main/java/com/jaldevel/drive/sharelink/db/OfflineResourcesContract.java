/*
 * Builds and parses the content URIs of the offline-resource provider, all under one authority.
 * Each table URI is the authority plus a table path. Account-scoped URIs carry the encoded bduss
 * as a query parameter, and row URIs add a numeric id as a path segment. The provider reads bduss
 * back with getBdussFromUri and matches the same path names, so the two must stay in step.
 */
package com.jaldevel.drive.sharelink.db;

import android.net.Uri;
import android.provider.BaseColumns;

import com.jaldevel.drive.kernel.architecture.AppConstants;

public class OfflineResourcesContract {
    public static final String AUTHORITY = AppConstants.PACKAGE_NAME + ".resource";
    static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

    /**
     * Reverses the Uri.encode applied by the buildUri methods. A URI built without the bduss
     * parameter has no value to decode, and the provider treats that as not the current user.
     */
    static String getBdussFromUri(Uri uri) {
        return Uri.decode(uri.getQueryParameter("bduss"));
    }

    public interface Resource {

    }

    /**
     * 资源信息
     */
    public static class OfflineResource implements BaseColumns {
        private static final Uri CONTENT_URI = AUTHORITY_URI.buildUpon().appendPath("offline_resource").build();

        /**
         * 帐号相关的URI
         *
         * @param bduss
         *            用户帐号的BDUSS
         */
        public static Uri buildUri(String bduss) {
            // Uri.encode keeps characters of the bduss value from breaking the query string;
            // getBdussFromUri decodes it again.
            return CONTENT_URI.buildUpon()
                    .appendQueryParameter("bduss", Uri.encode(bduss))
                    .build();
        }

        /**
         * The result has the path offline_resource/<id>, which getIdFromUri reads back from path
         * segment index 1.
         */
        public static Uri buildUriWithId(long taskId) {
            return CONTENT_URI.buildUpon()
                    .appendPath(String.valueOf(taskId)).build();
        }

        /**
         * 从URI中获取记录的ID
         *
         * @param uri
         *            记录的URI
         * @return 记录的ID，如果uri为空，返回-1
         */
        public static long getIdFromUri(Uri uri) {
            if (uri == null) {
                return -1;
            }
            // For offline_resource/42 the segments are [offline_resource, 42], so index 1 gives
            // 42. A URI with fewer segments or a non-numeric id throws instead of returning -1.
            return Long.parseLong(uri.getPathSegments().get(1));
        }
    }

    public static class Databases {
        private static final Uri CONTENT_URI = AUTHORITY_URI.buildUpon().appendPath("databases").build();

        /**
         * 帐号相关的URI
         *
         * @param bduss
         *            用户帐号的BDUSS
         */
        public static Uri buildUri(String bduss) {
            return CONTENT_URI.buildUpon().appendQueryParameter("bduss", Uri.encode(bduss)).build();
        }
    }

    public interface OfflineTaskQuery {
        String[] TASK_ID_COLUMNS = new String[] {
                "task_id"
        };
    }

    public static class TransferFileResource implements BaseColumns {
        private static final Uri CONTENT_URI = AUTHORITY_URI.buildUpon().appendPath("transfer_file_resource").build();

        public static Uri buildUri(String bduss) {
            return CONTENT_URI.buildUpon().appendQueryParameter("bduss", Uri.encode(bduss)).build();
        }

        public static Uri buildTaskIdUri(String bduss, long taskId) {
            // The builder keeps the query and path apart, so taskId 7 yields
            // transfer_file_resource/transfer_task_id/7?bduss=..., the shape the provider matches
            // as code 802.
            return CONTENT_URI.buildUpon().appendQueryParameter("bduss", Uri.encode(bduss))
                    .appendPath("transfer_task_id")
                    .appendPath(String.valueOf(taskId))
                    .build();
        }

        public static Uri buildUriWithId(long id) {
            return CONTENT_URI.buildUpon()
                    .appendPath(String.valueOf(id)).build();
        }

        public static long getIdFromUri(Uri uri) {
            if (uri == null) {
                return -1;
            }
            return Long.parseLong(uri.getPathSegments().get(1));
        }

        static long getTaskIdFromUri(Uri uri) {
            if (uri == null) {
                return -1;
            }
            // Index 2 is the id after transfer_file_resource and transfer_task_id; only URIs from
            // buildTaskIdUri have that shape.
            return Long.parseLong(uri.getPathSegments().get(2));
        }
    }
}
