package com.cyviren.compass.versionupdate.service;

import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;

import com.jaldevel.drive.base.service.ISchedulerService;
import com.jaldevel.drive.common.scheduler.TaskSchedulerImpl;

/**
 * Runs the version-update intents (service type 6, see CheckUpgradeService): the upgrade check
 * becomes a CheckUpgradeJob on the scheduler, which answers the intent's receiver. Other actions
 * are ignored.
 */
public class VersionUpdateService implements ISchedulerService {

    private final TaskSchedulerImpl scheduler;

    public VersionUpdateService(TaskSchedulerImpl scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public void schedule(Intent intent, Context context) {
        if (!"com.jaldevel.drive.ACTION_CHECK_UPGRADE".equals(intent.getAction())) {
            return;
        }
        ResultReceiver receiver = intent.getParcelableExtra("com.jaldevel.drive.extra.RESULT_RECEIVER");
        String appid = intent.getStringExtra("com.jaldevel.drive.extra.BDUSS");
        String accessToken = intent.getStringExtra("com.jaldevel.drive.extra.UID");
        scheduler.submitHigh(new CheckUpgradeJob(context, receiver, appid, accessToken));
    }
}
