/*
 * Service-side handler for the fetch-config intent. onHandle checks the action, makes sure the
 * extras' class loader can resolve ResultReceiver and CommonParameters, then reads the receiver,
 * keys and parameters and calls fetchConfig. fetchConfig queues a FetchConfigJob at high priority
 * with the stored receiver and clears the field. Its LiveData return is null, so results reach
 * callers only through the receiver. The receiver field is state shared by the two methods and
 * must be set in onHandle just before fetchConfig reads it.
 */
package com.cyviren.compass.business.core.domain;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import androidx.lifecycle.LiveData;

import com.jaldevel.drive.common.scheduler.TaskSchedulerImpl;
import com.jaldevel.drive.network.base.CommonParameters;
import com.torsavio.kotlin.service.IHandlable;
import com.torsavio.kotlin.service.Result;
import com.cyviren.compass.business.core.domain.job.FetchConfigJob;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ConfigService implements IConfig, IHandlable<IConfig> {

    @NotNull
    private final TaskSchedulerImpl scheduler;

    @NotNull
    private final Context context;

    /**
     * Holds the receiver from the latest intent only between onHandle and fetchConfig; it is null
     * when fetchConfig is called directly.
     */
    @Nullable
    private ResultReceiver resultReceiver;

    public ConfigService(@NotNull TaskSchedulerImpl scheduler, @NotNull Context context) {
        this.scheduler = scheduler;
        this.context = context;
    }
    @Override
    @NotNull
    public LiveData<Result<Boolean>> fetchConfig(@NotNull String[] keys, @NotNull CommonParameters parameterMap) {
        scheduler.submitHigh(new FetchConfigJob(context, keys, parameterMap, resultReceiver));
        // Cleared so a later direct call does not hand the job a receiver from an earlier intent.
        resultReceiver = null;
        return null;
    }

    @Override
    public void onHandle(@NotNull Intent causeIntent) {
        String action = causeIntent.getAction();
        if (action == null) {
            return;
        }
        // The hash only narrows the case, and the equals check confirms the exact action, since
        // different strings can share a hash.
        switch (action.hashCode()) {
            case 215620436:
                if (action.equals("com.cyviren.compass.business.core.domain.ACTION_FETCHCONFIG")) {
                    try {
                        Bundle bundle = causeIntent.getExtras();
                        ClassLoader loader = bundle.getClassLoader();
                        // Without a class loader the bundle could not rebuild this app's
                        // parcelable types, so the service's own loader is set on the intent.
                        if (loader == null) {
                            loader = this.getClass().getClassLoader();
                            causeIntent.setExtrasClassLoader(loader);
                        }
                        // Any failure while preparing the loader, including missing extras, is
                        // ignored and reading the extras goes ahead.
                        loader.loadClass(ResultReceiver.class.getName());
                        loader.loadClass(CommonParameters.class.getName());
                    } catch (Throwable ex) {
                    }
                    resultReceiver = (ResultReceiver) causeIntent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                    String[] keys =
                            causeIntent.getStringArrayExtra("__java.lang.String[]__keys");
                    CommonParameters parameterMap =
                            (CommonParameters) causeIntent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters");
                    fetchConfig(keys, parameterMap);
                }
                break;
            default:
                break;
        }
    }
}
