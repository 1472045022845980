/*
 * Offers one shared instance with a size check against a fixed limit and a way to ask running
 * unzip work to stop by sending a local broadcast.
 */
package com.cyviren.compass.unzip.presenter;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.statistics.BroadcastStat;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class UnzipTaskManager {

    @NotNull
    public static final UnzipTaskManager instance = new UnzipTaskManager();

    /** The same instance, under the name the unzip list reads. */
    @NotNull
    public static final UnzipTaskManager INSTANCE = instance;

    private UnzipTaskManager() {
    }

    public final boolean isWithinSizeLimit(long size) {

        // The limit is 50 × 1024 × 1024 = 52,428,800 and is inclusive, so exactly that value
        // passes.
        return size <= ((long) 50) * ((long) 1024) * ((long) 1024);

    }

    public final void cancelUnzipTask(@Nullable String taskId) {
        // Only receivers registered for this action with LocalBroadcastManager in the same process
        // see the cancel. The task id, which may be null, travels as extra_unzip_task_id.
        LocalBroadcastManager.getInstance(BaseApplication.getInstance2().getApplicationContext()).sendBroadcast((new Intent("com.jaldevel.netdisk.ACTION_UNZIP_TASK_CANCEL")).putExtra("extra_unzip_task_id", taskId));
        BroadcastStat.reportSend("com.jaldevel.netdisk.ACTION_UNZIP_TASK_CANCEL");
    }

}
