/*
 * Runs one page of a category search limited to the single source given by tabType, through the
 * service's searchAggregationV2 call. From the response it takes the result block whose from
 * equals tabType. That block's items are stored through ShareResourcesRepository under the current
 * access token, and then the items and a hasMore flag are posted as a Resp. No value is posted if
 * the service is missing.
 */
package com.cyviren.compass.shareresource.domain.usecase

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.jaldevel.drive.common.component.ComponentManager
import com.jaldevel.drive.kernel.BaseShellApplication
import com.jaldevel.drive.kernel.craft.UseCase
import com.torsavio.kotlin.extension.Tag
import com.torsavio.united.core.os.livedata.observeWithoutOwner
import com.cyviren.compass.account.Account
import com.cyviren.compass.login.AccountParams
import com.cyviren.compass.shareresource.domain.IShareResource
import com.cyviren.compass.shareresource.domain.ShareResourcesRepository
import com.cyviren.compass.shareresource.domain.job.server.response.SearchAggregationResponseV2
import com.cyviren.compass.shareresource.model.ShareResourceDataItem

/**
 * <pre>
 * desc   : 查询-分类查询
 * </pre>
 */
@Tag("SearchResourcesUseCase")
class SearchResourcesUseCase(
    var searchText: String,
    val tabType: Int,
    val page: Int,
    val pageSize: Int,
) : UseCase<LiveData<SearchResourcesUseCase.Resp>, () -> LiveData<SearchResourcesUseCase.Resp>> {
    
    /**
     * One LiveData per instance, returned by every call to action.
     */
    private val liveData = MutableLiveData<Resp>()
    
    override val action: () -> LiveData<Resp> = {
        val context = BaseShellApplication.getInstance()

        val resource = ComponentManager.getInstance().getBaseActivityCallback()
            ?.getService(IShareResource::class.java.name) as IShareResource?
        resource?.searchAggregationV2(
            content = searchText,
            limit = pageSize,
            page = page,
            resFroms = listOf(tabType).joinToString(","),
            commonParameters = AccountParams.buildCommonParameters(Account, context)
        )?.observeWithoutOwner {
            // resFroms holds only tabType, so tabType 2 sends "2". The first block with from == 2
            // is picked. If there is no such block, or the response is null, reqFrom is null.
            val reqFrom = (it?.data as SearchAggregationResponseV2?)?.data?.resInfoList?.find {
                it.from == tabType
            }
            
            val list = reqFrom?.detail ?: emptyList()
            // hasMore is true only when the field is exactly 1. A value of 0, 2 or null gives
            // false. A missing block gives an empty list and false.
            val hasMore = reqFrom?.hasMore == 1
            
            val ua = Account.getAccessToken()
            // Storing happens before the post, even when the list is empty, and it runs on the
            // thread the observer callback runs on.
            ShareResourcesRepository(context, ua).insertShareResourcesAndFiles(list)
            
            liveData.postValue(Resp(data = list, hasMore = hasMore))
        }
        
        liveData
    }
    
    /**
     * Resp is an inner class, so each instance keeps a reference to the use case that created it.
     */
    inner class Resp(val data: List<ShareResourceDataItem>, val hasMore: Boolean)
    
}
