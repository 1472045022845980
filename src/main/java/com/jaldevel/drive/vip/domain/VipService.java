/*
 * Turns incoming Intents into VIP backend jobs. onHandle picks a branch by action, makes the
 * extras' class loader able to unmarshal ResultReceiver and CommonParameters, stores the sent
 * ResultReceiver in mResultReceiver and calls the matching method. Each method builds a job from
 * the context, its arguments and that receiver, enqueues it on the TaskScheduler and clears the
 * field, so the field holds a receiver only between onHandle and one method call. The methods
 * return null instead of LiveData, so any result must travel through the job and its receiver.
 */
package com.jaldevel.drive.vip.domain;

import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;

import androidx.lifecycle.LiveData;

import com.jaldevel.drive.common.scheduler.TaskScheduler;
import com.jaldevel.drive.network.base.CommonParameters;
import com.jaldevel.drive.vip.domain.job.CreateOrderJob;
import com.jaldevel.drive.vip.domain.job.ProductIdListJob;
import com.jaldevel.drive.vip.domain.job.ProductListJob;
import com.jaldevel.drive.vip.domain.job.ReportGooglePayTokenJob;
import com.jaldevel.drive.vip.domain.job.VipInfoJob;
import com.jaldevel.drive.vip.domain.job.server.response.CreateOrderResponse;
import com.jaldevel.drive.vip.domain.job.server.response.GooglePayTokenResponse;
import com.jaldevel.drive.vip.domain.job.server.response.ProductIdResponse;
import com.jaldevel.drive.vip.domain.job.server.response.ProductInfoResponse;
import com.jaldevel.drive.vip.model.VipInfo;
import com.torsavio.kotlin.service.IHandlable;
import com.torsavio.kotlin.service.Result;

import java.util.ArrayList;
import java.util.List;

/**
 * service层
 */
public final class VipService implements IVip, IHandlable<IVip> {

    private final TaskScheduler mScheduler;

    private final Context mContext;

    /**
     * Set by onHandle just before a method call and reset to null by that method; calling a method
     * directly, without onHandle, passes whatever is stored, normally null.
     */
    private ResultReceiver mResultReceiver;

    public VipService(TaskScheduler scheduler, Context context) {
        // The scheduler runs every job built here, and the context is handed to each of them.
        mScheduler = scheduler;
        mContext = context;
    }

    public LiveData<Result<VipInfo>> getVipInfo(String server, CommonParameters commonParameters) {
        // The receiver is captured into the job here, before the field is cleared below.
        VipInfoJob job = new VipInfoJob(mContext, server, commonParameters, mResultReceiver);
        mScheduler.enqueue(job);
        // Clearing after the job is built keeps one Intent's receiver from being handed to a later
        // job.
        mResultReceiver = null;
        return null;
    }

    @Override
    public LiveData<Result<CreateOrderResponse>> createOrder(String productIdServer, String from,
                                                             CommonParameters commonParameters) {
        CreateOrderJob job = new CreateOrderJob(mContext, productIdServer, from, commonParameters, mResultReceiver);
        mScheduler.enqueue(job);
        mResultReceiver = null;
        return null;
    }

    @Override
    public LiveData<Result<List<GooglePayTokenResponse>>> reportGooglePayToken(ArrayList<String> originalJson,
                                                                               boolean isPaySuccess,
                                                                               CommonParameters commonParameters) {
        // The JSON list and the flag go to the job unchanged; a list missing from the Intent
        // arrives as null and is passed on as null.
        ReportGooglePayTokenJob job =
                new ReportGooglePayTokenJob(mContext, originalJson, isPaySuccess, commonParameters, mResultReceiver);
        mScheduler.enqueue(job);
        mResultReceiver = null;
        return null;
    }

    public LiveData<Result<List<ProductInfoResponse>>> getProductList(CommonParameters commonParameters) {
        ProductListJob job = new ProductListJob(mContext, commonParameters, mResultReceiver);
        mScheduler.enqueue(job);
        mResultReceiver = null;
        return null;
    }

    public LiveData<Result<List<ProductIdResponse>>> getProductIdList(CommonParameters commonParameters) {
        ProductIdListJob job = new ProductIdListJob(mContext, commonParameters, mResultReceiver);
        mScheduler.enqueue(job);
        mResultReceiver = null;
        return null;
    }

    @Override
    public void onHandle(Intent intent) {
        String action = intent.getAction();
        // Intents without an action are ignored; unknown actions fall to the default branch and do
        // nothing.
        if (action == null) {
            return;
        }
        switch (action) {
            case "com.jaldevel.drive.vip.domain.ACTION_CREATEORDER": {
                try {
                    // getExtras returns null when the Intent has no extras, which throws here; the
                    // catch swallows that and any load failure, and the extras are then read as
                    // they are.
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        // Without a loader the Bundle cannot unmarshal app-defined Parcelables
                        // such as CommonParameters, so this class's loader is attached before any
                        // getParcelableExtra call.
                        classLoader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    // Loading both classes up front checks that the chosen loader can resolve the
                    // types read below.
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (Throwable e) {
                }
                // Each extra key joins a type name with a parameter name; senders must use exactly
                // these strings, or the lookups yield null.
                mResultReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                // Missing string extras arrive as null and are passed through unchanged.
                createOrder(intent.getStringExtra(
                        "__java.lang.String__serverProductId"),
                        intent.getStringExtra("__java.lang.String__from"),
                        intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                break;
            }
            case "com.jaldevel.drive.vip.domain.ACTION_PRODUCTIDLIST": {
                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (Throwable e) {
                }
                mResultReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                // Same order as the other branches: the receiver is stored first, then the call
                // consumes and clears it.
                getProductIdList(intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                break;
            }
            case "com.jaldevel.drive.vip.domain.ACTION_PRODUCTLIST": {
                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (Throwable e) {
                }
                mResultReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                getProductList(intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                break;
            }
            case "com.jaldevel.drive.vip.domain.ACTION_REPORTGOOGLEPAYTOKEN": {
                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (Throwable e) {
                }
                mResultReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                reportGooglePayToken(intent.getStringArrayListExtra(
                        "__java.util.ArrayList<java.lang.String>__originalJson"),
                        intent.getBooleanExtra("__boolean__isPaySuccess", false),
                        intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                break;
            }
            // Every case repeats the same class-loader preparation, so a change to the extras
            // handling must be made in all five branches.
            case "com.jaldevel.drive.vip.domain.ACTION_FETCHVIPINFO": {
                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (Throwable e) {
                }
                mResultReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                // The serverOrderId extra is passed as the server argument of getVipInfo.
                getVipInfo(intent.getStringExtra("__java.lang.String__serverOrderId"),
                        intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                break;
            }
            default: {
                break;
            }
        }
    }
}
