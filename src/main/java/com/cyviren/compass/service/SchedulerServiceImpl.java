/*
 * Routes intents sent to the scheduler service into jobs on a TaskSchedulerImpl. Each intent is
 * first checked against the current account. It is dropped when it carries a bduss different from
 * the current secret key, or when the account has no valid session. The action then picks the job
 * and its queue: file-path checks and local storage calculation go to the high queue, sinfo
 * queries to the middle one.
 */
package com.cyviren.compass.service;

import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;

import com.jaldevel.drive.base.service.ISchedulerService;
import com.jaldevel.drive.cloudfile.service.IsFilePathExistJob;
import com.jaldevel.drive.common.scheduler.TaskSchedulerImpl;
import com.cyviren.compass.account.Account;
import com.cyviren.compass.offlinetask.GetSInfoJob;
import com.cyviren.compass.offlinetask.LocalStorageInfoJob;

public class SchedulerServiceImpl implements ISchedulerService {
    private TaskSchedulerImpl scheduler;

    SchedulerServiceImpl(TaskSchedulerImpl scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public void schedule(Intent intent, Context context) {
        String bduss = intent.getStringExtra("com.jaldevel.drive.extra.BDUSS");
        String action = intent.getAction();
        // A missing bduss extra counts as the same account, so such intents pass whenever the
        // session is valid.
        boolean isSameAccount = null == bduss || bduss.equals(Account.instance.getSecretKey());

        ResultReceiver resultReceiver = intent.getParcelableExtra("com.jaldevel.drive.extra.RESULT_RECEIVER");

        if ((!isSameAccount) || !Account.instance.hasValidSession()) {
            String info = action + " cancel";
            // A dropped intent gets no reply on its result receiver.
            return;
        }

        String trace = "trace onHandleIntent:" + action;
        String uid = intent.getStringExtra("com.jaldevel.drive.extra.UID");
        if ("com.jaldevel.ACTION_FILE_PATH_EXISTS".equals(action)) {
            scheduler.submitHigh(new IsFilePathExistJob(context, intent,
                    resultReceiver, bduss, uid));
        } else if ("com.jaldevel.drive.GET_SINFO".equals(action)) {
            scheduler.submitMiddle(new GetSInfoJob(context, intent,
                    resultReceiver, bduss, uid));
        } else if ("com.baidu.netdisk.ACTION_CALCULATE_LOCAL_STORAGE".equals(action)) {
            scheduler.submitHigh(new LocalStorageInfoJob(resultReceiver));
        } else {
            // Unknown actions throw, so every action callers send has to be listed here.
            throw new IllegalArgumentException(action + " unhandled");
        }
    }
}
