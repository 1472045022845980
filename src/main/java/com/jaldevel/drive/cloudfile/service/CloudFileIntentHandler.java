/*
 * Turns incoming intents into cloud-file jobs on a TaskSchedulerImpl. schedule rejects an intent
 * whose bduss differs from the session's, and any action while logged out unless isActionSupported
 * allows it. It then maps the action string to a task number, and the number to a job submitted at
 * low, middle or high priority. The task-id fields persist between calls. The directory, category
 * and server-ban branches cancel the id saved by their previous submission before storing the new
 * one, so a new request replaces a pending one. Unknown actions throw in debug builds and are
 * otherwise ignored.
 */
package com.jaldevel.drive.cloudfile.service;

import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;

import com.jaldevel.drive.base.service.ISchedulerService;
import com.jaldevel.drive.common.scheduler.TaskSchedulerImpl;
import com.jaldevel.drive.db.UserSession;
import com.jaldevel.drive.kernel.config.debug.DebugConfig;

import com.jaldevel.drive.files.diff.helper.FileDiffHelper;

public class CloudFileIntentHandler implements ISchedulerService {
    /**
     * CloudFileTaskLauncher passes TYPE_NORMAL as the persist flag of a plain delete and as the
     * restore type, and TYPE_TWO when a restore should also rename.
     */
    public static int TYPE_NORMAL = 0;

    public static int TYPE_ONE = 1;

    public static int TYPE_TWO = 2;

    /**
     * These values travel as the sekey of a batch task;
     * CloudFileTaskLauncher.startBatchTaskWithMap falls back to CONFLICT_NEW_COPY when none is
     * given.
     */
    public static String CONFLICT_FAIL = "fail";

    public static String CONFLICT_NEW_COPY = "newcopy";

    /** The ondup value of a share transfer that keeps both files: the same as CONFLICT_NEW_COPY. */
    public static String ONDUP_NEWCOPY = CONFLICT_NEW_COPY;

    public static String CONFLICT_OVERWRITE = "overwrite";

    /**
     * Holds the id the scheduler returned for the last submitted listing job; cases 2 and 4 both
     * write it, so each cancels the other's pending job. It starts as an empty string.
     */
    private String directoryListTaskId = "";

    private String serverBanTaskId = "";

    private String diffTaskId = "";

    /**
     * Holds the id of the last DiffNoFrequencyCtrlJob from case 1; SearchJob submissions keep no
     * id.
     */
    private String searchTaskId = "";

    private TaskSchedulerImpl scheduler;

    /**
     * Decides which actions a logged-out user may still run. Returning false here means every
     * action is cancelled while nobody is logged in; since it is protected, a subclass can widen
     * it.
     */
    protected boolean isActionSupported(String action) {
        return false;
    }

    public CloudFileIntentHandler(TaskSchedulerImpl scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public void schedule(Intent intent, Context context) {
        String bduss = intent.getStringExtra("com.jaldevel.drive.extra.BDUSS");
        final String action = intent.getAction();
        // flag is true only when the intent carries a bduss that differs from the session's. An
        // intent without a bduss passes this check and its job is built with a null bduss.
        boolean flag = bduss != null && !bduss.equals(UserSession.getBduss());
        final ResultReceiver receiver = intent.getParcelableExtra("com.jaldevel.drive.extra.RESULT_RECEIVER");
        // Rejected intents return without calling the receiver, so a caller waiting on it gets no
        // result.
        if (flag || (!UserSession.isLoggedIn() && !isActionSupported(action))) {
            String message = action + " cancel";
            return;
        }

        String message = "trace onHandleIntent:" + action;
        String uid = intent.getStringExtra("com.jaldevel.drive.extra.UID");
        String filePath;
        int taskType;
        // The first switch only maps action strings to task numbers 0 to 12; the second builds and
        // submits the job. A new action therefore needs a case in both.
        switch (action) {
            case "com.jaldevel.drive.ACTION_DIFF":
                taskType = 0;
                break;
            case "com.jaldevel.drive.ACTION_DIFF_NO_FREQUENCY_CTRL":
                taskType = 1;
                break;
            case "com.jaldevel.drive.ACTION_GET_DIRECTORY_FILE_LIST":
                taskType = 2;
                break;
            case "com.jaldevel.drive.ACTION_CHECK_SERVER_BAN":
                taskType = 3;
                break;
            case "com.jaldevel.drive.ACTION_GET_CATEGORY_FILE_LIST":
                taskType = 4;
                break;
            case "com.jaldevel.drive.ACTION_SEARCH":
                taskType = 5;
                break;
            case "com.jaldevel.drive.ACTION_CREATE_DIRECTORY":
                taskType = 6;
                break;
            case "com.jaldevel.drive.ACTION_GET_QUOTA":
                taskType = 7;
                break;
            case "com.jaldevel.drive.ACTION_FILE_PATH_EXISTS":
                taskType = 8;
                break;
            case "com.jaldevel.drive.ACTION_GET_FILE_META_INSERT_DB":
                taskType = 9;
                break;
            case "com.jaldevel.drive.ACTION_GET_FILEMETA":
                taskType = 10;
                break;
            case "com.jaldevel.drive.ACTION_GET_RECYCLE_BIN_FILE_LIST":
                taskType = 11;
                break;
            case "com.jaldevel.drive.ACTION_CLEAR_RECYCLE_BIN":
                taskType = 12;
                break;
            default:
                String message2 = action + " unhandled";
                // Debug builds fail fast on an action nobody handles; release builds drop it
                // silently.
                if (DebugConfig.isDebug()) {
                    throw new IllegalArgumentException(action + " unhandled");
                }
                return;
        }

        switch (taskType) {
            case 0:
                diffTaskId = scheduler.submitLow(new DiffJob(
                        context,
                        receiver,
                        bduss,
                        uid));
                break;
            case 1:
                searchTaskId = scheduler.submitLow(new DiffNoFrequencyCtrlJob(
                        context,
                        receiver,
                        bduss,
                        uid));
                break;
            case 2:
                // With file diff disabled, a directory listing also cancels any pending diff job
                // of either kind; with it enabled, those jobs keep running.
                if (!FileDiffHelper.isEnabled()) {
                    scheduler.cancel(diffTaskId);
                    scheduler.cancel(searchTaskId);
                }
                // Only the newest listing is kept: a second request for another path cancels the
                // first before it is replaced.
                scheduler.cancel(directoryListTaskId);

                filePath = intent.getStringExtra("com.jaldevel.EXTRA_FILE_NAME");
                // A missing extra reads as false, so the listing is then treated as a forced
                // refresh.
                boolean isNotForceRefresh = intent.getBooleanExtra("com.jaldevel.EXTRA_IS_NOT_FORCE_REFRESH", false);
                directoryListTaskId = scheduler.submitHigh(new GetDirectoryFileListJob(
                        context,
                        filePath,
                        isNotForceRefresh,
                        receiver,
                        bduss,
                        uid));
                break;
            case 3:
                // A repeated server-ban check replaces the pending one instead of queueing a
                // second.
                scheduler.cancel(serverBanTaskId);

                serverBanTaskId = scheduler.submitHigh(new CheckServerBanJob(
                        receiver,
                        bduss,
                        uid));
                break;
            case 4:
                scheduler.cancel(directoryListTaskId);

                directoryListTaskId = scheduler.submitHigh(new GetCategoryFileListJob(
                        context,
                        intent,
                        receiver,
                        bduss,
                        uid));
                break;
            case 5:
                // From here on no id is kept, so nothing here cancels these jobs and each request
                // adds its own job.
                scheduler.submitHigh(new SearchJob(
                        context,
                        intent,
                        receiver,
                        bduss,
                        uid));
                break;
            case 6:
                scheduler.submitMiddle(new CreateDirectoryJob(
                        context,
                        intent,
                        receiver,
                        bduss,
                        uid));
                break;
            case 7:
                scheduler.submitLow(new GetQuotaJob(
                        context,
                        intent,
                        receiver,
                        bduss,
                        uid));
                break;
            case 8:
                scheduler.submitHigh(new IsFilePathExistJob(
                        context,
                        intent,
                        receiver,
                        bduss,
                        uid));
                break;
            case 9:
                scheduler.submitMiddle(new GetFileMetaInsertDBJob(
                        context,
                        intent,
                        receiver,
                        bduss,
                        uid));
                break;
            case 10:
                scheduler.submitHigh(new GetFileMetaJob(
                        context,
                        intent,
                        receiver,
                        bduss,
                        uid));
                break;
            case 11:
                scheduler.submitMiddle(new GetRecycleBinFileListJob(
                        context,
                        intent,
                        receiver,
                        bduss,
                        uid));
                break;
            case 12:
                // The fifth argument here, uid, becomes ClearRecycleBinJob's remotePath, which it
                // hands to FileManagerApi.
                scheduler.submitMiddle(new ClearRecycleBinJob(
                        context,
                        intent,
                        receiver,
                        bduss,
                        uid));
                break;
        }
    }

}
