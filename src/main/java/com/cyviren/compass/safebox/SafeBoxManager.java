/*
 * Client side of the safe-box operations: each ISafeBox method packs its arguments into an
 * explicit Intent with a fixed service component, an action naming the operation, the category
 * "SafeBoxService" and extras under type-prefixed keys, then starts it through
 * ContextKt.startService along with a JobService component name and
 * AccountServiceUtils.getJobId(). The four LiveData methods attach a LiveResultReceiver whose
 * getData reads the reply parcelable under a fixed result key, and they return that receiver's
 * LiveData. sendRequestWithReceiver forwards the caller's own ResultReceiver and returns nothing.
 * Action strings and extra keys must match exactly what SafeBoxService.onHandle reads.
 */
package com.cyviren.compass.safebox;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import androidx.lifecycle.LiveData;

import com.jaldevel.drive.network.base.CommonParameters;
import com.torsavio.kotlin.service.LiveResultReceiver;
import com.torsavio.kotlin.service.Result;
import com.torsavio.kotlin.service.extension.ContextKt;
import com.cyviren.compass.safebox.domain.SafeBoxCreateLocalResponse;
import com.cyviren.compass.safebox.domain.SafeBoxModifyPwdLocalResponse;
import com.cyviren.compass.safebox.domain.SafeBoxTokenLocalResponse;

import scheduler.jobs.AccountServiceUtils;

import org.jetbrains.annotations.NotNull;

/**
 * The only field is the context, and each call builds its own intent and receiver, so concurrent
 * calls do not share request state.
 */
public final class SafeBoxManager implements ISafeBox {
    @NotNull
    private final Context context;

    /**
     * The context is used only to start the service and is kept for the manager's lifetime.
     */
    public SafeBoxManager(@NotNull Context context) {
        this.context = context;
    }

    @Override
    public void sendRequestWithReceiver(@NotNull CommonParameters commonParameters, int pageNum, int size, @NotNull Bundle extras, @NotNull ResultReceiver resultReceiver) {
        Intent intent = new Intent();
        // The explicit component delivers the intent to that Service class without intent-filter
        // resolution, and the action then picks the operation on the service side.
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.cyviren.compass.service.Service"));
        intent.setAction("com.cyviren.compass.safebox.ACTION_LOADSAFEFILES");
        intent.addCategory("SafeBoxService");
        // Each key prefix spells out the value's type, and onHandle reads these exact strings; if
        // a key is renamed on only one side, that value arrives as null, or as -1 for the two
        // ints.
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", commonParameters);
        // pageNum travels under the key start and size under count.
        intent.putExtra("__int__start", pageNum);
        intent.putExtra("__int__count", size);
        intent.putExtra("__android.os.Bundle__bundle", extras);
        intent.putExtra("__android.os.ResultReceiver__resultReceiver", resultReceiver);
        ContextKt.startService(context, intent, "com.valnetec.drive", "com.cyviren.compass.service.JobService", AccountServiceUtils.getJobId());
    }

    @Override
    @NotNull
    public LiveData<Result<SafeBoxCreateLocalResponse>> createSafeBox(@NotNull String password, @NotNull CommonParameters commonParameters) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.cyviren.compass.service.Service"));
        // The receiver is built before the intent because it has to travel inside it. getData runs
        // when the service replies, and it sets the class loader first so the Bundle can rebuild a
        // SafeBoxCreateLocalResponse.
        LiveResultReceiver<SafeBoxCreateLocalResponse> liveResultReceiver = new LiveResultReceiver<SafeBoxCreateLocalResponse>() {
            @Override
            protected SafeBoxCreateLocalResponse getData(Bundle resultData) {
                resultData.setClassLoader(SafeBoxCreateLocalResponse.class.getClassLoader());
                return (SafeBoxCreateLocalResponse) resultData.getParcelable("com.torsavio.RESULT");
            }
        };
        // The four LiveData operations use this receiver key, and onHandle reads that same
        // spelling for them; the load request uses a different key.
        intent.putExtra("android.os.ResultReceiverresultReceiver", liveResultReceiver);
        intent.setAction("com.cyviren.compass.safebox.ACTION_CREATESAFEBOXPWD");
        intent.addCategory("SafeBoxService");
        intent.putExtra("__java.lang.String__pwd", password);
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", commonParameters);
        ContextKt.startService(this.context, intent, "com.valnetec.drive", "com.cyviren.compass.service.JobService", AccountServiceUtils.getJobId());
        // The method returns at once, and the service's answer reaches the caller through this
        // LiveData rather than through the return value.
        return liveResultReceiver.asLiveData();
    }

    @Override
    @NotNull
    public LiveData<Result<SafeBoxTokenLocalResponse>> requestToken(@NotNull String password, @NotNull CommonParameters commonParameters) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.cyviren.compass.service.Service"));
        // Same pattern as createSafeBox, with the token action and response type; the password
        // goes under the same pwd key that creation uses.
        LiveResultReceiver<SafeBoxTokenLocalResponse> liveResultReceiver = new LiveResultReceiver<SafeBoxTokenLocalResponse>() {
            @Override
            protected SafeBoxTokenLocalResponse getData(Bundle resultData) {
                resultData.setClassLoader(SafeBoxTokenLocalResponse.class.getClassLoader());
                return (SafeBoxTokenLocalResponse) resultData.getParcelable("com.torsavio.RESULT");
            }
        };
        intent.putExtra("android.os.ResultReceiverresultReceiver", liveResultReceiver);
        intent.setAction("com.cyviren.compass.safebox.ACTION_GETSAFEBOXTOKEN");
        intent.addCategory("SafeBoxService");
        intent.putExtra("__java.lang.String__pwd", password);
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", commonParameters);
        ContextKt.startService(this.context, intent, "com.valnetec.drive", "com.cyviren.compass.service.JobService", AccountServiceUtils.getJobId());
        return liveResultReceiver.asLiveData();
    }

    @Override
    @NotNull
    public LiveData<Result<SafeBoxCreateLocalResponse>> queryCreateResult(@NotNull CommonParameters commonParameters) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.cyviren.compass.service.Service"));
        LiveResultReceiver<SafeBoxCreateLocalResponse> liveResultReceiver = new LiveResultReceiver<SafeBoxCreateLocalResponse>() {
            @Override
            protected SafeBoxCreateLocalResponse getData(Bundle resultData) {
                resultData.setClassLoader(SafeBoxCreateLocalResponse.class.getClassLoader());
                return (SafeBoxCreateLocalResponse) resultData.getParcelable("com.torsavio.RESULT");
            }
        };
        intent.putExtra("android.os.ResultReceiverresultReceiver", liveResultReceiver);
        // This method sends ACTION_DESTROYSAFEBOX with only the common parameters, and its reply
        // is decoded as a SafeBoxCreateLocalResponse.
        intent.setAction("com.cyviren.compass.safebox.ACTION_DESTROYSAFEBOX");
        intent.addCategory("SafeBoxService");
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", commonParameters);
        ContextKt.startService(this.context, intent, "com.valnetec.drive", "com.cyviren.compass.service.JobService", AccountServiceUtils.getJobId());
        return liveResultReceiver.asLiveData();
    }

    @Override
    @NotNull
    public LiveData<Result<SafeBoxModifyPwdLocalResponse>> modifyPassword(@NotNull String newPassword, @NotNull CommonParameters commonParameters) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.cyviren.compass.service.Service"));
        LiveResultReceiver<SafeBoxModifyPwdLocalResponse> liveResultReceiver = new LiveResultReceiver<SafeBoxModifyPwdLocalResponse>() {
            @Override
            protected SafeBoxModifyPwdLocalResponse getData(Bundle resultData) {
                resultData.setClassLoader(SafeBoxModifyPwdLocalResponse.class.getClassLoader());
                return (SafeBoxModifyPwdLocalResponse) resultData.getParcelable("com.torsavio.RESULT");
            }
        };
        intent.putExtra("android.os.ResultReceiverresultReceiver", liveResultReceiver);
        intent.setAction("com.cyviren.compass.safebox.ACTION_MODIFYSAFEBOXPWD");
        intent.addCategory("SafeBoxService");
        // The new password goes under the key newPwd, not pwd, which matches what onHandle reads
        // for the modify action.
        intent.putExtra("__java.lang.String__newPwd", newPassword);
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", commonParameters);
        ContextKt.startService(this.context, intent, "com.valnetec.drive", "com.cyviren.compass.service.JobService", AccountServiceUtils.getJobId());
        return liveResultReceiver.asLiveData();
    }
}
