/*
 * Receives an intent, prepares the class loader for its extras, stores the result receiver it
 * carries and schedules a DebugTaskJob with the intent's common parameters. The receiver is held
 * in a field only between onHandle and fetchTaskResult, so those two must run in that order for
 * the job to get it.
 */
package com.jaldevel.drive.debug.fe.server;

import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;

import androidx.lifecycle.LiveData;

import com.jaldevel.drive.common.scheduler.TaskScheduler;
import com.jaldevel.drive.debug.fe.server.job.DebugTaskJob;
import com.jaldevel.drive.network.base.CommonParameters;
import com.torsavio.kotlin.service.IHandlable;
import com.torsavio.kotlin.service.Result;

import java.util.List;

/**
 * Executes debug tasks.
 */
public final class DebugTaskService implements IDebugTask, IHandlable<IDebugTask> {

    private final TaskScheduler mScheduler;
    private final Context mContext;
    private ResultReceiver mResultReceiver;

    public DebugTaskService(TaskScheduler scheduler, Context context) {
        mScheduler = scheduler;
        mContext = context;
    }

    @Override
    public LiveData<Result<List<String>>> fetchTaskResult(CommonParameters commonParameters) {
        mScheduler.addTask(new DebugTaskJob(mContext, commonParameters, mResultReceiver));
        // Cleared after being handed to the job, so a later direct call to fetchTaskResult
        // schedules a job with a null receiver instead of reusing the old one.
        mResultReceiver = null;
        return null;
    }

    @Override
    public void onHandle(Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }

        switch (action) {
            case "com.jaldevel.drive.debug.fe.server.ACTION_GETFEHOSTCONFIG": {
                try {
                    // Without extras, getExtras() returns null and this call throws; the catch
                    // swallows that and any class loading failure, and the extras are still read
                    // below.
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (Throwable ignore) {
                    // ignored
                }
                mResultReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                fetchTaskResult(intent.getParcelableExtra(
                        "__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
            }
            break;
            default:
                break;
        }
    }
}
