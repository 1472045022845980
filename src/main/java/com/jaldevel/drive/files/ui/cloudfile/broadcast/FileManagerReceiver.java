/*
 * Turns file-manager task result broadcasts into user feedback: progress notifications, success
 * notifications, failure toasts or failure notifications. onReceive reads a
 * FileManagerBroadcastBean from the intent and branches on its status string. The four private
 * helpers turn a task type into localized text for that branch, and all four use the same set of
 * type values. Every error inside onReceive is caught and passed to the crash catcher, so none
 * leaves the receiver.
 */
package com.jaldevel.drive.files.ui.cloudfile.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jaldevel.drive.cloudfile.io.model.FileManagerBroadcastBean;
import com.jaldevel.drive.cloudfile.service.CloudFileService;
import com.jaldevel.drive.crash.GaeaExceptionCatcher;
import com.jaldevel.drive.kernel.architecture.debug.DebugLog;
import com.jaldevel.drive.kernel.util.ToastUtils;
import com.jaldevel.drive.statistics.BroadcastStatistics;

import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext;

/**
 * 接收文件管理任务的反馈广播，此类消费后发出通知
 */
public class FileManagerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Catching Throwable keeps any failure, such as a parcel error or a bad resource lookup,
        // from escaping onReceive; the error is handed to GaeaExceptionCatcher instead.
        try {
            // 解析Intent得到结果
            FileManagerBroadcastBean fileManagerResult =
                    intent.getParcelableExtra("extra_file_manager_result");
            // A broadcast without a result extra is dropped before the statistics call, so it is
            // never counted.
            if (fileManagerResult == null) {
                return;
            }
            BroadcastStatistics.statisticReceiveBroadcast(intent.getAction());
            // The status is compared as "literal".equals(status), so a null or unknown status
            // matches no branch and nothing is shown.
            String taskStatus = fileManagerResult.taskStatus;
            int taskType = fileManagerResult.taskType;
            int progress = fileManagerResult.progress;

            DebugLog.d("FileManagerReceiver", "onReceive " + taskType + " " + taskStatus);

            // 任务成功后发出通知，并判断是否促发列举回调
            if ("success".equals(taskStatus)) {

                // 如果任务需要刷新目录
                if (fileManagerResult.callList) {
                    // The destination directory is refreshed only when the bean asks for a
                    // listing, and this happens before the success notification is posted.
                    CloudFileService.refreshDirectory(context, null, fileManagerResult.destDir, false);
                }

                // 发出成功通知
                String message = getTaskSuccessMessage(context, taskType);
                DriveContext.showFileManagerSuccess(context, message, taskType);

            } else if ("failed".equals(taskStatus)) {
                int failType = fileManagerResult.failedType;
                int templateStorage = fileManagerResult.taskError;
                // The checks run in order, and taskError is checked before failedType. For
                // example, taskError -32 with failedType 4 shows only the first toast and leaves
                // the notification in place.
                if (templateStorage == -32) {
                    ToastUtils.show(context, 2132281027);
                } else if (templateStorage == 3) {
                    ToastUtils.show(context, 2132280214);
                } else if (failType == 4) {
                    ToastUtils.show(context, 2132280951);
                    // This branch and the zero-count branch below clear the file-manager
                    // notification. The two taskError branches above do not.
                    DriveContext.clearFileManagerNotification(context);
                } else {
                    // 处理失败后的一系列的消息
                    int failedCount = fileManagerResult.totalFailedCount;
                    // With no counted failures, a toast with the generic failure title is shown.
                    // Otherwise a notification is shown that carries the whole bean. For example,
                    // type 0 with 3 failures formats 3 into its message.
                    if (failedCount <= 0) {
                        String errorMessage = getTaskFailedTitle(context, taskType);
                        ToastUtils.showText(context, errorMessage);
                        DriveContext.clearFileManagerNotification(context);
                    } else {
                        // 如果失败的数量大于0，展示失败通知
                        String failedDetail = context.getString(2132280337);
                        String errorMessage = getTaskFailedMessage(context, taskType, failedCount);
                        DriveContext.showFileManagerFailed(
                                context, errorMessage, failedDetail, fileManagerResult);
                    }
                }
            } else if ("running".equals(taskStatus)) {
                // 更新进度
                String operationName = getTaskName(context, taskType);
                DriveContext.showFileManagerOngoingNotify(
                        context, operationName, progress, taskType);

            }

        } catch (Throwable throwable) {
            GaeaExceptionCatcher.handler(throwable);
        }

    }

    /**
     * Builds the label for a running task's notification. Types 1 and 4 share one label, and type
     * 2 or any unlisted type yields an empty string.
     */
    private String getTaskName(Context context, int type) {
        switch (type) {
            case 0:
                return context.getString(2132280370);
            case 1:
                return context.getString(2132280352);
            case 3:
                return context.getString(2132281931);
            case 4:
                return context.getString(2132280352);
            case 5:
                return context.getString(2132280345);
            case 6:
                return context.getString(2132279608);
            case 7:
                return context.getString(2132280382);
            default:
                return "";
        }
    }

    /**
     * The count is used as a format argument for every type except 7, whose string ignores it.
     * Unlisted types return an empty string.
     */
    private String getTaskFailedMessage(Context context, int type, int count) {
        switch (type) {
            case 0:
                return context.getString(2132280367, count);
            case 1:
                return context.getString(2132280348, count);
            case 3:
                return context.getString(2132280373, count);
            case 4:
                return context.getString(2132280348, count);
            case 5:
                return context.getString(2132280341, count);
            case 6:
                return context.getString(2132280379, count);
            case 7:
                return context.getString(2132280380);
            default:
                return "";
        }

    }

    /**
     * Gives the title toasted when a task fails with zero counted failures. As in the other
     * helpers, types 1 and 4 share one string.
     */
    private String getTaskFailedTitle(Context context, int type) {
        switch (type) {
            case 0:
                return context.getString(2132280369);
            case 1:
                return context.getString(2132280350);
            case 3:
                return context.getString(2132280322);
            case 4:
                return context.getString(2132280350);
            case 5:
                return context.getString(2132280343);
            case 6:
                return context.getString(2132279608);
            case 7:
                return context.getString(2132280381);
            default:
                return "";
        }
    }

    // 成功消息整理
    private String getTaskSuccessMessage(Context context, int type) {
        // Type 6 gets the same resource here as in getTaskName and getTaskFailedTitle, so its
        // running, failed-title and success texts are identical.
        switch (type) {
            case 0:
                return context.getString(2132280372);
            case 1:
                return context.getString(2132280354);
            case 3:
                return context.getString(2132280323);
            case 4:
                return context.getString(2132280354);
            case 5:
                return context.getString(2132280347);
            case 6:
                return context.getString(2132279608);
            case 7:
                return context.getString(2132280383);
            default:
                return "";
        }
    }
}
