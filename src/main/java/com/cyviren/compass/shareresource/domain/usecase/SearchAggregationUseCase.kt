/*
 * Runs a share-resource search through the IShareResource service and publishes the result as an
 * AdapterAggregation into the MutableLiveData the caller passes in. The request's result is
 * observed with the given lifecycle owner. A success caches the response's detail list in rawData
 * and turns it into sections with a SearchSectionBuilder. Any other result publishes null. The
 * load-more methods raise a limit in that same builder and rebuild from the cached rawData without
 * a new request, so they only show results after a successful search. finish runs after every
 * result, while remoteSuccess runs only on success, before anything is published.
 */
package com.cyviren.compass.shareresource.domain.usecase

import android.content.Context

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.jaldevel.drive.common.component.ComponentManager
import com.jaldevel.drive.kernel.craft.UseCase
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.service.Result
import com.cyviren.compass.account.Account
import com.cyviren.compass.login.AccountParams
import com.cyviren.compass.shareresource.domain.IShareResource
import com.cyviren.compass.shareresource.domain.job.server.response.SearchAggregationResponse
import com.cyviren.compass.shareresource.model.AdapterAggregation
import com.cyviren.compass.shareresource.model.SearchResult
import com.cyviren.compass.shareresource.model.SearchResultType
import com.cyviren.compass.shareresource.model.ShareResourceDataItem
import com.cyviren.compass.shareresource.ui.adapter.SearchSectionBuilder

@Tag("SearchShareResourcesUseCase")
class SearchAggregationUseCase(
    private val context: Context,
    var inputType: String,
    owner: LifecycleOwner,
    var content: String,
    private val liveData: MutableLiveData<AdapterAggregation?>,
    finish: () -> Unit,
    remoteSuccess: () -> Unit,
) : UseCase<LiveData<AdapterAggregation?>, () -> LiveData<AdapterAggregation?>> {
    /**
     * Holds the detail list from the last successful response, or null before one arrives. The
     * load-more methods rebuild from it.
     */
    private var rawData: List<ShareResourceDataItem>? = null
    
    /**
     * The builder is created on first use and kept for the object's lifetime, so limits raised by
     * the load-more methods carry over between rebuilds until resetSearch.
     */
    private val factory by lazy {
        SearchSectionBuilder()
    }
    
    /**
     * If no service is found, no request is sent and the returned liveData keeps whatever value it
     * already had.
     */
    override val action: () -> LiveData<AdapterAggregation?> = {
        val resource = ComponentManager.getInstance().getBaseActivityCallback()
            ?.getService(IShareResource::class.java.name) as IShareResource?
        resource?.searchAggregation(
            content,
            inputType,
            AccountParams.buildCommonParameters(
                Account,
                context
            )
        )?.observe(owner) { result ->
            when (result) {
                is Result.Success -> {
                    // Runs before rawData and liveData are updated.
                    remoteSuccess.invoke()
                    // A null response, or a missing data or detail field, leaves rawData null.
                    // That case is built the same way as an empty result.
                    rawData = (result.data as SearchAggregationResponse?)?.data?.detail
                    liveData.value = getAdapterAggregation(rawData)
                }
                
                is Result.NetworkError -> {
                    liveData.value = null
                }
                
                is Result.ServerError -> {
                    when (result.errorNumber) {
                        92100 -> {
                            liveData.value = null
                        }
                        
                        else -> {
                            liveData.value = null
                        }
                    }
                }
                
                
                else -> {
                    liveData.value = null
                }
            }
            
            // Runs after whichever branch handled the result, including the ones that publish
            // null.
            finish.invoke()
        }
        
        liveData
    }
    
    /**
     * Only the share-resource section gets items, each wrapped as a SHARE_RESOURCE SearchResult.
     * The seed and d-site lists are passed as empty lists.
     */
    private fun getAdapterAggregation(data: List<ShareResourceDataItem>?): AdapterAggregation {
        val resourceDataList = data?.map { item ->
            SearchResult(
                item, null, null, SearchResultType.SHARE_RESOURCE
            )
        }
        
        // 构建主列表，包含所有分区及其元素
        val sections = factory.buildSections(
            shareResourceList = resourceDataList ?: emptyList(),
            // origin label
            shareResourceLabel = context.getString(2132282424),
            seedList = emptyList(),
            // seed label
            seedLabel = context.getString(2132282425),
            dSiteList = emptyList(),
            // d_site label
            dSiteLabel = context.getString(2132282423)
        )
        // The empty-list item floats only when there are no results, for example when data is null
        // or has 0 items. With 3 items there is no floating item and the count passed on is 3.
        val floatingItem =
            if (!resourceDataList.isNullOrEmpty()) {
                null
            } else {
                SearchSectionBuilder.emptyListItem()
            }
        
        return AdapterAggregation(sections, SearchSectionBuilder.topFooterItem(), floatingItem, resourceDataList?.count() ?: 0)
    }
    
    /**
     * The d-site list passed to the builder here is always empty, so only the raised limit changes
     * between rebuilds.
     */
    fun loadMoreDSiteElements() {
        factory.increaseDSiteLimit()
        // 重新获取原始数据来更新分区
        val adapterAggregation = getAdapterAggregation(rawData)
        liveData.value = adapterAggregation
    }
    
    /**
     * The seed list passed to the builder here is always empty, so only the raised limit changes
     * between rebuilds.
     */
    fun loadMoreSeedElements() {
        factory.increaseSeedLimit()
        // 重新获取原始数据来更新分区
        val adapterAggregation = getAdapterAggregation(rawData)
        liveData.value = adapterAggregation
    }
    
    /**
     * Before the first success rawData is null, so this publishes the empty layout with an
     * empty-list floating item.
     */
    fun loadMoreShareResourceElements() {
        factory.increaseShareResourceLimit()
        // 重新获取原始数据来更新分区
        val adapterAggregation = getAdapterAggregation(rawData)
        liveData.value = adapterAggregation
    }
    
    /**
     * Only the builder's limits are reset and nothing is published, so the change shows on the
     * next search result or load-more.
     */
    fun resetSearch() {
        factory.resetLimits()
    }
}
