/*
 * Client-side proxy for the radar calls. Each method packs its arguments into an Intent aimed at
 * the service component in package com.valnetec.drive, tags it with an action and the RadarService
 * category, and hands it to ContextKt.startService with a job-service class name and the default
 * executor. Results come back through a LiveResultReceiver carried inside the Intent, whose
 * LiveData is returned at once for the caller to observe.
 */
package com.cyviren.compass.radar;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.LiveData;

import com.jaldevel.drive.network.base.CommonParameters;
import com.jaldevel.drive.network.base.Response;
import com.torsavio.kotlin.service.LiveResultReceiver;
import com.torsavio.kotlin.service.Result;
import com.torsavio.kotlin.service.extension.ContextKt;
import com.cyviren.compass.radar.domain.RadarCardResponse;

import scheduler.jobs.AccountServiceUtils.DefaultJobExecutor;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class RadarManager implements IRadar {
    @NotNull
    private final Context context;

    public RadarManager(@NotNull Context context) {
        this.context = context;
    }

    @Override
    @NotNull
    public LiveData<Result<Response>> queryRadar(@NotNull CommonParameters commonParameters, long shareId, long uk) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.cyviren.compass.service.Service"));
        // Unpacks the reply bundle's parcelable stored under com.torsavio.RESULT; the class loader
        // is set first so the bundle can rebuild a Response.
        LiveResultReceiver<Response> receiver = new LiveResultReceiver<Response>() {
            @Override
            protected Response getData(Bundle bundle) {
                bundle.setClassLoader(Response.class.getClassLoader());
                return (Response) bundle.getParcelable("com.torsavio.RESULT");
            }
        };
        // Extra keys embed the type and parameter name and must match those read in
        // RadarService.onHandle; the action picks which method runs there.
        intent.putExtra("android.os.ResultReceiverresultReceiver", receiver);
        intent.setAction("com.cyviren.compass.radar.ACTION_REPORTCARDOPEN");
        intent.addCategory("RadarService");
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", commonParameters);
        // shareId and uk travel as long extras; the service side falls back to -1 for either when
        // it is absent.
        intent.putExtra("__long__shareId", shareId);
        intent.putExtra("__long__uk", uk);
        ContextKt.startService(context, intent, "com.valnetec.drive", "com.cyviren.compass.service.JobService", DefaultJobExecutor.get());
        return receiver.asLiveData();
    }

    @Override
    @NotNull
    public LiveData<Result<List<RadarCardResponse>>> queryRadarCards(@NotNull CommonParameters commonParameters) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.cyviren.compass.service.Service"));
        LiveResultReceiver<List<RadarCardResponse>> receiver = new LiveResultReceiver<List<RadarCardResponse>>() {
            @Override
            protected List<RadarCardResponse> getData(Bundle bundle) {
                // Reads the reply as a parcelable list under the same result key, without setting
                // a class loader first.
                return bundle.getParcelableArrayList("com.torsavio.RESULT");
            }
        };
        intent.putExtra("android.os.ResultReceiverresultReceiver", receiver);
        intent.setAction("com.cyviren.compass.radar.ACTION_RADARSEARCH");
        intent.addCategory("RadarService");
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", commonParameters);
        ContextKt.startService(context, intent, "com.valnetec.drive", "com.cyviren.compass.service.JobService", DefaultJobExecutor.get());
        return receiver.asLiveData();
    }
}
