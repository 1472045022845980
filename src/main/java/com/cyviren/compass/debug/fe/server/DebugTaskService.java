/*
 * Service side of the FE host lookup: onHandle unpacks the receiver and the common parameters from
 * an incoming intent, then runs loadFEHosts, which submits a GetFEHostConfigJob at high priority.
 * The receiver travels through a field, so onHandle must set it before loadFEHosts reads it.
 * Results go back through the receiver, not through the return value.
 */
package com.cyviren.compass.debug.fe.server;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import androidx.lifecycle.LiveData;

import com.jaldevel.drive.common.scheduler.TaskSchedulerImpl;
import com.jaldevel.drive.network.base.CommonParameters;
import com.torsavio.kotlin.service.IHandlable;
import com.torsavio.kotlin.service.Result;
import com.cyviren.compass.debug.fe.server.job.GetFEHostConfigJob;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DebugTaskService implements IDebugTask, IHandlable<IDebugTask> {

    @NotNull
    private final TaskSchedulerImpl taskScheduler;
    /**
     * Holds the receiver of the request being handled, and only between onHandle and loadFEHosts.
     */
    @Nullable
    private ResultReceiver resultReceiver;
    @NotNull
    private final Context context;

    public DebugTaskService(@NotNull TaskSchedulerImpl taskScheduler, @NotNull Context context) {
        this.taskScheduler = taskScheduler;
        this.context = context;
    }

    @NotNull
    @Override
    public LiveData<Result<List<String>>> loadFEHosts(@NotNull CommonParameters commonParameters) {
        GetFEHostConfigJob job = new GetFEHostConfigJob(context, commonParameters, resultReceiver);
        taskScheduler.submitHigh(job);
        // Cleared after submission so that a later call cannot reuse this request's receiver.
        resultReceiver = null;
        return null;
    }

    @Override
    public void onHandle(@NotNull Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }

        switch (action) {
            case "com.cyviren.compass.debug.fe.server.ACTION_GETFEHOSTCONFIG":
                try {
                    Bundle extras = intent.getExtras();
                    // Unparceling CommonParameters needs a class loader that can find it; when the
                    // extras have none, this class's loader is set.
                    ClassLoader parcelableClassLoader = extras.getClassLoader();
                    ClassLoader defaultClassLoader = parcelableClassLoader;
                    if (defaultClassLoader == null) {
                        defaultClassLoader = this.getClass().getClassLoader();
                        intent.setExtrasClassLoader(defaultClassLoader);
                    }

                    // Failures in this block, such as null extras, are swallowed; the extras are
                    // still read below and come back null when absent.
                    defaultClassLoader.loadClass(ResultReceiver.class.getName());
                    defaultClassLoader.loadClass(CommonParameters.class.getName());
                } catch (Throwable e) {
                    // ignore
                }

                resultReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                CommonParameters commonParameters = intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters");
                loadFEHosts(commonParameters);
                break;
            default:
                break;
        }
    }
}
