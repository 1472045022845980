/*
 * Queues cloud media jobs on the shared task scheduler. Each entry point reads the account's
 * secret key and access token, checks them through the inherited canProceed, and wraps them with
 * the context and receiver in a ServiceRequest. Diff entry points return early while
 * CloudImageDiffState is set, and backup entry points while CloudImageScanState is set; these
 * methods only read those flags. The priority differs per job: high for a first image diff and for
 * merges, middle for later image diffs, and low for the rest.
 */
package com.cyviren.compass.cloudimage.helper;

import android.content.Context;
import android.os.ResultReceiver;

import com.jaldevel.drive.base.service.ServiceHelper;
import com.jaldevel.drive.base.service.ServiceRequest;
import com.jaldevel.drive.common.scheduler.TaskSchedulerImpl;
import com.jaldevel.drive.db.cloudfile.model.FileFromType;
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3;
import com.cyviren.compass.account.Account;
import com.cyviren.compass.cloudimage.domain.job.CloudImageDiffJob;
import com.cyviren.compass.cloudimage.domain.job.CloudImageDiffState;
import com.cyviren.compass.cloudimage.domain.job.CloudImageScanState;
import com.cyviren.compass.cloudimage.domain.job.DiffFrequencyJob;
import com.cyviren.compass.cloudimage.domain.job.MergeLocalMediaJob;
import com.cyviren.compass.cloudimage.domain.job.VideoDiffFrequencyJob;
import com.cyviren.compass.cloudimage.domain.job.VideoDiffJob;

public class CloudImageTaskHelper extends ServiceHelper {

    public static void startCloudImageDiff(Context context, ResultReceiver receiver) {
        String secretKey = Account.INSTANCE.getSecretKey();
        String bduss = Account.INSTANCE.getAccessToken();
        // When canProceed returns false, nothing is queued.
        if (canProceed(context, receiver, secretKey, bduss)) {
            // If a diff is already marked running, this call returns without queuing anything.
            if (CloudImageDiffState.getRunning()) {
                return;
            }
            ServiceRequest request = new ServiceRequest(context, receiver, bduss, secretKey);
            // Until the config records a successful image diff, the diff job goes in at high
            // priority; after that it goes in at middle.
            if (ConfigManager3.getInstance().getBoolean("has_diffed_cloud_image_success")) {
                TaskSchedulerImpl.INSTANCE.submitMiddle(new CloudImageDiffJob(request));
            } else {
                TaskSchedulerImpl.INSTANCE.submitHigh(new CloudImageDiffJob(request));
            }
        }
    }

    public static void startCloudImageDiffWithOption(Context context, ResultReceiver receiver, boolean needTraverseFromServer) {
        String secretKey = Account.INSTANCE.getSecretKey();
        String bduss = Account.INSTANCE.getAccessToken();
        if (canProceed(context, receiver, secretKey, bduss)) {
            if (CloudImageDiffState.getRunning()) {
                return;
            }
            ServiceRequest request = new ServiceRequest(context, receiver, bduss, secretKey);
            // Queues DiffFrequencyJob rather than CloudImageDiffJob and passes the traverse option
            // through, always at low priority.
            TaskSchedulerImpl.INSTANCE.submitLow(new DiffFrequencyJob(request, needTraverseFromServer));
        }
    }

    public static void mergeLocalMedia(Context context, String downloadPath, String originalName, FileFromType fileFromType) {
        String secretKey = Account.INSTANCE.getSecretKey();
        String bduss = Account.INSTANCE.getAccessToken();
        // Merges take no receiver, and a null one is given to both canProceed and the request.
        if (canProceed(context, null, secretKey, bduss)) {
            ServiceRequest request = new ServiceRequest(context, null, bduss, secretKey);
            // A null or empty originalName queues nothing; downloadPath and fileFromType are
            // passed on without checks.
            if (originalName == null || "".equals(originalName)) {
                return;
            }
            TaskSchedulerImpl.INSTANCE.submitHigh(new MergeLocalMediaJob(request, downloadPath, originalName, fileFromType));
        }
    }

    public static void startCloudImageBackup(Context context, ResultReceiver receiver) {
        String secretKey = Account.INSTANCE.getSecretKey();
        String bduss = Account.INSTANCE.getAccessToken();
        if (canProceed(context, receiver, secretKey, bduss)) {
            // Backup entry points check the scan flag, not the diff flag, and this one queues
            // VideoDiffJob at low priority.
            if (CloudImageScanState.getRunning()) {
                return;
            }
            ServiceRequest request = new ServiceRequest(context, receiver, bduss, secretKey);
            TaskSchedulerImpl.INSTANCE.submitLow(new VideoDiffJob(request));
        }
    }

    public static void startCloudImageBackupWithOption(Context context, ResultReceiver receiver, boolean needTraverseFromServer) {
        String secretKey = Account.INSTANCE.getSecretKey();
        String bduss = Account.INSTANCE.getAccessToken();
        if (canProceed(context, receiver, secretKey, bduss)) {
            if (CloudImageScanState.getRunning()) {
                return;
            }
            ServiceRequest request = new ServiceRequest(context, receiver, bduss, secretKey);
            TaskSchedulerImpl.INSTANCE.submitLow(new VideoDiffFrequencyJob(request, needTraverseFromServer));
        }
    }
}
