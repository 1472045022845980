/*
 * Runs album backup rounds. The public entry points queue work on a single-thread executor that is
 * created when needed. runBackup checks the network, storage and session, gets a diff of media
 * files, drops files that were already completed, and hands the rest as tasks to a BackupQueue
 * that it then starts. The queue reports back through onComplete and onProgress, which set the
 * stopped state, notify listeners and may start a follow-up round marked by nextBackupPending.
 * Cancellation is a handshake on waitLock: awaitCancel blocks until a stopped state clears the
 * volatile cancelled flag.
 */
package com.cyviren.compass.backup;

import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.jaldevel.drive.cloudfile.service.CloudFileTaskLauncher;
import com.jaldevel.drive.kernel.android.util.network.NetworkUtils;
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3;
import com.jaldevel.drive.kernel.system.device.storage.CacheDirProvider;
import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.account.Account;
import com.cyviren.compass.albumbackup.LocalDiffResult;
import com.cyviren.compass.albumbackup.MediaFile;
import com.cyviren.compass.backup.provider.BackupProviderContracts;
import com.cyviren.compass.backup.provider.BackupTaskDao;
import com.cyviren.compass.backup.transfer.AbstractBackupTask;
import com.cyviren.compass.backup.transfer.BackupQueue;
import com.cyviren.compass.backup.transfer.ISchedulerListener;
import com.cyviren.compass.statistics.reporting.StatisticsFileUpload;
import com.cyviren.compass.transfer.transmitter.TransmitterManager;
import com.cyviren.compass.transfer.transmitter.timer.TimerCallback;
import com.cyviren.compass.transfer.transmitter.timer.TimerHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * 备份任务管理中心
 *
 */
public abstract class AbstractMediaBackupServiceInfo implements
        ISchedulerListener, IMediaBackupManageable {

    /**
     * 初始化完成，回调
     *
     */
    public static interface AlbumBackupStatusCallback {
        /**
         * Fired by notifyStartComplete: after runBackup starts the queue, and also when a
         * setEnabled round ends without starting.
         */
        void onStartComplete();

        /**
         * Fired by notifyCancelComplete: at the end of every onComplete, and from stopBackup when
         * stopScheduler returns false.
         */
        void onCancelComplete();
    }

    // 备份状态：准备中、备份中、已停止
    private static final int STATE_PREPARING = 1;

    private static final int STATE_RUNNING = 2;

    private static final int STATE_STOPPED = 3;
    
    // 锁
    private final Object listenerLock = new Object();

    /**
     * awaitCancel waits on this monitor, and setBackupState(STATE_STOPPED) clears cancelled and
     * calls notifyAll under it.
     */
    private final Object waitLock = new Object();
    
    // 备份队列
    private BackupQueue backupScheduler;

    // 备份线程池
    private ExecutorService executor;

    // 是否需要触发下一轮备份
    private volatile boolean nextBackupPending;
    
    // 等待取消
    private volatile boolean waitForCancel = false;

    // 请求取消
    private volatile boolean cancelled;

    /**
     * Starts as STOPPED. checkCondition lets a new round through only in this state or while
     * cancelled is set; a request that arrives while a round is preparing or running is deferred
     * through nextBackupPending instead.
     */
    private volatile int backupState = STATE_STOPPED;

    /**
     * The code from the last stop, given to each newly added listener together with the current
     * state.
     */
    private volatile int backupErrorCode = 0;

    private List<IBackupListener> backupListeners;

    private BackupPathManager pathProcessor;

    private IMediaBackupQuery mediaQuery;

    /**
     * Static, so every instance shares it. Because it is a copy-on-write list, a callback can add
     * or remove callbacks while a notify loop is iterating.
     */
    private static  List<AlbumBackupStatusCallback> albumStatusCallbacks = new CopyOnWriteArrayList<AlbumBackupStatusCallback>();

    /**
     * Set when a deferred request wanted a rescan. It is cleared after each diff query, and
     * onComplete with errorNo 0 passes it to triggerPendingBackup as the rescan flag.
     */
    private boolean retryPending = false;

    /**
     * Created with 15 * 1000 = 15000 ms. Each tick starts a diff with no frequency control;
     * finishBackupTask restarts the timer and shutdownExecutor stops it.
     */
    private TimerHelper transferTimer = new TimerHelper(15 * 1000,
            new TimerCallback() {
                @Override
                public void onTick() {
                    CloudFileTaskLauncher.startDiffNoFrequencyCtrl(BaseApplication.getInstance(), null);
                }
            });
    
    protected abstract void onBackupEnd();

    protected abstract boolean isBackupEnabled();

    protected abstract boolean checkBackupPrerequisites();

    protected abstract void prepareBackupEnvironment();

    protected abstract boolean isMobileDataEnabled();

    protected abstract boolean isBackupSwitchOn();

    protected abstract boolean isStorageSufficient();
    
    /**
     * Checked in checkCondition, checkCancelled, setBackupState and onComplete, so one subclass
     * answer controls several decisions.
     */
    protected abstract boolean isBackupCancelled();
    
    /**
     * Returning false gives an empty result, which makes runBackup stop with code 7.
     */
    protected abstract boolean isQueryNeeded(String bduss, String uid);
    
    /**
     * Passed to startScheduler as the number of threads for the queue.
     */
    protected abstract int getBackupThreadCount();
    
    @NonNull
    protected abstract IMediaBackupPathProcessor createPathProcessor();
    
    @NonNull
    protected abstract IMediaBackupQuery createMediaQuery();

    protected abstract List<AbstractBackupTask> createBackupTasks(
            ArrayList<MediaFile> backupFiles, String uid, String bduss,
            BackupPathManager pathProcessor);

    /**
     * Receives stop codes from setBackupState and notifyBackupError, and -1 from
     * clearManualStopState.
     */
    protected abstract void setBackupStatus(int switchStatus);


    /**
     * Hook that onProgress calls for event 110; it does nothing by default.
     */
    protected void onUploadFinished() {
    }

    /**
     * createPathProcessor and createMediaQuery run inside this constructor, before any subclass
     * field initializers, so overrides must not depend on subclass instance fields.
     */
    public AbstractMediaBackupServiceInfo() {
        this.backupListeners = Collections.synchronizedList(new ArrayList<>());
        this.backupScheduler = new BackupQueue();
        this.pathProcessor = new BackupPathManager(createPathProcessor());
        this.mediaQuery = createMediaQuery();
    }

    public static void addStatusCallback(AlbumBackupStatusCallback callback) {
        albumStatusCallbacks.add(callback);
    }

    public static void removeStatusCallback(AlbumBackupStatusCallback callback) {
        albumStatusCallbacks.remove(callback);
    }

    private void notifyStartComplete() {
        for (AlbumBackupStatusCallback callback : albumStatusCallbacks) {
            callback.onStartComplete();
        }
    }

    private void notifyCancelComplete() {
        for (AlbumBackupStatusCallback callback : albumStatusCallbacks) {
            callback.onCancelComplete();
        }
    }

    /**
     * Sets the status to -1 and stores backup_stop_by_hand as false; runs every time listeners are
     * told about STATE_RUNNING.
     */
    protected void clearManualStopState() {
        setBackupStatus(-1);
        ConfigManager3.getInstance().putBoolean("backup_stop_by_hand", false);
        ConfigManager3.getInstance().apply();
    }
                                    
    // 检查连接
    private boolean checkCondition(boolean autoRetry) {
        String s = "checkCondition state=" + backupState;
        // Example: the state is RUNNING and no cancel is pending, so this request becomes
        // nextBackupPending and onComplete starts it later.
        if (backupState != STATE_STOPPED && cancelled == false) {
            nextBackupPending = true;
            // ORed in, so one rescan request among several deferred ones is enough to make the
            // follow-up a rescan.
            retryPending = retryPending || autoRetry || BackupDiffConfig.shouldQueryRemoteDiff();
            return false;
        }
        // 网络未连接
        if (!NetworkUtils.isNetworkConnected(BaseApplication.getInstance())) {
            setBackupState(STATE_STOPPED, 2);
            return false;
        }
        // 非 WiFi 且未允许移动网络备份
        if (!NetworkUtils.isWifiConnected(BaseApplication.getInstance()) && !isBackupSwitchOn()) {
            setBackupState(STATE_STOPPED, 1);
            return false;
        }
        // 存储不可用
        if (!CacheDirProvider.isAvailable()) {
            setBackupState(STATE_STOPPED, 3);
            return false;
        }
        // These two cases only reset cancelled and do not call setBackupState, so listeners get no
        // error.
        if (!Account.INSTANCE.hasValidSession()) {
            cancelled = false;
            return false;
        }
        if (isBackupCancelled()) {
            cancelled = false;
            return false;
        }
        return true;
    }

    /**
     * Returns true only once the queue has been started. With forceRescan the backup dirs are
     * reloaded and the remote diff is queried; without it, the remote diff is used only when
     * BackupDiffConfig asks for it.
     */
    private boolean runBackup(boolean forceRescan) {
        prepareBackupEnvironment();

        if (!checkCondition(forceRescan)) {
            return false;
        }
        if (!checkBackupPrerequisites()) {
            return false;
        }

        boolean overrideLocalScan = forceRescan;
        if (forceRescan) {
            prepareBackupPaths();
        } else {
            overrideLocalScan = BackupDiffConfig.shouldQueryRemoteDiff();
        }
        // The state moves to PREPARING before the slow query, so checkCondition defers any request
        // that arrives meanwhile.
        setBackupState(STATE_PREPARING, 0);
        backupScheduler.clearTasks();

        String uid = Account.INSTANCE.getSecretKey();
        String bduss = Account.INSTANCE.getAccessToken();
        LocalDiffResult tasks = queryDiffResult(uid, bduss, overrideLocalScan);
        // This query has used any deferred rescan request. Next, block while a stopBackup is still
        // in progress, then check again whether the subclass cancelled.
        retryPending = false;
        awaitCancel();
        String iscancel = "iscancel=" + cancelled;

        if (checkCancelled()) return false;
        // Nothing to back up: stop with code 7 and delete the stored tasks of file types 2 and 3
        // for this account.
        if (tasks.getSize() == 0) {
            // 没有需要备份的数据
            setBackupState(STATE_STOPPED, 7);
            BackupTaskDao taskDao = new BackupTaskDao(Account.INSTANCE.getSecretKey());
            taskDao.deleteByFileType(2);
            taskDao.deleteByFileType(3);
            return false;
        }
        // 过滤出已经备份过的文件
        filterBackedUpFiles(tasks.insertList, uid);
        enqueueBackupTasks(tasks.insertList, uid, bduss);
        // Runs after enqueueing, so copyTasks includes the new tasks.
        syncBackupRecords();
        TransmitterManager.getInstance().setPaused(false);
        String tasksSize = "" + tasks.getSize();
        // Empties insertList once the tasks have been built; tasksSize was read first.
        tasks.clear();
        if (checkCancelled()) return false;


        String wifi = "wifi....." + NetworkUtils.isWifiConnected(BaseApplication.getInstance());
        String backup = "开关....."+isBackupSwitchOn();

        // Order: the state becomes RUNNING (listeners get onError with the remaining count), the
        // queue gets this as its listener, then the scheduler starts and start callbacks fire.
        setBackupState(STATE_RUNNING, 0);
        backupScheduler.setListener(this);
        backupScheduler.startScheduler(this, getBackupThreadCount());
        notifyStartComplete();
        return true;
    }

    /**
     * Stops with code 4 when the subclass reports that it is cancelled.
     */
    private boolean checkCancelled() {
        if (isBackupCancelled()) {
            setBackupState(STATE_STOPPED, 4);
            return true;
        }
        return false;
    }

    /**
     * Saves a copy of the queued tasks under the current account, only while backup is enabled.
     */
    private void syncBackupRecords() {
        if(!isBackupEnabled()){
            return;
        }
        if(backupScheduler != null){
            new BackupTaskDao(Account.INSTANCE.getSecretKey()).addAlbumTasks(backupScheduler.copyTasks());
        }
    }

    /**
     * Setting the same non-stopped state again does nothing, but STOPPED is always handled. A stop
     * reports the status, stores the code, clears cancelled and wakes awaitCancel before any
     * listener is called.
     */
    private void setBackupState(int state, int errorCode) {
        if (state == backupState && state != STATE_STOPPED) {
            return;
        }
        String s = "setBackupState "+state + " "+errorCode + " mWaitForCancel = " + waitForCancel;
        backupState = state;
        // ExecutorService.shutdown still runs jobs that were already submitted, but it refuses new
        // ones until a caller creates a new executor.
        if (cancelled && isBackupCancelled()) {
            shutdownExecutor();
        }
        if (state == STATE_STOPPED) {
            setBackupStatus(errorCode);
            backupErrorCode = errorCode;
            synchronized (waitLock) {
                cancelled = false;
                waitLock.notifyAll();
            }
        }
        // The state, status and cancel flag are already updated above, so returning early here
        // only skips the listener calls.
        if (backupListeners == null || backupListeners.isEmpty()) {
            return;
        }
        switch (state) {
           case STATE_PREPARING:
               notifyBackupRunning();
               break;
            case STATE_STOPPED:
                // Example: stopBackup set cancelled and runBackup blocked in awaitCancel with
                // waitForCancel true; on this stop, if isBackupCancelled is false, listeners get
                // no error because the waiting round carries on.
                if (!waitForCancel || isBackupCancelled()) {
                    notifyBackupError(errorCode);
                }
                waitForCancel = false;
                break;
            case STATE_RUNNING:
                notifyBackupStopped();
                break;
            default:
                break;
        }
    }
    
    /**
     * Calls onFinish on each listener for STATE_PREPARING, reading the size once and holding
     * listenerLock.
     */
    private void notifyBackupRunning() {
        synchronized (listenerLock) {
            int size = backupListeners.size();
            for (int i = 0; i < size; i++) {
                IBackupListener listener = backupListeners.get(i);
                if (listener != null) {
                    listener.onFinish();
                }
            }
        }
    }

    /**
     * Clears the manual-stop state, then calls onError with the queue's remaining count on each
     * listener.
     */
    private void notifyBackupStopped() {
        clearManualStopState();
        synchronized (listenerLock) {
            int size = backupListeners.size();
            for (int i = 0; i < size; i++) {
                IBackupListener listener = backupListeners.get(i);
                if (listener != null) {
                    listener.onError(backupScheduler.getRemainCount());
                }
            }
        }
    }

    /**
     * Synchronized on this, like startBackup, setEnabled and cancelBackup, so replacing the
     * executor and shutting it down cannot interleave.
     */
    private synchronized void shutdownExecutor() {
        transferTimer.stop();
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
    }

    /**
     * Despite its name, the queued job pauses every task, resets the waiting tasks in the database
     * and pauses the scheduler.
     */
    @Override
    public synchronized void startBackup() {
        // The executor is rebuilt when it is null or shut down; setEnabled and cancelBackup use
        // the same pattern.
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                backupScheduler.pauseAll();
                String s = "触发全部暂停操作，影响的数据库行数为："+new BackupTaskDao(Account.INSTANCE.getSecretKey()).resetWaitingTasks();
                backupScheduler.pauseScheduler();
            }
        });
    }

    /**
     * Does the same as resumeBackup: it queues a rescan round through setEnabled(true).
     */
    @Override
    public void pauseBackup() {
        setEnabled(true);
    }
    
    /**
     * Calls onCancel with the remaining count on each listener for every progress event.
     */
    private void notifyProgressChanged() {
        synchronized (listenerLock) {
            int size = backupListeners.size();
            for (int i = 0; i < size; i++) {
                IBackupListener listener = backupListeners.get(i);
                if (listener != null) {
                    listener.onCancel(backupScheduler.getRemainCount());
                }
            }
        }
    }

    /**
     * Null and duplicate listeners are ignored. A new listener at once gets onProgress with the
     * current state, the last error code and the remaining count.
     */
    @Override
    public void addListener(IBackupListener listener) {
        synchronized (listenerLock) {
            if (listener != null && !backupListeners.contains(listener)) {
                backupListeners.add(listener);
                listener.onProgress(backupState, backupErrorCode, backupScheduler.getRemainCount());
            }
        }
    }

    /**
     * cancelled takes the result of stopScheduler. When it is true, the flag stays set until a
     * later STATE_STOPPED clears it; when it is false, there is nothing to wait for, so cancel
     * callbacks fire here. The transmitter is unpaused in both cases.
     */
    @Override
    public void stopBackup() {
        if (backupScheduler == null) {
            return;
        }
        cancelled = backupScheduler.stopScheduler();
        if (!cancelled && isBackupCancelled()) {
            shutdownExecutor();
        }
        if (!cancelled) {
            notifyCancelComplete();
        }
        TransmitterManager.getInstance().setPaused(false);
        String s = "cancelBackup " + cancelled;
    }

    @Override
    public void removeListener(IBackupListener listener) {
        synchronized (listenerLock) {
            if (listener != null) {
                backupListeners.remove(listener);
            }
        }
    }

    /**
     * Walks the listeners from last to first and passes the code to onStart; the status is
     * reported again even if setBackupState already did.
     */
    protected void notifyBackupError(int errorCode) {
        setBackupStatus(errorCode);
        synchronized (listenerLock) {
            for (int i = backupListeners.size() - 1; i >= 0; i--) {
                IBackupListener listener = backupListeners.get(i);
                if (listener != null) {
                    listener.onStart(errorCode);
                }
            }
        }
    }

    /**
     * For codes 0, 4, 6, 9 and 10, finishBackupTask runs and acts only if tasks are still waiting.
     * Example: errorNo 4, not cancelled, isStorageSufficient false and Wi-Fi on, so
     * nextBackupPending stays true and setEnabled(true) starts a rescan round. A request deferred
     * earlier by checkCondition is also started here.
     */
    @Override
    public void onComplete(int errorNo) {
        String ercode="onComplete "+errorNo;
        if (errorNo == 0
                || errorNo == 4
                || errorNo == 6
                || errorNo == 9
                || errorNo == 10) {
            finishBackupTask(errorNo);
        }
        setBackupState(STATE_STOPPED, errorNo);
        String s = "备份队列执行完成 errorNo : " + errorNo;
        backupScheduler.clearTasks();
        if (errorNo == 4 && !isBackupCancelled()) {
            nextBackupPending = true;
        }
        if (isStorageSufficient()) {
            nextBackupPending = false;
        }
        if (!canBackupOnCurrentNetwork()) {
            nextBackupPending = false;
        }
        if (errorNo == 0) {
            synchronized (this) {
                triggerPendingBackup(retryPending);
            }
        } else {
            triggerPendingBackup(true);
        }
        StatisticsFileUpload.report();
        notifyCancelComplete();
    }

    @Override
    public void onProgress(int progress) {
        // 上传完成事件
        if (progress == 110) {
            onUploadFinished();
        }
        notifyProgressChanged();
    }

    /**
     * options becomes runBackup's forceRescan. When no round starts, start callbacks still fire so
     * that waiters are released.
     */
    @Override
    public final synchronized void setEnabled(boolean options) {
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
        final boolean forceRescan = options;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!runBackup(forceRescan))
                    notifyStartComplete();
            }
        });
    }

    /**
     * The dirs are reloaded first, so markSynced receives the fresh list.
     */
    private void prepareBackupPaths() {
        pathProcessor.reloadBackupDirs();
        mediaQuery.markSynced(pathProcessor.getBackupDirs());
    }

    /**
     * Acts only while the queue still has waiting tasks: it reports the end and restarts the 15000
     * ms diff timer.
     */
    private void finishBackupTask(int errorNo) {
        if (backupScheduler.getWaitingCount() > 0) {
            logBackupEnd(errorNo);
            if (transferTimer != null) {
                transferTimer.stop();
                transferTimer.start();
            }
        }
    }

    /**
     * The flag is cleared before setEnabled, so one pending request starts at most one round.
     */
    private void triggerPendingBackup(boolean eager) {
        String s = "检测是否需要触发下一轮备份 : " + nextBackupPending;
        if (nextBackupPending) {
            nextBackupPending = false;
            setEnabled(eager);
        }
    }

    /**
     * Loops until cancelled is false. Interrupts are swallowed and waiting resumes, and
     * waitForCancel is set before each wait so setBackupState can see that a round is blocked.
     */
    private void awaitCancel() {
        synchronized (waitLock) {
            while (cancelled) {
                try {
                    waitForCancel = true;
                    waitLock.wait();
                } catch (InterruptedException ignored) {
                }
            }
        }
    }

    @Override
    public void resumeBackup() {
        setEnabled(true);
    }

    /**
     * The last parameter receives runBackup's overrideLocalScan: true queries the remote diff,
     * false the local diff.
     */
    private LocalDiffResult queryDiffResult(String uid, String dbussKey, boolean forceRescan) {
        if (!isQueryNeeded(uid, dbussKey)) {
            return new LocalDiffResult();
        }
        String s = "queryMediaTask " + forceRescan;
        LocalDiffResult tasks = forceRescan
                ? mediaQuery.queryRemoteDiff(uid)
                : mediaQuery.queryLocalDiff(uid);
        String size = "queryMediaTask，bean 的 size:  " + tasks.getSize();
        return tasks;
    }
    
    /**
     * The subclass builds the tasks using the shared path manager, and they are added to the queue
     * in the order it returns.
     */
    private void enqueueBackupTasks(ArrayList<MediaFile> fileTable,
            String uid, String bduss) {
        List<AbstractBackupTask> transferTasks = createBackupTasks(fileTable,
                uid, bduss, pathProcessor);
        String s1 = "备份任务添加至队列中，数量为:" + transferTasks.size();
        backupScheduler.addTasks(transferTasks);
        transferTasks.clear();
    }

    /**
     * stopBackup and then setEnabled(true) run on the executor. If stopBackup shut the executor
     * down, setEnabled sees null and creates a new one for the rescan.
     */
    @Override
    public synchronized void cancelBackup() {
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                stopBackup();
                setEnabled(true);
            }
        });
    }

    private void logBackupEnd(int errorNo) {
        String s = "backupend " + errorNo;
        StatisticsFileUpload.report();
        onBackupEnd();
    }

    /**
     * Wi-Fi always allows backup; otherwise mobile data must be enabled and the backup switch must
     * be on.
     */
    public boolean canBackupOnCurrentNetwork() {
        if (NetworkUtils.isWifiConnected(BaseApplication.getInstance())) {
            return true;
        }
        return isMobileDataEnabled() && isBackupSwitchOn();
    }

    /**
     * Removes every file whose local path matches the local_url of a stored task with extra_info
     * 8; each row scans the whole list. Any exception ends filtering and keeps whatever was
     * removed so far, and the cursor is closed in every case.
     */
    private void filterBackedUpFiles(ArrayList<MediaFile> fileTable, String uid) {
        Uri taskUri = BackupProviderContracts.taskUri.buildUri(uid);
        String[] projections = new String[] { "local_url" };
        String selection = "extra_info=?";
        // 已完成的任务
        String[] selectionArgs = new String[] { String.valueOf(8) };
        Cursor cursor = BaseApplication.getInstance().getBaseContext().getApplicationContext()
                .getContentResolver().query(taskUri, projections, selection, selectionArgs, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String localPath = cursor.getString(0);
                    Iterator<MediaFile> iterator = fileTable.iterator();
                    while (iterator.hasNext()) {
                        MediaFile mediaFile = iterator.next();
                        if (localPath.equals(mediaFile.getLocalPath())) {
                            iterator.remove();
                        }
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception ignored) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
