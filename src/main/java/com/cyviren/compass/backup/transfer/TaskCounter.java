/*
 * Counts how many bound backup tasks are in each of five state codes and keeps those counts
 * current by listening for state changes. bindTask adds one for a task's current state and
 * registers the shared listener, and unbindTask reverses both. On each change, the listener moves
 * one count from the old state to the new one. When the running and pending counts together reach
 * zero and the app is not in the foreground, it logs statistics events and triggers a report.
 */
package com.cyviren.compass.backup.transfer;

import com.cyviren.compass.statistics.StatisticsLog;
import com.cyviren.compass.stats.StatisticsType;
import com.cyviren.compass.stats.StatsManager;
import com.cyviren.compass.base.utils.ApkInstallUtils;

import java.util.Collection;
import java.util.concurrent.atomic.AtomicInteger;

class TaskCounter {

    public TaskCounter() {
        runningCount = new AtomicInteger();
        pendingCount = new AtomicInteger();
        uploadingCount = new AtomicInteger();
        finishedCount = new AtomicInteger();
        failedCount = new AtomicInteger();
    }

    /**
     * Each counter matches one state code in the switch statements below. AtomicInteger lets
     * concurrent increments and decrements happen without lost updates.
     */
    private AtomicInteger runningCount;
    private AtomicInteger pendingCount;
    private AtomicInteger uploadingCount;
    private AtomicInteger finishedCount;
    private AtomicInteger failedCount;

    /**
     * A single instance serves every bound task, so the same object can be handed to
     * removeStateListener when unbinding.
     */
    private AbstractBackupTask.OnTaskStateChangedListener listener = new TaskStateListener();

    private class TaskStateListener implements AbstractBackupTask.OnTaskStateChangedListener {

        public TaskStateListener() {

        }

        @Override
        public void onStateChanged(int task, final int oldState, final int newState) {
            // Returning early also leaves the old state's count untouched.
            if (newState == -100) { // 初始化不统计状态数
                return;
            }

            // Moves one count from the old state to the new one. For example, 100 to 104 lowers
            // pendingCount and raises runningCount. Codes outside the five in the switches change
            // nothing.
            decrementStateCount(oldState);
            incrementStateCount(newState);

            // uploadingCount is not part of this sum. With no pending tasks, one task going from
            // 104 to 110 drops the sum to 0, which logs the three events and the report when in
            // the background.
            if (getRunningCount().intValue() + getPendingCount().intValue() == 0) {
                if (!ApkInstallUtils.isForeground()) {
                    StatisticsLog.countEvent("back_upload_and_down_finish_times");
                    StatisticsLog.countEvent("app_backstage_active");
                    StatisticsLog.countEvent("app_all_active");
                    StatsManager.getInstance().getStatistics(StatisticsType.OLD).report();
                }
            }
        }
    }

    /**
     * Unknown codes fall through without effect, so a state that was never counted is never
     * subtracted.
     */
    private void decrementStateCount(int state) {
        switch (state) {
            case 104:
                runningCount.decrementAndGet();
                break;
            case 100:
                pendingCount.decrementAndGet();
                break;
            case 105:
                uploadingCount.decrementAndGet();
                break;
            case 110:
                finishedCount.decrementAndGet();
                break;
            case 106:
                failedCount.decrementAndGet();
                break;
        }
    }

    private void incrementStateCount(int state) {
        switch (state) {
            case 104:
                runningCount.incrementAndGet();
                break;
            case 100:
                pendingCount.incrementAndGet();
                break;
            case 105:
                uploadingCount.incrementAndGet();
                break;
            case 110:
                finishedCount.incrementAndGet();
                break;
            case 106:
                failedCount.incrementAndGet();
                break;
        }
    }

    /**
     * Zeroes all five tallies without touching any task or listener registration.
     */
    void reset() {
        runningCount.set(0);
        pendingCount.set(0);
        uploadingCount.set(0);
        finishedCount.set(0);
        failedCount.set(0);
    }

    /**
     * Subtracts by the task's current state, so it has to run while the task still reports the
     * state it was counted under.
     */
    void unbindTask(AbstractBackupTask task) {
        final int state = task.getCurrentState();
        decrementStateCount(state);
        task.removeStateListener(listener);
    }

    void unbindAll(Collection<?> collection) {
        // The argument is snapshotted to an array and each element is cast, so an element that is
        // not a task throws ClassCastException.
        final Object[] tasks = collection.toArray();
        int length = tasks.length;
        if (length == 0) {
            return;
        }
        for (int i = 0; i < length; i++) {
            unbindTask((AbstractBackupTask) (tasks[i]));
        }
    }

    AtomicInteger getFailedCount() {
        return failedCount;
    }

    AtomicInteger getFinishedCount() {
        return finishedCount;
    }

    AtomicInteger getPendingCount() {
        return pendingCount;
    }

    AtomicInteger getRunningCount() {
        return runningCount;
    }

    AbstractBackupTask.OnTaskStateChangedListener getListener() {
        return listener;
    }

    /**
     * The present state is counted before the listener is added, and later changes then arrive
     * through the listener.
     */
    void bindTask(AbstractBackupTask task) {
        final int state = task.getCurrentState();
        incrementStateCount(state);
        task.addStateListener(listener);
    }

    void bindAll(Collection<? extends AbstractBackupTask> collection) {
        final Object[] tasks = collection.toArray();
        int length = tasks.length;
        if (length == 0) {
            return;
        }
        for (int i = 0; i < length; i++) {
            bindTask((AbstractBackupTask) (tasks[i]));
        }
    }
}
