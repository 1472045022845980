/*
 * Turns an incoming ACTION_FETCHCONFIG intent into a scheduled FetchConfigJob. onHandle unpacks a
 * result receiver, the keys and the common parameters from the intent's extras, keeps the receiver
 * in mResultReceiver, and then calls fetchConfig. fetchConfig hands that receiver to the job and
 * clears the field. The receiver set by onHandle is therefore used by exactly one fetchConfig
 * call, and a direct call with no preceding onHandle passes a null receiver. fetchConfig returns
 * null rather than a LiveData.
 */
package com.jaldevel.drive.business.core.config.domain;

import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;

import androidx.lifecycle.LiveData;

import com.cyviren.compass.business.core.domain.job.FetchConfigJob;
import com.jaldevel.drive.common.scheduler.TaskScheduler;
import com.jaldevel.drive.network.base.CommonParameters;
import com.torsavio.kotlin.service.IHandlable;
import com.torsavio.kotlin.service.Result;

public final class ConfigService implements IConfig, IHandlable<IConfig> {
    private final TaskScheduler mScheduler;
    private final Context mContext;
    /**
     * Set by onHandle just before it calls fetchConfig, and cleared by fetchConfig once a job has
     * taken it, so it is non-null only between those two steps.
     */
    private ResultReceiver mResultReceiver;

    public ConfigService(TaskScheduler mScheduler, Context mContext) {
        this.mScheduler = mScheduler;
        this.mContext = mContext;
    }

    public LiveData<Result<Boolean>> fetchConfig(final String[] keys, final CommonParameters commonParameters) {
        // The job is given whatever receiver the field holds at this moment, so any receiver must
        // be stored before this call.
        mScheduler.addTask(new FetchConfigJob(mContext, keys, commonParameters, mResultReceiver));
        // Cleared so that a later fetchConfig call does not pass the same receiver to a second
        // job.
        mResultReceiver = null;
        return null;
    }

    @Override
    public void onHandle(final Intent intent) {
        String action = intent.getAction();
        // Intents without an action are ignored.
        if (action == null) {
            return;
        }
        switch (action) {
            case "com.jaldevel.drive.business.core.config.domain.ACTION_FETCHCONFIG":
                // Make sure the extras can unparcel the custom Parcelable types
                try {
                    // If the intent has no extras, getExtras returns null and the exception is
                    // swallowed by the catch below, so the reads that follow still run.
                    ClassLoader cl = intent.getExtras().getClassLoader();
                    // With no class loader on the extras, this class's loader is installed so that
                    // ResultReceiver and CommonParameters can be unparcelled.
                    if (cl == null)
                        intent.setExtrasClassLoader(cl = getClass().getClassLoader());
                    ClassLoader extrasClassLoader = cl;
                    // Loading both classes up front makes any lookup failure surface here, where
                    // it is ignored, rather than during the getParcelableExtra calls.
                    extrasClassLoader.loadClass(ResultReceiver.class.getName());
                    extrasClassLoader.loadClass(CommonParameters.class.getName());
                } catch (Throwable ignored) {
                }
                mResultReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                fetchConfig(intent.getStringArrayExtra("__java.lang.String[]__keys"),
                        (CommonParameters) intent.getParcelableExtra(
                                "__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                return;
            default:
                break;
        }
    }
}
