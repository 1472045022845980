/*
 * Decides whether a file picked for preview can be opened from a local copy or must be downloaded
 * again, and tells the view which through onOpenFile or onDownloadFile. It looks up rows in the
 * download-task, preview-task and preview task-file content providers, matched by remote url or
 * server path under the current account's secret key. For video it tries the download task first
 * and falls back to the preview task; for other files it can also compare md5 and the recorded
 * modify time. Row deletes and state updates run as jobs on TaskSchedulerImpl, and
 * removeAndRedownload posts onDownloadFile back to the UI thread. Paired calls share state:
 * pauseRunningTasks fills a caller-owned id list that resumeRunningTasks later writes back and
 * clears under a class-wide lock, and cancelPreview registers the receiver that
 * unregisterCancelPreviewBroadcast removes.
 */
package com.cyviren.compass.files.ui.preview;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Process;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jaldevel.drive.cloudfile.utils.FileType;
import com.jaldevel.drive.common.scheduler.TaskSchedulerImpl;
import com.jaldevel.drive.db.preview.contract.PreviewContract;
import com.jaldevel.drive.db.preview.contract.PreviewTasksContract;
import com.jaldevel.drive.db.transfer.contract.TransferContract;
import com.jaldevel.drive.kernel.architecture.job.TimedJob;
import com.jaldevel.drive.kernel.system.util.file.PathUtils;
import com.jaldevel.drive.kernel.system.device.storage.CacheDirProvider;
import com.jaldevel.drive.kernel.util.RFile;
import com.jaldevel.drive.kernel.util.RFileFactoryKt;
import com.jaldevel.drive.kernel.util.ToastUtils;
import com.jaldevel.drive.transfer.task.IDownloadTaskManager;
import com.cyviren.compass.BaseActivity;
import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.account.Account;
import com.cyviren.compass.base.settings.DownloadPathUtils;
import com.cyviren.compass.crash.GaeaExceptionCatcher;
import com.cyviren.compass.log.storage.db.FileRecordStore;
import com.cyviren.compass.statistics.BroadcastStat;
import com.cyviren.compass.transfer.task.DownloadTask;
import com.cyviren.compass.ui.preview.IOpenFileDialogView;
import com.cyviren.compass.ui.preview.IOpenFilePresenter;

import java.io.File;
import java.util.ArrayList;

public class PreviewOpenFilePresenter implements IOpenFilePresenter {
    private final Context appContext;
    private final IOpenFileDialogView view;
    private boolean isDialogShowing;

    /**
     * Registered by cancelPreview and removed by unregisterCancelPreviewBroadcast, which sets this
     * field to null, so a repeated unregister call does nothing.
     */
    private BroadcastReceiver cancelFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every Throwable is passed to GaeaExceptionCatcher.handler, so a failure in the view
            // callback never propagates out of onReceive.
            try {
                Activity activity = view.getActivity();
                if (activity != null && !activity.isFinishing()) {
                    String bt = "receive cancel finish broadcast start download action:" + intent.getAction();
                    
                    // The filter holds only this action, and the action is still checked here; a
                    // broadcast that arrives while the activity is null or finishing is dropped.
                    if (TextUtils.equals("com.jaldevel.ACTION_CANCEL_PREVIEW_TASK_FINISH", intent.getAction())) {
                        BroadcastStat.reportReceive(intent.getAction());
                        view.onDownloadProcess();
                    }
                }
            } catch (Throwable e) {
                GaeaExceptionCatcher.handler(e);
            }
        }
    };

    /**
     * view.getActivity() must be non-null when the presenter is built, because the application
     * context is taken from it at once.
     */
    public PreviewOpenFilePresenter(IOpenFileDialogView view) {
        this.view = view;
        appContext = view.getActivity().getApplicationContext();
    }

    /**
     * Returns local_last_modify_time from the first task-file row whose server_path matches, or -1
     * when the cursor is null, no row matches, or reading fails (getColumnIndex gives -1 for a
     * missing column and getLong then throws, which is caught).
     */
    private long getLastModifyTime(String serverPath, String uk) {
        Cursor cursor = queryTaskFileCursor(serverPath, uk);
        if (cursor == null) {
            return -1;
        }
        try {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(cursor.getColumnIndex("local_last_modify_time"));
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }

    /**
     * Selects task-file rows for the given key by exact server_path; the caller owns and must
     * close the returned cursor, which may be null.
     */
    private Cursor queryTaskFileCursor(String serverPath, String uk) {
        return appContext.getContentResolver().query(PreviewContract.TaskFiles.buildTaskFilesUri(uk),
                PreviewContract.TaskFiles.Query.PROJECTION, "server_path=?", new String[]{serverPath}, null);
    }

    /**
     * No preview-task row means a fresh download; a row whose local file is gone is deleted first,
     * and removeAndRedownload then calls onDownloadFile.
     */
    private void openPreviewFile(String sid, String accessToken, String remoteUrl) {
        DownloadTask previewTask = queryPreviewTask(sid, accessToken, remoteUrl);
        if (previewTask == null) {
            view.onDownloadFile();
            return;
        }
        if (previewTask.localFile != null && previewTask.localFile.exists()) {
            view.onOpenFile(previewTask.localFile, previewTask.taskId);
        } else {
            removeAndRedownload(sid, previewTask);
        }
    }

    /**
     * Only stores a record of the path with its account id and key; nothing is opened and the view
     * is not called.
     */
    @Override
    public void openFileByPath(String serverPath, String accountId, String uk) {
        new FileRecordStore().save(serverPath, accountId, uk);
    }

    @Override
    public void checkLocalFile(boolean hasOtherPreviewDialog, String remoteUrl, String md5, String parentPath) {
        String log = "canShowDialog task start hasOtherPreviewDialog:" + hasOtherPreviewDialog;
        if (hasOtherPreviewDialog) {
            return;
        }
        if (isDialogShowing) {
            return;
        }
        // Nothing in this class sets the flag back to false, so each presenter instance handles at
        // most one check; later calls return here.
        isDialogShowing = true;

        String sid = Account.instance.getSecretKey();
        String accessToken = Account.instance.getAccessToken();
        // For a remote url the download table is consulted first; openVideoPreview falls back to
        // the preview table when that row is missing or its file is gone.
        if (FileType.isVideo(remoteUrl)) {
            DownloadTask downloadTask = queryDownloadTask(sid, accessToken, remoteUrl);
            openVideoPreview(sid, accessToken, downloadTask, remoteUrl);
        } else {
            DownloadTask previewTask = queryPreviewTask(sid, accessToken, remoteUrl);
            handlePreviewTask(sid, previewTask, remoteUrl, "", md5, parentPath);
        }
    }

    /**
     * Registers the cancel-finish receiver only; the receiver calls view.onDownloadProcess when
     * the broadcast comes.
     */
    @Override
    public void cancelPreview(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jaldevel.ACTION_CANCEL_PREVIEW_TASK_FINISH");
        LocalBroadcastManager.getInstance(context).registerReceiver(cancelFinishReceiver, filter);
    }

    @Override
    public void pauseRunningTasks(ArrayList<Integer> pauseTaskIds) {
        // The query runs outside the lock below; only the copy of ids into the caller's list is
        // locked, and the cursor is closed even if reading a row throws.
        Cursor cursor = appContext.getContentResolver().query(
                TransferContract.DownloadTasks.buildDownloadTasksUri(Account.instance.getSecretKey()),
                new String[]{"_id"},
                "state=" + String.valueOf(104) + " OR state=" + String.valueOf(100), null, null);
        // Locks on the class rather than the instance, so this fill of the caller's list and the
        // update-and-clear in resumeRunningTasks never interleave, even across presenter instances.
        synchronized (PreviewOpenFilePresenter.class) {
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        pauseTaskIds.add(cursor.getInt(0));
                    }
                } catch (Exception e) {
                } finally {
                    cursor.close();
                }
            }
        }

        // The activity must be a BaseActivity, since the cast here is unchecked; the service
        // lookup and count are skipped when the activity is null.
        Activity activity = view.getActivity();
        if (activity != null) {
            IDownloadTaskManager service1 =
                    (IDownloadTaskManager) ((BaseActivity) activity).getService1("download_service");
            String log = "pause task count:" + service1.getCompletedCount();
        }
    }

    /**
     * One row of preview_task_files per server path and local path (a second insert replaces the
     * first); the file id adds nothing to the row.
     */
    @Override
    public void addPreviewTask(String localPath, String remotePath, String fid) {
        // A null or empty local or remote path inserts nothing.
        if (TextUtils.isEmpty(localPath) || TextUtils.isEmpty(remotePath)) {
            return;
        }
        ContentValues values = new ContentValues(2);
        values.put("server_path", remotePath);
        values.put("local_path", localPath);
        appContext.getContentResolver().insert(
                PreviewContract.TaskFiles.buildTaskFilesUri(Account.instance.getSecretKey()), values);
    }

    /**
     * Runs on the scheduler thread, so the delete, the one-second sleep and the view callback all
     * happen off the caller's thread.
     */
    @Override
    public void cancelDownloadTask(DownloadTask task) {
        TaskSchedulerImpl.INSTANCE.submitHigh(new TimedJob("UpdatePreviewTaskRunnable") {
            @Override
            protected void performExecute() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                String startLog = "updatePreviewTask start task:" + task;
                // A null task returns before the delete and also skips
                // onUnRegisterCancelPreviewFinishBroadcast.
                if (task == null) {
                    return;
                }
                int deleteResult = BaseApplication.getInstance2().getContentResolver().delete(
                        PreviewTasksContract.buildPreviewTasksUri(Account.instance.getSecretKey()),
                        "_id=?",
                        new String[]{String.valueOf(task.taskId)});
                // The view is told to unregister only after this pause, which comes one second
                // after the delete.
                SystemClock.sleep(1000L);
                view.onUnRegisterCancelPreviewFinishBroadcast();

                String endLog = "updatePreviewTask end and finish deleteResult:" + deleteResult;
            }
        });
    }

    /**
     * Synchronized on the instance so two callers cannot both see a non-null receiver and
     * unregister it twice.
     */
    @Override
    public synchronized void unregisterCancelPreviewBroadcast(Context context) {
        if (cancelFinishReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(cancelFinishReceiver);
            cancelFinishReceiver = null;
        }
    }

    /**
     * fileName does not affect the result; needCompareItem chooses between the existence-only
     * check and the full md5 and modify-time check.
     */
    private void handlePreviewTask(String sid, DownloadTask task, String remoteUrl, String fileName, String md5,
                                   String needCompareItem) {
        if (task == null) {
            view.onDownloadFile();
            return;
        }

        // only a task in state 110 can be opened without downloading again
        if (task.status != 110) {
            removeAndRedownload(sid, task);
            return;
        }

        RFile file = RFileFactoryKt.toRFile(task.getLocalUrl());
        // Any value other than exactly "1", null included, skips the md5 and modify-time checks.
        // Then only the file's existence decides between opening and downloading again. checkLocalFile
        // passes parentPath here.
        if (isFlagNotOne(needCompareItem)) {
            if (!file.exists()) {
                removeAndRedownload(sid, task);
            } else {
                view.onOpenFile(file, task.taskId);
            }
            return;
        }
        // The local copy checked here is the preview download dir plus remoteUrl, not the task's
        // own local url, which is the one opened.
        boolean localFileExists = isLocalFileExists(remoteUrl);
        boolean localFileModified = isLocalFileModified(sid, remoteUrl);
        boolean remoteChanged = isRemoteChanged(task.md5, md5);
        // Any one condition forces a redownload. Example: the file exists and is unmodified, the
        // task md5 is "a" and the given md5 is "a", so it opens; two null md5 values count as
        // equal, and null against "a" counts as changed.
        if (!localFileExists || localFileModified || remoteChanged) {
            removeAndRedownload(sid, task);
        } else {
            view.onOpenFile(file, task.taskId);
        }
    }

    /**
     * needCompareItem is passed as the location whose free space is measured. The check fails when
     * the reserve plus the size exceeds the free space: reserve 100, size 50 and available 120
     * give 150 > 120, so it returns false.
     */
    @Override
    public boolean hasEnoughSpace(long size, String needCompareItem) {
        Activity activity = null;
        try {
            activity = view.getActivity();
            
            long availableSpare = CacheDirProvider.getAvailableSpace(needCompareItem);
            String log = "isStorageEnough availableSpare = " + availableSpare;
            long repairSpace = CacheDirProvider.reserveSpace;
            if (repairSpace + size > availableSpare) {
                if (activity != null) {
                    ToastUtils.showToast(activity, 2132280146);
                }
                return false;
            }
        } catch (IllegalArgumentException e) {
            if (activity != null) {
                ToastUtils.showToast(activity, 2132282185);
            }
            String log = "isStorageEnough " + e.getMessage();
            return false;
        } catch (NullPointerException e) {
            String log = "isStorageEnough " + e.getMessage();
            return false;
        }
        return true;
    }

    @Override
    public void resumeRunningTasks(final ArrayList<Integer> runningTaskIds) {
        TaskSchedulerImpl.INSTANCE.submitHigh(new TimedJob("ResumeRunningTasksRunnable") {
            @Override
            protected void performExecute() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);
                synchronized (PreviewOpenFilePresenter.class) {
                    // A null or empty list returns early, so no empty "_id IN()" clause is ever
                    // sent.
                    if (runningTaskIds == null || runningTaskIds.isEmpty()) {
                        return;
                    }
                    String log = "resumeRunningTasks runningTaskIds.size:" + runningTaskIds.size();
                    ContentValues values = new ContentValues(1);
                    values.put("state", 100);
                    // The ids are joined into the clause, so [3, 7] becomes "_id IN(3,7)", and
                    // every listed row gets state 100.
                    appContext.getContentResolver().update(
                            TransferContract.DownloadTasks.buildDownloadTasksUri(Account.instance.getSecretKey()),
                            values,
                            "_id IN(" + TextUtils.join(",", runningTaskIds) + ")",
                            null);
                    // Clearing inside the lock means a second resume with the same list does
                    // nothing, and a concurrent pauseRunningTasks fill cannot interleave with this
                    // write-back.
                    runningTaskIds.clear();
                }
            }
        });
    }

    /**
     * Returns the first download-task row whose remote_url matches exactly, or null when remoteUrl
     * is null, nothing matches, or building the task throws.
     */
    public DownloadTask queryDownloadTask(String accountId, String accessToken, String remoteUrl) {
        if (remoteUrl == null) {
            return null;
        }
        Cursor cursor = appContext.getContentResolver().query(TransferContract.DownloadTasks.buildQueryUri(accountId),
                TransferContract.DownloadTasks.Query.PROJECTION, "remote_url=?", new String[]{remoteUrl}, null);
        
        try {
            if (cursor != null && cursor.moveToFirst()) {
                return new DownloadTask(cursor, null, accountId, accessToken, null);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Same lookup rules as queryDownloadTask, but against the preview-task table with an explicit
     * ten-column projection.
     */
    public DownloadTask queryPreviewTask(String accountId, String accessToken, String remoteUrl) {
        if (remoteUrl == null) {
            return null;
        }
        Cursor cursor = appContext.getContentResolver().query(PreviewTasksContract.buildPreviewTasksUri(accountId),
                new String[]{"_id",
                        "local_url",
                        "transmitter_type",
                        "state",
                        "type",
                        "size",
                        "offset_size",
                        "remote_url",
                        "date",
                        "file_md5"},
                "remote_url=?", new String[]{remoteUrl}, null);
        
        try {
            if (cursor != null && cursor.moveToFirst()) {
                return new DownloadTask(cursor, null, accountId, accessToken, null);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * A download-task row is used only when its local file exists; otherwise the preview-task path
     * in openPreviewFile decides.
     */
    public void openVideoPreview(String sid, String accessToken, DownloadTask videoTask, String remoteUrl) {
        if (videoTask == null) {
            openPreviewFile(sid, accessToken, remoteUrl);
            return;
        }

        if (videoTask.localFile != null && videoTask.localFile.exists()) {
            view.onOpenFile(videoTask.localFile, videoTask.taskId);
        } else {
            openPreviewFile(sid, accessToken, remoteUrl);
        }
    }

    private boolean isFlagNotOne(String needCompareItem) {
        return !TextUtils.equals(needCompareItem, "1");
    }

    /**
     * The path is plain string concatenation of the preview dir and fileUrl, with no separator
     * added between them.
     */
    private static boolean isLocalFileExists(String fileUrl) {
        File file = new File(DownloadPathUtils.getPreviewDownloadDir() + fileUrl);
        return file.exists();
    }

    private boolean isLocalFileModified(String sid, String fileUrl) {
        if (isLocalFileExists(fileUrl)) {
            String path = DownloadPathUtils.getPreviewDownloadDir() + fileUrl;
            // The remote url is used as the server_path key and sid as the key of the task-file
            // table; when no row is found, -1 is passed on as the last modify time.
            long lastModifyTime = getLastModifyTime(fileUrl, sid);
            return PathUtils.isFileModified(path, lastModifyTime);
        }
        return false;
    }

    private boolean isRemoteChanged(String fileMd5, String remoteFileMd5) {
        return !TextUtils.equals(fileMd5, remoteFileMd5);
    }

    /**
     * The delete always runs on the scheduler thread; the redownload request reaches the view only
     * if the activity is still alive, and it is posted to the UI thread.
     */
    public void removeAndRedownload(final String sid, final DownloadTask task) {
        TaskSchedulerImpl.INSTANCE.submitHigh(new TimedJob("RemoveLastAndStartDownloadRunnable") {
            @Override
            protected void performExecute() {
                int deleteResult = appContext.getContentResolver().delete(
                        PreviewTasksContract.buildPreviewTasksUri(sid),
                        "_id=?",
                        new String[]{String.valueOf(task.taskId)});
                String log = "removeLastAndStartDownload finish deleteResult:" + deleteResult;

                // When the activity is gone or finishing, the row stays deleted but onDownloadFile
                // is never called.
                Activity activity = view.getActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        view.onDownloadFile();
                    }
                });
            }
        });
    }

}
