package com.cyviren.compass.backup.transfer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The queue of one backup round. Its tasks run on a fixed number of worker threads, one task per
 * worker at a time, in the order they were added. Each state change of a task reaches the listener
 * as onProgress(newState); when the workers run out of waiting tasks, or stop or pause, the
 * listener gets onComplete: 0 for a round that ran to its end, 4 for one stopped or paused.
 */
public class BackupQueue {

    private static final int STATE_WAITING = 100;
    private static final int STATE_RUNNING = 104;

    private final BackupTaskList tasks = new BackupTaskList();

    /** Tasks a worker has taken in this round, so that no two workers run the same one. */
    private final Set<AbstractBackupTask> taken =
            Collections.newSetFromMap(new IdentityHashMap<AbstractBackupTask, Boolean>());

    private final Object runLock = new Object();

    private final AtomicInteger activeWorkers = new AtomicInteger();

    private volatile ISchedulerListener listener;

    private volatile boolean running;

    private volatile boolean stopRequested;

    private volatile boolean paused;

    private ExecutorService executor;

    private final AbstractBackupTask.OnTaskStateChangedListener stateListener =
            new AbstractBackupTask.OnTaskStateChangedListener() {
                @Override
                public void onStateChanged(int taskId, int oldState, int newState) {
                    synchronized (runLock) {
                        runLock.notifyAll();
                    }
                    ISchedulerListener current = listener;
                    if (current != null) {
                        current.onProgress(newState);
                    }
                }
            };

    public void setListener(ISchedulerListener listener) {
        this.listener = listener;
    }

    public void addTask(AbstractBackupTask task) {
        if (task == null) {
            return;
        }
        task.addStateChangedListener(stateListener);
        synchronized (tasks) {
            tasks.add(task);
        }
    }

    public void addTasks(List<AbstractBackupTask> newTasks) {
        if (newTasks == null) {
            return;
        }
        for (AbstractBackupTask task : newTasks) {
            addTask(task);
        }
    }

    public int size() {
        return tasks.size();
    }

    /** A copy of the queued tasks, in queue order. */
    public List<AbstractBackupTask> copyTasks() {
        synchronized (tasks) {
            return new ArrayList<>(tasks);
        }
    }

    /** The tasks that have neither finished nor failed. */
    public int getRemainCount() {
        return Math.max(0, tasks.size() - tasks.getFinishedCount() - tasks.getFailedCount());
    }

    /** The tasks of this round that finished (state 110). */
    public int getWaitingCount() {
        return tasks.getFinishedCount();
    }

    public void clearTasks() {
        synchronized (tasks) {
            for (AbstractBackupTask task : copyTasks()) {
                task.removeStateChangedListener(stateListener);
            }
            tasks.clear();
            taken.clear();
        }
    }

    /** Drops the tasks whose local file lies in the given directory; a running one is paused. */
    public void removeTasksInDirectory(String directory) {
        if (directory == null) {
            return;
        }
        String prefix = directory.endsWith("/") ? directory : directory + "/";
        synchronized (tasks) {
            Iterator<AbstractBackupTask> iterator = tasks.iterator();
            List<AbstractBackupTask> removed = new ArrayList<>();
            while (iterator.hasNext()) {
                AbstractBackupTask task = iterator.next();
                String path = task.getLocalPath();
                if (path != null && path.startsWith(prefix)) {
                    removed.add(task);
                }
            }
            for (AbstractBackupTask task : removed) {
                if (task.getCurrentState() == STATE_RUNNING) {
                    task.pause();
                }
                task.removeStateChangedListener(stateListener);
                tasks.remove(task);
                taken.remove(task);
            }
        }
    }

    /** Pauses every running task; the workers go on with the next waiting ones. */
    public void pauseAll() {
        for (AbstractBackupTask task : copyTasks()) {
            if (task.getCurrentState() == STATE_RUNNING) {
                task.pause();
            }
        }
    }

    /** The workers take no further task; the round completes with 4 once they are idle. */
    public void pauseScheduler() {
        paused = true;
        synchronized (runLock) {
            runLock.notifyAll();
        }
    }

    /**
     * Stops a running round: running tasks are paused and the round completes with 4. Returns
     * false when no round was running, so no completion will follow.
     */
    public boolean stopScheduler() {
        if (!running) {
            return false;
        }
        stopRequested = true;
        pauseAll();
        synchronized (runLock) {
            runLock.notifyAll();
        }
        return true;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Starts a round on threadCount workers. A call while a round runs changes nothing.
     */
    public synchronized void startScheduler(ISchedulerListener listener, int threadCount) {
        if (listener != null) {
            this.listener = listener;
        }
        if (running) {
            return;
        }
        running = true;
        stopRequested = false;
        paused = false;
        synchronized (tasks) {
            taken.clear();
        }
        int workers = Math.max(1, threadCount);
        activeWorkers.set(workers);
        executor = Executors.newFixedThreadPool(workers);
        for (int i = 0; i < workers; i++) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    runWorker();
                }
            });
        }
        executor.shutdown();
    }

    private void runWorker() {
        try {
            while (!stopRequested && !paused) {
                AbstractBackupTask task = takeNextTask();
                if (task == null) {
                    break;
                }
                task.start();
                awaitTaskEnd(task);
            }
        } finally {
            if (activeWorkers.decrementAndGet() == 0) {
                finishRound();
            }
        }
    }

    private AbstractBackupTask takeNextTask() {
        synchronized (tasks) {
            for (AbstractBackupTask task : tasks) {
                if (task.getCurrentState() == STATE_WAITING && !taken.contains(task)) {
                    taken.add(task);
                    return task;
                }
            }
        }
        return null;
    }

    /** A transmitter may run on its own thread: the worker waits until the task leaves running. */
    private void awaitTaskEnd(AbstractBackupTask task) {
        synchronized (runLock) {
            while (task.getCurrentState() == STATE_RUNNING && !stopRequested) {
                try {
                    runLock.wait(1000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    private void finishRound() {
        int code = (stopRequested || paused) ? 4 : 0;
        running = false;
        ISchedulerListener current = listener;
        if (current != null) {
            current.onComplete(code);
        }
    }
}
