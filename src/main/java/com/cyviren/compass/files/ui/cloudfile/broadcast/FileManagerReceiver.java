/*
 * Turns file-manager task broadcasts into user feedback. Each broadcast carries a
 * FileManagerBroadcastBean under the key "extra_file_manager_result", and the handler branches on
 * its taskStatus string. On success it can refresh a directory listing and shows a success notice.
 * On failure it picks a toast or a failure notification. While running it updates an ongoing
 * notification with progress. The four private helpers map taskType to the message text for each
 * outcome. Any Throwable raised while handling goes to GaeaExceptionCatcher.handler, so it never
 * leaves onReceive.
 */
package com.cyviren.compass.files.ui.cloudfile.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jaldevel.drive.cloudfile.io.model.FileManagerBroadcastBean;
import com.jaldevel.drive.cloudfile.service.CloudFileTaskLauncher;
import com.jaldevel.drive.kernel.util.ToastUtils;
import com.cyviren.compass.crash.GaeaExceptionCatcher;
import com.cyviren.compass.statistics.BroadcastStat;

import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext;

public class FileManagerReceiver extends BroadcastReceiver {


    /**
     * Nothing happens for a broadcast without a bean. Otherwise one of three branches runs: the
     * one for "success", "failed" or "running".
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        try {

            FileManagerBroadcastBean bean = intent.getParcelableExtra("extra_file_manager_result");
            if (bean == null) {
                return;
            }
            // The receipt is reported only after the bean check, so broadcasts with no bean are
            // never counted.
            BroadcastStat.reportReceive(intent.getAction());
            String taskStatus = bean.taskStatus;
            int taskType = bean.taskType;
            int progress = bean.progress;
            String message =
                    "onReceive " + taskType + " " + taskStatus;

            // Comparing from the literal side keeps a null taskStatus from throwing. A null or
            // unknown status matches no branch, so nothing is shown.
            if ("success".equals(taskStatus)) {
                // 获取目录 并显示成功
                if (bean.callList) {
                    // The directory listing for destDir is requested before the success notice,
                    // and only when the bean's callList flag is set.
                    CloudFileTaskLauncher.startGetDirectoryFileList(context, null, bean.destDir, false);
                }
                DriveContext.showFileManagerSuccess(context, getSuccessMessage(context, taskType), taskType);
            } else if ("failed".equals(taskStatus)) {
                int failedType = bean.failedType;
                // The checks run in a fixed order and the first match wins. taskError is checked
                // first, then failedType, then totalFailedCount. For example, taskError -32
                // together with failedType 4 shows only the first toast and leaves the
                // notification in place.
                if (bean.taskError == -32) {
                    ToastUtils.showToast(context, 2132281149);
                } else if (bean.taskError == 3) {
                    ToastUtils.showToast(context, 2132280268);
                } else if (failedType == 4) {
                    ToastUtils.showToast(context, 2132281073);
                    DriveContext.clearFileManagerNotification(context);
                } else {
                    // If totalFailedCount is zero or negative, a generic failure toast is shown
                    // and the notification is cleared. If it is positive, say 3 with taskType 0,
                    // that count is formatted into the failure notification, which also receives
                    // the whole bean.
                    if (bean.totalFailedCount <= 0) {
                        ToastUtils.showTextToast(context, getFailedMessage(context, taskType));
                        DriveContext.clearFileManagerNotification(context);
                    } else {
                        DriveContext.showFileManagerFailed(context, getFailedCountMessage(context, taskType, bean.totalFailedCount),
                                context.getString(2132280446), bean);
                    }
                }
            } else if ("running".equals(taskStatus)) {
                // The bean's progress value is passed on unchanged, and the text comes from
                // getRunningMessage.
                DriveContext.showFileManagerOngoingNotify(context, getRunningMessage(context, taskType), progress, taskType);
            }
        } catch (Throwable e) {
            // Catching Throwable also covers Errors, so a faulty broadcast cannot end the
            // receiver.
            GaeaExceptionCatcher.handler(e);
        }

    }

    /**
     * The text is chosen by taskType. Types 1 and 4 share one resource. Any type without a case,
     * such as 2 or anything above 7, returns the empty string.
     */
    private String getSuccessMessage(Context context, int taskType) {
        String message = "";
        switch (taskType) {
            case 0:
                message = context.getString(2132280481);
                break;
            case 1:
                message = context.getString(2132280463);
                break;
            case 3:
                message = context.getString(2132280431);
                break;
            case 4:
                message = context.getString(2132280463);
                break;
            case 5:
                message = context.getString(2132280456);
                break;
            case 6:
                message = context.getString(2132279655);
                break;
            case 7:
                message = context.getString(2132280492);
                break;
        }
        return message;
    }

    /**
     * The mapping has the same shape as the success mapping. Type 6 uses the same resource here as
     * in the success and failure mappings.
     */
    private String getRunningMessage(Context context, int taskType) {
        String message = "";
        switch (taskType) {
            case 0:
                message = context.getString(2132280479);
                break;
            case 1:
                message = context.getString(2132280461);
                break;
            case 3:
                message = context.getString(2132282054);
                break;
            case 4:
                message = context.getString(2132280461);
                break;
            case 5:
                message = context.getString(2132280454);
                break;
            case 6:
                message = context.getString(2132279655);
                break;
            case 7:
                message = context.getString(2132280491);
                break;
        }
        return message;
    }


    /**
     * totalFailedCount is passed as a format argument for every type except 7, whose resource is
     * looked up without one.
     */
    private String getFailedCountMessage(Context context, int taskType, int totalFailedCount) {
        String message = "";
        switch (taskType) {
            case 0:
                message = context.getString(2132280476, totalFailedCount);
                break;
            case 1:
                message = context.getString(2132280457, totalFailedCount);
                break;
            case 3:
                message = context.getString(2132280482, totalFailedCount);
                break;
            case 4:
                message = context.getString(2132280457, totalFailedCount);
                break;
            case 5:
                message = context.getString(2132280450, totalFailedCount);
                break;
            case 6:
                message = context.getString(2132280488, totalFailedCount);
                break;
            case 7:
                message = context.getString(2132280489);
                break;
        }
        return message;
    }

    /**
     * This message is used only when totalFailedCount is not positive. Types 1 and 4 again share a
     * resource, and unmatched types give the empty string.
     */
    private String getFailedMessage(Context context, int taskType) {
        String message = "";
        switch (taskType) {
            case 0:
                message = context.getString(2132280478);
                break;
            case 1:
                message = context.getString(2132280459);
                break;
            case 3:
                message = context.getString(2132280430);
                break;
            case 4:
                message = context.getString(2132280459);
                break;
            case 5:
                message = context.getString(2132280452);
                break;
            case 6:
                message = context.getString(2132279655);
                break;
            case 7:
                message = context.getString(2132280490);
                break;
        }
        return message;
    }


}
