package com.cyviren.compass.ads;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.LiveData;

import com.jaldevel.drive.network.base.CommonParameters;
import com.torsavio.kotlin.service.LiveResultReceiver;
import com.torsavio.kotlin.service.Result;
import com.torsavio.kotlin.service.extension.ContextKt;

import org.jetbrains.annotations.NotNull;

/**
 * The caller's side of AdsService: each call sends the service intent that AdsService.onHandle
 * reads and answers through the returned LiveData.
 */
public final class AdsManager {
    @NotNull
    private final Context context;

    public AdsManager(@NotNull Context context) {
        this.context = context;
    }

    @NotNull
    public LiveData<Result<AdConfig>> getAdConfig(@NotNull CommonParameters commonParameters) {
        LiveResultReceiver<AdConfig> resultReceiver = new LiveResultReceiver<AdConfig>() {
            @Override
            protected AdConfig getData(Bundle resultData) {
                return resultData.getParcelable("com.torsavio.RESULT");
            }
        };
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.cyviren.compass.service.Service"));
        intent.putExtra("android.os.ResultReceiverresultReceiver", resultReceiver);
        intent.setAction("com.jaldevel.drive.ads.ACTION_GETADCONFIG");
        intent.addCategory("AdsService");
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", commonParameters);
        ContextKt.startService(context, intent, "com.valnetec.drive", "com.cyviren.compass.service.JobService");
        return resultReceiver.asLiveData();
    }
}
