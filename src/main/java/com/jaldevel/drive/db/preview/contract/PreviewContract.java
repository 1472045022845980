/*
 * Builds the content URIs for preview download tasks, all rooted at TransferContract.baseUri plus
 * "previewtasks". Appended path segments (processing, finished, failed, scheduler, deleted,
 * finished/files) pick a sub-resource. Each helper copies one of these and adds query parameters:
 * ndus always, and sometimes is_notify or is_delete_file. The top-level constants and static
 * methods delegate to PreviewTasks, so callers get the same URIs either way.
 */
package com.jaldevel.drive.db.preview.contract;

import android.net.Uri;
import android.provider.BaseColumns;

import com.jaldevel.drive.db.BaseContract;
import com.jaldevel.drive.db.transfer.contract.TransferContract;

@SuppressWarnings("unused")
public class PreviewContract implements BaseContract {
    /** Notified for the preview download scheduler; the scheduler uri of the preview tasks. */
    public static final Uri SCHEDULER_TASK_CONTENT_URI = PreviewTasks.schedulerUri;

    /** Notified when a preview download starts transmitting; the processing uri of the preview tasks. */
    public static final Uri TRANSMITTING_TASK_CONTENT_URI = PreviewTasks.processingUri;

    /** Notified when a preview download ends; the finished uri of the preview tasks. */
    public static final Uri PREVIEW_COMPLETED_CONTENT_URI = PreviewTasks.finishedUri;

    /** The preview download tasks of a user. */
    public static Uri buildPreviewUri(String ndus) {
        // Targets the previewtasks root itself rather than a sub-path; for example, ndus "u" gives
        // <base>/previewtasks?ndus=u.
        return PreviewTasks.withNdus(ndus);
    }

    /**
     * The preview download tasks of a user; isNotify=false keeps the provider from telling the
     * observers of the change.
     */
    public static Uri getDownloadTasksUri(String ndus, boolean isNotify) {
        // Adds is_notify as "true" or "false" to the root URI, whereas PreviewTasks.withNotify
        // adds it to the processing path.
        return PreviewTasks.withNdus(ndus).buildUpon()
                .appendQueryParameter("is_notify", String.valueOf(isNotify))
                .build();
    }

    /** The uri that the preview download scheduler watches. */
    public static Uri buildNotifyUri(String ndus) {
        return PreviewTasks.forScheduler(ndus);
    }

    /**
     * Empty, so TaskFiles gets its column names only from BaseColumns and its own projection.
     */
    public interface TaskFilesColumns {
    }

    /**
     * 预览上传文件的dataBase相关信息
     */
    public static class PreviewTasks extends TransferContract.Tasks {
        /**
         * Every other URI in this file is derived from this one, so changing it moves all of them.
         */
        public static final Uri previewTasksUri =
                TransferContract.baseUri.buildUpon().appendPath("previewtasks").build();

        public static final Uri processingUri =
                PreviewTasks.previewTasksUri.buildUpon().appendPath("processing").build();

        public static final Uri finishedUri =
                PreviewTasks.previewTasksUri.buildUpon().appendPath("finished").build();

        public static final Uri failedUri =
                PreviewTasks.previewTasksUri.buildUpon().appendPath("failed").build();

        public static final Uri schedulerUri =
                PreviewTasks.previewTasksUri.buildUpon().appendPath("scheduler").build();

        public static Uri withNdus(String ndus) {
            return PreviewTasks.previewTasksUri.buildUpon()
                    .appendQueryParameter("ndus", Uri.encode(ndus))
                    .build();
        }

        /**
         * is_delete_file is written as 1 or 0, not true or false: isDelete=true with ndus "u"
         * gives <base>/previewtasks?ndus=u&is_delete_file=1.
         */
        public static Uri withDeleteFile(String ndus, boolean isDelete) {
            return PreviewTasks.previewTasksUri.buildUpon()
                    .appendQueryParameter("ndus", Uri.encode(ndus))
                    .appendQueryParameter("is_delete_file", String.valueOf(isDelete ? 1 : 0))
                    .build();
        }

        public static Uri withNotify(String ndus, boolean isNotify) {
            return PreviewTasks.processingUri.buildUpon()
                    .appendQueryParameter("ndus", Uri.encode(ndus))
                    .appendQueryParameter("is_notify", String.valueOf(isNotify))
                    .build();
        }
        public static Uri forScheduler(String ndus) {
            return PreviewTasks.schedulerUri.buildUpon()
                    .appendQueryParameter("ndus", Uri.encode(ndus))
                    .build();
        }
    }

    /**
     * 预览上传文件的dataBase相关信息
     */
    public static class TaskFiles implements BaseColumns, TaskFilesColumns {
        /**
         * Private, so outside code reaches this path only through the helpers below, for example
         * <base>/previewtasks/finished/files?ndus=u.
         */
        private static final Uri finishedFilesUri =
                PreviewTasks.previewTasksUri.buildUpon().appendPath("finished")
                        .appendPath("files").build();

        public interface Query {
            /**
             * Column order fixes the cursor indexes: _ID is 0 and local_last_modify_time is 4.
             */
            String[] PROJECTION = { _ID, "server_path", "local_path",
                    "file_true_md5", "local_last_modify_time" };
        }

        /**
         * buildFilesUri and buildTaskFilesUri return the same URI; both use this class's own
         * withNdus, not the PreviewTasks one.
         */
        public static Uri buildFilesUri(String ndus) {
            return withNdus(ndus);
        }

        public static Uri buildTaskFilesUri(String ndus) {
            return withNdus(ndus);
        }

        public static Uri withNdus(String ndus) {
            return TaskFiles.finishedFilesUri.buildUpon()
                    .appendQueryParameter("ndus", Uri.encode(ndus))
                    .build();
        }
    }

    public static class DeletedFiles {
        public static final Uri deletedUri =
                PreviewTasks.previewTasksUri.buildUpon().appendPath("deleted").build();

        public static Uri withNdus(String ndus) {
            return DeletedFiles.deletedUri.buildUpon()
                    .appendQueryParameter("ndus", Uri.encode(ndus))
                    .build();
        }
    }
}
