/*
 * Client side of the search service. Each call packs its arguments into an Intent aimed at a fixed
 * service component, attaches a result receiver, starts the service, and returns the receiver's
 * LiveData at once. The reply comes later, when the service side sends a bundle to that receiver.
 * getData then reads the parcelable under the result key and casts it to the match response. The
 * action strings and extra keys here must equal the ones NetSearchService reads in onHandle.
 * Otherwise the request is ignored, or it arrives with default values.
 */
package com.cyviren.compass.network.search.domain;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.LiveData;

import com.jaldevel.drive.network.base.CommonParameters;
import com.torsavio.kotlin.service.LiveResultReceiver;
import com.torsavio.kotlin.service.Result;
import com.torsavio.kotlin.service.extension.ContextKt;
import com.cyviren.compass.network.search.component.server.response.ResMatchByUrlResponse;

import scheduler.jobs.AccountServiceUtils.DefaultJobExecutor;

import org.jetbrains.annotations.NotNull;

public final class NetSearchManager implements INetSearchService {
    @Override
    @NotNull
    public LiveData<Result<ResMatchByUrlResponse>> matchByFeature(int channel,
                                                                  @NotNull String featureName,
                                                                  long duration,
                                                                  @NotNull CommonParameters commonParameters) {
        Intent __intent = new Intent();
        __intent.setComponent(new ComponentName("com.valnetec.drive", "com.cyviren.compass.service.Service"));
        LiveResultReceiver<ResMatchByUrlResponse> receiver
                = new LiveResultReceiver<ResMatchByUrlResponse>() {
            @Override
            protected ResMatchByUrlResponse getData(Bundle bundle) {
                // Setting the class loader first lets the bundle unmarshal the response class.
                // Without it, the parcelable read can fail with a class-not-found error.
                bundle.setClassLoader(ResMatchByUrlResponse.class.getClassLoader());
                // "com.torsavio.RESULT" is the key the sending side must use for the result.
                return (ResMatchByUrlResponse) bundle.getParcelable("com.torsavio.RESULT");
            }
        };
        // The receiver travels as a parcelable extra, so the handling side can send its result
        // back to this instance.
        __intent.putExtra("android.os.ResultReceiverresultReceiver", receiver);
        __intent.setAction("com.cyviren.compass.network.search.domain.ACTION_GETRESMATCHBYFEATURE");
        __intent.addCategory("NetSearchService");
        // Each key spells out the parameter's type and name. The reading side uses the same
        // strings and falls back to -1 for channel and duration when a key is missing.
        __intent.putExtra("__int__channel", channel);
        __intent.putExtra("__java.lang.String__featureName", featureName);
        __intent.putExtra("__long__duration", duration);
        __intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", commonParameters);
        // Uses the Context given to the constructor, so that context has to remain usable for as
        // long as these calls are made.
        ContextKt.startService(context, __intent, "com.valnetec.drive", "com.cyviren.compass.service.JobService", DefaultJobExecutor.getInstance());
        // The LiveData is returned before any result exists; observers get a value only once the
        // receiver is called.
        return receiver.asLiveData();
    }

    @Override
    @NotNull
    public LiveData<Result<ResMatchByUrlResponse>> matchByUrl(int channel,
                                                              @NotNull String url,
                                                              @NotNull CommonParameters commonParameters) {
        Intent __intent = new Intent();
        __intent.setComponent(new ComponentName("com.valnetec.drive", "com.cyviren.compass.service.Service"));
        LiveResultReceiver<ResMatchByUrlResponse> receiver
                = new LiveResultReceiver<ResMatchByUrlResponse>() {
            @Override
            protected ResMatchByUrlResponse getData(Bundle bundle) {
                bundle.setClassLoader(ResMatchByUrlResponse.class.getClassLoader());
                return (ResMatchByUrlResponse) bundle.getParcelable("com.torsavio.RESULT");
            }
        };
        __intent.putExtra("android.os.ResultReceiverresultReceiver", receiver);
        __intent.setAction("com.cyviren.compass.network.search.domain.ACTION_GETRESMATCHBYURL");
        __intent.addCategory("NetSearchService");
        __intent.putExtra("__int__channel", channel);
        __intent.putExtra("__java.lang.String__url", url);
        __intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", commonParameters);
        ContextKt.startService(context, __intent, "com.valnetec.drive", "com.cyviren.compass.service.JobService", DefaultJobExecutor.getInstance());
        return receiver.asLiveData();
    }
    /**
     * Used only to start the service.
     */
    @NotNull
    private final Context context;

    public NetSearchManager(@NotNull Context context) {
        this.context = context;
    }
}
