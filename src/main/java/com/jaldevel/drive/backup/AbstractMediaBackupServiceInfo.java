/*
 * Base class for media backup services that runs each backup round on a single-thread executor. A
 * round checks network, storage, login and the manual-stop flag, diffs media against records,
 * drops files already recorded, queues subclass-built upload tasks in a BackupTaskManager and
 * starts it. The manager reports back through onProgress and onError, which end the round as state
 * 3 with an error code and may queue another round when mHasMore is set. State, code and progress
 * go to IBackupListener instances, while a static list of AlbumBackupStatusCallback hears when a
 * start or cancel request has been handled. Subclasses supply the query, path processor, task
 * creation and policy hooks.
 */
package com.jaldevel.drive.backup;

import android.database.Cursor;
import android.net.Uri;
import android.os.ResultReceiver;

import com.jaldevel.drive.BaseApplication;
import com.jaldevel.drive.account.AccountManager;
import com.jaldevel.drive.albumbackup.LocalDiffResult;
import com.jaldevel.drive.albumbackup.MediaFile;
import com.jaldevel.drive.backup.provider.BackupCursorProvider;
import com.jaldevel.drive.backup.provider.BackupProviderContract;
import com.jaldevel.drive.backup.transfer.AbstractBackupTask;
import com.jaldevel.drive.backup.transfer.BackupTaskManager;
import com.jaldevel.drive.backup.transfer.ISchedulerListener;
import com.jaldevel.drive.cloudfile.service.CloudFileService;
import com.jaldevel.drive.kernel.android.util.network.NetworkUtils;
import com.jaldevel.drive.kernel.android.util.storage.BackupAvailabilityChecker;
import com.jaldevel.drive.kernel.architecture.config.AppConfig;
import com.jaldevel.drive.kernel.architecture.debug.DebugLog;
import com.jaldevel.drive.statistics.activation.ActivationStatistics;
import com.jaldevel.drive.transfer.transmitter.TransmitterManager;
import com.jaldevel.drive.transfer.transmitter.timer.TransferTimer;
import com.jaldevel.drive.transfer.transmitter.timer.TransferTimerCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * 媒体备份服务的基类 媒体备份类必须继承该类，并实现抽象方法
 */
public abstract class AbstractMediaBackupServiceInfo implements IMediaBackupManageable, ISchedulerListener {
    /**
     * Static, so shared by every subclass instance; the copy-on-write list lets callbacks register
     * or unregister while a notification loop iterates.
     */
    private static List<AlbumBackupStatusCallback> albumBackupCallbacks = new CopyOnWriteArrayList<AlbumBackupStatusCallback>();
    /**
     * Guards listener add and remove and each notification loop, so the list does not change
     * mid-iteration from another thread.
     */
    private final Object listenerLock = new Object();
    /**
     * Monitor on which waitForRestart blocks while isCancelled is true; setBackupState(3, ...)
     * clears the flag and notifies it.
     */
    private final Object cancelLock = new Object();
    /**
     * Holds the result of backupTaskManager.cancel(); while true, checkCondition lets a new round
     * start even though state is not 3, and that round then waits in waitForRestart.
     */
    private volatile boolean isCancelled;
    /**
     * Set by a round waiting in waitForRestart; when the cancelled round then reports state 3,
     * listeners hear of completion only if the stop was by hand.
     */
    private volatile boolean waitingForCancel = false;
    /**
     * Created lazily by pauseBackup, setPaused and resumeBackup, and shut down and nulled by
     * stopService, so the next request builds a fresh one.
     */
    private ExecutorService executor;

    // 3 为备份完成状态
    private volatile int state = 3;
    /**
     * Code of the last state 3. Codes set here: 7 nothing to upload, 4 stopped by hand, 2 no
     * connection, 1 not on wifi with the switch off, 3 when BackupAvailabilityChecker reports
     * false, otherwise the manager's errorNo.
     */
    private volatile int stateCode = 0;
    /**
     * Pending request for a full local diff, stored when checkCondition rejects a start because a
     * round is running; consumed by the next round or by restartIfPending after errorNo 0.
     */
    private boolean isCheckBackup = false;
    /**
     * True when another round should start once the current one ends; read and cleared in
     * restartIfPending.
     */
    private volatile boolean mHasMore;
    /**
     * Restarted by finishBackupRound; when 15000 ms pass its callback asks CloudFileService to
     * sync files.
     */
    private TransferTimer transferTimer = new TransferTimer(15000L,
            new TransferTimerCallback() {

                @Override
                public void onTimeout() {
                    CloudFileService.syncFiles(
                            BaseApplication.getApp(), (ResultReceiver) null);
                }
            });
    private final List<IBackupListener> listeners = Collections.synchronizedList(
            new ArrayList<IBackupListener>());
    /**
     * Holds the queued tasks and progress of the current round; reset before each query and after
     * each completion.
     */
    private BackupTaskManager backupTaskManager = new BackupTaskManager();
    private AlbumPathsLoader pathManager;
    private IMediaBackupQuery mediaQuery;

    /**
     * The abstract factories run from this constructor, before a subclass's own field
     * initializers, so overrides must not rely on subclass fields.
     */
    public AbstractMediaBackupServiceInfo() {
        pathManager = new AlbumPathsLoader(createPathProcessor());
        mediaQuery = createMediaQuery();
    }

    @Override
    public void addListener(IBackupListener listener) {
        synchronized (listenerLock) {
            if (listener == null || listeners.contains(listener)) {
                return;
            }
            listeners.add(listener);
            // Replays the current state, last code and progress at once, so a new listener does
            // not wait for the next change.
            listener.onProgress(state, stateCode, backupTaskManager.getProgress());
        }
    }

    @Override
    public void removeListener(IBackupListener listener) {
        synchronized (listenerLock) {
            if (listener != null) {
                listeners.remove(listener);
            }
        }
    }

    /**
     * Synchronized like the executor-creating methods, so a shutdown and a lazy re-creation cannot
     * interleave.
     */
    private synchronized void stopService() {
        DebugLog.i("AbstractMediaBackupServiceInfo", "stopService");
        transferTimer.stopTimer();
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
    }

    @Override
    public void stopBackup() {
        if (backupTaskManager == null) {
            return;
        }
        // When cancel returns true, shutdown waits until setBackupState sees the round end (if
        // stopped by hand) and the album cancel callback is left to the end of onError.
        isCancelled = backupTaskManager.cancel();
        if (!isCancelled && isStopByHand()) {
            //外部停止
            stopService();
        }

        // Nothing was cancelled, so no completion will follow; album callbacks are told now.
        if (!isCancelled) {
            notifyCancelComplete();
        }

        TransmitterManager.getInstance().updateTasks(false);
        DebugLog.i("AbstractMediaBackupServiceInfo", "cancelBackup " + isCancelled);
    }

    @Override
    public synchronized void pauseBackup() {
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
        // Runs on the single executor thread, so stopBackup finishes before setPaused queues the
        // new round behind this task.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                stopBackup();
                setPaused(true);
            }
        });
    }

    /**
     * Queues a round; the parameter picks a local diff with freshly loaded paths (true) or a
     * remote diff (false). cancelBackup and startBackup both pass true.
     */
    @Override
    public final synchronized void setPaused(boolean isCheckBackup) {
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!executeBackup(isCheckBackup)) {
                    // A round that did not start still reports notifyStartComplete; a started
                    // round reports it itself before returning true.
                    notifyStartComplete();
                }
            }
        });
    }

    /**
     * Returns true only when tasks were queued and the manager started; every early exit returns
     * false.
     */
    private boolean executeBackup(boolean isCheckBackup) {
        DebugLog.d("AbstractMediaBackupServiceInfo", "BU DBG startBackup");
        prepareBackup();
        // Rejected when a round is running, the network or storage is unusable, the user is not
        // logged in or backup was stopped by hand; checkCondition sets a state where one applies.
        if (!checkCondition(isCheckBackup)) {
            return false;
        }
        if (!canBackup()) {
            return false;
        }
        DebugLog.d("AbstractMediaBackupServiceInfo", "executeBackup");
        ArrayList<MediaFile> arrayList = null;
        LocalDiffResult local = null;
        String userId;
        int count;
        String uid;
        if (isCheckBackup) {
            prepareQuery();
        } else {
            // A full check may still be forced here, but prepareQuery is not called, so the query
            // keeps whatever paths were set before.
            isCheckBackup = ExitAdController.shouldFullCheck();
        }

        //更新备份栏
        setBackupState(1, 0);
        // Clears the previous round's tasks before the new diff is queued.
        backupTaskManager.reset();
        userId = AccountManager.AccountSession.getAccountKey();
        uid = AccountManager.AccountSession.getUid();
        local = queryMediaTask(userId, uid, isCheckBackup);
        // The pending full-check request is consumed by this round.
        this.isCheckBackup = false;

        //等待重启状态被更新
        waitForRestart();
        DebugLog.d("AbstractMediaBackupServiceInfo", "iscancel=" + isCancelled);
        // Checked after the query and again after queuing, since a manual stop may arrive during
        // either step; it ends the round as state 3, code 4.
        if (checkStopByHand()) {
            return false;
        }

        //差异化之后的结果为空
        count = local.getSize();
        // An empty diff ends the round as state 3, code 7, and deletes the account's provider rows
        // of types 2 and 3.
        if (count == 0) {
            setBackupState(3, 7);

            BackupCursorProvider backupCursorProvider = new BackupCursorProvider(
                    AccountManager.AccountSession.getAccountKey());
            backupCursorProvider.deleteByType(2);
            backupCursorProvider.deleteByType(3);

            return false;
        }

        arrayList = local.insertList;

        // Filters the insert list in place before tasks are built from it.
        removeExistingMedia(arrayList, userId);

        // saveBackupRecords persists the queued tasks only when shouldUpdateRecords returns true.
        enqueueBackupTasks(arrayList, userId, uid);
        //更新本地数据库
        saveBackupRecords();

        TransmitterManager.getInstance().updateTasks(false);

        DebugLog.d("AbstractMediaBackupServiceInfo", "" + count);
        local.clear();
        if (checkStopByHand()) {
            return false;
        }
        DebugLog.d("executeBackup", "wifi....." + NetworkUtils.isWifi(
                BaseApplication.getApp()));
        DebugLog.d("executeBackup", "开关....." + isSwitchOn());

        //更新备份栏
        setBackupState(2, 0);
        //将任务队列添加到执行器中
        backupTaskManager.setListener(this);
        // The manager reports back to this object through onProgress and onError; the listener is
        // set before start.
        backupTaskManager.start(this, getBackupMode());
        notifyStartComplete();
        return true;
    }

    /**
     * Removes from mediaFiles every file whose local path equals the local_url of a backup row
     * with extra_info 8; each row is compared with the whole list, so cost grows with rows times
     * files. On an exception the error is logged, the list stays partly filtered and a non-null
     * cursor is closed.
     */
    private void removeExistingMedia(ArrayList<MediaFile> mediaFiles, String userId) {
        Uri uri = BackupProviderContract.Backups.buildUri(userId);
        String[] projection = new String[] {
            "local_url"
        };
        String where = "extra_info=?";
        String[] selectionArgs = new String[] {String.valueOf(8)};
        Cursor cursor = BaseApplication.getApp().getBaseContext().getApplicationContext().getContentResolver()
                .query(uri, projection, where, selectionArgs, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String url = cursor.getString(0);
                    Iterator<MediaFile> iterator = mediaFiles.iterator();
                    while (iterator.hasNext()) {
                        MediaFile file = iterator.next();
                        if (url.equals(file.getLocalPath())) {
                            iterator.remove();
                        }
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            DebugLog.e("AbstractMediaBackupServiceInfo", "", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public synchronized void resumeBackup() {
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
        // Queued behind any pending round: pauses all manager tasks, pauses all provider rows
        // (logging the affected count) and clears the task list.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                backupTaskManager.pauseAll();
                DebugLog.d("backup_scheduler",
                        "触发全部暂停操作，影响的数据库行数为：" + new BackupCursorProvider(
                                AccountManager.AccountSession.getAccountKey()).pauseAll());
                backupTaskManager.clearTasks();
            }
        });
    }

    /**
     * Same as startBackup: both queue a new round with a local diff through setPaused(true).
     */
    @Override
    public void cancelBackup() {
        setPaused(true);
    }

    @Override
    public void startBackup() {
        setPaused(true);
    }

    /**
     * 根据isCheckBackup,使用不同方案查询需要上传的文件
     */
    private LocalDiffResult queryMediaTask(String userID, String UK,
                                           boolean isCheckBackup) {
        LocalDiffResult diffResult = new LocalDiffResult();

        // An invalid account yields an empty result, which executeBackup treats as nothing to
        // upload (state 3, code 7).
        if (!isValidAccount(userID, UK)) {
            return diffResult;
        }

        DebugLog.i("AbstractMediaBackupServiceInfo", "queryMediaTask " + isCheckBackup);
        if (isCheckBackup) {
            diffResult = mediaQuery.diffLocal(userID);
        } else {
            diffResult = mediaQuery.diffRemote(userID);
        }
        DebugLog.i("AbstractMediaBackupServiceInfo", "queryMediaTask，bean 的 size:  " + diffResult.getSize());

        return diffResult;
    }

    /**
     * Blocks the executor thread while an earlier round's cancellation is pending; interrupts are
     * logged and the wait resumes, so only setBackupState(3, ...) ends it.
     */
    private void waitForRestart() {
        DebugLog.d("AbstractMediaBackupServiceInfo", "restartBackup before wait");
        synchronized (cancelLock) {
            while (isCancelled) {
                try {
                    waitingForCancel = true;
                    cancelLock.wait();
                } catch (InterruptedException e) {
                    DebugLog.w("AbstractMediaBackupServiceInfo", "", e);
                }
            }
        }

        DebugLog.d("AbstractMediaBackupServiceInfo", "restartBackup after wait");
    }

    private boolean checkStopByHand() {
        if (isStopByHand()) {
            DebugLog.w("AbstractMediaBackupServiceInfo", "stop by hand");
            setBackupState(3, 4);
            return true;
        }
        return false;
    }

    /**
     * Loads album paths through the subclass path processor and hands them to the query; needed
     * before a local diff.
     */
    private void prepareQuery() {
        pathManager.load();
        mediaQuery.setPaths(pathManager.getPaths());
    }

    private void enqueueBackupTasks(ArrayList<MediaFile> mediaFiles, String userID, String UK) {
        List<AbstractBackupTask> tasks = createBackupTasks(mediaFiles, userID, UK, pathManager);
        DebugLog.d("backup_scheduler", "备份任务添加至队列中，数量为:" + tasks.size());
        backupTaskManager.addTasks(tasks);
        tasks.clear();
    }

    private void saveBackupRecords() {
        // The base hook returns false, so records are saved only in subclasses that override it.
        if (!shouldUpdateRecords()) {
            return;
        }

        if (backupTaskManager != null) {
            BackupCursorProvider backupCursorProvider = new BackupCursorProvider(
                    AccountManager.AccountSession.getAccountKey());
            backupCursorProvider.saveTasks(backupTaskManager.getTasks());
        }
    }

    /**
     * 更新当前自动备份状态
     *
     * @param state     状态值
     * @param errorCode 错误码
     */
    private void setBackupState(int state, int errorCode) {
        // Repeating a non-final state is a no-op, but state 3 is always processed. Example: two
        // setBackupState(1, 0) calls notify once; two setBackupState(3, x) calls both notify.
        if (state == this.state && state != 3) {
            return;
        }

        DebugLog.d("AbstractMediaBackupServiceInfo",
                "setBackupState " + state + " " + errorCode + " mWaitForCancel = " + waitingForCancel);

        this.state = state;
        // A pending manual stop shuts down the executor and timer as soon as the cancelled round
        // reports any new state.
        if (isCancelled && isStopByHand()) {
            stopService();
        }

        if (state == 3) {
            onStateChanged(errorCode);
            stateCode = errorCode;

            // Clearing isCancelled under cancelLock and notifying wakes a round blocked in
            // waitForRestart.
            synchronized (cancelLock) {
                isCancelled = false;
                cancelLock.notifyAll();
            }
        }

        if (listeners != null && !listeners.isEmpty()) {
            switch (state) {
                // State 1 (query running) calls each listener's onCancelled; state 2 (tasks
                // started) calls onStateChanged with progress.
                case 1:
                    notifyProgressUpdate();
                    break;
                case 2:
                    notifyBackupStarted();
                    break;
                case 3:
                    // While a new round waits to run, the cancelled round's completion is hidden
                    // from listeners unless the stop was by hand.
                    if (!waitingForCancel || isStopByHand()) {
                        notifyBackupComplete(errorCode);
                    }

                    waitingForCancel = false;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Clears the persisted manual-stop flag before telling listeners the upload has started.
     */
    private void notifyBackupStarted() {
        resetStopFlag();

        synchronized (listenerLock) {
            int size = listeners.size();
            for (int i = 0; i < size; i++) {
                IBackupListener listener = listeners.get(i);
                if (listener == null) {
                    continue;
                }
                listener.onStateChanged(backupTaskManager.getProgress());
            }
        }
    }

    /**
     * The base writes false to backup_stop_by_hand, the key AccountChangeListener reads before
     * auto-starting backups on login.
     */
    protected void resetStopFlag() {
        onStateChanged(-1);
        AppConfig.getInstance().putBoolean("backup_stop_by_hand",
                false);
        AppConfig.getInstance().commit();
    }

    private void notifyProgressUpdate() {
        synchronized (listenerLock) {
            int size = listeners.size();
            for (int i = 0; i < size; i++) {
                DebugLog.d("AbstractMediaBackupServiceInfo", "on Process callback");
                IBackupListener listener = listeners.get(i);
                if (listener == null) {
                    continue;
                }

                listener.onCancelled();
            }
        }
    }

    /**
     * Iterates from last to first, so a listener that removes itself on this thread does not shift
     * the indexes still to visit.
     */
    protected void notifyBackupComplete(int errorCode) {
        onStateChanged(errorCode);

        synchronized (listenerLock) {
            int i = listeners.size() - 1;
            for (; i >= 0; i--) {
                IBackupListener listener = listeners.get(i);
                if (listener == null) {
                    continue;
                }

                listener.onFinished(errorCode);
            }
        }
    }

    /**
     * Sends progress to each listener's onError; called from onProgress on every manager callback.
     */
    private void notifyBackupUpdated() {
        synchronized (listenerLock) {
            int size = listeners.size();
            for (int i = 0; i < size; i++) {
                IBackupListener listener = listeners.get(i);
                if (listener == null) {
                    continue;
                }

                listener.onError(backupTaskManager.getProgress());
            }
        }
    }

    /**
     * The running-round test comes first, so a start during a round is deferred, not failed on
     * network checks. Example: state 2, not cancelled, caller passes false while the stored flag
     * is true: the flag stays true, mHasMore becomes true, false is returned.
     */
    private boolean checkCondition(boolean isCheckBackup) {
        DebugLog.i("AbstractMediaBackupServiceInfo", "checkCondition state=" + state);
        if ((state != 3) && !isCancelled) {
            mHasMore = true;
            isCheckBackup = isCheckBackup || this.isCheckBackup || ExitAdController.shouldFullCheck();
            this.isCheckBackup = isCheckBackup;
            DebugLog.w("AbstractMediaBackupServiceInfo", "mState not START_COMPLETE");
            return false;
        } else if (!NetworkUtils.isConnected(BaseApplication.getApp())) {
            setBackupState(3, 2);
            return false;
        } else if (!NetworkUtils.isWifi(BaseApplication.getApp())
                && !isSwitchOn()) {
            setBackupState(3, 1);
            return false;
        } else if (!BackupAvailabilityChecker.isAvailable()) {
            setBackupState(3, 3);
            return false;
        } else if (!AccountManager.AccountSession.isLogin()) {
            // Login and manual-stop rejections clear isCancelled but set no state and call no
            // listener.
            isCancelled = false;
            DebugLog.w("AbstractMediaBackupServiceInfo", "Account Not Login!");
            return false;
        } else if (isStopByHand()) {
            isCancelled = false;
            return false;
        }

        return true;
    }

    /**
     * 备份过程中回调接口
     */
    @Override
    public void onProgress(int errorNo) {
        // Code 110 calls the onProcessStart hook before progress is sent.
        if (errorNo == 110) {
            onProcessStart();
        }

        notifyBackupUpdated();
    }

    @Override
    public void onError(int errorNo) {
        DebugLog.d("AbstractMediaBackupServiceInfo", "onComplete " + errorNo);
        // Only these codes can fire onBackupEnded and restart the sync timer, and only if at least
        // one task finished.
        if ((errorNo == 0)
                || (errorNo == 4)
                || (errorNo == 6)
                || (errorNo == 9)
                || (errorNo == 10)) {
            finishBackupRound(errorNo);
        }

        setBackupState(3, errorNo);
        DebugLog.d("backup_scheduler", "备份队列执行完成 errorNo : " + errorNo);
        backupTaskManager.reset();

        // Code 4 without a manual stop asks for another round; a true hasMoreMedia or a disallowed
        // network then cancels that request.
        if (errorNo == 4 && !isStopByHand()) {
            mHasMore = true;
        }

        if (hasMoreMedia()) {
            mHasMore = false;
        }

        //网络不可用的情况下，就不再启动
        if (!isNetworkAllowed()) {
            mHasMore = false;
        }

        // After code 0 the stored full-check flag picks the diff type, locked on this like
        // setPaused; after any other code the restart uses a local diff.
        if (errorNo == 0) {
            synchronized (this) {
                restartIfPending(isCheckBackup);
            }
        } else {
            restartIfPending(true);
        }
        ActivationStatistics.checkActivation();
        notifyCancelComplete();
    }

    /**
     * Clears mHasMore before queuing, so one pending request starts at most one round.
     */
    private void restartIfPending(boolean isCheckBackup) {
        DebugLog.d("backup_scheduler", "检测是否需要触发下一轮备份 : " + mHasMore);
        if (mHasMore) {
            DebugLog.d("backup_scheduler", "重新启动！！！");
            mHasMore = false;
            setPaused(isCheckBackup);
        }
    }

    /**
     * 完成这轮备份
     *
     * @param errorNo 错误信息
     */
    private void finishBackupRound(int errorNo) {
        // Stops then starts the timer, so the 15000 ms countdown to syncFiles begins from this
        // round.
        if (backupTaskManager.getFinishedCount() > 0) {
            logBackupEnd(errorNo);
            if (transferTimer != null) {
                transferTimer.stopTimer();
                transferTimer.startTimer();
            }
        }
    }

    /**
     * 备份结束的日志
     *
     * @param errorNo 错误信息
     */
    private void logBackupEnd(int errorNo) {
        DebugLog.i("AbstractMediaBackupServiceInfo", "backupend " + errorNo);
        ActivationStatistics.checkActivation();
        onBackupEnded();
    }

    public static void registerAlbumCallback(AlbumBackupStatusCallback callback) {
        albumBackupCallbacks.add(callback);
    }

    public static void unregisterAlbumCallback(AlbumBackupStatusCallback callback) {
        albumBackupCallbacks.remove(callback);
    }

    private void notifyCancelComplete() {
        for (AlbumBackupStatusCallback albumBackupCallback : albumBackupCallbacks) {
            albumBackupCallback.onCancelComplete();
        }
    }

    private void notifyStartComplete() {
        for (AlbumBackupStatusCallback albumBackupCallback : albumBackupCallbacks) {
            albumBackupCallback.onStartComplete();
        }
    }

    /**
     * Wifi is always allowed; otherwise both hooks must return true, and both return false in the
     * base, so the base allows only wifi.
     */
    public boolean isNetworkAllowed() {
        if (NetworkUtils.isWifi(BaseApplication.getApp())) {
            return true;
        }

        return isMobileDataAllowed() && isSwitchOn();
    }

    protected boolean isMobileDataAllowed() {
        return false;
    }

    protected boolean isSwitchOn() {
        return false;
    }

    protected boolean shouldUpdateRecords() {
        return false;
    }

    public interface AlbumBackupStatusCallback {
        void onCancelComplete();

        void onStartComplete();
    }

    //---------------子类必须实现的抽象方法
    protected abstract IMediaBackupQuery createMediaQuery();

    protected abstract IMediaBackupPathProcessor createPathProcessor();

    protected abstract void prepareBackup();

    protected abstract boolean canBackup();

    protected abstract void onBackupEnded();

    protected void onProcessStart() {
    }

    /**
     * Consulted at start, after the query, after queuing, on each state change and in stopBackup.
     */
    protected abstract boolean isStopByHand();

    /**
     * Returning true suppresses the next-round restart in onError.
     */
    protected abstract boolean hasMoreMedia();

    protected abstract boolean isValidAccount(String userID, String UK);

    protected void onStateChanged(int errorNo) {

    }

    /**
     * Receives the insert list after already-recorded files are removed.
     */
    protected abstract List<AbstractBackupTask> createBackupTasks(ArrayList<MediaFile> mediaFiles, String userID,
                                                                  String UK, AlbumPathsLoader pathManager);

    protected abstract int getBackupMode();
}
