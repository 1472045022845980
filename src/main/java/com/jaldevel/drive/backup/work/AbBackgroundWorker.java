/*
 * Base WorkManager worker whose default doWork does nothing and reports success; subclasses
 * override it to run their work on WorkManager's background thread.
 */
package com.jaldevel.drive.backup.work;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public abstract class AbBackgroundWorker extends Worker {

    public AbBackgroundWorker(@NonNull Context appContext, @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        return Result.success();
    }

}
