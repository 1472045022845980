/*
 * Requests aggregated resources for a page, count and channel from the IShareResource service, and
 * exposes the response body through a new MutableLiveData. Each result emitted by the service's
 * LiveData is unwrapped to its data and posted. A null result therefore posts null. If the service
 * lookup or its call yields null, the returned LiveData never receives a value.
 */
package com.cyviren.compass.shareresource.domain.usecase

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jaldevel.drive.common.component.ComponentManager
import com.jaldevel.drive.kernel.craft.UseCase
import com.torsavio.kotlin.service.Result
import com.torsavio.united.core.os.livedata.observeValue
import com.cyviren.compass.account.Account
import com.cyviren.compass.login.buildCommonParameters
import com.cyviren.compass.shareresource.domain.IShareResource
import com.cyviren.compass.shareresource.domain.job.server.response.ResAggregationResponse

/**
 * page, count and channel are passed to getResAggregation unchanged, without checks.
 */
class GetResAggregationUseCase(
    context: Context,
    page: Int,
    count: Int,
    channel: Int
) : UseCase<LiveData<ResAggregationResponse>, () -> LiveData<ResAggregationResponse>> {
    /**
     * The LiveData is returned right away, before any response arrives. postValue allows the
     * result to be delivered from a non-main thread.
     */
    override val action: () -> LiveData<ResAggregationResponse> = {
        val liveData = MutableLiveData<ResAggregationResponse>()
        ComponentManager.getInstance().getBaseActivityCallback()
            ?.getService(IShareResource::class.java.name)
            ?.let {
                (it as IShareResource).getResAggregation(
                    commonParameters = buildCommonParameters(Account, context),
                    page = page,
                    count = count,
                    channel = channel
                )?.let { stateData: LiveData<Result<ResAggregationResponse>> ->
                    stateData.observeValue(result = { result ->
                        liveData.postValue(result?.data)
                    })
                }
            }
        liveData
    }
}
