package com.cyviren.compass.backup.transfer;

/**
 * One state of a backup task: its state code (100 waiting, 104 running, 105 paused, 106 failed,
 * 110 finished)
 * and what a start or pause request does while the task is in it. The task's state machine
 * forwards start() and pause() to its current state.
 */
public abstract class TaskState {
    public final int value;
    protected final AbstractBackupTask task;

    protected TaskState(AbstractBackupTask task, int value) {
        this.task = task;
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public int getStateCode() {
        return value;
    }

    /** Nothing happens by default: only waiting and paused tasks start. */
    public void start() {
    }

    /** Nothing happens by default: only running tasks pause. */
    public void pause() {
    }

    /** Moves the task to starting and starts its transmitter. */
    void startTask() {
        task.changeState(task.getStartingState());
        task.startTransmitter(null, null, null);
    }

    /** Pauses the task's transmitter and moves the task to paused. */
    void pauseTask() {
        task.performPause();
        task.changeState(task.getPausedState());
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + value + ")";
    }
}

/** Waiting to run. */
class IdleState extends TaskState {
    IdleState(AbstractBackupTask task) {
        super(task, 100);
    }

    @Override
    public void start() {
        startTask();
    }
}

/** The transmitter was asked to start. */
class StartingState extends TaskState {
    StartingState(AbstractBackupTask task) {
        super(task, 104);
    }

    @Override
    public void pause() {
        pauseTask();
    }
}

/** Bytes are being sent. */
class UploadingState extends TaskState {
    UploadingState(AbstractBackupTask task) {
        super(task, 104);
    }

    @Override
    public void pause() {
        pauseTask();
    }
}

/** Paused by a request; a start runs it again. */
class PausedState extends TaskState {
    PausedState(AbstractBackupTask task) {
        super(task, 105);
    }

    @Override
    public void start() {
        startTask();
    }
}

/** Backed up; start and pause do nothing. */
class FinishedState extends TaskState {
    FinishedState(AbstractBackupTask task) {
        super(task, 110);
    }
}

/** Ended without the upload; start and pause do nothing (a new round makes a new task). */
class FailedState extends TaskState {
    FailedState(AbstractBackupTask task) {
        super(task, 106);
    }
}
