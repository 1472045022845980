/*
 * Owns the three transfer schedulers for the signed-in account: the main download queue from
 * DownloadTaskQuery, a preview download queue from PreviewTaskQuery, and the upload queue. init
 * builds and starts all three, and destroy stops them and clears the fields. The other methods
 * restart, start, stop or update network state on whichever schedulers exist. Every method is
 * synchronized on the manager, so a restart cannot interleave with init or destroy.
 * NetworkChangeHandler uses isRunning to choose between init and restartAll.
 */
package com.cyviren.compass.service;

import android.content.ContentResolver;
import android.content.Context;
import android.text.TextUtils;

import com.jaldevel.drive.kernel.architecture.config.ServerConfig;
import com.cyviren.compass.account.Account;
import com.cyviren.compass.base.settings.DownloadSdkConfig;
import com.cyviren.compass.log.transfer.DownloadCalculator;
import com.cyviren.compass.log.transfer.UploadCalculator;
import com.cyviren.compass.transfer.task.DownloadTaskManager;
import com.cyviren.compass.transfer.task.ExcludedPathFinder;
import com.cyviren.compass.transfer.task.TaskQuery;
import com.cyviren.compass.transfer.task.TransferTaskScheduler;
import com.cyviren.compass.transfer.transmitter.p2p.P2PTaskInfo;
import com.cyviren.compass.ui.transfer.TransferNotifier;

/**
 * 任务管理类
 */

public class TransferTaskManager {

    private TransferTaskScheduler uploadScheduler;
    private TransferTaskScheduler downloadScheduler;
    private TransferTaskScheduler appDownloadScheduler;

    /**
     * transferLogger is shared by both download schedulers; transferLogHelper serves the upload
     * scheduler.
     */
    private DownloadCalculator transferLogger;
    private UploadCalculator transferLogHelper;

    public synchronized void destroy() {
        String msg = "destroy:" + downloadScheduler;
        transferLogger = null;
        transferLogHelper = null;

        // Each scheduler gets stop(true), then all fields are nulled, so isRunning turns false and
        // restarts do nothing until init runs again.
        if (downloadScheduler != null) {
            downloadScheduler.stop(true);
        }
        if (uploadScheduler != null) {
            uploadScheduler.stop(true);
        }
        if (appDownloadScheduler != null) {
            appDownloadScheduler.stop(true);
        }

        downloadScheduler = null;
        uploadScheduler = null;
        appDownloadScheduler = null;
    }

    public synchronized void init(final Context context, P2PTaskInfo p2pTaskInfo, final ITaskActivable taskActivable) {

        String bduss = Account.instance.getSecretKey();
        String msg = "init bduss:" + bduss;
        // Without a secret key or an access token nothing is built, and the fields keep whatever
        // they held before.
        if (TextUtils.isEmpty(bduss)) {
            return;
        }

        String uid = Account.instance.getAccessToken();
        msg = "init uid:" + uid;
        if (TextUtils.isEmpty(uid)) {
            return;
        }

        // 初始化下载调度器
        transferLogger = new DownloadCalculator();
        ContentResolver resolver = context.getContentResolver();
        TaskQuery query = new DownloadTaskQuery(resolver, bduss, uid);
        // Only the main download scheduler gets the caller's ITaskActivable for its notifier and
        // the P2P info; the preview and upload schedulers get neither.
        downloadScheduler = TransferTaskScheduler.createDownload(context,
                query,
                new TransferNotifier(taskActivable),
                p2pTaskInfo,
                transferLogger);
        DownloadSdkConfig sdkConfig = new DownloadSdkConfig(ServerConfig.instance.getString("download_sdk_config"));
        // Example: an SDK config concurrency of 3 caps main downloads at 3; a value of 0 or below
        // leaves the scheduler's own limit.
        if (sdkConfig.concurrency > 0) {
            downloadScheduler.setMaxConcurrency(sdkConfig.concurrency);
        }
        downloadScheduler.start();
        // The download calculator tracks the main scheduler as primary and, below, the preview
        // scheduler as secondary.
        transferLogger.setPrimaryTask(downloadScheduler);

        // 当前在线预览中开启独立的下载调度器
        TaskQuery appDownloadQuery = new PreviewTaskQuery(resolver, bduss, uid);
        appDownloadScheduler = TransferTaskScheduler.createDownload(context,
                appDownloadQuery,
                new TransferNotifier(null),
                null,
                transferLogger);
        // Preview downloads run one at a time.
        appDownloadScheduler.setMaxConcurrency(1);
        appDownloadScheduler.start();
        transferLogger.setSecondaryTask(appDownloadScheduler);

        transferLogHelper = new UploadCalculator();
        // 初始化上传调度器
        uploadScheduler = TransferTaskScheduler.createUpload(context,
                bduss,
                uid,
                new TransferNotifier(null),
                transferLogHelper);

        // Upload concurrency follows the key_backup_concurrence_limit server value the same way:
        // only positive values are applied.
        int concurrence = ServerConfig.instance.getInt("key_backup_concurrence_limit");
        if (concurrence > 0) {
            uploadScheduler.setMaxConcurrency(concurrence);
        }
        uploadScheduler.start();
        transferLogHelper.setPrimaryTask(uploadScheduler);
    }

    public synchronized boolean isRunning() {
        // Stays false when init returned early for missing credentials, or after destroy.
        return uploadScheduler != null && downloadScheduler != null && appDownloadScheduler != null;
    }

    public synchronized void restartAll() {
        String msg = "restartAll:" + downloadScheduler;
        if (uploadScheduler != null) {
            uploadScheduler.restart();
        }

        if (downloadScheduler != null) {
            downloadScheduler.restart();
        }

        if (appDownloadScheduler != null) {
            appDownloadScheduler.restart();
        }
    }

    synchronized void restartDownloadScheduler() {
        String msg = "restartDownloadTaskScheduler:" + downloadScheduler;
        if (downloadScheduler != null) {
            downloadScheduler.restart();
        }
    }

    public synchronized void restartUploadScheduler() {
        String msg = "restartUploadTaskScheduler:" + uploadScheduler;
        if (uploadScheduler != null) {
            uploadScheduler.restart();
        }
    }

    /** Restarts the upload scheduler, so that it picks up a changed upload setting. */
    public synchronized void refresh() {
        restartUploadScheduler();
    }

    /**
     * needStop is passed as-is to setNetworkAvailable on the upload and main download schedulers;
     * the preview scheduler is not touched. When it is true and the session is valid, excluded
     * upload paths are looked up and completed downloads are announced.
     */
    public synchronized void applyNetworkState(boolean needStop) {
        if (uploadScheduler != null) {
            uploadScheduler.setNetworkAvailable(needStop);
            if (needStop) {
                if (Account.instance.hasValidSession()) {
                    new ExcludedPathFinder(Account.instance.getSecretKey(),
                            Account.instance.getAccessToken()).find();
                }
            }
        }
        if (downloadScheduler != null) {
            downloadScheduler.setNetworkAvailable(needStop);
            if (needStop) {
                if (Account.instance.hasValidSession()) {
                    new DownloadTaskManager(Account.instance.getSecretKey(),
                            Account.instance.getAccessToken()).notifyCompletedChanged();
                }
            }
        }
    }

    /**
     * Calls start on each existing scheduler, whereas restartAll calls restart.
     */
    synchronized void startTasks() {
        String msg = "startTask:" + downloadScheduler;
        if (uploadScheduler != null) {
            uploadScheduler.start();
        }
        if (downloadScheduler != null) {
            downloadScheduler.start();
        }
        if (appDownloadScheduler != null) {
            appDownloadScheduler.start();
        }
    }

    /**
     * Stops all three schedulers but leaves the fields set, so isRunning stays true and the fields
     * keep the stopped schedulers.
     */
    public synchronized void stop(Context context) {
        String msg = "stop:" + downloadScheduler;
        if (downloadScheduler != null) {
            downloadScheduler.stop(true);
        }
        if (uploadScheduler != null) {
            uploadScheduler.stop(true);
        }
        if (appDownloadScheduler != null) {
            appDownloadScheduler.stop(true);
        }
    }
}
