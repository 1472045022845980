/*
 * Client side of the FE host lookup: it packs a result receiver and the common parameters into an
 * explicit service intent, starts it, and returns LiveData that fills in when the service answers
 * through the receiver. The action, category and extra keys must match the ones DebugTaskService
 * reads in onHandle.
 */
package com.cyviren.compass.debug.fe.server;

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

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class DebugTaskManager implements IDebugTask {
    @NotNull
    private final Context context;

    public DebugTaskManager(@NotNull Context context) {
        this.context = context;
    }

    @NotNull
    @Override
    public LiveData<Result<List<String>>> loadFEHosts(@NotNull CommonParameters commonParameters) {
        Intent intent = new Intent();
        // The explicit component targets this exact service class instead of resolving it by
        // action.
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.cyviren.compass.service.Service"));

        LiveResultReceiver<List<String>> resultReceiver = new LiveResultReceiver<List<String>>() {
            @Override
            protected List<String> getData(Bundle resultData) {
                // The result list is read from the "com.torsavio.RESULT" key of the returned bundle.
                return resultData.getStringArrayList("com.torsavio.RESULT");
            }
        };

        // These keys must equal the ones DebugTaskService passes to getParcelableExtra, or it
        // receives null.
        intent.putExtra("android.os.ResultReceiverresultReceiver", resultReceiver);
        intent.setAction("com.cyviren.compass.debug.fe.server.ACTION_GETFEHOSTCONFIG");
        intent.addCategory("DebugTaskService");
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", commonParameters);
        ContextKt.startService(context,
                intent,
                "com.valnetec.drive",
                "com.cyviren.compass.service.JobService",
                DefaultJobExecutor.getInstance());
        // The LiveData receives the list once the service sends a result to this receiver.
        return resultReceiver.asLiveData();
    }
}
