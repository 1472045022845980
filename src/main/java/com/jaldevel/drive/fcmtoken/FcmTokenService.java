/*
 * Queues a job that reports an FCM token, driven by intents with the ACTION_FCMTOKENREPORT action.
 * onHandle stores the intent's ResultReceiver in mResultReceiver and then calls reportFcmToken.
 * That method passes the token and the receiver to a FcmTokenReportJob on the scheduler, clears
 * the field and returns null.
 */
package com.jaldevel.drive.fcmtoken;

import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;

import androidx.lifecycle.LiveData;

import com.jaldevel.drive.common.scheduler.TaskScheduler;
import com.jaldevel.drive.fcmtoken.job.FcmTokenReportJob;
import com.jaldevel.drive.network.base.Response;
import com.torsavio.kotlin.service.IHandlable;
import com.torsavio.kotlin.service.Result;

public final class FcmTokenService implements IFcmToken, IHandlable<IFcmToken> {

    private final TaskScheduler mScheduler;
    
    private final Context mContext;
    
    private ResultReceiver mResultReceiver;

    public FcmTokenService(TaskScheduler scheduler, Context context) {
        mScheduler = scheduler;
        mContext = context;
    }

    /**
     * 上报token
     */
    @Override
    public LiveData<Result<Response>> reportFcmToken(String token) {
        mScheduler.addTask(
            new FcmTokenReportJob(
                mContext, 
                token, 
                mResultReceiver));
        // Clearing here keeps the receiver from one intent out of the next report, including
        // direct calls that skip onHandle.
        mResultReceiver = null;
        return null;
    }

    @Override
    public void onHandle(Intent intent) {
        final String action = intent.getAction();
        if (action == null) {
            return;
        }
        switch (action) {
            case "com.jaldevel.drive.fcmtoken.ACTION_FCMTOKENREPORT":
                // Only ResultReceiver is preloaded because the token arrives as a plain string.
                // Any failure here is ignored.
                try {
                    ClassLoader loader = intent.getExtras().getClassLoader();
                    if (loader == null) {
                        loader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(loader);
                    }
                    loader.loadClass(ResultReceiver.class.getName());
                } catch (Throwable ignore) {
                    // ignore
                }
                mResultReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                reportFcmToken(
                    intent.getStringExtra("__java.lang.String__token"));
                break;
        }
    }
}
