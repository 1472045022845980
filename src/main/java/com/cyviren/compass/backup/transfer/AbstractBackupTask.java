package com.cyviren.compass.backup.transfer;

import android.content.ContentResolver;
import android.content.Context;

import com.cyviren.compass.cloudimage.helper.FileMd5Kt;
import com.jaldevel.drive.kernel.architecture.debug.DebugLog;
import com.jaldevel.drive.kernel.util.RFile;
import com.jaldevel.drive.statistics.JaldevelStatisticsLog;
import com.jaldevel.drive.statistics.activation.ActivationStatistics;
import com.jaldevel.drive.transfer.task.BaseTransferTask;
import com.cyviren.compass.transfer.transmitter.p2p.OnP2PTaskListener;
import com.jaldevel.drive.transfer.transmitter.p2p.P2PTransmitter;
import com.jaldevel.drive.util.FileSizeFormatter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 上传任务
 */
public abstract class AbstractBackupTask extends BaseTransferTask {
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
    private TaskState idleStateHolder;
    private TaskState pausedStateHolder;

    /**
     * Size and MD5 are read once, on the calling thread. If the file is absent or a directory,
     * mSize and mMd5 keep their defaults.
     */
    public AbstractBackupTask(Context context, RFile file, String name) {
        super(file, name);
        mType = 0;
        mContext = context;
        loadFileSize();
        loadFileMd5();
        this.mTransmitterType = "upload";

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
        if (mFile.exists() && mFile.isFile()) {
            mSize = mFile.length();
        }
    }

    private void loadFileMd5() {
        if (mFile.exists() && mFile.isFile()) {
            mMd5 = FileMd5Kt.computeFileMd5(mFile);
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

            notifyStateChanged(mTaskId, getCurrentState(), state.getValue());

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

    public TaskState getCompletedState() {
        if (completedStateHolder == null) {
            completedStateHolder = new CompletedState(this);
        }
        return completedStateHolder;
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
        mTransmitter = null;
    }

    /**
     * Only the write goes through progressLock.
     */
    public void setProgress(int progress) {
        synchronized (progressLock) {
            this.mProgress = progress;
        }
        DebugLog.d("AbstractUploadTask",
                "DownloadTask setProgress " + progress + " taskName = " + mFileName);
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
     * throws.
     */
    @Override
    protected void startTransmitter(ContentResolver contentResolver, P2PTransmitter p2PTransmitter,
                                    OnP2PTaskListener onP2PTaskListener) {
        ActivationStatistics.reportActivation();

        mTransmitter = createTransmitter(contentResolver, p2PTransmitter, onP2PTaskListener);

        mTransmitter.start();
    }

    @Override
    protected void performPause() {
        if (mTransmitter != null) {
            mTransmitter.pause();
        }
    }

    /**
     * The user-cancel failure event is logged only when mState is 104. Without a transmitter there
     * is nothing to cancel.
     */
    @Override
    protected void onCancel(boolean removeFile) {
        if (104 == mState) {
            JaldevelStatisticsLog.logEvent("upload_failed_user_cancel");
        }
        if (mTransmitter != null) {
            mTransmitter.cancel(removeFile);
        }
    }

    /**
     * These are empty hooks for subclasses.
     */
    public void onProgressUpdate(long speed, long progress) {
    }

    public void onPause() {

    }

    public void onStart() {

    }

    public void onSuccess() {

    }

    public void onFinish() {

    }

    public interface OnTaskStateChangedListener {
        void onStateChanged(int taskId, int oldState, int newState);
    }
}
