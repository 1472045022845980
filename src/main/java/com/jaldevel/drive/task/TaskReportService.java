/*
 * Turns incoming intents into scheduled background jobs. onHandle maps the intent's action to one
 * of four public methods and reads that method's arguments from extras. Each method builds a job
 * from the context, its arguments and the pending result receiver, hands the job to the scheduler
 * and returns null. No result comes back through the return value. The receiver is shared state:
 * onHandle must store it before calling a method, and each method clears it after scheduling.
 */
package com.jaldevel.drive.task;

import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;

import androidx.lifecycle.LiveData;

import com.jaldevel.drive.common.scheduler.TaskScheduler;
import com.jaldevel.drive.network.base.CommonParameters;
import com.jaldevel.drive.task.job.IncompleteTasksJob;
import com.jaldevel.drive.task.job.ReceiveJob;
import com.jaldevel.drive.task.job.ReportJob;
import com.jaldevel.drive.task.job.StartReportJob;
import com.jaldevel.drive.task.server.TaskListResponse;
import com.torsavio.kotlin.service.IHandlable;
import com.torsavio.kotlin.service.Result;

import kotlin.Unit;

public final class TaskReportService implements ITaskReport, IHandlable<ITaskReport>
{
    private final TaskScheduler mScheduler;

    private final Context mContext;

    /**
     * Set from the intent in onHandle and passed to the next job built. It is reset to null after
     * each scheduling, so a receiver reaches one job only.
     */
    private ResultReceiver mResultReceiver;

    public TaskReportService(TaskScheduler scheduler, Context context)
    {
        this.mScheduler = scheduler;
        this.mContext = context;
    }

    /**
     * Returns null, so callers learn the outcome only through the receiver handed to the job. A
     * call made outside onHandle picks up whatever receiver is pending, which may be null.
     */
    public LiveData<Result<kotlin.Unit>> startCommonReport(String taskID, int configId, CommonParameters commonParameters)
    {
        mScheduler.schedule(new StartReportJob(mContext, taskID, configId, commonParameters, mResultReceiver));
        // Clearing here keeps a later call from reusing this request's receiver.
        mResultReceiver = null;
        return null;
    }

    @Override
    public LiveData<Result<TaskListResponse>> fetchTaskList(String taskList, String successActionName, int configId, String param, CommonParameters commonParameters)
    {
        mScheduler.schedule(new ReportJob(mContext, taskList, successActionName, configId, param, commonParameters, mResultReceiver));
        mResultReceiver = null;
        return null;
    }

    public LiveData<Result<TaskListResponse>> getIncompleteTasks(CommonParameters param)
    {
        mScheduler.schedule(new IncompleteTasksJob(mContext,  param, mResultReceiver));
        mResultReceiver = null;
        return null;
    }

    /**
     * onHandle fills from and to with the taskID and configId int extras.
     */
    public LiveData<Result<Unit>> receiveCommon(int from, int to, CommonParameters param)
    {
        mScheduler.schedule(new ReceiveJob(mContext,  from, to, param, mResultReceiver));
        mResultReceiver = null;
        return null;
    }

    @Override
    public void onHandle(Intent intent)
    {
        String action = intent.getAction();
        // An intent without an action is ignored.
        if (action == null) {
            return;
        }

        // The action is first mapped to a number, then dispatched on that number. An unknown
        // action keeps -1, reaches the default branch and does nothing.
        int priorityId = -1;
        switch (action)
        {
            case "com.jaldevel.drive.task.ACTION_COMMONRECEIVE":
                priorityId = 0;
                break;
            case "com.jaldevel.drive.task.ACTION_GETINCOMPLETETASKS":
                priorityId = 1;
                break;
            case "com.jaldevel.drive.task.ACTION_COMMONREPORTSTART":
                priorityId = 2;
                break;
            case "com.jaldevel.drive.task.ACTION_COMMONREPORT":
                priorityId = 3;
                break;
            default:
                break;
        }
        switch (priorityId)
        {
            case 0:
                // Before the parcelables are read, the extras get a class loader that can load
                // ResultReceiver and CommonParameters, taken from this class when the extras have
                // none. Any failure here is swallowed, including a NullPointerException when the
                // intent has no extras, and the reads below still run.
                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = this.getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (Throwable ignore) {
                }
                // The receiver must be stored before the call below, because that method reads the
                // field when it builds its job.
                this.mResultReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                // A missing int extra reads as -1, so a missing task ID gives receiveCommon a from
                // of -1.
                this.receiveCommon(intent.getIntExtra("__int__taskID", -1), intent.getIntExtra("__int__configId", -1), intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                break;
            case 1:
                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = this.getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (Throwable ignore) {
                }
                this.mResultReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                // Only the common parameters are passed; the receiver travels through the field.
                this.getIncompleteTasks(intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                break;
            case 2:
                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = this.getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (Throwable ignore) {
                }
                this.mResultReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                // The task ID is read here as a String extra, while the receive case reads a key
                // with the same suffix as an int.
                this.startCommonReport(intent.getStringExtra("__java.lang.String__taskID"), intent.getIntExtra("__int__configId", -1), intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                break;
            case 3:
                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = this.getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (Throwable ignore) {
                }
                this.mResultReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                // The extras map to fetchTaskList by position: taskType to taskList, taskID to
                // successActionName, configId to configId and reportId to param.
                this.fetchTaskList(intent.getStringExtra("__java.lang.String__taskType"), intent.getStringExtra("__java.lang.String__taskID"), intent.getIntExtra("__int__configId", -1), intent.getStringExtra("__java.lang.String__reportId"), intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                break;
            default:
                break;
        }
    }
}
