package com.jaldevel.drive.base.service;

import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;

import com.jaldevel.drive.common.scheduler.TaskSchedulerImpl;

/**
 * A scheduler service that hands each intent's action to {@link #handleAction}, which submits
 * its jobs to {@link #INSTANCE}. Actions run only for the logged-in account.
 */
public abstract class BaseActionHandler implements ISchedulerService {
    protected final TaskSchedulerImpl INSTANCE;

    protected BaseActionHandler(TaskSchedulerImpl scheduler) {
        this.INSTANCE = scheduler;
    }

    @Override
    public void schedule(Intent intent, Context context) {
        String action = intent.getAction();
        if (action == null || !SchedulerIntents.mayRun(intent, false)) {
            return;
        }
        handleAction(intent, SchedulerIntents.bduss(intent), SchedulerIntents.uid(intent), action,
                SchedulerIntents.receiver(intent), context);
    }

    protected abstract void handleAction(Intent intent, String accountName, String accessToken, String action,
                                         ResultReceiver receiver, Context context);
}
