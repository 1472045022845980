/*
 * Connects an Activity to background unzip work. Each request to start or poll a list or copy task
 * stores its listener in a field, then hands the matching result receiver to UnzipTaskLauncher,
 * which passes it on to UnzipServiceLauncher. Replies come back through four nested
 * WeakRefResultReceiver subclasses, which read the presenter's fields and call the stored
 * listener. Every callback first checks that the activity is not finishing, so nothing is reported
 * to a screen that is closing. There is one listener slot per kind of request, so a newer call
 * replaces the listener that an earlier, still-running call would report to.
 */
package com.cyviren.compass.unzip.presenter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jaldevel.drive.util.WeakRefResultReceiver;

import java.util.ArrayList;

public class CloudUnzipPresenter {
    /**
     * Each receiver is built once and reused for every request of its kind, so replies to
     * overlapping requests of one kind all go to the same receiver.
     */
    private final ResultReceiver copyResultReceiver;
    private final ResultReceiver copyTaskResultReceiver;
    /**
     * Set by each startUnzipCopy call and read only when a copy reply arrives. It is null until
     * the first call, which is why every receiver checks it before calling it.
     */
    private UnzipCopyFinishListener copyFinishListener;
    private UnzipCopyQueryTaskListener copyQueryTaskListener;
    private final ResultReceiver listResultReceiver;
    private final ResultReceiver listTaskResultReceiver;
    private UnzipListFinishListener listFinishListener;
    private UnzipListQueryTaskListener listQueryTaskListener;
    /**
     * Final and set from the constructor. The receivers read it on each reply to skip callbacks
     * once isFinishing() is true.
     */
    private final Activity activity;
    private UnzipTaskLauncher taskLauncher;

    public CloudUnzipPresenter(final Activity activity) {
        // new Handler() binds to the looper of the thread running this constructor, so the
        // presenter must be built on a thread that has a looper, normally the main thread.
        // Receiver callbacks then run on that thread. The receivers read activity only when a
        // reply arrives, so creating them before activity is assigned does not matter.
        this.listResultReceiver = new UnzipListResultReceiver(this, new Handler());
        this.listTaskResultReceiver = new UnzipListTaskResultReceiver(this, new Handler());
        this.copyResultReceiver = new UnzipCopyResultReceiver(this, new Handler());
        this.copyTaskResultReceiver = new UnzipCopyTaskResultReceiver(this, new Handler());
        this.activity = activity;
        // The launcher gets the activity as the Context it uses for every service launch.
        this.taskLauncher = new UnzipTaskLauncher(this.activity);
    }

    /**
     * The listener is stored before the launch because listResultReceiver reads listFinishListener
     * as soon as a reply arrives. All other arguments pass through unchanged.
     */
    public void startUnzipList(final String fsId, final String path, final UnzipListFinishListener listener, final int size, final int comeFrom, final String unzipFileName, final String server_path, final long isdir, final long file_size, final String duration, final String dt_metric) {
        this.listFinishListener = listener;
        this.taskLauncher.startList(this.listResultReceiver, fsId, path, size, comeFrom, unzipFileName, server_path, isdir, file_size, duration, dt_metric);
    }

    /**
     * Polls a list task by the id that onUnzipListOperating delivered. Status replies reach
     * listQueryTaskListener through listTaskResultReceiver.
     */
    public void queryUnzipList(final String unzipTaskId, final UnzipListQueryTaskListener listener, final String path, final String dt_metric) {
        this.listQueryTaskListener = listener;
        this.taskLauncher.queryListTask(this.listTaskResultReceiver, unzipTaskId, path, dt_metric);
    }

    /**
     * Copy counterpart of startUnzipList. The outcome reaches copyFinishListener through
     * copyResultReceiver.
     */
    public void startUnzipCopy(final UnzipCopyFinishListener listener, final String parentDir, final ArrayList<String> localDirs, final String fsId, final String name, final String serverFilename, final long isdir, final long file_size, final String duration, final String dt_metric) {
        this.copyFinishListener = listener;
        this.taskLauncher.startCopy(this.copyResultReceiver, parentDir, localDirs, fsId, name, serverFilename, isdir, file_size, duration, dt_metric);
    }

    /**
     * haveCopyCount is sent along with the query. The reply's own count arrives as
     * curUnzipCopyCount, or as -1 when the reply bundle lacks it.
     */
    public void queryUnzipCopy(final String unzipTaskId, final String fsId, final String path, final UnzipCopyQueryTaskListener listener, final int haveCopyCount) {
        this.copyQueryTaskListener = listener;
        this.taskLauncher.queryCopyTask(this.copyTaskResultReceiver, unzipTaskId, fsId, path, haveCopyCount);
    }

    /**
     * Covers the three outcomes of a started copy: it finished, it is still running with a task id
     * to poll, or it failed with the raw reply bundle and a fixed value picked by the receiver.
     */
    public interface UnzipCopyFinishListener {

        void onUnzipCopySuccess();

        void onUnzipCopyOperating(final String unzipTaskId);

        void onUnzipCopyFailed(final Bundle bundle, final int unzipErrorString);

    }

    /**
     * Result of polling a copy task. Success carries the status string, error number and copied
     * count read from the reply bundle.
     */
    public interface UnzipCopyQueryTaskListener {

        void onUnzipCopyQueryTaskSuccess(final String unzipTaskStatus, final int errorCode, final int curUnzipCopyCount);

        void onUnzipCopyQueryTaskFailed(final Bundle bundle, final int unzipQueryErrorString);

    }

    /**
     * Outcomes of a started list: the parent path and file count, a task id to poll, or a failure
     * with the raw bundle.
     */
    public interface UnzipListFinishListener {

        void onUnzipListSuccess(final String parentPath, final int unzipFileCount);

        void onUnzipListOperating(final String unzipTaskId);

        void onUnzipListFailed(final Bundle bundle, final int unzipErrorString);

    }

    /**
     * Result of polling a list task: the status and error number, or a failure.
     */
    public interface UnzipListQueryTaskListener {

        void onUnzipListQueryTaskSuccess(final String unzipTaskStatus, final int errorCode);

        void onUnzipListQueryTaskFailed(final Bundle bundle, final int unzipQueryErrorString);

    }

    /**
     * Handles replies to queryUnzipCopy.
     */
    private static class UnzipCopyTaskResultReceiver extends WeakRefResultReceiver<CloudUnzipPresenter> {

        UnzipCopyTaskResultReceiver(final CloudUnzipPresenter target, final Handler handler) {
            super(target, handler);
        }

        @Override
        protected void onHandlerSuccessResult(@NonNull final CloudUnzipPresenter target, @Nullable Bundle resultData) {
            super.onHandlerSuccessResult(target, resultData);
            if (target.activity != null && !target.activity.isFinishing() && resultData != null) {
                // getString yields null for a missing key and getInt yields 0 for a missing errno,
                // so a reply without these keys still reaches the listener, carrying null and 0.
                String unzipTaskStatus = resultData.getString("com.jaldevel.netdisk.extra.UNZIP_TASK_STATUS");
                int errorCode = resultData.getInt("extra_unzip_task_errno");
                // The default of -1 marks a reply with no copied count, keeping it apart from a
                // real count of 0.
                int haveCopyCount = resultData.getInt("com.jaldevel.netdisk.extra.UNZIP_COPY_SUCCESS_FILE_SIZE", -1);
                if (target.copyQueryTaskListener != null) {
                    target.copyQueryTaskListener.onUnzipCopyQueryTaskSuccess(unzipTaskStatus, errorCode, haveCopyCount);
                }

            }
        }

        @Override
        protected void onHandlerFailedResult(@NonNull final CloudUnzipPresenter cloudUnzipPresenter, @Nullable Bundle resultData) {

            super.onHandlerFailedResult(cloudUnzipPresenter, resultData);
            // Unlike the success path, a null resultData does not stop this callback; it is passed
            // on as it is.
            if (cloudUnzipPresenter.activity != null && !cloudUnzipPresenter.activity.isFinishing() && cloudUnzipPresenter.copyQueryTaskListener != null) {

                // Copy poll failures and copy start failures hand the listener the same fixed
                // value; list failures use a different one.
                final int errorStringRes = 2132282861;
                cloudUnzipPresenter.copyQueryTaskListener.onUnzipCopyQueryTaskFailed(resultData, errorStringRes);

            }
        }

    }

    /**
     * Handles replies to startUnzipCopy: success, operating (a task id was issued) or failure.
     */
    private static class UnzipCopyResultReceiver extends WeakRefResultReceiver<CloudUnzipPresenter> {

        UnzipCopyResultReceiver(final CloudUnzipPresenter target, final Handler handler) {
            super(target, handler);
        }

        @Override
        protected void onHandlerSuccessResult(@NonNull final CloudUnzipPresenter target, @Nullable Bundle resultData) {

            super.onHandlerSuccessResult(target, resultData);
            // Success reads nothing from the bundle, so unlike the operating path it also fires
            // when resultData is null.
            if (target.activity != null && !target.activity.isFinishing() && target.copyFinishListener != null) {

                target.copyFinishListener.onUnzipCopySuccess();

            }

        }

        @Override
        protected void onHandlerOperatingResult(@NonNull final CloudUnzipPresenter target, @Nullable Bundle resultData) {

            super.onHandlerOperatingResult(target, resultData);
            if (target.activity != null && !target.activity.isFinishing() && resultData != null) {

                // This task id is what the caller later passes to queryUnzipCopy. It is null when
                // the key is missing.
                String unzipTaskid = resultData.getString("com.jaldevel.netdisk.extra.UNZIP_TASKID");
                String logMessage = "mUnzipCopyResultReceiver taskid: " + unzipTaskid;
                if (target.copyFinishListener != null) {
                    target.copyFinishListener.onUnzipCopyOperating(unzipTaskid);
                }

            }
        }

        @Override
        protected void onHandlerFailedResult(@NonNull final CloudUnzipPresenter cloudUnzipPresenter, @Nullable Bundle resultData) {
            super.onHandlerFailedResult(cloudUnzipPresenter, resultData);
            if (cloudUnzipPresenter.activity != null && !cloudUnzipPresenter.activity.isFinishing() && cloudUnzipPresenter.copyFinishListener != null) {

                final int errorStringRes = 2132282861;
                cloudUnzipPresenter.copyFinishListener.onUnzipCopyFailed(resultData, errorStringRes);

            }
        }

    }

    /**
     * Handles replies to queryUnzipList. Its checks are nested, but its behaviour matches the copy
     * poll receiver apart from the missing count.
     */
    private static class UnzipListTaskResultReceiver extends WeakRefResultReceiver<CloudUnzipPresenter> {

        UnzipListTaskResultReceiver(final CloudUnzipPresenter target, final Handler handler) {
            super(target, handler);
        }

        @Override
        protected void onHandlerSuccessResult(@NonNull final CloudUnzipPresenter target, @Nullable Bundle resultData) {
            super.onHandlerSuccessResult(target, resultData);

            if (target.activity != null && !target.activity.isFinishing()) {

                if (resultData != null) {

                    String taskStatus = resultData.getString("com.jaldevel.netdisk.extra.UNZIP_TASK_STATUS");
                    // A missing errno reads as 0.
                    int errorCode = resultData.getInt("extra_unzip_task_errno");
                    if (target.listQueryTaskListener != null) {

                        target.listQueryTaskListener.onUnzipListQueryTaskSuccess(taskStatus, errorCode);
                    }
                }
            }
        }

        @Override
        protected void onHandlerFailedResult(@NonNull final CloudUnzipPresenter cloudUnzipPresenter, @Nullable Bundle resultData) {
            super.onHandlerFailedResult(cloudUnzipPresenter, resultData);
            if (cloudUnzipPresenter.activity != null && !cloudUnzipPresenter.activity.isFinishing() && cloudUnzipPresenter.listQueryTaskListener != null) {

                // Same fixed value as the list start failure path.
                final int errorStringRes = 2132282869;
                cloudUnzipPresenter.listQueryTaskListener.onUnzipListQueryTaskFailed(resultData, errorStringRes);

            }

        }

    }

    /**
     * Handles replies to startUnzipList.
     */
    private static class UnzipListResultReceiver extends WeakRefResultReceiver<CloudUnzipPresenter> {

        UnzipListResultReceiver(final CloudUnzipPresenter target, final Handler handler) {
            super(target, handler);
        }

        @Override
        protected void onHandlerSuccessResult(@NonNull final CloudUnzipPresenter target, @Nullable Bundle resultData) {

            super.onHandlerSuccessResult(target, resultData);
            if (target.activity != null && !target.activity.isFinishing() && resultData != null) {

                // The parent path comes from the generic result key and the file count from a
                // separate key, which defaults to 0 when absent.
                String parentPath = resultData.getString("com.jaldevel.drive.RESULT");
                int unzipFileCount = resultData.getInt("com.jaldevel.netdisk.extra.UNZIP_TASK_FILES_SIZE");

                String logMessage = "mUnzipListResultReceiver parentPath: " + parentPath + " size: " + unzipFileCount;

                if (target.listFinishListener != null) {
                    target.listFinishListener.onUnzipListSuccess(parentPath, unzipFileCount);
                }

            }
        }

        @Override
        protected void onHandlerOperatingResult(@NonNull final CloudUnzipPresenter target, @Nullable Bundle resultData) {
            super.onHandlerOperatingResult(target, resultData);
            if (target.activity != null && !target.activity.isFinishing() && resultData != null) {

                // The task id for a later queryUnzipList call, or null when the key is missing.
                String unzipTaskid = resultData.getString("com.jaldevel.netdisk.extra.UNZIP_TASKID");
                String logMessage = "mUnzipListResultReceiver taskid: " + unzipTaskid;

                if (target.listFinishListener != null) {
                    target.listFinishListener.onUnzipListOperating(unzipTaskid);
                }

            }
        }

        @Override
        protected void onHandlerFailedResult(@NonNull final CloudUnzipPresenter cloudUnzipPresenter, @Nullable Bundle resultData) {

            super.onHandlerFailedResult(cloudUnzipPresenter, resultData);
            if (cloudUnzipPresenter.activity != null && !cloudUnzipPresenter.activity.isFinishing() && cloudUnzipPresenter.listFinishListener != null) {

                // Same fixed value as the list poll failure path.
                final int errorStringRes = 2132282869;
                cloudUnzipPresenter.listFinishListener.onUnzipListFailed(resultData, errorStringRes);

            }
        }

    }

}
