/*
 * Routes an incoming service request string to the matching unzip job and submits that job to the
 * shared task scheduler. Each branch builds one job from the same intent, result receiver and
 * context. The two diff jobs take the uid but no token. An unknown request string is ignored, and
 * nothing is sent to the result receiver.
 */
package com.cyviren.compass.unzip.preview.service;

import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;

import com.jaldevel.drive.base.service.BaseServiceDispatcher;
import com.jaldevel.drive.common.scheduler.TaskSchedulerImpl;

public class UnzipServiceDispatcher extends BaseServiceDispatcher {
    public UnzipServiceDispatcher(TaskSchedulerImpl scheduler) {
        super(scheduler);
    }

    @Override
    protected void dispatch(Intent intent, String uid, String token, String request, ResultReceiver resultReceiver,
                            Context context) {
        // Request strings are compared exactly, and calling equals on the literal keeps a null
        // request from throwing.
        if ("com.jaldevel.netdisk.UNZIP".equals(request)) {
            taskScheduler.submit(new UnzipJob(context, intent, resultReceiver, uid, token));
        } else if ("com.jaldevel.netdisk.UNZIPFILE_LIST".equals(request)) {
            taskScheduler.submit(
                    new UnzipFileListJob(context, intent, resultReceiver, uid, token));
        } else if ("com.jaldevel.netdisk.UNZIPFILE_COPY".equals(request)) {
            taskScheduler.submit(
                    new UnzipFileCopyJob(context, intent, resultReceiver, uid, token));
        } else if ("com.jaldevel.netdisk.UNZIPFILE_LIST_TASK_QUERY".equals(request)) {
            taskScheduler.submit(new UnzipTaskJob(context, intent, resultReceiver, uid, token));
        } else if ("com.jaldevel.netdisk.UNZIPFILE_COPY_TASK_QUERY".equals(request)) {
            taskScheduler.submit(new UnzipCopyTaskJob(context, intent, resultReceiver, uid, token));
        } else if ("com.jaldevel.netdisk.UNZIP_FILE_DIFF_QUERY".equals(request)) {
            // Starts the local polling job defined in UnzipFileDiffTaskJob.
            taskScheduler.submit(new UnzipFileDiffTaskJob(context, intent, resultReceiver, uid));
        } else if ("com.jaldevel.netdisk.UNZIP_STATUS_QUERY".equals(request)) {
            taskScheduler.submit(new QueryUnzipStatusJob(context, intent, resultReceiver, uid, token));
        } else if ("com.jaldevel.netdisk.UNZIP_SAFE_BOX_DIFF_QUERY".equals(request)) {
            taskScheduler.submit(
                    new SafeBoxUnzipFileDiffJob(context, intent, resultReceiver, uid));
        }
    }
}
