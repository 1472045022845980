/*
 * Maps each rest-task action string to a job and submits it to the scheduler held in INSTANCE with
 * a fixed priority. Delete is high; list, push-file-meta insert and cancel are middle; add, query
 * tasks, query progress and magnet info are low. An action that matches none of these is ignored
 * without a reply to the receiver.
 */
package com.cyviren.compass.offlinetask;

import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;

import com.jaldevel.drive.base.service.BaseActionHandler;
import com.jaldevel.drive.common.scheduler.TaskSchedulerImpl;

public class RestTaskActionHandler extends BaseActionHandler {

    /**
     * The scheduler is handed to BaseActionHandler.
     */
    public RestTaskActionHandler(TaskSchedulerImpl taskScheduler) {
        super(taskScheduler);
    }

    @Override
    protected void handleAction(Intent intent, String accountName, String accessToken, String action, ResultReceiver receiver, Context context) {
        String actionMessage = "action :" + action;
        if ("com.jaldevel.drive.ACTION_LIST_REST_TASK".equals(action)) {
            INSTANCE.submitMiddle(new ListRestTaskJob(context, intent, receiver, accountName, accessToken));
        } else if ("com.jaldevel.drive.ACTION_DELETE_REST_TASK".equals(action)) {
            INSTANCE.submitHigh(new DeleteRestTaskJob(context, intent, receiver, accountName, accessToken));
        } else if ("com.jaldevel.drive.ACTION_GET_PUSH_FILE_META_INSERT_DB".equals(action)) {
            INSTANCE.submitMiddle(new GetPushFileMetaInsertDBJob(context, intent, receiver, accountName, accessToken));
        } else if ("com.jaldevel.drive.ACTION_ADD_REST_TASK".equals(action)) {
            // Only the add job takes an extra argument, the task origin, which is read here and is
            // null if absent.
            String taskFrom = intent.getStringExtra("com.jaldevel.drive.EXTRA_TASK_FROM");
            INSTANCE.submitLow(new AddRestTaskJob(context, intent, receiver, accountName, accessToken, taskFrom));
        } else if ("com.jaldevel.drive.ACTION_QUERY_REST_TASKS".equals(action)) {
            INSTANCE.submitLow(new QueryRestTaskListJob(context, intent, receiver, accountName, accessToken));
        } else if ("com.jaldevel.drive.ACTION_QUERY_REST_TASKS_PROGRESS".equals(action)) {
            INSTANCE.submitLow(new QueryRestTaskProgressJob(context, intent, receiver, accountName, accessToken));
        } else if ("com.jaldevel.drive.ACTION_CANCEL_REST_TASK".equals(action)) {
            INSTANCE.submitMiddle(new CancelRestTaskJob(context, intent, receiver, accountName, accessToken));
        } else if ("com.jaldevel.drive.ACTION_QUERY_MAGNET_INFO".equals(action)) {
            INSTANCE.submitLow(new QueryMagnetInfoJob(context, intent, receiver, accountName, accessToken));
        }
    }
}
