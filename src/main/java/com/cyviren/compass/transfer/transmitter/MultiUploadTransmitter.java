/*
 * Upload transmitter whose start notifies the status callback, then runs prepareUpload followed by
 * finishUpload(null) as a high-priority background job.
 */
package com.cyviren.compass.transfer.transmitter;

import android.content.ContentResolver;
import android.net.Uri;

import com.jaldevel.drive.cloudfile.constant.JaldevelErrorCode;
import com.jaldevel.drive.common.scheduler.TaskSchedulerImpl;
import com.jaldevel.drive.kernel.architecture.job.TimedJob;
import com.jaldevel.drive.kernel.util.RFile;
import com.cyviren.compass.account.constant.AccountErrorCode;
import com.cyviren.compass.transfer.transmitter.statuscallback.ITransferStatusCallback;

public class MultiUploadTransmitter extends UploadTransmitter implements AccountErrorCode,
        JaldevelErrorCode, PCSTransmitErrorCode {

    public MultiUploadTransmitter(int taskId, RFile mSourceFile, String
            sourceMd5, String slicedMd5, TransferConfig transmitConfig,
                                  ContentResolver contentResolver, Uri tasksUri, String expLinkPath,
                                  String nduscookie, int currentState, String cookieToken) {
        super(taskId, mSourceFile, sourceMd5, slicedMd5, transmitConfig, contentResolver, tasksUri, expLinkPath,
                nduscookie, currentState, cookieToken);
    }

    @Override
    public void start() {
        // 通知该任务开始
        if (context.getStatusCallback() != null && context.getStatusCallback()
                instanceof ITransferStatusCallback) {
            ((ITransferStatusCallback) context.getStatusCallback())
                    .onStart();
        }

        TaskSchedulerImpl.INSTANCE.submitHigh(new TimedJob("MultiUploadTransmitterRunnable") {
            @Override
            protected void performExecute() {
                // The counters are reset inside the job, so each start begins with zero retries
                // and zero failures.
                retryCount = 0;
                failCount = 0;
                prepareUpload();
                // finishUpload is called with null right after prepareUpload returns, inside the
                // same job.
                finishUpload(null);
            }
        });
    }
}
