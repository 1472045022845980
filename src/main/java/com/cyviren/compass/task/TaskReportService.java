/*
 * Service-side counterpart of TaskReportManager. onHandle maps the Intent action to one of four
 * operations, reads the typed extras the client wrote, and calls the matching method. Each method
 * wraps its arguments in a job and submits it at high priority to the TaskSchedulerImpl. The reply
 * channel passes through shared state: onHandle stores the Intent's ResultReceiver in the
 * resultReceiver field, and the operation method hands that field to its job and then clears it.
 * So the order is fixed: onHandle sets the field, then the method reads it. If a method is called
 * without that step, its job gets null.
 */
package com.cyviren.compass.task;

import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;

import androidx.lifecycle.LiveData;

import com.jaldevel.drive.common.scheduler.TaskSchedulerImpl;
import com.jaldevel.drive.network.base.CommonParameters;
import com.torsavio.kotlin.service.IHandlable;
import com.torsavio.kotlin.service.Result;
import com.cyviren.compass.task.job.CommonReceiveJob;
import com.cyviren.compass.task.job.CommonReportJob;
import com.cyviren.compass.task.job.CommonReportStartJob;
import com.cyviren.compass.task.job.GetIncompleteTasksJob;
import com.cyviren.compass.task.server.TaskListResponse;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/***
 * 服务端实现者
 */
public final class TaskReportService implements ITaskReport, IHandlable<ITaskReport> {
    @NotNull
    private final TaskSchedulerImpl scheduler;
    @NotNull
    private final Context context;
    /**
     * Holds the receiver for at most one pending call. It is written by onHandle, then read and
     * reset to null by the next operation method.
     */
    @Nullable
    private ResultReceiver resultReceiver;


    public TaskReportService(@NotNull TaskSchedulerImpl scheduler, @NotNull Context context) {
        this.scheduler = scheduler;
        this.context = context;
    }

    /***
     * 任务上报
     */
    @Override
    @NotNull
    public LiveData<Result<TaskListResponse>> submitReport(@NotNull String taskType, @NotNull String taskID,
                                                                int configId, @NotNull String reportId,
                                                                @NotNull CommonParameters commonParameters) {
        // The receiver is handed to the job before the field is cleared. Clearing it stops a later
        // call from reusing a receiver that belongs to this request.
        this.scheduler.submitHigh(new CommonReportJob(this.context, taskType, taskID, configId, reportId, commonParameters, this.resultReceiver));
        this.resultReceiver = (ResultReceiver) null;
    // Returns null; no LiveData is created on this side.
    return (LiveData) null;
    }

    /***
     * 任务领取
     */
    @NotNull
        public LiveData<Result<Unit >> receiveTask(int taskID, int configId, @NotNull CommonParameters commonParameters) {
        // Same hand-off as submitReport: the job takes the pending receiver and the field is then
        // cleared.
        this.scheduler.submitHigh(new CommonReceiveJob(this.context, taskID, configId, commonParameters, this.resultReceiver));
        this.resultReceiver = (ResultReceiver) null;
    return (LiveData) null;
    }


    /***
     * 开始任务上报
     */
    @NotNull
    public LiveData<Result<Unit>> startReportTask(@NotNull String taskID, int configId, @NotNull CommonParameters commonParameters) {
        // Same receiver hand-off and clearing as the other operations.
        this.scheduler.submitHigh(new CommonReportStartJob(this.context, taskID, configId, commonParameters, this.resultReceiver));
        this.resultReceiver = (ResultReceiver) null;
    return (LiveData) null;
    }

    /***
     * 获取未完成任务列表
     */
    @NotNull
    public LiveData<Result<TaskListResponse>> getIncompleteTasks(@NotNull CommonParameters commonParameters) {
        // Same pattern: the job gets the pending receiver, and the field is reset to null.
        this.scheduler.submitHigh(new GetIncompleteTasksJob(this.context, commonParameters, this.resultReceiver));
        this.resultReceiver = (ResultReceiver) null;
        return (LiveData) null;
    }

    @Override
    public void onHandle(@NotNull Intent intent) {

        String action = intent.getAction();
        // An Intent without an action schedules nothing.
        if (action == null) {
            return;
        }

        // Dispatch happens in two steps, from string to id and then from id to branch. An unknown
        // action keeps -1, which matches no case below, so nothing is scheduled.
        int actionId = -1;
        switch(action) {
            case "com.cyviren.compass.task.ACTION_COMMONREPORT":
                actionId = 0;
                break;
            case "com.cyviren.compass.task.ACTION_COMMONREPORTSTART":
                actionId = 1;
                break;
            case "com.cyviren.compass.task.ACTION_COMMONRECEIVE":
                actionId = 2;
                break;
            case "com.cyviren.compass.task.ACTION_GETINCOMPLETETASKS":
                actionId = 3;
                break;
            default:
                actionId = -1;
                break;
        }

        switch(actionId) {

            case 0:{
                try {
                    // Makes sure the extras' class loader can resolve ResultReceiver and
                    // CommonParameters before any parcelable is read. If the extras have no
                    // loader, this class's loader is installed. Any Throwable is swallowed,
                    // including one raised when getExtras() returns null, and reading goes on.
                    ClassLoader cl = intent.getExtras().getClassLoader();
                    if (cl == null) {
                        cl = getClass().getClassLoader();
                        intent.setExtrasClassLoader(cl);
                    }

                    cl.loadClass(ResultReceiver.class.getName());
                    cl.loadClass(CommonParameters.class.getName());
                } catch(Throwable e) {
                }
                // Must come before submitReport, because that method reads the field.
                resultReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");

                // A missing string extra arrives as null, and a missing configId arrives as -1.
                submitReport(intent.getStringExtra("__java.lang.String__taskType"),intent.getStringExtra("__java.lang.String__taskID"),intent.getIntExtra("__int__configId",-1),intent.getStringExtra("__java.lang.String__reportId"),intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                break;
            }
            case 1:{
                try {
                    ClassLoader cl = intent.getExtras().getClassLoader();
                    if (cl == null) {
                        cl = getClass().getClassLoader();
                        intent.setExtrasClassLoader(cl);
                    }

                    cl.loadClass(ResultReceiver.class.getName());
                    cl.loadClass(CommonParameters.class.getName());
                } catch(Throwable e) {
                }
                // Stored before startReportTask runs so that its job receives this receiver.
                resultReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");

                // taskID is read as a String here, under the same key submitReport uses.
                startReportTask(intent.getStringExtra("__java.lang.String__taskID"),intent.getIntExtra("__int__configId",-1),intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                break;
            }
            case 2:{
                try {
                    ClassLoader cl = intent.getExtras().getClassLoader();
                    if (cl == null) {
                        cl = getClass().getClassLoader();
                        intent.setExtrasClassLoader(cl);
                    }

                    cl.loadClass(ResultReceiver.class.getName());
                    cl.loadClass(CommonParameters.class.getName());
                } catch(Throwable e) {
                }
                // Stored before receiveTask runs, for the same reason as in the other branches.
                resultReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");

                // taskID is read as an int under "__int__taskID", not the String key used by the
                // other branches. If it is missing, it becomes -1.
                receiveTask(intent.getIntExtra("__int__taskID",-1),intent.getIntExtra("__int__configId",-1),intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                break;
            }
            case 3:{
                try {
                    ClassLoader cl = intent.getExtras().getClassLoader();
                    if (cl == null) {
                        cl = getClass().getClassLoader();
                        intent.setExtrasClassLoader(cl);
                    }

                    cl.loadClass(ResultReceiver.class.getName());
                    cl.loadClass(CommonParameters.class.getName());
                } catch(Throwable e) {
                }
                // Stored before getIncompleteTasks hands it to its job.
                resultReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");

                // Only CommonParameters is read. A missing extra arrives as null.
                getIncompleteTasks(intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                break;
            }
        }
    }
}
