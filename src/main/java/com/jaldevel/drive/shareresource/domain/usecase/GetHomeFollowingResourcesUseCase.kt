/*
 * Fetches the home following list through the IShareResource service and relays its payload to a
 * fresh LiveData. The service is looked up by class name from ComponentHolder's activity callback;
 * if the callback or service is missing, or the cast fails, the returned LiveData never receives a
 * value. Each emission of the service's LiveData has its data field posted onward.
 */
package com.jaldevel.drive.shareresource.domain.usecase

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jaldevel.drive.account.AccountManager
import com.jaldevel.drive.common.component.ComponentHolder
import com.jaldevel.drive.kernel.craft.UseCase
import com.jaldevel.drive.login.createRequestParams
import com.jaldevel.drive.shareresource.domain.IShareResource
import com.jaldevel.drive.shareresource.domain.job.server.response.ShareResourcesResponse
import com.torsavio.kotlin.extension.Tag
import com.torsavio.united.core.os.livedata.observe

/**
 * 获取首页关注列表数据的 UseCase
 */
@Tag("GetHomeFollowingResourcesUseCase")
class GetHomeFollowingResourcesUseCase(context: Context) :
    UseCase<LiveData<ShareResourcesResponse>, () -> LiveData<ShareResourcesResponse>> {

    /**
     * A new MutableLiveData is built on every call, so callers must observe the instance that call
     * returns.
     */
    override val action: () -> LiveData<ShareResourcesResponse> = {
        val eventData = MutableLiveData<ShareResourcesResponse>()
        val shareResource =
            ComponentHolder.instance.activityCallback?.getService(IShareResource::class.java.name) as? IShareResource
        shareResource?.getHomeFollowingResources(AccountManager.createRequestParams(context))?.observe {
            // postValue may be called from any thread; a null emission or null data posts null
            // instead of being skipped.
            eventData.postValue(
                it?.data
            )
        }
        eventData
    }
}
