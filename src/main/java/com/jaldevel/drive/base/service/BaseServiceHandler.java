package com.jaldevel.drive.base.service;

import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;

import com.jaldevel.drive.common.scheduler.TaskSchedulerImpl;

/**
 * A scheduler service that hands each intent's action, with its credentials and receiver, to
 * {@link #handleAction}. Actions run only for the logged-in account, except the anonymous ones.
 */
public abstract class BaseServiceHandler implements ISchedulerService {
    protected final TaskSchedulerImpl scheduler;

    protected BaseServiceHandler(TaskSchedulerImpl scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public void schedule(Intent intent, Context context) {
        String action = intent.getAction();
        if (action == null || !SchedulerIntents.mayRun(intent, isAnonymousAction(action))) {
            return;
        }
        handleAction(intent, SchedulerIntents.bduss(intent), SchedulerIntents.uid(intent), action,
                SchedulerIntents.receiver(intent), context);
    }

    protected abstract void handleAction(Intent intent, String secretKey, String accessToken, String action,
                                         ResultReceiver resultReceiver, Context context);

    /** Actions that run without a logged-in account; none by default. */
    protected boolean isAnonymousAction(String action) {
        return false;
    }
}
