/*
 * Runs automatic folder backup for one account, and getInstance rebuilds the single instance when
 * the secret key changes. start loads the folders from BackupPathStore and creates a
 * BackupFileObserver whose batches of changed files go to startBackupTasks. That method queues one
 * FileBackupTask per file and remote candidate, then starts the BackupQueue scheduler with this
 * object as listener. onComplete publishes a final state and reports statistics. updateState posts
 * state changes to registered listeners on the main thread. instanceLock serialises start, stop
 * and the path edits.
 */
package com.cyviren.compass.backup.filebackup;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.jaldevel.drive.kernel.android.util.monitor.battery.BatteryMonitor;
import com.jaldevel.drive.kernel.android.util.network.NetworkMonitor;
import com.jaldevel.drive.kernel.android.util.network.NetworkUtils;
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3;
import com.jaldevel.drive.kernel.system.MainThreadHandler;
import com.jaldevel.drive.kernel.system.util.file.PathUtils;
import com.jaldevel.drive.kernel.system.device.storage.CacheDirProvider;
import com.jaldevel.drive.kernel.base.system.storage.StorageChecker;
import com.jaldevel.drive.kernel.util.RFileFactoryKt;
import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.account.Account;
import com.cyviren.compass.backup.transfer.BackupQueue;
import com.cyviren.compass.backup.transfer.ISchedulerListener;
import com.cyviren.compass.statistics.StatisticsLogForMutilFields;
import com.cyviren.compass.statistics.reporting.StatisticsFileUpload;

import java.util.ArrayList;
import java.util.List;

/**
 * 单例类实现备份文件的功能
 */
public class FileBackupManager implements ISchedulerListener {

    /**
     * 单例
     */
    private static FileBackupManager instance = null;
    /**
     * 单例模式线程锁
     */
    private static final Object instanceLock = new Object();
    /**
     * 文件备份监听列表线程锁
     */
    private static final Object listenersLock = new Object();
    /**
     * 备份文件的状态
     */
    private int backupState = 1;
    /**
     * 错误码
     */
    private int errorCode = 0;
    /**
     * 是否暂停了备份功能
     */
    private volatile boolean paused = false;
    /**
     * 文件备份监听列表
     */
    private ArrayList<IBackupListener> listeners;
    /**
     * 上下文
     */
    private Context context;
    /**
     * 文件路径数据库操作类
     */
    private BackupPathStore pathStore;
    /**
     * 备份文件监听器
     */
    private BackupFileObserver backupFileObserver;
    /**
     * 文件备份队列
     */
    private BackupQueue transferManager;
    /**
     * 账户uid
     */
    private final String userId;
    /**
     * 账户access_token
     */
    private final String accountName;

    /**
     * 构造函数
     */
    private FileBackupManager() {
        // userId and accountName are fixed here at construction, so every task this instance
        // creates uses these values even if the account later changes.
        context = BaseApplication.getInstance2();
        pathStore = new BackupPathStore(context);
        transferManager = new BackupQueue();
        listeners = new ArrayList<>();
        userId = Account.instance.getSecretKey();
        accountName = Account.instance.getAccessToken();
    }

    /**
     * 获取类实例
     * @return 本类实例
     */
    public synchronized static FileBackupManager getInstance() {
        // The instance is rebuilt when the account's secret key differs from the stored one or
        // either key is empty. Rebuilding stops the previous instance's observer and queue first.
        if (instance == null || !isSameUser(instance.userId, Account.instance.getSecretKey())) {
            if (instance != null) {
                instance.stop();
            }
            instance = new FileBackupManager();
        }
        return instance;
    }

    /**
     * 比较是否同用户
     *
     * @param userId
     * @param currentUser
     * @return
     */
    private static boolean isSameUser(String userId, String currentUser) {
        // An empty key on either side counts as a different user, so getInstance builds a fresh
        // instance on every call while the key is empty.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(currentUser)) {
            return false;
        }
        return userId.equals(currentUser);
    }

    /**
     * 更新本地需要备份的路径
     */
    private void refreshWatchedPaths() {
        backupFileObserver.rescanPaths(pathStore.getLocalPaths());
    }

    /**
     * 重新扫描所有目录下的文件，并根据文件列表去构造透传路径做备份
     *
     * @param path 需要重新扫描的路径
     */
    private void rescanPath(String path) {
        backupFileObserver.rescanPath(path);
    }

    /**
     * 创建上传任务
     */
    private void startBackupTasks(ArrayList<String> paths) {
        // Called from the observer's onFilesFound on its worker thread, with one batch of changed
        // file paths.
        if (backupFileObserver == null) {
            //skip when not enabled
            return;
        }

        StatisticsLogForMutilFields.getInstance().reportEvent("FILE_BACK_UP_START");
        StatisticsLogForMutilFields.getInstance().reportEventWithOption("auto_backup_start", true,
                android.os.Build.VERSION.RELEASE, Build.MODEL,
                String.valueOf(NetworkUtils.getNetworkType(BaseApplication.getInstance2())),
                String.valueOf(2), String.valueOf(BatteryMonitor.isLowBattery()));
        FileBackupTask task;
        String localPath;
        String targetPath;
        ArrayList<String> remotePaths;
        // paused is checked before each file and after each queued task, so setPaused(true) stops
        // queuing promptly. Tasks already queued stay in place, and the scheduler is not started.
        for (int i = 0; i < paths.size(); i++) {
            if (paused) {
                return;
            }
            localPath = paths.get(i);
            remotePaths = pathStore.getRemoteCandidates(localPath);
            targetPath = pathStore.getTargetPath(localPath);
            String logMessage = "第 " + i + " 个 文件， 文件名字为：" + localPath +
                    " targetPath为 : " + targetPath + " remotePath: " + remotePaths;
            // 上传一个文件若存在多个同名目录
            for (int j = 0; j < remotePaths.size(); j++) {
                // A file under two nested backed-up folders yields two tasks, one per remote
                // candidate. All of them share the targetPath of the nearest mapped ancestor.
                task = new FileBackupTask(context, RFileFactoryKt.toRFile(localPath), remotePaths.get(j), targetPath, userId, accountName);
                transferManager.addTask(task);
                if (paused) {
                    return;
                }
            }
        }

        if (paused) {
            return;
        }

        // An empty batch ends as onComplete(7), which reportFailure records as "NO_TASK". A
        // blocking reason from getBlockingReason is also passed to onComplete, instead of starting
        // the queue.
        if (paths.size() > 0) {
            int reason = getBlockingReason();
            if (reason != 0) {
                onComplete(reason);
                return;
            }

            StatisticsLogForMutilFields.getInstance().reportValue("file_backup_count", transferManager.size());

            updateState(2, 0);
            transferManager.setListener(this);
            transferManager.startScheduler(this, 2);
        } else {
            onComplete(7);
        }
    }

    /**
     * 添加路径到备份目录
     *
     * @param path 本地路径
     */
    public void addBackupPath(String path) {
        // The database row is written first, even when backup is not running. The in-memory lists
        // and the watchers change only while an observer exists.
        pathStore.addPath(path);
        synchronized (instanceLock) {
            if (backupFileObserver == null) {
                return;
            }
            String log = "addBackupFile " + path;
            //在这里需要更新上传状态
            updateState(2, 0);
            List<String> localPaths = pathStore.getLocalPaths();
            rescanPath(path);
            String childPath = "";
            for (int j = 0; j < localPaths.size(); j++) {
                // Existing folders for which comparePath returns -1 against the new path lose
                // their own watcher and move to the nested list, so the new folder's watcher
                // covers them. j is decremented to stay on the shifted element.
                if (PathUtils.comparePath(localPaths.get(j), path) == -1) {
                    childPath = localPaths.get(j);
                    backupFileObserver.removePath(childPath);
                    pathStore.getTopLevelPaths().add(childPath);
                    localPaths.remove(j);
                    j--;
                    String logMessage = "add path " + path + "delete child path " + childPath;
                }
            }

            // Added after the loop, so the new path is never compared with itself.
            localPaths.add(path);
            backupFileObserver.addPath(path);
        }
    }

    /**
     * 删除使用文件备份功能的路径
     */
    public void removeBackupPath(String path) {
        // If the removed folder was itself nested, only its nested-list entry is dropped and
        // nothing is rescanned.
        pathStore.removePath(path);
        synchronized (instanceLock) {
            if (backupFileObserver == null) {
                return;
            }

            String log = "removeBackupPath " + path;
            ArrayList<String> topLevelPaths = pathStore.getTopLevelPaths();

            if (topLevelPaths.contains(path)) {
                topLevelPaths.remove(path);
                return;
            }

            backupFileObserver.removePath(path);
            transferManager.removeTasksInDirectory(path);

            // With one or no nested paths, the live list is used directly. Otherwise a copy is
            // trimmed by collectNestedPaths to its outermost entries, so a folder nested two
            // levels deep is not promoted alongside its parent.
            ArrayList<String> extraPaths;
            if (topLevelPaths.size() <= 1) {
                extraPaths = topLevelPaths;
            } else {
                extraPaths = new ArrayList<String>();
                extraPaths.addAll(topLevelPaths);
                // keeps only the outermost paths in extraPaths
                pathStore.collectNestedPaths(extraPaths);
            }

            for (int i = 0; i < extraPaths.size(); i++) {
                // Each promoted folder that lay inside the removed one is rescanned and watched,
                // then moved from the nested list back to localPaths.
                if (PathUtils.comparePath(path, extraPaths.get(i)) == 1) {
                    String childPath = extraPaths.get(i);
                    rescanPath(childPath);
                    backupFileObserver.addPath(childPath);
                    pathStore.getLocalPaths().add(childPath);
                    pathStore.getTopLevelPaths().remove(childPath);
                    String logMessage = "delete path " + path + " add child path " + childPath;
                }
            }
            pathStore.getLocalPaths().remove(path);
        }
    }

    /**
     * 添加文件备份监听器
     *
     * @param listener 文件备份监听器
     */
    public void addListener(IBackupListener listener) {
        // A new listener is told the current state and error code at once, on the caller's thread.
        // A null listener is stored but skipped by updateState.
        synchronized (listenersLock) {
            listeners.add(listener);
            if (listener != null) {
                listener.onStateChanged(backupState, errorCode);
            }
        }
    }

    /**
     * 删除文件备份监听器
     *
     * @param listener 文件备份监听器
     */
    public void removeListener(IBackupListener listener) {
        synchronized (listenersLock) {
            listeners.remove(listener);
        }
    }

    /**
     * 获取备份文件不可用的理由
     *
     * @return 理由的状态码
     */
    public int getBlockingReason() {
        // Checks run in order and the first failure wins. No connection or an unavailable network
        // gives 2, unavailable external storage gives 3, low battery gives 5, and 0 means backup
        // may proceed. Example: with no connection and low battery, the result is 2.
        if (!NetworkUtils.isConnected(BaseApplication.getInstance2())) {
            return 2;
        }

        if (NetworkMonitor.isUnavailable()) {
            return 2;
        }

        if (!CacheDirProvider.isExternalStorageAvailable()) {
            return 3;
        } else if (BatteryMonitor.isLowBattery()) {
            return 5;
        }

        return 0;
    }

    /**
     * Called by startBackupTasks with a reason code, and also as the scheduler listener callback.
     * A zero count with no waiting tasks in the queue becomes 8, which reportFailure records as
     * "ALL_TASK_FAILED". Every call ends in state 3 carrying that code.
     */
    @Override
    public void onComplete(int failedCount) {
        if (failedCount == 0) {
            int count = transferManager.getWaitingCount();
            String logMessage = "onComplete " + count;
            if (count > 0) {
                StatisticsLogForMutilFields.getInstance().reportEvent("FILE_BACK_UP_SUCCESS");
                ConfigManager3.getInstance().putLong("file_backup_end_time", System.currentTimeMillis());
            } else {
                failedCount = 8;
            }
        }

        updateState(3, failedCount);
        String logMessage = "Error Message : " + failedCount;
        StatisticsFileUpload.upload();
        if (failedCount != 0) {
            reportFailure(failedCount);
        }
    }

    /**
     * 是否需要备份文件
     *
     * @return 任一存储检查通过时需要备份, 否则不需要备份
     */
    public boolean needsBackup() {
        return StorageChecker.getInstance(context).isPrimaryAvailable()
                || StorageChecker.getInstance(context).isSecondaryAvailable();
    }

    @Override
    public void onProgress(final int progress) {
        String logMessage = "onProgress " + progress;
    }

    /**
     * 更新通知当前的状态
     *
     * @param state 需要更新的状态
     * @param error_code 错误码
     */
    protected void updateState(final int state, final int error_code) {
        // Example: updateState(2, 0) twice notifies listeners only once, but updateState(3, 2)
        // followed by updateState(3, 5) notifies twice. errorCode keeps the last failure while the
        // state is 2.
        if (state == backupState && state != 3) {
            // skip when state stays the same
            // check with the failed state because error code may vary then
            return;
        }

        String logMessage = "setBackupState " + state + " " + error_code;
        backupState = state;
        //只有失败的时候需要更新ErrorCode错误码
        if (state == 3) {
            errorCode = error_code;
        }

        if (listeners == null || listeners.isEmpty()) {
            // no listeners registered
            return;
        }

        // Each listener is called through a Runnable posted to the main thread, so the callbacks
        // run after this method returns.
        synchronized (listenersLock) {
            int count = listeners.size();
            for (int i = 0; i < count; i++) {
                final IBackupListener listener = listeners.get(i);
                if (listener != null) {
                    MainThreadHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onStateChanged(state, error_code);
                        }
                    });
                }
            }
        }
    }

    /**
     * 设置是否暂停备份的功能
     *
     * @param disabled 是否暂停, 取反后传给备份文件监听器
     */
    public void setPaused(boolean disabled) {
        // startBackupTasks reads paused between tasks. The observer is disabled at the same time,
        // which ends its worker loops; setting paused back to false creates no new worker threads.
        paused = disabled;
        if (backupFileObserver != null) {
            backupFileObserver.setEnabled(!disabled);
        }
    }

    /**
     * Restarts the queue for tasks already queued, without scanning folders, and does nothing
     * until start has created the observer. NetworkMonitor.refresh runs before getBlockingReason,
     * which reads NetworkMonitor.isUnavailable.
     */
    public void startBackup() {
        if (backupFileObserver == null) {
            return;
        }
        NetworkMonitor.refresh();
        int reason = getBlockingReason();
        if (reason != 0) {
            updateState(3, reason);
            return;
        }

        updateState(2, 0);
        transferManager.setListener(this);
        transferManager.startScheduler(this, 2);

    }

    /**
     * 打开监听本地的文件变动通知
     */
    public void start() {
        synchronized (instanceLock) {
            // A second start while running only restarts the queue scheduler; it does not reload
            // the folders.
            if (backupFileObserver != null) {
                // Make sure file backups continue
                if (transferManager != null) {
                    transferManager.setListener(this);
                    transferManager.startScheduler(this, 2);
                }

                return;
            }

            if (!Account.instance.hasValidSession()) {
                // Don't start backup when user isn't logged in
                return;
            }

            // Skip when the automatic backup folder option is disabled
            if (!ConfigManager3.getInstance().getBoolean("key_backup_folder_switch")) {
                return;
            }

            // Each of these guards returns without changing state, so listeners keep seeing the
            // previous state.
            if (!needsBackup()) {
                return;
            }

            updateState(2, 0);
            // Create observer for backed up paths
            pathStore.load();
            // Batches go straight to startBackupTasks. onFilesFound is synchronized on the
            // observer, so it never processes two batches at once.
            backupFileObserver = new BackupFileObserver(context) {
                @Override
                synchronized public void onFilesFound(ArrayList<String> paths) {
                    startBackupTasks(paths);
                }
            };
            refreshWatchedPaths();
            // With no folders the state becomes 3 with code 7 ("NO_TASK" in reportFailure). The
            // observer still starts with an empty list, so a later addBackupPath has an observer
            // to add to.
            if (pathStore.getLocalPaths().size() <= 0) {
                updateState(3, 7);
            }
            backupFileObserver.startObserver(pathStore.getLocalPaths());
        }
    }

    /**
     * 停止文件的备份
     */
    public void stop() {
        synchronized (instanceLock) {
            // Does nothing when backup was not started. The observer is told to stop before clear
            // nulls the collections its batches feed into. setPaused(false) comes after
            // backupFileObserver is nulled, so it only resets the flag. The final state is 3 with
            // code 4, which reportFailure names "STOP_BY_HAND".
            if (backupFileObserver != null) {
                backupFileObserver.stopObserver();
                pathStore.clear();
                backupFileObserver = null;

                // Cancel file backups
                transferManager.stopScheduler();
                transferManager.clearTasks();

                updateState(3, 4);
                setPaused(false);
            }
        }
    }

    public void reportFailure(int error) {
        // Maps an error code to the label sent with the FILE_BACK_UP_FAIL event. Codes without a
        // case, including 0, are sent as "DEFAULT".
        String message;
        switch (error) {
            case 1:
                message = "NO_WIFI";
                break;
            case 2:
                message = "NO_NETWORK";
                break;
            case 7:
                message = "NO_TASK";
                break;
            case 3:
                message = "NO_SDCARD";
                break;
            case 8:
                message = "ALL_TASK_FAILED";
                break;
            case 4:
                message = "STOP_BY_HAND";
                break;
            case 5:
                message = "LOW_POWER";
                break;
            case 6:
                message = "NO_REMOTE_SPACE";
                break;
            default:
                message = "DEFAULT";
                break;
        }
        StatisticsLogForMutilFields.getInstance().reportEvent("FILE_BACK_UP_FAIL", message);
    }

    /**
     * 中断FileObserver的扫描
     */
    public void interruptScan() {
        if (backupFileObserver != null) {
            backupFileObserver.stopScanThread();
        }
    }
}
