/*
 * Throttles directory diff fetching once a full diff has completed. When the "diff_result" flag is
 * set and the time since "last_diff_time" is shorter than the configured interval, it reports code
 * 1 without fetching. Otherwise it constructs a DiffNoFrequencyCtrlJob and runs its performExecute
 * directly on the current thread.
 */
package com.jaldevel.drive.cloudfile.service;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.jaldevel.drive.kernel.architecture.config.ConfigManager3;
import com.jaldevel.drive.kernel.architecture.job.TimedJob;

import lib.cloud.drive.config.list.throttle.ListThrottleConfig;

public class DiffJob extends TimedJob {
    private final Context context;
    private final ResultReceiver receiver;
    private final String userId;
    private final String token;

    public DiffJob(final Context context, final ResultReceiver receiver, final String userId, final String token) {
        super("DiffJob");

        this.context = context;
        this.receiver = receiver;
        this.userId = userId;
        this.token = token;
    }

    @Override
    protected void performExecute() {
        if (ConfigManager3.getInstance().getBoolean("diff_result")) {
            // 上次diffjob时间
            long lastDiffTime = ConfigManager3.getInstance().getLong("last_diff_time");
            // Milliseconds, the same unit DiffNoFrequencyCtrlJob stores in "last_diff_time".
            long nowTime = System.currentTimeMillis();
            long diffMaxInterval = ListThrottleConfig.getInstance().diffInterval;
            // A non-positive configured interval falls back to 60000 ms. Example: with interval 0
            // and a last diff 30 s ago, 30000 < 60000, so the fetch is skipped. A stored -1
            // disables the skip.
            long frequencyCheckInterval = 0L < diffMaxInterval ? diffMaxInterval : 60 * 1000L;

            // 判断系统配置的控制频率时间
            if (lastDiffTime != -1 && nowTime - lastDiffTime < frequencyCheckInterval) {
                if (null != receiver) {
                    // A throttled run still answers the receiver with success, so callers cannot
                    // tell it from a real fetch.
                    receiver.send(1, Bundle.EMPTY);
                }
                return;
            }
        }

        // Runs inline instead of being scheduled, so the delegate shares this job's thread and
        // timing.
        new DiffNoFrequencyCtrlJob(context, receiver, userId, token).performExecute();
    }
}
