/*
 * Client side of the task-report call. submitReport packs its arguments into an Intent under typed
 * extra keys and attaches a LiveResultReceiver. It then starts the remote service through
 * ContextKt.startService and returns the receiver's LiveData without waiting for the reply. The
 * receiver's getData later rebuilds the TaskListResponse stored under "com.torsavio.RESULT" in the
 * reply Bundle. UnitReceiver and TaskListReceiver are standalone receivers that unpack a Unit or a
 * TaskListResponse result from that same key.
 */
package com.cyviren.compass.task;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.LiveData;

import com.jaldevel.drive.network.base.CommonParameters;
import com.torsavio.kotlin.service.LiveResultReceiver;
import com.torsavio.kotlin.service.Result;
import com.torsavio.kotlin.service.extension.ContextKt;
import com.cyviren.compass.task.server.TaskListResponse;

import scheduler.jobs.AccountServiceUtils.DefaultJobExecutor;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;

/**
 * 实现 ITaskReport接口。主要作用是把请求以 Intent方式发送至远端执行
 */
public final class TaskReportManager implements ITaskReport {

    /**
     * Used only as the starting point for ContextKt.startService.
     */
    @NotNull
    private final Context context;

    public TaskReportManager(@NotNull Context context) {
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
        Intent intent = new Intent();
        // The target component is set explicitly. startService is also given a package and a
        // JobService class name.
        intent.setComponent(new ComponentName("com.valnetec.drive","com.cyviren.compass.service.Service"));
        LiveData<Result<TaskListResponse>> ret;

        // Unpacks the reply Bundle. The class loader is set first so that getParcelable can
        // rebuild the TaskListResponse stored under "com.torsavio.RESULT".
        final LiveResultReceiver<TaskListResponse > responseReceiver = (new LiveResultReceiver<TaskListResponse>(){
            @Override
            protected TaskListResponse getData(Bundle bundle) {
                bundle.setClassLoader(TaskListResponse.class.getClassLoader());
                return (TaskListResponse) bundle.getParcelable("com.torsavio.RESULT");
            }
        });

        // The LiveData is taken from the same receiver object that travels in the Intent, so the
        // caller observes the receiver that the service side is handed.
        ret = responseReceiver.asLiveData();
        // This key must match the one TaskReportService.onHandle reads before it dispatches the
        // call.
        intent.putExtra("android.os.ResultReceiverresultReceiver", responseReceiver);

        // The action string is what onHandle maps to the submitReport branch. Any other action is
        // ignored there.
        intent.setAction("com.cyviren.compass.task.ACTION_COMMONREPORT");
        intent.addCategory("TaskReportService");
        // Each key encodes the type and the parameter name, and onHandle reads back the same keys.
        // On that side a missing configId becomes -1.
        intent.putExtra("__java.lang.String__taskType", taskType);
        intent.putExtra("__java.lang.String__taskID", taskID);
        intent.putExtra("__int__configId", configId);
        intent.putExtra("__java.lang.String__reportId", reportId);
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", commonParameters);
        // The call returns right after the service is started. The result is observed through ret.
        ContextKt.startService(context, intent, "com.valnetec.drive", "com.cyviren.compass.service.JobService", DefaultJobExecutor.get());
        return ret;
    }

    /**
     * Receiver for calls whose result is Unit. It keeps a reference to a TaskReportManager, which
     * getData does not read.
     */
    static class UnitReceiver extends LiveResultReceiver<Unit> {

        UnitReceiver(TaskReportManager manager) {
            super();
            this.manager = manager;
        }

        final TaskReportManager manager;

        @Override
        protected Unit getData(Bundle bundle) {
            // Sets the class loader before reading "com.torsavio.RESULT" so that getParcelable can resolve
            // the reply, which is then cast to Unit.
            bundle.setClassLoader(Unit.class.getClassLoader());

            // The double cast through Object is needed to compile: getParcelable returns a
            // Parcelable type, and Unit does not implement Parcelable.
            return (Unit) (Object) bundle.getParcelable("com.torsavio.RESULT");
        }
    }

    /**
     * Receiver with the same unpacking as the anonymous one in submitReport, for TaskListResponse
     * results.
     */
    static class TaskListReceiver extends LiveResultReceiver<TaskListResponse> {

        TaskListReceiver(TaskReportManager manager) {
            super();
            this.manager = manager;
        }

        final TaskReportManager manager;

        @Override
        protected TaskListResponse getData(Bundle bundle) {
            // Same unpacking as the receiver in submitReport. The loader for TaskListResponse is set
            // before "com.torsavio.RESULT" is read.
            bundle.setClassLoader(TaskListResponse.class.getClassLoader());

            return (TaskListResponse) bundle.getParcelable("com.torsavio.RESULT");
        }
    }
}
