/*
 * Base WorkManager worker whose default doWork reports success without doing any work;
 * IdleBackupWorker overrides it.
 */
package com.cyviren.compass.backup.work;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public abstract class AbBackgroundWorker extends Worker {

    public AbBackgroundWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        return Result.success();
    }
}
