/*
 * Fetches the home following resources from the IShareResource service, using the account's common
 * parameters built from the constructor context. It forwards each response's data to a LiveData
 * that is returned at once. Each run of action creates a new LiveData. If the activity callback or
 * the service is missing, nothing is ever posted to it.
 */
package com.cyviren.compass.shareresource.domain.usecase

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jaldevel.drive.common.component.ComponentManager
import com.jaldevel.drive.kernel.craft.UseCase
import com.torsavio.kotlin.extension.Tag
import com.torsavio.united.core.os.livedata.observeData
import com.cyviren.compass.account.Account
import com.cyviren.compass.login.buildCommonParameters
import com.cyviren.compass.shareresource.domain.IShareResource
import com.cyviren.compass.shareresource.domain.job.server.response.ShareResourcesResponse

@Tag("GetHomeFollowingResourcesUseCase")
class GetHomeFollowingResourcesUseCase(
    context: Context
) : UseCase<LiveData<ShareResourcesResponse>, () -> LiveData<ShareResourcesResponse>> {

    override val action: () -> LiveData<ShareResourcesResponse> = {
        val liveData = MutableLiveData<ShareResourcesResponse>()
        ComponentManager.getInstance().getBaseActivityCallback()?.getService(IShareResource::class.java.name)?.let {
            (it as IShareResource).getHomeFollowingResources(Account.buildCommonParameters(context))?.observeData {
                // A response that has no data still posts null, so observers must handle null.
                liveData.postValue(it?.data)
            }
        }
        liveData
    }

}
