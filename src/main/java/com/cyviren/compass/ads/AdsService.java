/*
 * Exposes ad-config and download-reward requests to intents. onHandle reads a ResultReceiver extra
 * into mResultReceiver, then calls the matching method with a CommonParameters extra. That method
 * wraps both in a job for the TaskScheduler and clears the field. A receiver therefore reaches a
 * job only when the field is set just before the call, and both methods return null rather than
 * LiveData.
 */
package com.cyviren.compass.ads;

import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;

import androidx.lifecycle.LiveData;

import com.cyviren.compass.ads.job.ConsumeDownloadRewardJob;
import com.cyviren.compass.ads.job.GetAdConfigJob;
import com.cyviren.compass.ads.respone.DownloadRewardResponse;
import com.jaldevel.drive.common.scheduler.TaskScheduler;
import com.jaldevel.drive.network.base.CommonParameters;
import com.torsavio.kotlin.service.IHandlable;
import com.torsavio.kotlin.service.Result;

public final class AdsService implements IAds, IHandlable<IAds> {
    private final TaskScheduler mScheduler;
    private final Context mContext;
    /**
     * Single hand-off slot between onHandle and the request methods; it holds a receiver only
     * between those two steps.
     */
    private ResultReceiver mResultReceiver;

    public AdsService(TaskScheduler scheduler, Context context) {
        mScheduler = scheduler;
        mContext = context;
    }

    public LiveData<Result<AdConfig>> getAdConfig(CommonParameters commonparameters) {
        mScheduler.schedule(new GetAdConfigJob(mContext, commonparameters, mResultReceiver));
        // Clearing ties each receiver to one job. A later direct call, made without going through
        // onHandle, schedules its job with a null receiver.
        mResultReceiver = null;
        return null;
    }

    @Override
    public LiveData<Result<DownloadRewardResponse>> consumeDownloadReward(CommonParameters commonparameters) {
        mScheduler.schedule(new ConsumeDownloadRewardJob(mContext, commonparameters, mResultReceiver));
        mResultReceiver = null;
        return null;
    }

    @Override
    public void onHandle(Intent intent) {
        String action = intent.getAction();
        if (action == null) return;
        switch (action) {
            case "com.jaldevel.drive.ads.ACTION_CONSUMEDOWNLOADREWARD":
                try {
                    // Sets the extras class loader and preloads ResultReceiver and
                    // CommonParameters so both can be unparcelled. Errors, such as missing extras,
                    // are ignored and the reads below still run.
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(android.os.ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (Throwable ignored) {
                }
                // Must be stored before the call below, because consumeDownloadReward reads the
                // field when it builds its job.
                mResultReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                consumeDownloadReward(intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                break;

            case "com.jaldevel.drive.ads.ACTION_GETADCONFIG":
                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(android.os.ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (Throwable ignored) {
                }
                mResultReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                getAdConfig(intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                break;
        }
    }
}
