package com.cyviren.compass.statistics.reporting;

import com.jaldevel.drive.common.scheduler.TaskSchedulerImpl;
import com.torsavio.united.core.util.scheduler.BaseTask;

/**
 * Queues the analytics reports: activity reports wait behind the user's own work (low priority);
 * a logout report goes first (high priority), before the session it reports on is gone.
 */
final class ReportScheduler {

    private ReportScheduler() {
    }

    static String submitTask(BaseTask task) {
        return TaskSchedulerImpl.INSTANCE.submitLow(task);
    }

    static String submitLogoutTask(BaseTask task) {
        return TaskSchedulerImpl.INSTANCE.submitHigh(task);
    }
}
