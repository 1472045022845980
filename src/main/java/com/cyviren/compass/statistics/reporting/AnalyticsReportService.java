/*
 * Maps each of three analytics actions to a task and submits it to ReportScheduler, using
 * submitLogoutTask for logout analytics and submitTask for the other two. The context, result
 * receiver and credentials are passed through to every task. isAnonymousAction marks activation
 * and logout as sent without credentials, matching the null uid and bduss that ActivationReporter
 * uses for them.
 */
package com.cyviren.compass.statistics.reporting;

import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;

import com.jaldevel.drive.base.service.BaseServiceHandler;
import com.jaldevel.drive.common.scheduler.TaskSchedulerImpl;

/**
 * Schedules the analytics report task that matches the incoming action.
 */
public class AnalyticsReportService extends BaseServiceHandler {

    /**
     * The scheduler goes to the base class, while the tasks created here go through the static
     * ReportScheduler methods.
     */
    public AnalyticsReportService(TaskSchedulerImpl scheduler) {
        super(scheduler);
    }

    @Override
    protected void handleAction(Intent intent,
                                String secretKey,
                                String accessToken,
                                String action,
                                ResultReceiver resultReceiver,
                                Context context) {
        if ("com.jaldevel.drive.ACTION_SEND_APP_ACTIVATE".equals(action)) {
            // Unlike the other two tasks, AppActivateTask is not given the intent.
            ReportScheduler.submitTask(new AppActivateTask(context, resultReceiver, secretKey, accessToken));
        } else if ("com.jaldevel.drive.ACTION_SEND_ACTIVE".equals(action)) {
            ReportScheduler.submitTask(new ActiveReportTask(context, intent,
                    resultReceiver, secretKey, accessToken));
        } else if ("com.jaldevel.drive.ACTION_REPORT_LOGOUT_ANALYTICS".equals(action)) {
            ReportScheduler.submitLogoutTask(
                    new LogoutAnalyticsTask(context, intent, resultReceiver, secretKey, accessToken));
        } else {
            // Any other action throws with its name, so each action added to ActivationReporter
            // needs a branch here.
            throw new IllegalArgumentException(action + " unhandled");
        }
    }

    /**
     * Actions that are sent without account credentials.
     */
    @Override
    protected boolean isAnonymousAction(String action) {
        // ACTION_SEND_ACTIVE is left out, so it is the only action here treated as needing account
        // credentials.
        return "com.jaldevel.drive.ACTION_SEND_APP_ACTIVATE".equals(action)
                || "com.jaldevel.drive.ACTION_REPORT_LOGOUT_ANALYTICS".equals(action);
    }
}
