package com.jaldevel.drive.base.service;

import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;

import com.jaldevel.drive.common.scheduler.TaskSchedulerImpl;
import com.torsavio.united.core.util.scheduler.BaseTask;

/**
 * A scheduler service that hands each intent's action to {@link #dispatchAction}. Actions run
 * only for the logged-in account, except chain actions (a share link opened by anyone).
 */
public abstract class BaseActionDispatcher implements ISchedulerService {
    protected final Jobs scheduler;

    protected BaseActionDispatcher(TaskSchedulerImpl scheduler) {
        this.scheduler = new Jobs(scheduler);
    }

    @Override
    public void schedule(Intent intent, Context context) {
        String action = intent.getAction();
        if (action == null || !SchedulerIntents.mayRun(intent, isChainAction(action))) {
            return;
        }
        dispatchAction(intent, SchedulerIntents.bduss(intent), SchedulerIntents.uid(intent), action,
                SchedulerIntents.receiver(intent), context);
    }

    protected abstract void dispatchAction(Intent intent, String userToken, String userSecret, String action,
                                           ResultReceiver receiver, Context context);

    protected boolean isChainAction(String action) {
        return false;
    }

    /** The jobs of a dispatcher: submitted ones run first (high priority), added ones after. */
    public static final class Jobs {
        private final TaskSchedulerImpl scheduler;

        Jobs(TaskSchedulerImpl scheduler) {
            this.scheduler = scheduler;
        }

        public String submitJob(BaseTask job) {
            return scheduler.submitHigh(job);
        }

        public String addJob(BaseTask job) {
            return scheduler.submitMiddle(job);
        }
    }
}
