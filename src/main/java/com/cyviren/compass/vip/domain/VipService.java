/*
 * Runs VIP and purchase requests that arrive as intents. onHandle maps the intent's action to one
 * of five request methods and unpacks that method's arguments from the intent extras. Before each
 * call it stores the intent's ResultReceiver in a shared field. The request method then wraps its
 * arguments, the context and that receiver in a job, submits it to the scheduler at high priority,
 * and clears the field. The receiver therefore reaches only the job built by the call that
 * directly follows onHandle, and a request method called on its own passes null.
 */
package com.cyviren.compass.vip.domain;

import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;

import androidx.lifecycle.LiveData;

import com.jaldevel.drive.common.scheduler.TaskSchedulerImpl;
import com.jaldevel.drive.network.base.CommonParameters;
import com.torsavio.kotlin.service.IHandlable;
import com.torsavio.kotlin.service.Result;
import com.cyviren.compass.vip.domain.job.CreateOrderJob;
import com.cyviren.compass.vip.domain.job.FetchVipInfoJob;
import com.cyviren.compass.vip.domain.job.ProductIdListJob;
import com.cyviren.compass.vip.domain.job.ProductListJob;
import com.cyviren.compass.vip.domain.job.ReportGooglePayTokenJob;
import com.cyviren.compass.vip.domain.job.server.response.CreateOrderResponse;
import com.cyviren.compass.vip.domain.job.server.response.GooglePayTokenResponse;
import com.cyviren.compass.vip.domain.job.server.response.ProductIdResponse;
import com.cyviren.compass.vip.domain.job.server.response.ProductInfoResponse;
import com.cyviren.compass.vip.model.VipInfo;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class VipService implements IVip, IHandlable<IVip> {

    private final TaskSchedulerImpl scheduler;
    private final Context context;
    /**
     * Receiver for the next job only. onHandle sets it from the intent, and whichever request
     * method runs next hands it to its job and resets it to null.
     */
    @Nullable
    private ResultReceiver resultReceiver;

    public VipService(@NotNull TaskSchedulerImpl scheduler, @NotNull Context context) {
        this.scheduler = scheduler;
        this.context = context;
    }

    @Override
    public @NotNull LiveData<Result<List<GooglePayTokenResponse>>> fetchGooglePayTokens(@NotNull ArrayList<String> originalJson, boolean isPaySuccess, @NotNull CommonParameters commonParameters) {
        scheduler.submitHigh(new ReportGooglePayTokenJob(context, originalJson, isPaySuccess, commonParameters, resultReceiver));
        // Clearing after submit stops this receiver from being attached to a later, unrelated job,
        // because the job was already given its own reference.
        resultReceiver = null;
        return null;
    }

    @Override
    public @NotNull LiveData<Result<CreateOrderResponse>> createOrder(@NotNull String serverProductId, @NotNull String fromSource, @NotNull CommonParameters commonParameters) {
        scheduler.submitHigh(new CreateOrderJob(context, serverProductId, fromSource, commonParameters, resultReceiver));
        resultReceiver = null;
        return null;
    }

    public @NotNull LiveData<Result<VipInfo>> fetchVipInfo(@NotNull String serverOrderId, @NotNull CommonParameters commonParameters) {
        scheduler.submitHigh(new FetchVipInfoJob(context, serverOrderId, commonParameters, resultReceiver));
        resultReceiver = null;
        return null;
    }

    public @NotNull LiveData<Result<List<ProductIdResponse>>> getProductIdList(@NotNull CommonParameters commonParameters) {
        scheduler.submitHigh(new ProductIdListJob(context, commonParameters, resultReceiver));
        resultReceiver = null;
        return null;
    }

    public @NotNull LiveData<Result<List<ProductInfoResponse>>> getProductList(@NotNull CommonParameters commonParameters) {
        scheduler.submitHigh(new ProductListJob(context, commonParameters, resultReceiver));
        resultReceiver = null;
        return null;
    }

    /**
     * Intents with no action are dropped, and any action other than the five cases below falls to
     * default and is ignored.
     */
    @Override public void onHandle(@NotNull Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        // Each action makes sure the extras class loader can resolve the parcelables before reading them
        switch (action) {
            case "com.cyviren.compass.vip.domain.ACTION_REPORTGOOGLEPAYTOKEN":
                try{
                    // getExtras() returns null for an intent with no extras, so this line then
                    // throws NullPointerException. The catch swallows it, and the reads below
                    // yield null or default values.
                    ClassLoader loader = intent.getExtras().getClassLoader();
                    if (loader == null) {
                        // When the extras carry no class loader, this class's loader is installed
                        // on the intent so that unparcelling can resolve the app's types.
                        loader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(loader);
                    }
                    // loadClass only checks that both types resolve through the chosen loader. Any
                    // failure is caught and ignored, and the extras are still read.
                    loader.loadClass(ResultReceiver.class.getName());
                    loader.loadClass(CommonParameters.class.getName());
                } catch (Throwable ignored){}
                // The key is the ResultReceiver class name joined to resultReceiver with no
                // separator. The field must be set before the call below, which passes it to the
                // job and clears it.
                resultReceiver = (ResultReceiver) intent.getParcelableExtra(ResultReceiver.class.getName() + "resultReceiver");
                // Extra keys follow the pattern __type__name. A missing isPaySuccess reads as
                // false, and a missing list or CommonParameters arrives as null and is passed to
                // the job unchecked.
                fetchGooglePayTokens(intent.getStringArrayListExtra("__java.util.ArrayList<java.lang.String>__originalJson"), intent.getBooleanExtra("__boolean__isPaySuccess", false), (CommonParameters) intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                break;
            case "com.cyviren.compass.vip.domain.ACTION_FETCHVIPINFO":
                try{
                    ClassLoader loader = intent.getExtras().getClassLoader();
                    if (loader == null) {
                        loader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(loader);
                    }
                    loader.loadClass(ResultReceiver.class.getName());
                    loader.loadClass(CommonParameters.class.getName());
                } catch (Throwable ignored){}
                resultReceiver = (ResultReceiver) intent.getParcelableExtra(ResultReceiver.class.getName() + "resultReceiver");
                // A missing serverOrderId arrives as null and is forwarded as is.
                fetchVipInfo(intent.getStringExtra("__java.lang.String__serverOrderId"), (CommonParameters) intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                break;
            case "com.cyviren.compass.vip.domain.ACTION_PRODUCTLIST":
                try{
                    ClassLoader loader = intent.getExtras().getClassLoader();
                    if (loader == null) {
                        loader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(loader);
                    }
                    loader.loadClass(ResultReceiver.class.getName());
                    loader.loadClass(CommonParameters.class.getName());
                } catch (Throwable ignored){}
                resultReceiver = (ResultReceiver) intent.getParcelableExtra(ResultReceiver.class.getName() + "resultReceiver");
                // Product list and product id list requests take only the common parameters plus
                // the receiver stored just above.
                getProductList((CommonParameters) intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                break;
            case "com.cyviren.compass.vip.domain.ACTION_PRODUCTIDLIST":
                try{
                    ClassLoader loader = intent.getExtras().getClassLoader();
                    if (loader == null) {
                        loader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(loader);
                    }
                    loader.loadClass(ResultReceiver.class.getName());
                    loader.loadClass(CommonParameters.class.getName());
                } catch (Throwable ignored){}
                resultReceiver = (ResultReceiver) intent.getParcelableExtra(ResultReceiver.class.getName() + "resultReceiver");
                getProductIdList((CommonParameters) intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                break;
            case "com.cyviren.compass.vip.domain.ACTION_CREATEORDER":
                try{
                    ClassLoader loader = intent.getExtras().getClassLoader();
                    if (loader == null) {
                        loader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(loader);
                    }
                    loader.loadClass(ResultReceiver.class.getName());
                    loader.loadClass(CommonParameters.class.getName());
                } catch (Throwable ignored){}
                resultReceiver = (ResultReceiver) intent.getParcelableExtra(ResultReceiver.class.getName() + "resultReceiver");
                // fromSource is read from the key ending in __from, not __fromSource, so senders
                // must use that exact key.
                createOrder(intent.getStringExtra("__java.lang.String__serverProductId"), intent.getStringExtra("__java.lang.String__from"), (CommonParameters) intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                break;
            default:
                break;
        }
    }
}
