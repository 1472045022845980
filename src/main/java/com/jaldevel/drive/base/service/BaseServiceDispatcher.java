package com.jaldevel.drive.base.service;

import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;

import com.jaldevel.drive.common.scheduler.TaskSchedulerImpl;
import com.torsavio.united.core.util.scheduler.BaseTask;

/**
 * A scheduler service that hands each intent's request to {@link #dispatch}, which submits its
 * jobs through {@link #taskScheduler}. Requests run only for the logged-in account.
 */
public abstract class BaseServiceDispatcher implements ISchedulerService {
    protected final Tasks taskScheduler;

    protected BaseServiceDispatcher(TaskSchedulerImpl scheduler) {
        this.taskScheduler = new Tasks(scheduler);
    }

    @Override
    public void schedule(Intent intent, Context context) {
        String request = intent.getAction();
        if (request == null || !SchedulerIntents.mayRun(intent, false)) {
            return;
        }
        dispatch(intent, SchedulerIntents.bduss(intent), SchedulerIntents.uid(intent), request,
                SchedulerIntents.receiver(intent), context);
    }

    protected abstract void dispatch(Intent intent, String uid, String token, String request,
                                     ResultReceiver resultReceiver, Context context);

    /** Submits a dispatcher's jobs at middle priority. */
    public static final class Tasks {
        private final TaskSchedulerImpl scheduler;

        Tasks(TaskSchedulerImpl scheduler) {
            this.scheduler = scheduler;
        }

        public String submit(BaseTask job) {
            return scheduler.submitMiddle(job);
        }
    }
}
