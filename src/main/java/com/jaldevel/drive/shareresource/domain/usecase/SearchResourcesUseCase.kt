/*
 * Fetches one page of search results for a single tab type through the IShareResource service.
 * From the response it picks the entry whose source equals tabType. Those items are stored in a
 * ShareResourcesRepository for the current uid, and then the list and a has-more flag are posted
 * as Resp. Results are watched with observeForever, and nothing is posted when the service or its
 * LiveData is missing.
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
import com.jaldevel.drive.shareresource.domain.ShareResourcesRepository
import com.jaldevel.drive.shareresource.domain.job.server.response.SearchAggregationResponseV2
import com.jaldevel.drive.shareresource.model.ShareResourceDataItem
import com.torsavio.kotlin.extension.Tag
import com.torsavio.united.core.os.livedata.LiveDataUtils

@Tag("SearchResourcesUseCase")
class SearchResourcesUseCase(
    var searchText: String,
    val tabType: Int,
    val page: Int,
    val pageSize: Int,
) : UseCase<LiveData<SearchResourcesUseCase.Resp>, () -> LiveData<SearchResourcesUseCase.Resp>> {

    /**
     * Being inner, each Resp holds a reference to its use case, so only this class can construct
     * it.
     */
    inner class Resp(val data: List<ShareResourceDataItem>, val hasMore: Boolean)

    private val liveData = MutableLiveData<Resp>()


    @Suppress("UNCHECKED_CAST")
    override val action: () -> LiveData<Resp> = {
        val context = BaseApplication.getInstance()
        val liveDataRemoteConfig = (ComponentHolder.getInstance().getBaseActivityCallback()
            ?.getService(IShareResource::class.java.name) as IShareResource?)?.searchAggregationV2(
            searchText, pageSize, page, listOf(tabType).joinToString(","),
            LoginUtils.getBduss(AccountManager, context)
        )
        if (liveDataRemoteConfig != null) {
            // The tab list sent is just tabType, yet the response may still hold several entries,
            // hence the match on from.
            LiveDataUtils.observeForever(liveDataRemoteConfig) {
                // The entry whose source matches this tab
                val data = (it.data as SearchAggregationResponseV2?)
                    ?.data?.resInfoList?.firstOrNull { info -> info.from == tabType }

                // A missing matching entry gives an empty list, which is still stored and posted.
                val list = data?.detail ?: emptyList()
                // The server flag is numeric: only exactly 1 means more pages, and any other value
                // or a missing entry gives false.
                val hasMore = data?.hasMore == 1

                val userId = AccountManager.uid
                // A repository is built per emission, using whatever uid is current at that
                // moment.
                val repository = ShareResourcesRepository(context, userId)
                // Items are inserted before posting, so observers receive them only after this
                // call returns.
                repository.insertShareResourcesAndFiles(list)

                liveData.postValue(Resp(list, hasMore))

            }
        }
        liveData
    }
}
