/*
 * Client side of token reporting. reportToken puts the token in an explicit intent with the report
 * action and category. It attaches a receiver that decodes a Response parcelable from the reply
 * and starts the service through the shared helper. It returns the receiver's LiveData for the
 * caller to observe.
 */
package com.cyviren.compass.fcmtoken;

import androidx.lifecycle.LiveData;

import com.jaldevel.drive.network.base.Response;
import com.torsavio.kotlin.service.LiveResultReceiver;
import com.torsavio.kotlin.service.Result;
import com.torsavio.kotlin.service.extension.ContextKt;

import scheduler.jobs.AccountServiceUtils.DefaultJobExecutor;

import org.jetbrains.annotations.NotNull;

public final class FcmTokenManager implements IFcmToken {

    @NotNull
    private final android.content.Context context;

    public FcmTokenManager(@NotNull android.content.Context context) {
        this.context = context;
    }

    @Override
    @NotNull
    public LiveData<Result<Response>> reportToken(@NotNull String token) {
        android.content.Intent intent = new android.content.Intent();
        intent.setComponent(new android.content.ComponentName("com.valnetec.drive", "com.cyviren.compass.service.Service"));
        LiveResultReceiver<Response> receiver = new LiveResultReceiver<Response>() {
            @Override
            protected Response getData(android.os.Bundle bundle) {
                // Response is a custom parcelable, so its class loader is set before the bundle is
                // read.
                bundle.setClassLoader(Response.class.getClassLoader());
                return (Response) bundle.getParcelable("com.torsavio.RESULT");
            }
        };
        intent.putExtra("android.os.ResultReceiverresultReceiver", receiver);
        intent.setAction("com.cyviren.compass.fcmtoken.ACTION_FCMTOKENREPORT");
        intent.addCategory("FcmTokenService");
        // This key must match the one FcmTokenService reads in onHandle.
        intent.putExtra("__java.lang.String__token", token);
        ContextKt.startService(context, intent, "com.valnetec.drive", "com.cyviren.compass.service.JobService", DefaultJobExecutor.getInstance());
        return receiver.asLiveData();
    }
}
