package com.jaldevel.drive.db.cloudfile.contract;

import android.net.Uri;
import android.provider.BaseColumns;

import com.jaldevel.drive.db.BaseContract;
import com.jaldevel.drive.kernel.system.util.file.PathUtils;

public class CloudFileContract implements BaseContract {
    /**
     * Each nested contract extends this root with its own segments, so segment 0 of every built
     * URI is "cloudfiles".
     */
    private static final Uri baseUri = Uri.parse("content://" + AUTHORITY).buildUpon().appendPath("cloudfiles").build();

    public static boolean isDirectoryType(int fileType) {
        // 1 is the directory value, the same one that the isdir column and the schema's triggers
        // test.
        return 1 == fileType;
    }

    public static boolean isDirectory(int isDir) {
        return isDirectoryType(isDir);
    }

    public static String getNdusParameter(Uri uri) {
        // appendQueryParameter encodes and getQueryParameter decodes, so this extra Uri.decode
        // reverses the Uri.encode that each builder applies to ndus first.
        return Uri.decode(uri.getQueryParameter("ndus"));
    }

    public static Uri getCategoryFilesUri(int category, String ndus) {
        return FilesContract.getCategoryFilesUri(category, ndus);
    }

    // Reads bits 1-2 of the file property; -1 means the property is unset.
    public static int getBitsField(int property) {
        // Example: 6 (binary 110) gives 3 and 5 (binary 101) gives 2; without the -1 check, -1
        // would give 3 because all its bits are set.
        return property == -1 ? 0 : (property & 6) >> 1;
    }

    public interface Query {
        /**
         * These columns are read from cachefilelist, and their order fixes each column's cursor
         * index. On older databases, from_type and offline_status exist only after the version 46
         * and 47 upgrades.
         */
        public static final String[] PROJECTION = {"_id", "fid", "state", "isdir", "file_size", "server_ctime", "server_mtime", "client_ctime", "client_mtime", "server_path", "file_name", "file_md5", "file_property", "parent_path", "file_category", "is_my_shared_root_directory", "file_is_collection", "from_type", "offline_status"};
    }

    public interface RecycleBinQuery {
        /**
         * The recycle_bin_files columns, including the thumbnail URLs and left_time that
         * cachefilelist lacks.
         */
        public static final String[] PROJECTION = {"_id", "fid", "state", "isdir", "file_size", "server_ctime", "server_mtime", "client_ctime", "client_mtime", "server_path", "file_name", "file_md5", "file_property", "parent_path", "file_category", "small_thumb_url", "large_thumb_url", "left_time"};
    }

    public static class FilesContract implements FilesColumns, BaseColumns {
        private static final Uri filesUri = CloudFileContract.baseUri.buildUpon().appendPath("files").build();

        /**
         * Every order starts with isdir DESC, so directories (isdir 1) sort before files;
         * LOCALIZED is Android's locale-aware collation. SORT_BY_TIME and DEFAULT_SORT_ORDER equal
         * SORT_BY_TIME_DESC.
         */
        public static final String SORT_BY_TIME = "isdir DESC, server_mtime DESC";
        public static final String SORT_BY_NAME = "isdir DESC, file_name COLLATE LOCALIZED ASC";
        public static final String DEFAULT_SORT_ORDER = "isdir DESC, server_mtime DESC";
        public static final String DIRECTORY_FIRST = "isdir DESC, ";
        public static final String SORT_BY_TIME_ASC = DIRECTORY_FIRST + "server_mtime ASC";
        public static final String SORT_BY_TIME_DESC = DIRECTORY_FIRST + "server_mtime DESC";
        public static final String SORT_BY_NAME_ASC = DIRECTORY_FIRST + "file_name COLLATE LOCALIZED ASC";
        /** The default (newest first) order, as the recycle bin list names it. */
        public static final String ORDER_DEFAULT_TIME = DEFAULT_SORT_ORDER;
        /** Name order for playing a folder's media one after another. */
        public static final String ORDER_NAME_ASC = SORT_BY_NAME_ASC;
        public static final String SORT_BY_NAME_DESC = DIRECTORY_FIRST + "file_name COLLATE LOCALIZED DESC";
        public static final String SORT_BY_SIZE_ASC = DIRECTORY_FIRST + "file_size ASC";
        public static final String SORT_BY_SIZE_DESC = DIRECTORY_FIRST + "file_size DESC";
        /**
         * Each comparison yields 1 or 0, so DESC lists category 3 first, then category 1, then the
         * rest; the ASC form lists the rest, then category 1, then category 3.
         */
        public static final String SORT_BY_TYPE_DESC = DIRECTORY_FIRST + "file_category = 3 DESC, file_category = 1 DESC";
        public static final String SORT_BY_TYPE_ASC = DIRECTORY_FIRST + "file_category = 3 ASC, file_category = 1 ASC";

        public static Uri getFilesUri(String ndus) {
            return filesUri.buildUpon().appendQueryParameter("ndus", Uri.encode(ndus)).build();
        }

        public static Uri getDirectoryFilesUri(String path, String ndus) {
            // Adding the separator when it is missing makes "/a" and "/a/" build the same URI.
            if (!path.endsWith(PathUtils.SEPARATOR)) {
                path = path + PathUtils.SEPARATOR;
            }
            // appendPath encodes the segment again, so the path sits double-encoded at segment 3
            // (cloudfiles, files, directory, path). getPathSegments returns it single-encoded, and
            // getDecodedKeyFromUri's Uri.decode restores the original, slashes included.
            return filesUri.buildUpon().appendPath("directory").appendPath(Uri.encode(path)).appendQueryParameter("ndus", Uri.encode(ndus)).build();
        }

        /** getDirectoryFilesListUri (a folder's files and folders) under the name the share picker uses. */
        public static Uri buildFilesUri(String path, String ndus) {
            return getDirectoryFilesListUri(path, ndus);
        }

        public static Uri getDirectoryFilesListUri(String path, String ndus) {
            // No separator is added here, so "/a" and "/a/" give different URIs; the "files"
            // segment follows the path at index 4.
            return filesUri.buildUpon().appendPath("directory").appendPath(Uri.encode(path)).appendPath("files").appendQueryParameter("ndus", Uri.encode(ndus)).build();
        }

        public static Uri getCategoryFilesUri(int category, String ndus) {
            // The category number lands at segment 3, where getIntFromUri parses it.
            return filesUri.buildUpon().appendPath("category").appendPath(String.valueOf(category)).appendPath("files").appendQueryParameter("ndus", Uri.encode(ndus)).build();
        }

        public static Uri getMediaFilesUri(String ndus) {
            return filesUri.buildUpon().appendPath("media_files").appendQueryParameter("ndus", Uri.encode(ndus)).build();
        }

        public static Uri getServerPathUri(String filePath, String ndus) {
            // The path goes in without separator normalisation and sits at segment 3.
            return filesUri.buildUpon().appendPath("serverpath").appendPath(Uri.encode(filePath)).appendQueryParameter("ndus", Uri.encode(ndus)).build();
        }

        public static Uri getFsidUri(String fsid) {
            // The fsid sits at segment 3; unlike the paths it is not pre-encoded, and the URI
            // carries no ndus parameter.
            return filesUri.buildUpon().appendPath("fsid").appendPath(fsid).build();
        }

        public static Uri getPathUri(String filePath) {
            // The whole filePath is one segment at index 2, with any '/' in it encoded by
            // appendPath.
            return filesUri.buildUpon().appendPath(filePath).build();
        }

        public static int getIntFromUri(Uri uri) {
            // Throws NumberFormatException when segment 3 is not an integer, and
            // IndexOutOfBoundsException on a URI with fewer than four segments.
            return Integer.parseInt(uri.getPathSegments().get(3));
        }

        public static String getDecodedKeyFromUri(Uri uri) {
            return Uri.decode(uri.getPathSegments().get(3));
        }

        public static String getDecodedSegment(Uri uri) {
            return Uri.decode(uri.getPathSegments().get(3));
        }
    }

    /**
     * The file URIs of FilesContract under the name some callers use.
     */
    public static class Files {
        public static Uri getCategoryFilesUri(int category, String ndus) {
            return FilesContract.getCategoryFilesUri(category, ndus);
        }

        public static Uri buildCategoryFilesUri(int category, String ndus) {
            return FilesContract.getCategoryFilesUri(category, ndus);
        }

        public static Uri getMediaFilesUri(String ndus) {
            return FilesContract.getMediaFilesUri(ndus);
        }

        /** The files of the folder at path. */
        public static Uri buildUri(String path, String ndus) {
            return FilesContract.getDirectoryFilesUri(path, ndus);
        }
    }

    /**
     * The file URIs under the names the provider and the share list use: a folder's listing and
     * one category's files.
     */
    /** The category file URIs under the name the category list calls. */
    public static class CategoryFiles {
        public static Uri getCategoryFilesUri(int category, String ndus) {
            return FilesContract.getCategoryFilesUri(category, ndus);
        }
    }

    public static class CloudFileUriBuilder {
        public static Uri buildFilesUri(String path, String ndus) {
            // This has the same name as FilesContract.buildFilesUri but forwards to
            // getDirectoryFilesUri, so the path gains a trailing separator and no "files" segment
            // follows it.
            return FilesContract.getDirectoryFilesUri(path, ndus);
        }

        public static Uri buildUri(int category, String ndus) {
            return FilesContract.getCategoryFilesUri(category, ndus);
        }
    }

    /**
     * Image files (category 3). A name filter goes into the query's selection, so both URIs are
     * the same.
     */
    public static class Images {
        public static Uri buildUri(String ndus) {
            return FilesContract.getCategoryFilesUri(3, ndus);
        }

        public static Uri buildFilterUri(String ndus) {
            return FilesContract.getCategoryFilesUri(3, ndus);
        }
    }

    /**
     * Media files of one category (1 video, 2 audio).
     */
    public static class MediaFiles {
        public static Uri buildUri(int category, String ndus) {
            return FilesContract.getCategoryFilesUri(category, ndus);
        }
    }

    public static class SearchFilesContract implements FilesColumns, BaseColumns {
        /**
         * Search URIs live under cloudfiles/search; getSearchUri stops there, while
         * getSearchFilesUri adds "search_files".
         */
        private static final Uri searchUri = CloudFileContract.baseUri.buildUpon().appendPath("search").build();

        public static Uri getSearchFilesUri(String ndus) {
            return searchUri.buildUpon().appendPath("search_files").appendQueryParameter("ndus", Uri.encode(ndus)).build();
        }

        public static Uri getSearchUri(String ndus) {
            return searchUri.buildUpon().appendQueryParameter("ndus", Uri.encode(ndus)).build();
        }
    }

    public static class RefreshFilesContract implements FilesColumns, BaseColumns {
        private static final Uri refreshFilesUri = CloudFileContract.baseUri.buildUpon().appendPath("refresh_files").build();

        public static Uri getRefreshUri(String ndus) {
            return refreshFilesUri.buildUpon().appendQueryParameter("ndus", Uri.encode(ndus)).build();
        }

        public static Uri getRefreshDirectoryUri(String path, String ndus) {
            if (!path.endsWith(PathUtils.SEPARATOR)) {
                path = path + PathUtils.SEPARATOR;
            }
            return refreshFilesUri.buildUpon().appendPath("directory").appendPath(Uri.encode(path)).appendQueryParameter("ndus", Uri.encode(ndus)).build();
        }

        public static Uri getRefreshStateUri(String path, String ndus) {
            // The path is normalised here too, so for a given folder the state URI equals the
            // refresh-directory URI plus a "state" segment at index 4, and getDirectoryFromUri
            // reads the folder from index 3 of either.
            if (!path.endsWith(PathUtils.SEPARATOR)) {
                path = path + PathUtils.SEPARATOR;
            }
            return refreshFilesUri.buildUpon().appendPath("directory").appendPath(Uri.encode(path)).appendPath("state").appendQueryParameter("ndus", Uri.encode(ndus)).build();
        }

        public static String getDirectoryFromUri(Uri uri) {
            return Uri.decode(uri.getPathSegments().get(3));
        }
    }

    public static class FileManagerTasksContract implements BaseColumns {
        private static final Uri tasksUri = CloudFileContract.baseUri.buildUpon().appendPath("filemanager_tasks").build();

        public static Uri getTaskUri(String ndus, long taskId) {
            // The query parameter is added before the path segment, but Uri.Builder keeps path and
            // query apart, so the task id still ends up at segment 2.
            return tasksUri.buildUpon().appendQueryParameter("ndus", Uri.encode(ndus)).appendPath(String.valueOf(taskId)).build();
        }

        public static String getTaskIdFromUri(Uri uri) {
            // Returns the raw segment string without parsing it as a number.
            return uri.getPathSegments().get(2);
        }
    }

    public static class FailedListContract implements BaseColumns {
        private static final Uri failedListUri = CloudFileContract.baseUri.buildUpon().appendPath("file_manager_failed_list").build();

        public static Uri getFailedListUri(String ndus) {
            return failedListUri.buildUpon().appendQueryParameter("ndus", Uri.encode(ndus)).build();
        }
    }

    public static class RecycleBinFilesContract implements RecycleBinFilesColumns, FilesColumns, BaseColumns {
        private static final Uri recycleBinAlbumUri = CloudFileContract.baseUri.buildUpon().appendPath("recycle_bin_album_files").build();
        /**
         * The album and plain recycle-bin URIs differ only in their second segment.
         */
        private static final Uri recycleBinUri = CloudFileContract.baseUri.buildUpon().appendPath("recycle_bin_files").build();

        public static Uri getRecycleBinUri(String ndus) {
            return recycleBinUri.buildUpon().appendQueryParameter("ndus", Uri.encode(ndus)).build();
        }

        public static Uri getRecycleBinAlbumUri(String ndus) {
            return recycleBinAlbumUri.buildUpon().appendQueryParameter("ndus", Uri.encode(ndus)).build();
        }

        public static Uri getRecycleBinUriWithoutNotify(String ndus) {
            // Uses the same path as getRecycleBinUri with is_notify set to the string "false", so
            // only that parameter tells the two apart.
            return recycleBinUri.buildUpon().appendQueryParameter("ndus", Uri.encode(ndus)).appendQueryParameter("is_notify", String.valueOf(false)).build();
        }
    }

    public interface RecycleBinFilesColumns extends FilesColumns {
    }

    /**
     * Declares nothing, so implementing it adds no constants or methods.
     */
    public interface FilesColumns {
    }
}
