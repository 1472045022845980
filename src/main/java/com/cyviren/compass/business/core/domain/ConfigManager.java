/*
 * Client side of the fetch-config call. It builds an explicit intent that carries the action,
 * category, keys and common parameters, attaches a result receiver, and starts the service through
 * ContextKt with a job service name and executor. The returned LiveData is the receiver's view, so
 * it gets a value only when the service side sends a result back through that receiver.
 */
package com.cyviren.compass.business.core.domain;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.LiveData;

import com.jaldevel.drive.network.base.CommonParameters;
import com.torsavio.kotlin.service.LiveResultReceiver;
import com.torsavio.kotlin.service.Result;
import com.torsavio.kotlin.service.extension.ContextKt;

import scheduler.jobs.AccountServiceUtils.DefaultJobExecutor;

import org.jetbrains.annotations.NotNull;

public final class ConfigManager implements IConfig {

    @NotNull
    private final Context context;

    public ConfigManager(@NotNull Context context) {
        this.context = context;
    }

    @Override
    @NotNull
    public LiveData<Result<Boolean>> fetchConfig(@NotNull String[] keys, @NotNull CommonParameters parameterMap) {
        Intent intent = new Intent();
        // Explicit component in package "com.valnetec.drive". The action, category and extra keys must
        // match what ConfigService.onHandle reads.
        intent.setComponent(new ComponentName("com.valnetec.drive",
                "com.cyviren.compass.service.Service"));
        LiveResultReceiver<Boolean> receiver = new LiveResultReceiver<Boolean>() {
            @Override
            protected Boolean getData(final Bundle resultData) {
                // A reply without this key reads as false, since Bundle.getBoolean defaults to
                // false.
                return resultData.getBoolean("com.torsavio.RESULT");
            }
        };
        // The receiver goes in as a parcelable extra so the handling side can send its result back
        // across the service boundary.
        intent.putExtra("android.os.ResultReceiverresultReceiver", receiver);
        intent.setAction("com.cyviren.compass.business.core.domain.ACTION_FETCHCONFIG");
        intent.addCategory("ConfigService");
        intent.putExtra("__java.lang.String[]__keys", keys);
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters",
                parameterMap);
        ContextKt.startService(context, intent, "com.valnetec.drive",
                "com.cyviren.compass.service.JobService",
                DefaultJobExecutor.getInstance());
        return receiver.asLiveData();
    }
}
