/*
 * Starts cloud-file requests for the user in UserSession. Each public start method first checks
 * bduss and uid, and often the network, and returns at once if a check fails. It then either wraps
 * context, receiver, uid and bduss in a ServiceRequest and submits a job straight to
 * TaskSchedulerImpl.INSTANCE, or builds an intent with an action string and extras for
 * startJobOrService. The intents carry the same action strings that
 * CloudFileIntentHandler.schedule dispatches on, and results come back through the optional
 * ResultReceiver. The methods at the end repeat some launches under shorter names.
 */
package com.jaldevel.drive.cloudfile.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jaldevel.drive.base.service.ServiceHelper;
import com.jaldevel.drive.base.service.ServiceRequest;
import com.jaldevel.drive.cloudfile.io.model.MoveCopyFile;
import com.jaldevel.drive.cloudfile.storage.db.CloudFileDao;
import com.jaldevel.drive.common.scheduler.TaskSchedulerImpl;
import com.jaldevel.drive.db.UserSession;
import com.jaldevel.drive.kernel.android.util.network.NetworkUtils;
import com.jaldevel.drive.mediation.common.CommonMediator;
import com.jaldevel.drive.mediation.stat.StatTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.jaldevel.drive.files.diff.helper.FileDiffHelper;
import task.core.android.common.base.monitor.TaskMonitor;

public class CloudFileTaskLauncher extends ServiceHelper {
    /**
     * The literal's equals is called, so a null action simply gives false.
     */
    public static boolean isDirectoryListAction(String action) {
        return "com.jaldevel.drive.ACTION_GET_DIRECTORY_FILE_LIST".equals(action);
    }

    /**
     * Submits a CopyMoveFileJob at high priority, passing fileList, path, sekey, code and addition
     * through unchanged.
     */
    public static void moveOrCopyFiles(@NonNull final Context context,
                                       @Nullable final ResultReceiver receiver,
                                       @NonNull final ArrayList<MoveCopyFile> fileList,
                                       @NonNull final String sekey,
                                       @NonNull final String path,
                                       final int code,
                                       @Nullable final String addition,
                                       @Nullable final String accountId) {

        if (!isNetworkReady(context, receiver)) {
            return;
        }

        // An empty bduss or uid ends the call here without sending anything to the receiver; the
        // same two checks recur in most methods below.
        String bduss = UserSession.getBduss();
        if (TextUtils.isEmpty(bduss)) {
            return;
        }

        String uid = UserSession.getUid();
        if (TextUtils.isEmpty(uid)) {
            return;
        }

        ServiceRequest request =
                new ServiceRequest(context, receiver, uid, bduss);
        // setToken is skipped for both null and an empty accountId, so only a real account id
        // reaches the request.
        if (!TextUtils.isEmpty(accountId)) {
            request.setToken(accountId);
        }
        TaskSchedulerImpl.INSTANCE.submitHigh(new CopyMoveFileJob(request,
                fileList,
                path,
                sekey,
                code,
                addition
        ));
    }

    /**
     * Submits a FileSaveTask at high priority with shareId, uk, sekey, saveToServerType, srcPath
     * and needCopy in that order. Unlike the move launches, no token is set on the request.
     */
    public static void startCopyTask(@NonNull final Context context,
                                     @Nullable final ResultReceiver receiver,
                                     @NonNull final String shareId,
                                     @NonNull final String uk,
                                     @NonNull final String sekey,
                                     final int saveToServerType,
                                     @Nullable final String srcPath,
                                     final boolean needCopy) {
        if (!isNetworkReady(context, receiver)) {
            return;
        }

        String bduss = UserSession.getBduss();
        if (TextUtils.isEmpty(bduss)) {
            return;
        }

        String uid = UserSession.getUid();
        if (TextUtils.isEmpty(uid)) {
            return;
        }

        ServiceRequest request =
                new ServiceRequest(context, receiver, uid, bduss);
        TaskSchedulerImpl.INSTANCE.submitHigh(new FileSaveTask(request,
                shareId,
                uk,
                sekey,
                saveToServerType,
                srcPath,
                needCopy
        ));
    }

    /**
     * Submits RecycleBinRestoreTask at middle priority. Whether to go on is left to canProceed,
     * which receives the bduss and uid read just above.
     */
    public static void startFileStateTask(@NonNull Context context,
                                          @Nullable final ResultReceiver receiver,
                                          final ArrayList<Long> ids,
                                          final boolean isRestoreAndRename) {
        String bduss = UserSession.getBduss();
        String uid = UserSession.getUid();
        if (canProceed(context, receiver, bduss, uid)) {
            // Example: isRestoreAndRename true gives TYPE_TWO (2), false gives TYPE_NORMAL (0).
            int type =
                    isRestoreAndRename ? CloudFileIntentHandler.TYPE_TWO : CloudFileIntentHandler.TYPE_NORMAL;
            ServiceRequest request =
                    new ServiceRequest(context, receiver, uid, bduss);
            TaskSchedulerImpl.INSTANCE.submitMiddle(new RecycleBinRestoreTask(request, ids, type));
        }
    }

    /**
     * Sends ACTION_SEARCH with the file name and task type as extras. The handler runs it at high
     * priority without saving an id, so overlapping searches all run.
     */
    public static void startSearch(@NonNull final Context context,
                                   @Nullable final ResultReceiver receiver,
                                   @Nullable final String fileName,
                                   final int taskType) {
        if (!isNetworkReady(context, receiver)) {
            return;
        }
        String bduss = UserSession.getBduss();
        if (TextUtils.isEmpty(bduss)) {
            return;
        }
        String uid = UserSession.getUid();
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        Intent intent = buildIntent(context, bduss, uid, receiver);
        if (intent != null) {
            startJobOrService(context, intent.setAction("com.jaldevel.drive.ACTION_SEARCH")
                    .putExtra("com.jaldevel.EXTRA_FILE_NAME", fileName)
                    .putExtra("com.jaldevel.EXTRA_TASK_TYPE", taskType));
        }
    }

    public static void startBatchTask(@NonNull final Context context,
                                      @Nullable final ResultReceiver receiver,
                                      final List<String> filePathList,
                                      final String accountId,
                                      final String originAccountId,
                                      final String filePath,
                                      final String shareId,
                                      final List<String> fsIdList,
                                      final int flag,
                                      @Nullable final String according) {
        // Same as startBatchTaskWithMap with a null map.
        startBatchTaskWithMap(context,
                receiver,
                filePathList,
                accountId,
                originAccountId,
                filePath,
                shareId,
                fsIdList,
                flag,
                null,
                according);
    }

    /**
     * Submits a ListFilesJob at middle priority. The map may be null, and according picks the
     * conflict value that the job receives as sekey.
     */
    public static void startBatchTaskWithMap(@NonNull Context context,
                                             @Nullable final ResultReceiver receiver,
                                             final List<String> filePathList,
                                             final String accountId,
                                             final String originAccountId,
                                             final String filePath,
                                             final String shareId,
                                             final List<String> fsIdList,
                                             final int flag,
                                             final Map<String, String> fsIdAndTaglastMap,
                                             @Nullable final String according) {
        String bduss = UserSession.getBduss();
        String uid = UserSession.getUid();
        // Example: an according of null or "" gives "newcopy"; "overwrite" passes through
        // unchanged.
        String sekey = TextUtils.isEmpty(according) ? CloudFileIntentHandler.CONFLICT_NEW_COPY :
                according; //默认为newcopy
        if (canProceed(context, receiver, bduss, uid)) {
            ServiceRequest request =
                    new ServiceRequest(context, receiver, uid, bduss);
            TaskSchedulerImpl.INSTANCE.submitMiddle(new ListFilesJob(request,
                    filePathList,
                    accountId,
                    originAccountId,
                    filePath,
                    shareId,
                    fsIdList,
                    flag,
                    fsIdAndTaglastMap,
                    sekey
            ));
        }
        // This runs whether or not the job was submitted, so CommonMediator is reset even when
        // canProceed refuses.
        CommonMediator.reset();
    }

    /**
     * Adds EXTRA_SERVICE_TYPE = 1 to the intent from ServiceHelper.buildIntent. A null from the
     * base method is returned as null, and every intent-based start method here checks for it.
     */
    @Nullable
    public static Intent buildIntent(Context context, String bduss, String uid, ResultReceiver receiver) {
        Intent intent = ServiceHelper.buildIntent(context, bduss, uid, receiver);
        if (intent != null) {
            intent.putExtra("com.jaldevel.drive.EXTRA_SERVICE_TYPE",
                    1);
        }
        return intent;
    }

    /**
     * Unlike the network-first methods, this relies on canProceed alone before building the
     * intent.
     */
    public static void startFileMetaInsertDb(Context context,
                                             @Nullable final ResultReceiver receiver,
                                             @NonNull ArrayList<String> filePath) {
        String bduss = UserSession.getBduss();
        String uid = UserSession.getUid();
        if (canProceed(context, receiver, bduss, uid)) {
            Intent intent = buildIntent(context, bduss, uid, receiver);
            if (intent == null) {
                return;
            }
            // The list goes through the Serializable overload of putExtra, since Intent has no
            // ArrayList-specific putExtra; startGetFileMeta uses putStringArrayListExtra instead.
            startJobOrService(context, intent.setAction("com.jaldevel.drive.ACTION_GET_FILE_META_INSERT_DB")
                    .putExtra(
                            "com.jaldevel.EXTRA_PATH", filePath));
        }
    }

    public static void startGetFileMeta(Context context,
                                        @Nullable final ResultReceiver receiver,
                                        @NonNull ArrayList<String> filePath) {
        if (!isNetworkReady(context, receiver)) {
            return;
        }

        String bduss = UserSession.getBduss();
        if (TextUtils.isEmpty(bduss)) {
            return;
        }

        String uid = UserSession.getUid();
        if (TextUtils.isEmpty(uid)) {
            return;
        }

        Intent intent = buildIntent(context, bduss, uid, receiver);
        if (intent == null) {
            return;
        }
        // This goes through scheduleJobLegacy with the number 8 rather than startJobOrService; the
        // handler then runs GetFileMetaJob at high priority.
        scheduleJobLegacy(8, context,
                intent.setAction("com.jaldevel.drive.ACTION_GET_FILEMETA")
                        .putStringArrayListExtra("com.jaldevel.EXTRA_PATH", filePath));
    }

    /**
     * Always adds the device-token flag; call startGetQuotaInternal with false to leave it out.
     */
    public static void startGetQuota(@NonNull final Context context,
                                     @Nullable final ResultReceiver receiver) {
        startGetQuotaInternal(context, receiver, true);
    }

    public static void startGetQuotaInternal(final Context context,
                                             @Nullable final ResultReceiver receiver,
                                             boolean validateMsg) {
        if (!isNetworkReady(context, receiver)) {
            return;
        }

        String bduss = UserSession.getBduss();
        if (TextUtils.isEmpty(bduss)) {
            return;
        }

        String uid = UserSession.getUid();
        if (TextUtils.isEmpty(uid)) {
            return;
        }

        Intent intent = buildIntent(context, bduss, uid, receiver);
        if (intent != null) {
            if (validateMsg) {
                // The extra's key is whatever CommonMediator.getDeviceToken() returns, and its
                // value is true.
                intent.putExtra(CommonMediator.getDeviceToken(), true);
            }
            startJobOrService(context, intent.setAction("com.jaldevel.drive.ACTION_GET_QUOTA"));
        }
    }

    public static boolean isDeleteAction(String action) {
        return "com.jaldevel.drive.ACTION_DELETE".equals(action);
    }

    /**
     * listStart and listLimit go in as int extras without any range check; the handler runs the
     * listing at middle priority.
     */
    public static void startGetRecycleBinFileList(@NonNull final Context context,
                                                  final int listStart,
                                                  final int listLimit,
                                                  @Nullable final ResultReceiver receiver) {
        String bduss = UserSession.getBduss();
        String uid = UserSession.getUid();
        if (canProceed(context, receiver, bduss, uid)) {
            Intent intent = buildIntent(context, bduss, uid, receiver);
            if (intent != null) {
                startJobOrService(context, intent.setAction("com.jaldevel.drive.ACTION_GET_RECYCLE_BIN_FILE_LIST")
                        .putExtra("com.jaldevel.EXTRA_LIST_START",
                                listStart)
                        .putExtra("com.jaldevel.EXTRA_LIST_LIMIT", listLimit));
            }
        }
    }

    /**
     * A repeated call while one check is pending replaces it, because the handler cancels the
     * saved server-ban job first.
     */
    public static void startCheckServerBan(@NonNull final Context context,
                                           @Nullable final ResultReceiver receiver) {
        if (!isNetworkReady(context, receiver)) {
            return;
        }

        String bduss = UserSession.getBduss();
        if (TextUtils.isEmpty(bduss)) {
            return;
        }

        String uid = UserSession.getUid();
        if (TextUtils.isEmpty(uid)) {
            return;
        }

        Intent intent = buildIntent(context, bduss, uid, receiver);
        if (intent != null) {
            startJobOrService(context, intent.setAction("com.jaldevel.drive.ACTION_CHECK_SERVER_BAN"));
        }
    }

    public static void startClearRecycleBin(@NonNull final Context context, @Nullable final ResultReceiver receiver) {
        String sekey = UserSession.getBduss();
        String uid = UserSession.getUid();
        if (canProceed(context, receiver, sekey, uid)) {
            // Starts the monitor that ClearRecycleBinJob closes with markEnd on each of its exits,
            // including when its bduss no longer matches the session.
            new TaskMonitor().markStart(-1);
            Intent intent = buildIntent(context, sekey, uid, receiver);
            if (intent != null) {
                startJobOrService(context, intent.setAction("com.jaldevel.drive.ACTION_CLEAR_RECYCLE_BIN"));
            }
        }
    }

    /**
     * Submits a MoveJob at high priority with fileList, path, sekey and flag. As in
     * moveOrCopyFiles, an empty accountId skips setToken.
     */
    public static void startBatchMoveCopy(@NonNull final Context context,
                                          @Nullable final ResultReceiver receiver,
                                          @NonNull final ArrayList<MoveCopyFile> fileList,
                                          @NonNull final String sekey,
                                          @NonNull final String path,
                                          final int flag,
                                          @Nullable final String accountId) {

        if (!isNetworkReady(context, receiver)) {
            return;
        }

        String bduss = UserSession.getBduss();
        if (TextUtils.isEmpty(bduss)) {
            return;
        }

        String uid = UserSession.getUid();
        if (TextUtils.isEmpty(uid)) {
            return;
        }

        ServiceRequest request =
                new ServiceRequest(context, receiver, uid, bduss);
        if (!TextUtils.isEmpty(accountId)) {
            request.setToken(accountId);
        }
        TaskSchedulerImpl.INSTANCE.submitHigh(new MoveJob(request,
                fileList,
                path,
                sekey,
                flag
        ));
    }

    /**
     * className goes into EXTRA_DIRECTORY and isNoOverwrite into EXTRA_IS_NORE_NAME. The handler
     * runs the directory job at middle priority, and repeated calls are not cancelled.
     */
    public static void startCreateDirectory(@NonNull Context context,
                                            @Nullable final ResultReceiver receiver,
                                            @NonNull final String path,
                                            final boolean isNoOverwrite,
                                            @Nullable String className,
                                            final boolean isShareDirectory) {
        if (!isNetworkReady(context, receiver)) {
            return;
        }

        String bduss = UserSession.getBduss();
        if (TextUtils.isEmpty(bduss)) {
            return;
        }

        String uid = UserSession.getUid();
        if (TextUtils.isEmpty(uid)) {
            return;
        }

        Intent intent = buildIntent(context, bduss, uid, receiver);
        if (intent != null) {
            startJobOrService(context, intent.setAction("com.jaldevel.drive.ACTION_CREATE_DIRECTORY")
                    .putExtra("com.jaldevel.EXTRA_DIRECTORY", className)
                    .putExtra("com.jaldevel.EXTRA_PATH", path)
                    .putExtra("com.jaldevel.EXTRA_IS_NORE_NAME", isNoOverwrite)
                    .putExtra("com.jaldevel.EXTRA_IS_SHARE", isShareDirectory));
        }
    }

    /**
     * Plain delete: no retained file, TYPE_NORMAL as persistFlag and no directory path.
     */
    public static void startDeleteFiles(@NonNull Context context,
                                        @Nullable final ResultReceiver receiver,
                                        @NonNull final ArrayList<String> path,
                                        @Nullable final String accountId) {
        startDeleteFilesTask(context,
                receiver,
                path,
                null,
                CloudFileIntentHandler.TYPE_NORMAL,
                null,
                accountId);
    }

    public static void startDeleteFilesTask(@NonNull final Context context,
                                            @Nullable final ResultReceiver receiver,
                                            @NonNull final ArrayList<String> paths,
                                            @Nullable String retainFile,
                                            int persistFlag,
                                            @Nullable String dirPath,
                                            @Nullable String accountId) {

        if (!isNetworkReady(context, receiver)) {
            return;
        }

        String bduss = UserSession.getBduss();
        if (TextUtils.isEmpty(bduss)) {
            return;
        }

        String uid = UserSession.getUid();
        if (TextUtils.isEmpty(uid)) {
            return;
        }

        // Counts are taken before the job is submitted, so a delete that later fails is still
        // counted. For example, three paths add 3 to delete_files and 1 to delete_times.
        if (paths != null) {
            StatTracker.getInstance().addCount("delete_files", paths.size());
        }
        StatTracker.getInstance().count("delete_times");

        ServiceRequest request =
                new ServiceRequest(context, receiver, uid, bduss);
        // Unlike the move launches, the token is set even when accountId is null or empty.
        request.setToken(accountId);

        // DeleteFileJob takes retainFile before paths, which is a different order from this
        // method's parameters.
        TaskSchedulerImpl.INSTANCE.submitHigh(new DeleteFileJob(request,
                retainFile,
                paths,
                persistFlag,
                dirPath
        ));
    }

    /**
     * Submits RecycleBinDeleteJob at middle priority after canProceed, with ids and type passed
     * through unchanged.
     */
    public static void startFileIdTask(@NonNull final Context context,
                                       @Nullable final ResultReceiver receiver,
                                       final ArrayList<Long> ids,
                                       final int type) {
        String bduss = UserSession.getBduss();
        String uid = UserSession.getUid();
        if (canProceed(context, receiver, bduss, uid)) {
            ServiceRequest request =
                    new ServiceRequest(context, receiver, uid, bduss);
            TaskSchedulerImpl.INSTANCE.submitMiddle(new RecycleBinDeleteJob(request, ids, type));
        }
    }

    /**
     * 正在刷新或者正在删除的时候，通知取消本次刷新
     */
    static boolean cancelIfRefreshing(@NonNull Context context,
                                      @Nullable final ResultReceiver receiver,
                                      @NonNull String path,
                                      @NonNull CloudFileDao cloudFileDao) {
        // Both states are read for the same path: the file state feeds isDeleting and the
        // directory state feeds isRefreshing.
        int state = cloudFileDao.getFileState(context, path);
        int directoryState = cloudFileDao.getDirectoryState(context, path);
        boolean isFileProceeding = CloudFileDao.isDeleting(state);
        boolean isRefreshing = cloudFileDao.isRefreshing(directoryState);
        // 有在刷新或者删除中
        boolean refreshing = isFileProceeding || isRefreshing;
        if (refreshing) {
            if (receiver != null) {
                // Code 3 tells the receiver the refresh was dropped. RESULT names ACTION_DELETE
                // when the file is being deleted and the directory-list action otherwise, so when
                // both hold, delete wins.
                Bundle params = new Bundle();
                // 刷新哪个类型的文件
                params.putString("com.jaldevel.drive.RESULT",
                        isFileProceeding ? "com.jaldevel.drive.ACTION_DELETE" :
                                "com.jaldevel.drive.ACTION_GET_DIRECTORY_FILE_LIST");
                receiver.send(3, params);
            }
            String message = "" + path + ",本次刷新取消";
        }
        // True tells the caller to abandon its refresh; nothing else is undone here, and without a
        // receiver the caller gets only this return value.
        return refreshing;
    }

    /**
     * Unlike most start methods here, no network check is made before the intent is built.
     */
    public static void startFilePathExists(@NonNull final Context context,
                                           final String filePath,
                                           @Nullable final ResultReceiver receiver) {
        String bduss = UserSession.getBduss();
        if (TextUtils.isEmpty(bduss)) {
            return;
        }

        String uid = UserSession.getUid();
        if (TextUtils.isEmpty(uid)) {
            return;
        }

        Intent intent = buildIntent(context, bduss, uid, receiver);
        if (intent != null) {
            startJobOrService(context, intent.setAction("com.jaldevel.drive.ACTION_FILE_PATH_EXISTS")
                    .putExtra(
                            "com.jaldevel.EXTRA_FILE_PATH_EXIST", filePath));
        }
    }

    public static void startDiffNoFrequencyCtrl(@NonNull Context context,
                                                @Nullable final ResultReceiver receiver) {
        if (!isNetworkReady(context, receiver)) {
            return;
        }

        // A second gate applies: with file diff disabled the call also needs
        // NetworkUtils.isConnected, while with it enabled only isNetworkReady applies.
        if (!FileDiffHelper.isEnabled() && !NetworkUtils.isConnected(context)) {
            return;
        }

        String bduss = UserSession.getBduss();
        if (TextUtils.isEmpty(bduss)) {
            return;
        }

        String uid = UserSession.getUid();
        if (TextUtils.isEmpty(uid)) {
            return;
        }

        Intent intent = buildIntent(context, bduss, uid, receiver);
        if (intent != null) {
            try {
                // A SecurityException from starting the job or service is swallowed, so the diff
                // is skipped and the receiver hears nothing.
                startJobOrService(context, intent.setAction("com.jaldevel.drive.ACTION_DIFF_NO_FREQUENCY_CTRL"));
            } catch (SecurityException ignored) {
            }
        }
    }

    /**
     * The handler runs this DiffJob at low priority and saves its id, so a later directory listing
     * can cancel it when file diff is disabled.
     */
    public static void startDiff(@NonNull Context context,
                                 @Nullable final ResultReceiver receiver) {
        if (!isNetworkReady(context, receiver)) {
            return;
        }

        String bduss = UserSession.getBduss();
        if (TextUtils.isEmpty(bduss)) {
            return;
        }

        String uid = UserSession.getUid();
        if (TextUtils.isEmpty(uid)) {
            return;
        }

        Intent intent = buildIntent(context, bduss, uid, receiver);
        if (intent != null) {
            startJobOrService(context, intent.setAction("com.jaldevel.drive.ACTION_DIFF"));
        }
    }

    public static void startGetCategoryFileList(@NonNull Context context,
                                                @Nullable final ResultReceiver receiver,
                                                int type) {
        if (!isNetworkReady(context, receiver)) {
            return;
        }

        String bduss = UserSession.getBduss();
        if (TextUtils.isEmpty(bduss)) {
            return;
        }

        String uid = UserSession.getUid();
        if (TextUtils.isEmpty(uid)) {
            return;
        }

        Intent intent = buildIntent(context, bduss, uid, receiver);
        if (intent == null) {
            return;
        }
        // This is started with context.startService directly rather than through
        // startJobOrService.
        context.startService(intent.setAction("com.jaldevel.drive.ACTION_GET_CATEGORY_FILE_LIST")
                .putExtra("com.jaldevel.EXTRA_CATEGORY", type));
    }

    /**
     * The handler cancels any pending listing before submitting this one, so rapid calls leave
     * only the last path loading. A false isNotForceRefresh asks for a forced refresh.
     */
    public static void startGetDirectoryFileList(@NonNull Context context,
                                                 @Nullable final ResultReceiver receiver,
                                                 String path, boolean isNotForceRefresh) {
        if (!isNetworkReady(context, receiver)) {
            return;
        }

        String bduss = UserSession.getBduss();
        if (TextUtils.isEmpty(bduss)) {
            return;
        }

        String uid = UserSession.getUid();
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        Intent intent = buildIntent(context, bduss, uid, receiver);
        if (intent == null) {
            return;
        }
        startJobOrService(context, intent.setAction("com.jaldevel.drive.ACTION_GET_DIRECTORY_FILE_LIST")
                .putExtra("com.jaldevel.EXTRA_IS_NOT_FORCE_REFRESH", isNotForceRefresh)
                .putExtra("com.jaldevel.EXTRA_FILE_NAME", path));
    }

    /**
     * A file-manager result that names the server's "not enough space" errnos (-10, -32), the two
     * that the move and copy jobs pass on to their receiver.
     */
    public static boolean isNoSpaceResult(@Nullable String result) {
        // The literals are compared first, so null gives false; "-10" and "-32" give true, and any
        // other value gives false.
        return "-10".equals(result) || "-32".equals(result);
    }

    // The launches above under the names the file-list presenters call.

    /** Copies the files into destination ({@link #startBatchMoveCopy}). */
    public static void copyFiles(@NonNull Context context, @Nullable ResultReceiver receiver,
                                 @NonNull ArrayList<MoveCopyFile> fileList, @NonNull String destination,
                                 @Nullable String currentPath, int flag, @Nullable String accountId) {
        // destination is passed as startBatchMoveCopy's sekey and currentPath as its path, so this
        // submits a MoveJob.
        startBatchMoveCopy(context, receiver, fileList, destination, currentPath, flag, accountId);
    }

    /**
     * parentDir lands in startCreateDirectory's className, which becomes the EXTRA_DIRECTORY
     * extra.
     */
    public static void createDirectory(@NonNull Context context, @Nullable ResultReceiver receiver,
                                       @NonNull String path, boolean isNoOverwrite,
                                       @Nullable String parentDir, boolean isShareDirectory) {
        startCreateDirectory(context, receiver, path, isNoOverwrite, parentDir, isShareDirectory);
    }

    /** Deletes recycle-bin files for good ({@link #startFileIdTask}). */
    public static void deleteRecycleBinFiles(@NonNull Context context, @Nullable ResultReceiver receiver,
                                             ArrayList<Long> ids, int type) {
        startFileIdTask(context, receiver, ids, type);
    }

    /** Restores recycle-bin files ({@link #startFileStateTask}). */
    public static void restoreRecycleBinFiles(@NonNull Context context, @Nullable ResultReceiver receiver,
                                              ArrayList<Long> ids, boolean isRestoreAndRename) {
        startFileStateTask(context, receiver, ids, isRestoreAndRename);
    }

    /**
     * Same as startClearRecycleBin, including its monitor start.
     */
    public static void clearRecycleBin(@NonNull Context context, @Nullable ResultReceiver receiver) {
        startClearRecycleBin(context, receiver);
    }

    /** Lists the recycle bin from row start on ({@link #startGetRecycleBinFileList}). */
    public static void getRecycleBinFiles(@NonNull Context context, int start, int limit,
                                          @Nullable ResultReceiver receiver) {
        startGetRecycleBinFileList(context, start, limit, receiver);
    }
}
