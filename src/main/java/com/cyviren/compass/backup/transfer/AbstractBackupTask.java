package com.cyviren.compass.backup.transfer;

import android.content.ContentResolver;
import android.content.Context;

import com.cyviren.compass.cloudimage.helper.FileMd5Kt;
import com.jaldevel.drive.kernel.architecture.debug.DebugLog;
import com.jaldevel.drive.kernel.util.RFile;
import com.jaldevel.drive.statistics.JaldevelStatisticsLog;
import com.jaldevel.drive.statistics.activation.ActivationStatistics;
import com.cyviren.compass.transfer.task.TransferTask;
import com.cyviren.compass.transfer.transmitter.Transmitter;
import com.cyviren.compass.transfer.transmitter.p2p.OnP2PTaskListener;
import com.cyviren.compass.transfer.transmitter.p2p.P2PTaskInfo;
import com.jaldevel.drive.util.FileSizeFormatter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 上传任务
 */
public abstract class AbstractBackupTask extends TransferTask {
    /** The file's name as the task shows it. */
    public String fileName;
    /** What the task backs up: 2 photo album, 3 video album, 0 a file of a backup folder. */
    public int fileType;
    /** Why the task last ended (0 none, 1 the file is gone, 2 no space, ...), set by its status callback. */
    public int statusCode;
    /**
     * Stays null when the file is missing or is not a regular file at construction time.
     */
    public String mMd5;
    public int mProgress = 0;
    public long speed;
    public String speedText;
    protected TaskStateMachine stateMachine;
    protected List<OnTaskStateChangedListener> stateListeners;
    protected Context mContext;
    //改变进度的锁
    private final Object progressLock = new Object();
    private final Object stateLock = new Object();
    private TaskState startingStateHolder;
    private TaskState uploadingStateHolder;
    private TaskState completedStateHolder;
    private TaskState finishedStateHolder;
    private TaskState idleStateHolder;
    private TaskState pausedStateHolder;

    /**
     * Size and MD5 are read once, on the calling thread. If the file is absent or a directory,
     * fileSize and mMd5 keep their defaults.
     */
    public AbstractBackupTask(Context context, RFile file, String name) {
        super(file, name);
        fileName = name;
        taskType = 0;
        mContext = context;
        loadFileSize();
        loadFileMd5();
        this.transmitterType = "upload";

        // Every task begins in the idle state. setStateMachine refuses a second machine, so this
        // must be the only install.
        initState();
    }

    /**
     * Duplicates are ignored. The copy-on-write list lets notifyStateChanged iterate while
     * listeners are added or removed.
     */
    public void addStateChangedListener(OnTaskStateChangedListener stateChangedListener) {
        if (stateListeners == null) {
            stateListeners = new CopyOnWriteArrayList<>();
        }

        if (stateListeners.contains(stateChangedListener)) {
            return;
        }
        stateListeners.add(stateChangedListener);
    }

    public void removeStateChangedListener(OnTaskStateChangedListener stateChangedListener) {
        if (stateListeners == null) return;

        stateListeners.remove(stateChangedListener);
    }

    // The same acts under the names the task counter uses
    public void addStateListener(OnTaskStateChangedListener stateChangedListener) {
        addStateChangedListener(stateChangedListener);
    }

    public void removeStateListener(OnTaskStateChangedListener stateChangedListener) {
        removeStateChangedListener(stateChangedListener);
    }

    private void initState() {
        setStateMachine(new TaskStateMachine(getIdleState()));
    }

    void setStateMachine(TaskStateMachine stateMachine) {
        if (this.stateMachine != null) {
            throw new IllegalArgumentException("StateMachine has been set before.");
        } else {
            this.stateMachine = stateMachine;
        }
    }


    private void loadFileSize() {
        if (localFile.exists() && localFile.isFile()) {
            fileSize = localFile.length();
        }
    }

    private void loadFileMd5() {
        if (localFile.exists() && localFile.isFile()) {
            mMd5 = FileMd5Kt.computeFileMd5(localFile);
        }
    }

    /**
     * Null or same-value states are dropped, so listeners never get oldState equal to newState.
     * Listeners run under stateLock before the transition, so getCurrentState inside a callback
     * still returns the old value.
     */
    public void changeState(TaskState state) {
        synchronized (stateLock) {
            if (state == null) {
                return;
            }

            if (state.getValue() == getCurrentState()) {
                // current state is equal to new state, just return.
                return;
            }

            notifyStateChanged(taskId, getCurrentState(), state.getValue());

            stateMachine.transitionTo(state);
        }
        // This runs outside the lock. States 106 and 110 drop the transmitter reference.
        if (state.value == 106
                || state.value == 110) {
            clearTransmitter();
        }

        // Any state except 104 resets speed to zero, and speedText to the formatted zero plus
        // "/s".
        if (state.value != 104) {
            speed = 0;
            speedText = FileSizeFormatter.formatFileSize(speed) + "/s";
        }
    }

    protected void notifyStateChanged(int taskId, int oldState, int newState) {
        if (stateListeners == null) {
            return;
        }

        for (OnTaskStateChangedListener listener : stateListeners) {
            listener.onStateChanged(taskId, oldState, newState);
        }
    }

    public int getCurrentState() {
        return stateMachine.getCurrentState().getValue();
    }

    /**
     * Each getter builds its state object once and returns that same instance afterwards.
     */
    public TaskState getStartingState() {
        if (startingStateHolder == null) {
            startingStateHolder = new StartingState(this);
        }
        return startingStateHolder;
    }

    /** The end of a transfer that did not upload the file (106); the status callback ends failures here. */
    public TaskState getCompletedState() {
        if (completedStateHolder == null) {
            completedStateHolder = new FailedState(this);
        }
        return completedStateHolder;
    }

    /** The end of a transfer that uploaded the file (110); the status callback ends successes here. */
    public TaskState getCanceledState() {
        if (finishedStateHolder == null) {
            finishedStateHolder = new FinishedState(this);
        }
        return finishedStateHolder;
    }

    public TaskState getRunningState() {
        return getUploadingState();
    }

    public TaskState getUploadingState() {
        if (uploadingStateHolder == null) {
            uploadingStateHolder = new UploadingState(this);
        }
        return uploadingStateHolder;
    }

    public TaskState getIdleState() {
        if (idleStateHolder == null) {
            idleStateHolder = new IdleState(this);
        }
        return idleStateHolder;
    }

    public TaskState getPausedState() {
        if (pausedStateHolder == null) {
            pausedStateHolder = new PausedState(this);
        }
        return pausedStateHolder;
    }

    protected void clearTransmitter() {
        transmitter = null;
    }

    /**
     * Only the write goes through progressLock.
     */
    public void setProgress(int progress) {
        synchronized (progressLock) {
            this.mProgress = progress;
        }
        DebugLog.d("AbstractUploadTask",
                "DownloadTask setProgress " + progress + " taskName = " + fileName);
    }

    /**
     * The constructor always installs a state machine, so the fallback runs only if a subclass
     * clears it.
     */
    public void pause() {
        if (stateMachine != null) {
            stateMachine.pause();
        } else {
            performPause();
        }
    }

    public void start() {
        DebugLog.d("AbstractUploadTask",
                "start " + stateMachine);
        if (stateMachine != null) {
            stateMachine.start();
        } else {
            startTransmitter(null, null, null);
        }
    }

    /**
     * Activation is reported on every start. createTransmitter must not return null, or start()
     * throws. The transmitter runs the transfer; onTransmitEnd follows once start returns.
     */
    protected void startTransmitter(ContentResolver contentResolver, P2PTaskInfo p2PTaskInfo,
                                    OnP2PTaskListener onP2PTaskListener) {
        ActivationStatistics.reportActivation();

        Transmitter current = createTransmitter(contentResolver, p2PTaskInfo, onP2PTaskListener);
        transmitter = current;

        current.start();
        onTransmitEnd(contentResolver, p2PTaskInfo, onP2PTaskListener);
    }

    /** Called once the transmitter's start has returned; subclasses close their records here. */
    protected void onTransmitEnd(ContentResolver contentResolver, P2PTaskInfo p2PTaskInfo,
                                 OnP2PTaskListener onP2PTaskListener) {
    }

    @Override
    protected void onStart(ContentResolver contentResolver, P2PTaskInfo p2PTaskInfo,
                           OnP2PTaskListener onP2PTaskListener) {
        startTransmitter(contentResolver, p2PTaskInfo, onP2PTaskListener);
    }

    protected void performPause() {
        Transmitter current = transmitter;
        if (current != null) {
            current.pause();
        }
    }

    @Override
    protected void onCancel() {
        onCancel(false);
    }

    /**
     * The user-cancel failure event is logged only when status is 104. Without a transmitter there
     * is nothing to cancel.
     */
    protected void onCancel(boolean removeFile) {
        if (104 == status) {
            JaldevelStatisticsLog.logEvent("upload_failed_user_cancel");
        }
        Transmitter current = transmitter;
        if (current != null) {
            current.stop(removeFile);
        }
    }

    @Override
    protected void onFailed(boolean restartable) {
        Transmitter current = transmitter;
        if (current != null) {
            current.remove(restartable);
        }
    }

    /**
     * These are empty hooks for subclasses, called by the task's status callback: the transfer
     * started, made progress, was paused, ended with the upload done, or ended without it.
     */
    public void onStarted() {
    }

    public void onProgress(long offsetSize, long rate) {
    }

    public void onCanceled() {
    }

    public void onPaused() {
    }

    public void onCompleted() {
    }

    public interface OnTaskStateChangedListener {
        void onStateChanged(int taskId, int oldState, int newState);
    }
}
