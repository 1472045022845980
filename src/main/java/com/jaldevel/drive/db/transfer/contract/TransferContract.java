package com.jaldevel.drive.db.transfer.contract;

import android.net.Uri;
import android.provider.BaseColumns;

import com.jaldevel.drive.db.BaseContract;

/**
 * Uris and projections of the transfer tables (download_tasks, upload_tasks and the tables and
 * views beside them) served under the shared authority. The paths match the patterns that
 * DownloadContentProvider and UploadTaskProvider register: transfer/downloadtasks[/processing|
 * /scheduler|/finished|/failed|/finished/files|/deleted] and the same under transfer/uploadtasks
 * (plus /album). Every per-user uri carries the user's key in the "ndus" query parameter, encoded
 * as the other contracts do; "is_delete_file" (1/0) asks a task delete to remove the local file
 * too, and "is_notify" (true/false) switches the change notification.
 */
public class TransferContract implements BaseContract {

    public static final Uri baseUri = Uri.parse("content://" + AUTHORITY).buildUpon().appendPath("transfer").build();

    static Uri withNdus(Uri uri, String ndus) {
        return uri.buildUpon().appendQueryParameter("ndus", Uri.encode(ndus)).build();
    }

    static Uri withDeleteFile(Uri uri, String ndus, boolean isDeleteFile) {
        return withNdus(uri, ndus).buildUpon()
                .appendQueryParameter("is_delete_file", isDeleteFile ? "1" : "0").build();
    }

    static Uri withNotify(Uri uri, String ndus, boolean isNotify) {
        return withNdus(uri, ndus).buildUpon()
                .appendQueryParameter("is_notify", String.valueOf(isNotify)).build();
    }

    /** Columns and helpers that download and upload tasks share. */
    public static class Tasks implements BaseColumns {

        public interface CommonQuery {
            String[] PROJECTION = {_ID, "type", "local_url", "remote_url", "size", "state", "offset_size",
                    "date", "extra_info_num", "priority", "transmitter_type", "rate"};
        }

        /** The download tasks of a user. */
        public static Uri buildUri(String ndus) {
            return withNdus(DownloadTasks.CONTENT_URI, ndus);
        }

        /** Whether a delete through this uri should also remove the downloaded file. */
        public static boolean isDeleteFile(Uri uri) {
            String value = uri.getQueryParameter("is_delete_file");
            return "1".equals(value) || "true".equalsIgnoreCase(value);
        }
    }

    public static class DownloadTasks extends Tasks {
        public static final Uri CONTENT_URI = baseUri.buildUpon().appendPath("downloadtasks").build();
        public static final Uri PROCESSING_CONTENT_URI = CONTENT_URI.buildUpon().appendPath("processing").build();
        public static final Uri SCHEDULER_CONTENT_URI = CONTENT_URI.buildUpon().appendPath("scheduler").build();
        public static final Uri FINISHED_CONTENT_URI = CONTENT_URI.buildUpon().appendPath("finished").build();
        public static final Uri FAILED_CONTENT_URI = CONTENT_URI.buildUpon().appendPath("failed").build();
        /** The tasks removed from the list (deleted_download_tasks), whose files are yet to be cleaned up. */
        public static final Uri DELETED_CONTENT_URI = CONTENT_URI.buildUpon().appendPath("deleted").build();
        public static final Uri PROCESSING_URI = PROCESSING_CONTENT_URI;
        public static final Uri COMPLETED_URI = FINISHED_CONTENT_URI;
        /** Notified under the scheduler uri, so the scheduler's observers hear of new tasks. */
        public static final Uri TASK_ADDED_URI = SCHEDULER_CONTENT_URI.buildUpon().appendPath("added").build();
        public static final Uri START_SCHEDULER_URI = SCHEDULER_CONTENT_URI.buildUpon().appendPath("start").build();

        /** The columns a download task is built from. */
        public interface Query {
            String[] PROJECTION = {_ID, "local_url", "transmitter_type", "state", "type", "size", "offset_size",
                    "remote_url", "date", "priority", "file_md5", "is_p2p_failed", "p2p_fgid", "is_p2p_task",
                    "is_download_sdk_task", "extra_info_num", "rate", "file_name", "download_type"};
        }

        /** Columns of v_download_processing_tasks. */
        public interface ProcessingQuery {
            String[] PROJECTION = {_ID, "state", "offset_size", "size", "transmitter_type", "local_url",
                    "remote_url", "rate", "extra_info_num", "priority", "date", "is_p2p_task",
                    "is_download_sdk_task", "file_name"};
        }

        /** Columns of v_download_finished_tasks. */
        public interface FinishedQuery {
            String[] PROJECTION = {_ID, "local_url", "size", "date", "transmitter_type", "remote_url", "file_name"};
        }

        /** Columns of v_download_failed_tasks. */
        public interface FailedQuery {
            String[] PROJECTION = {_ID, "extra_info_num", "extra_info", "local_url", "transmitter_type",
                    "remote_url", "file_name"};
        }

        public static Uri buildUri(String ndus) {
            return withNdus(CONTENT_URI, ndus);
        }

        public static Uri buildUri(String ndus, boolean isDeleteFile) {
            return withDeleteFile(CONTENT_URI, ndus, isDeleteFile);
        }

        public static Uri buildTasksUri(String ndus) {
            return buildUri(ndus);
        }

        public static Uri buildTasksUri(String ndus, boolean isDeleteFile) {
            return buildUri(ndus, isDeleteFile);
        }

        public static Uri buildDownloadTasksUri(String ndus) {
            return buildUri(ndus);
        }

        public static Uri buildDownloadTasksUri(String ndus, boolean isDeleteFile) {
            return buildUri(ndus, isDeleteFile);
        }

        public static Uri buildAllTasksUri(String ndus) {
            return buildUri(ndus);
        }

        public static Uri buildQueryUri(String ndus) {
            return buildUri(ndus);
        }

        public static Uri buildProcessingUri(String ndus) {
            return withNdus(PROCESSING_CONTENT_URI, ndus);
        }

        public static Uri buildFinishedTasksUri(String ndus) {
            return withNdus(FINISHED_CONTENT_URI, ndus);
        }

        public static Uri buildFailedUri(String ndus) {
            return withNdus(FAILED_CONTENT_URI, ndus);
        }

        public static Uri buildDeletedUri(String ndus) {
            return withNdus(DELETED_CONTENT_URI, ndus);
        }

        /** The failed tasks of a user. */
        public static Uri buildUriForBduss(String bduss) {
            return buildFailedUri(bduss);
        }

        /** The uri that the download scheduler reads and watches. */
        public static Uri buildNotifyUri(String ndus) {
            return withNdus(SCHEDULER_CONTENT_URI, ndus);
        }
    }

    /** download_task_files: the local copies of finished downloads. */
    public static class DownloadTaskFiles implements BaseColumns {
        public static final Uri CONTENT_URI = DownloadTasks.FINISHED_CONTENT_URI.buildUpon().appendPath("files").build();

        public static Uri buildFilesUri(String ndus) {
            return withNdus(CONTENT_URI, ndus);
        }

        public static Uri buildDownloadTaskFilesUri(String ndus) {
            return buildFilesUri(ndus);
        }
    }

    public static class UploadTasks extends Tasks {
        public static final Uri ALL_TASKS_URI = baseUri.buildUpon().appendPath("uploadtasks").build();
        public static final Uri PROCESSING_TASKS_URI = ALL_TASKS_URI.buildUpon().appendPath("processing").build();
        public static final Uri SCHEDULER_TASKS_URI = ALL_TASKS_URI.buildUpon().appendPath("scheduler").build();
        public static final Uri FINISHED_TASKS_URI = ALL_TASKS_URI.buildUpon().appendPath("finished").build();
        public static final Uri FAILED_TASKS_URI = ALL_TASKS_URI.buildUpon().appendPath("failed").build();
        /** Notified when tasks are paused; observers of the whole list hear it. */
        public static final Uri PAUSED_TASKS_URI = ALL_TASKS_URI.buildUpon().appendPath("paused").build();

        /** Columns of v_uploadload_processing_tasks. */
        public interface ProcessingQuery {
            String[] PROJECTION = {_ID, "state", "offset_size", "size", "priority", "date", "need_override",
                    "local_url", "rate", "quality", "upload_id", "remote_url"};
        }

        /** Columns of v_upload_finished_tasks. */
        public interface FinishedQuery {
            String[] PROJECTION = {_ID, "local_url", "size", "date", "remote_url"};
        }

        /** Columns of v_upload_failed_tasks. */
        public interface FailedQuery {
            String[] PROJECTION = {_ID, "extra_info_num", "local_url", "remote_url", "need_override", "type",
                    "quality", "upload_id"};
        }

        public static Uri buildUri(String ndus) {
            return withNdus(ALL_TASKS_URI, ndus);
        }

        public static Uri buildQueryUri(String ndus) {
            return buildUri(ndus);
        }

        public static Uri buildUploadTasksUri(String ndus) {
            return buildUri(ndus);
        }

        public static Uri buildTaskUri(String ndus) {
            return buildUri(ndus);
        }

        public static Uri buildProcessingUri(String ndus) {
            return withNdus(PROCESSING_TASKS_URI, ndus);
        }

        public static Uri buildProcessingTasksUri(String ndus) {
            return buildProcessingUri(ndus);
        }

        public static Uri buildFailedUri(String ndus) {
            return withNdus(FAILED_TASKS_URI, ndus);
        }

        public static Uri buildFailedTasksUri(String ndus) {
            return buildFailedUri(ndus);
        }

        /** The failed tasks of a user. */
        public static Uri buildUriForBduss(String bduss) {
            return buildFailedUri(bduss);
        }

        public static Uri buildFinishedUri(String ndus, boolean isNotify) {
            return withNotify(FINISHED_TASKS_URI, ndus, isNotify);
        }

        /** Inserts a new task in the processing list. */
        public static Uri buildInsertUri(String ndus, boolean isNotify) {
            return withNotify(PROCESSING_TASKS_URI, ndus, isNotify);
        }

        /** Inserts a task that is already finished. */
        public static Uri buildFinishedInsertUri(String ndus, boolean isNotify) {
            return withNotify(FINISHED_TASKS_URI, ndus, isNotify);
        }

        public static Uri buildDeleteUri(String ndus, boolean isNotify) {
            return withNotify(ALL_TASKS_URI, ndus, isNotify);
        }

        /** The uri that the upload scheduler watches. */
        public static Uri buildNotifyUri(String ndus) {
            return withNdus(SCHEDULER_TASKS_URI, ndus);
        }
    }

    /** The upload tasks waiting for the scheduler. */
    public static class PendingUploadTasks implements BaseColumns {
        public static Uri buildUri(String ndus) {
            return withNdus(UploadTasks.SCHEDULER_TASKS_URI, ndus);
        }
    }

    /** album_backup: local files already recorded as uploaded. */
    public static class FileRecords implements BaseColumns {
        public static final Uri CONTENT_URI = UploadTasks.ALL_TASKS_URI.buildUpon().appendPath("album").build();

        public static Uri buildUri(String ndus) {
            return withNdus(CONTENT_URI, ndus);
        }
    }
}
