/*
 * Service-side handler that turns incoming Intents into search jobs on a scheduler. onHandle
 * chooses a case by action and makes sure the extras' class loader can load the receiver and
 * parameter classes. It then stores the result receiver in pendingReceiver and calls the matching
 * method with the extras as arguments. Each method hands pendingReceiver to a new job, submits the
 * job at high priority and clears the field, so a receiver set in onHandle serves only the call
 * that follows it. The actions and keys mirror the ones NetSearchManager writes.
 */
package com.cyviren.compass.network.search.domain;

import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;

import androidx.lifecycle.LiveData;

import com.jaldevel.drive.common.scheduler.TaskSchedulerImpl;
import com.jaldevel.drive.network.base.CommonParameters;
import com.torsavio.kotlin.service.IHandlable;
import com.torsavio.kotlin.service.Result;
import com.cyviren.compass.network.search.component.server.response.ResMatchByUrlResponse;
import com.cyviren.compass.network.search.domain.job.GetResMatchByFeatureJob;
import com.cyviren.compass.network.search.domain.job.GetResMatchByUrlJob;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class NetSearchService implements INetSearchService, IHandlable<INetSearchService> {
    /**
     * Hand-off slot between onHandle and the match call right after it. A match method called
     * directly, with no onHandle before it, passes null to its job.
     */
    @Nullable
    private ResultReceiver pendingReceiver;
    @NotNull
    private final Context context;
    @NotNull
    private final TaskSchedulerImpl scheduler;
    public NetSearchService (@NotNull TaskSchedulerImpl scheduler,
                  @NotNull Context context) {
        this.scheduler = scheduler;
        this.context = context;
    }

    @Override
    @NotNull
    public LiveData<Result<ResMatchByUrlResponse>> matchByFeature(int channel,
                                                              @NotNull String featureName,
                                                              long duration,
                                                              @NotNull CommonParameters commonParameters) {
        // The job gets whatever receiver is in the field at this moment, which is null unless
        // onHandle just set it.
        scheduler.submitHigh(new GetResMatchByFeatureJob(context,
                channel,
                featureName,
                duration,
                commonParameters,
                pendingReceiver));
        // Cleared right after submitting, so a later call does not reuse this request's receiver.
        pendingReceiver = null;
        return null;
    }

    @Override
    @NotNull
    public LiveData<Result<ResMatchByUrlResponse>> matchByUrl(int channel,
                                                          @NotNull String url,
                                                          @NotNull CommonParameters commonParameters) {
        scheduler.submitHigh(new GetResMatchByUrlJob(context,
                channel,
                url,
                commonParameters,
                pendingReceiver));
        pendingReceiver = null;
        return null;
    }

    @Override
    public void onHandle(@NotNull Intent intent) {
        String action = intent.getAction();
        // An Intent without an action is ignored.
        if (action == null) {
            return;
        }
        switch(action) {
            case "com.cyviren.compass.network.search.domain.ACTION_GETRESMATCHBYFEATURE": {
                // make sure the extras can unmarshal the receiver and the parameters
                try {
                    // If the extras have no class loader, the service's own loader is installed so
                    // the parcelable extras below can be unmarshalled.
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    // Loading both classes up front checks that the chosen loader can see them.
                    // Any failure is caught, and handling continues.
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                }catch (Throwable th) {

                }
                // This must be read before the call, because matchByFeature takes the receiver
                // from the field, not from its arguments.
                pendingReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                // Missing extras fall back to -1 for channel and duration, and to null for the
                // string and the parameters.
                matchByFeature(intent.getIntExtra("__int__channel", -1),
                        intent.getStringExtra("__java.lang.String__featureName"),
                        intent.getLongExtra("__long__duration", -1L),
                        intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                break;
            }
            case "com.cyviren.compass.network.search.domain.ACTION_GETRESMATCHBYURL": {
                // make sure the extras can unmarshal the receiver and the parameters
                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                }catch (Throwable th) {

                }
                // Same order as above: the receiver must be in the field before matchByUrl submits
                // the job.
                pendingReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                matchByUrl(intent.getIntExtra("__int__channel", -1),
                        intent.getStringExtra("__java.lang.String__url"),
                        intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                break;
            }
            // Any other action is ignored.
            default:
                break;
        }
    }
}
