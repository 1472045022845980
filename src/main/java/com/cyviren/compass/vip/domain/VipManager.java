/*
 * Five methods follow the same pattern. Each builds an explicit intent for the Service component,
 * attaches its own LiveResultReceiver subclass whose getData unpacks the reply, and sets an action
 * naming the operation plus the category "VipService". Arguments go in as extras keyed "__" + type
 * + "__" + parameter name. The intent is then passed to ContextKt.startService together with the
 * JobService class name and the shared DefaultJobExecutor. The only state is the context, so calls
 * do not depend on each other and each one returns LiveData tied only to its own receiver.
 */
package com.cyviren.compass.vip.domain;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.LiveData;

import com.jaldevel.drive.network.base.CommonParameters;
import com.torsavio.kotlin.service.LiveResultReceiver;
import com.torsavio.kotlin.service.Result;
import com.torsavio.kotlin.service.extension.ContextKt;
import com.cyviren.compass.vip.domain.job.server.response.CreateOrderResponse;
import com.cyviren.compass.vip.domain.job.server.response.GooglePayTokenResponse;
import com.cyviren.compass.vip.domain.job.server.response.ProductIdResponse;
import com.cyviren.compass.vip.domain.job.server.response.ProductInfoResponse;
import com.cyviren.compass.vip.model.VipInfo;

import scheduler.jobs.AccountServiceUtils.DefaultJobExecutor;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Each call sends an explicit intent to the service in package "com.valnetec.drive" and returns
 * LiveData fed by a LiveResultReceiver. The receiver reads the reply under "com.torsavio.RESULT", so
 * the service must write it under that key.
 */
public final class VipManager implements IVip {

    /**
     * Used only to start the service, and held for as long as the manager lives.
     */
    @NotNull
    private final Context context;

    public VipManager(@NotNull Context context) {
        this.context = context;
    }

    @NotNull
    @Override
    public LiveData<Result<List<GooglePayTokenResponse>>> fetchGooglePayTokens(@NotNull ArrayList<String> originalJson, boolean isPaySuccess, @NotNull CommonParameters commonParameters) {
        Intent intent = new Intent();
        // The explicit component targets a class in another package, so delivery needs no intent
        // resolution.
        ComponentName component = new ComponentName("com.valnetec.drive", "com.cyviren.compass.service.Service");
        intent.setComponent(component);

        LiveResultReceiver<List<GooglePayTokenResponse>> resultReceiver = new LiveResultReceiver<List<GooglePayTokenResponse>>() {
            @Override
            protected List<GooglePayTokenResponse> getData(Bundle resultData) {
                // Reads the result key as a parcelable list. If the key is missing, Bundle returns
                // null.
                return resultData.getParcelableArrayList("com.torsavio.RESULT");
            }
        };
        // The receiver itself rides in the intent under this key, and the service replies through
        // it.
        intent.putExtra("android.os.ResultReceiverresultReceiver", resultReceiver);
        intent.setAction("com.cyviren.compass.vip.domain.ACTION_REPORTGOOGLEPAYTOKEN");
        intent.addCategory("VipService");
        // For example, the flag below goes under "__boolean__isPaySuccess". The service has to
        // read extras with these exact keys.
        intent.putExtra("__java.util.ArrayList<java.lang.String>__originalJson", originalJson);
        intent.putExtra("__boolean__isPaySuccess", isPaySuccess);
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", commonParameters);
        ContextKt.startService(context,
                intent,
                "com.valnetec.drive",
                "com.cyviren.compass.service.JobService",
                DefaultJobExecutor.getInstance());

        // The LiveData belongs to this call's receiver, so it reflects only the reply to this
        // intent.
        return resultReceiver.asLiveData();
    }

    @NotNull
    @Override
    public LiveData<Result<CreateOrderResponse>> createOrder(@NotNull String serverProductId, @NotNull String from, @NotNull CommonParameters commonParameters) {
        Intent intent = new Intent();
        ComponentName component = new ComponentName("com.valnetec.drive", "com.cyviren.compass.service.Service");
        intent.setComponent(component);

        LiveResultReceiver<CreateOrderResponse> resultReceiver = new LiveResultReceiver<CreateOrderResponse>() {
            @Override
            protected CreateOrderResponse getData(Bundle resultData) {
                // The bundle needs the class loader that knows CreateOrderResponse before it can
                // unparcel it. Without it, Bundle may throw ClassNotFoundException on a custom
                // Parcelable.
                resultData.setClassLoader(CreateOrderResponse.class.getClassLoader());
                return resultData.getParcelable("com.torsavio.RESULT");
            }
        };
        intent.putExtra("android.os.ResultReceiverresultReceiver", resultReceiver);
        intent.setAction("com.cyviren.compass.vip.domain.ACTION_CREATEORDER");
        intent.addCategory("VipService");
        intent.putExtra("__java.lang.String__serverProductId", serverProductId);
        intent.putExtra("__java.lang.String__from", from);
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", commonParameters);
        ContextKt.startService(context,
                intent,
                "com.valnetec.drive",
                "com.cyviren.compass.service.JobService",
                DefaultJobExecutor.getInstance());

        return resultReceiver.asLiveData();
    }

    @NotNull
    public LiveData<Result<VipInfo>> fetchVipInfo(@NotNull String serverOrderId, @NotNull CommonParameters commonParameters) {
        Intent intent = new Intent();
        ComponentName component = new ComponentName("com.valnetec.drive", "com.cyviren.compass.service.Service");
        intent.setComponent(component);

        LiveResultReceiver<VipInfo> resultReceiver = new LiveResultReceiver<VipInfo>() {
            @Override
            protected VipInfo getData(Bundle resultData) {
                resultData.setClassLoader(VipInfo.class.getClassLoader());
                return resultData.getParcelable("com.torsavio.RESULT");
            }
        };
        intent.putExtra("android.os.ResultReceiverresultReceiver", resultReceiver);
        intent.setAction("com.cyviren.compass.vip.domain.ACTION_FETCHVIPINFO");
        intent.addCategory("VipService");
        intent.putExtra("__java.lang.String__serverOrderId", serverOrderId);
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", commonParameters);
        ContextKt.startService(context,
                intent,
                "com.valnetec.drive",
                "com.cyviren.compass.service.JobService",
                DefaultJobExecutor.getInstance());

        return resultReceiver.asLiveData();
    }

    @NotNull
    public LiveData<Result<List<ProductIdResponse>>> getProductIdList(@NotNull CommonParameters commonParameters) {
        Intent intent = new Intent();
        ComponentName component = new ComponentName("com.valnetec.drive", "com.cyviren.compass.service.Service");
        intent.setComponent(component);

        LiveResultReceiver<List<ProductIdResponse>> resultReceiver = new LiveResultReceiver<List<ProductIdResponse>>() {
            @Override
            protected List<ProductIdResponse> getData(Bundle resultData) {
                return resultData.getParcelableArrayList("com.torsavio.RESULT");
            }
        };
        intent.putExtra("android.os.ResultReceiverresultReceiver", resultReceiver);
        intent.setAction("com.cyviren.compass.vip.domain.ACTION_PRODUCTIDLIST");
        intent.addCategory("VipService");
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", commonParameters);
        ContextKt.startService(context,
                intent,
                "com.valnetec.drive",
                "com.cyviren.compass.service.JobService",
                DefaultJobExecutor.getInstance());

        return resultReceiver.asLiveData();
    }

    @NotNull
    public LiveData<Result<List<ProductInfoResponse>>> getProductList(@NotNull CommonParameters commonParameters) {
        Intent intent = new Intent();
        ComponentName component = new ComponentName("com.valnetec.drive", "com.cyviren.compass.service.Service");
        intent.setComponent(component);

        LiveResultReceiver<List<ProductInfoResponse>> resultReceiver = new LiveResultReceiver<List<ProductInfoResponse>>() {
            @Override
            protected List<ProductInfoResponse> getData(Bundle resultData) {
                return resultData.getParcelableArrayList("com.torsavio.RESULT");
            }
        };
        intent.putExtra("android.os.ResultReceiverresultReceiver", resultReceiver);
        intent.setAction("com.cyviren.compass.vip.domain.ACTION_PRODUCTLIST");
        intent.addCategory("VipService");
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", commonParameters);
        ContextKt.startService(context,
                intent,
                "com.valnetec.drive",
                "com.cyviren.compass.service.JobService",
                DefaultJobExecutor.getInstance());

        return resultReceiver.asLiveData();
    }

}
