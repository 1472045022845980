/*
 * Fetches one page of aggregated share resources for a channel and exposes the response's data
 * through a LiveData. The remote call goes through the IShareResource service, found via the
 * activity callback. Its result is forwarded into a fresh MutableLiveData, which is returned at
 * once.
 */
package com.jaldevel.drive.shareresource.domain.usecase

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jaldevel.drive.account.AccountManager
import com.jaldevel.drive.common.component.ComponentHolder
import com.jaldevel.drive.kernel.craft.UseCase
import com.jaldevel.drive.login.LoginUtils
import com.jaldevel.drive.shareresource.domain.IShareResource
import com.jaldevel.drive.shareresource.domain.job.server.response.ResAggregationResponse
import com.torsavio.united.core.os.livedata.observeValue

class GetResAggregationUseCase(
    context: Context,
    page: Int,
    count: Int,
    channel: Int
) : UseCase<LiveData<ResAggregationResponse?>, () -> LiveData<ResAggregationResponse?>> {

    /**
     * If the activity callback or the service is missing, request is null and nothing is observed.
     * The returned LiveData then never receives a value.
     */
    override val action: () -> LiveData<ResAggregationResponse?> = {
        val liveData = MutableLiveData<ResAggregationResponse>()
        val shareResource = ComponentHolder.instance
            .activityCallback
            ?.getService(IShareResource::class.java.name)
            as IShareResource?
        val request = shareResource?.getResAggregation(
            params = LoginUtils.createParams(
                AccountManager.AccountSession,
                context
            ),
            page = page,
            count = count,
            channel = channel
        )
        request?.observeValue {
            // postValue lets values arrive from any thread. A null response, or a response without
            // data, posts null.
            liveData.postValue(it?.data)
        }
        liveData
    }

}
