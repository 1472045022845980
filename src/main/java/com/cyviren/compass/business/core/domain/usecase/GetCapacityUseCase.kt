/*
 * The action asks CloudFileTaskLauncher for the storage quota and returns a MutableLiveData
 * straight away. A ResultReceiver bound to the main looper fills it in later. Result code 1 takes
 * a Quota parcelable out of the bundle and posts a success response. Code 2 may show a
 * network-error toast, then posts a failure response that carries the raw bundle. Each run of the
 * action makes a new LiveData, so a caller must observe the instance that run returns.
 */
package com.cyviren.compass.business.core.domain.usecase

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.valnetec.drive.R
import com.jaldevel.drive.base.service.ServiceHelper
import com.jaldevel.drive.cloudfile.io.model.Quota
import com.jaldevel.drive.cloudfile.service.CloudFileTaskLauncher
import com.jaldevel.drive.kernel.craft.UseCase
import com.jaldevel.drive.kernel.util.ToastUtils
import com.cyviren.compass.business.core.domain.job.server.response.CapacityResponse

/**
 * 获得容量信息
 */
class GetCapacityUseCase(context: Context) :
    UseCase<LiveData<CapacityResponse>, () -> LiveData<CapacityResponse>> {

    /**
     * The returned LiveData gets at most one value, and may get none: codes other than 1 and 2
     * post nothing, and so does a code 1 without a Quota.
     */
    override val action: () -> LiveData<CapacityResponse> = {
        val liveData = MutableLiveData<CapacityResponse>()
        CloudFileTaskLauncher.startGetQuotaInternal(
            context, object : ResultReceiver(Handler(Looper.getMainLooper())) {
                override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
                    // 1: 成功，2: 失败
                    when (resultCode) {
                        1 -> resultData?.apply {
                            // The bundle's class loader is set to the one that loaded Quota before
                            // getParcelable, so the Quota parcelable can be unmarshalled.
                            classLoader = Quota::class.java.classLoader
                            val result = getParcelable<Quota>("com.jaldevel.drive.RESULT")
                            // A null bundle or a missing Quota leaves the LiveData empty, so
                            // observers are never told about that outcome.
                            if (result != null) {
                                liveData.postValue(
                                    CapacityResponse(
                                        1,
                                        data = result
                                    )
                                )
                            }
                        }

                        2 -> {
                            // The toast is extra feedback shown only when ServiceHelper reports a
                            // network error; the failure below is posted in every code 2 case.
                            if (ServiceHelper.hasNetworkError(resultData)) {
                                ToastUtils.showToast(context, context.getString(R.string.network_error))
                            }
                            // postValue is used even though this callback already runs on the main
                            // looper; the bundle is passed along so observers can inspect the
                            // cause.
                            liveData.postValue(
                                CapacityResponse(
                                    2,
                                    failMessage = context.getString(R.string.summary_get_my_app_error),
                                    result = resultData
                                )
                            )
                        }
                    }
                }
            }, false
        )
        liveData
    }
}
