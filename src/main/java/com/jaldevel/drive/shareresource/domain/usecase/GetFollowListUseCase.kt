/*
 * Requests one page of the follow list from the IShareResource service and exposes the response
 * through a MutableLiveData created on each call to action. page is sent as start, count as limit
 * and listType as sort, together with a guid for the current account. The LiveData is returned
 * empty at once and filled later.
 */
package com.jaldevel.drive.shareresource.domain.usecase

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jaldevel.drive.BaseApplication
import com.jaldevel.drive.account.AccountManager
import com.jaldevel.drive.common.component.ComponentHolder
import com.jaldevel.drive.kernel.craft.UseCase
import com.jaldevel.drive.login.LoginUtils
import com.jaldevel.drive.shareresource.domain.IShareResource
import com.jaldevel.drive.shareresource.model.FollowListResponse
import com.torsavio.united.core.os.livedata.observeValue

class GetFollowListUseCase(page: Int, count: Int, listType: String)
    : UseCase<LiveData<FollowListResponse>, () -> LiveData<FollowListResponse>> {

    /**
     * If the callback or the service is missing, the returned LiveData never receives a value.
     */
    override val action =  {
        val context = BaseApplication.getInstance()
        val data = MutableLiveData<FollowListResponse>()
        ComponentHolder.getInstance().getBaseActivityCallback()
            ?.getService(IShareResource::class.java.name)
            ?.let {
                    iShareResource ->
                iShareResource.getFollowList(
                    guid = LoginUtils.getRequestParams(AccountManager, context),
                    start = page, limit = count,
                    sort = listType)
                    ?.observeValue{
                        // postValue lets the response be delivered from any thread, and a null
                        // response posts null.
                        data.postValue(it?.data)
                    }
            }
        data
    }

}
