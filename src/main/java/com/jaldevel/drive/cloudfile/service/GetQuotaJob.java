/*
 * Asks the server for the user's storage quota. When a receiver is present, it returns the quota
 * in a bundle, reports the totals through CommonMediator, stores the used amount in ConfigManager3
 * and records usage stat events.
 */
package com.jaldevel.drive.cloudfile.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.jaldevel.drive.base.service.ServiceHelper;
import com.jaldevel.drive.cloudfile.io.FileManagerApi;
import com.jaldevel.drive.cloudfile.io.model.Quota;
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3;
import com.jaldevel.drive.kernel.architecture.job.TimedJob;
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteException;
import com.jaldevel.drive.mediation.common.CommonMediator;
import com.jaldevel.drive.mediation.stat.StatReporter;

import java.io.IOException;

import org.json.JSONException;

class GetQuotaJob extends TimedJob {
    private final ResultReceiver resultReceiver;
    
    private final String userId;
    
    private final boolean quotaFlag;
    
    private final String token;
    
    public GetQuotaJob(final Context context, final Intent intent,
        final ResultReceiver resultReceiver, final String userId, final String token) {
        super("GetQuotaJob");
        
        this.resultReceiver = resultReceiver;
        this.userId = userId;
        // The flag comes from a boolean extra whose key is the value of
        // CommonMediator.getDeviceToken(), defaulting to false, and it is passed straight to
        // getQuota.
        quotaFlag = intent.getBooleanExtra(CommonMediator.getDeviceToken(), false);
        this.token = token;
    }
    
    private Quota fetchQuota() throws RemoteException, IOException {
        
        try {
            // JSON errors give null, which performExecute reports as 2.
            return new FileManagerApi(userId, token).getQuota(quotaFlag);
        } catch (final JSONException exception) {
            return null;
        }
        
    }
    
    @Override
    protected void performExecute() {
        try {
            final Quota quota = fetchQuota();
            // All follow-up work on a quota runs only when there is a receiver: the progress
            // report, storing the used value under the key from CommonMediator.getUserToken(), and
            // the stat events.
            if (resultReceiver != null) {
                if (quota == null) {
                    resultReceiver.send(2, Bundle.EMPTY);
                } else {
                    CommonMediator.reportProgress(quota.total, quota.used);
                    ConfigManager3.getInstance().putLong(CommonMediator.getUserToken(), quota.used);
                    final Bundle args = new Bundle();
                    args.putParcelable("com.jaldevel.drive.RESULT", quota);
                    resultReceiver.send(1, args);
                    
                    // 使用空间 > 10G
                    if (quota.used > 10L << 30) {
                        StatReporter.reportLargeQuotaUsed();
                    }
                    // This check runs independently of the large-quota check above. 10L << 30 is
                    // 10,737,418,240 bytes, so 12 GiB used triggers both reports, 1 byte triggers
                    // only key_used_quota, and 0 triggers neither.
                    if (quota.used > 0L) {
                        StatReporter.reportEvent("key_used_quota");
                    }
                }
            }
            
        } catch (final RemoteException exception) {
            ServiceHelper.sendRemoteException(exception, resultReceiver);
        } catch (final IOException exception) {
            ServiceHelper.sendIOException(exception, resultReceiver);
        }
    }
}
