/*
 * Minimal JobService that keeps each job's transient extras for subclasses and treats every job as
 * finished once onStartJob returns.
 */
package com.jaldevel.drive.base.service;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;
import android.os.Bundle;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class BaseJobService extends JobService {
    protected Bundle extras;

    @TargetApi(Build.VERSION_CODES.O)
    @Override
    public boolean onStartJob(JobParameters parameters) {
        extras = parameters.getTransientExtras();
        // The app class loader lets Parcelable values in the extras be unmarshalled;
        // getTransientExtras itself needs API 26.
        extras.setClassLoader(getClassLoader());
        // the job counts as finished once this returns
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters parameters) {
        // don't reschedule
        return false;
    }
}
