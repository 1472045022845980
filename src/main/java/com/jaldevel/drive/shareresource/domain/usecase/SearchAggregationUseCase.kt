/*
 * Runs a share-resource search through the IShareResource service obtained from ComponentHolder
 * and writes the outcome into the caller's liveData as a SearchAggregationState. The search result
 * is observed with the given owner. On success, the item list is cached in rawData and turned into
 * sections by the factory. The loadMore methods then rebuild the state from that cache after the
 * factory widens a section, without another request. Every non-success result publishes null.
 * remoteSuccess runs only on success, while finish runs after every emitted result.
 */
package com.jaldevel.drive.shareresource.domain.usecase

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jaldevel.drive.R
import com.jaldevel.drive.account.AccountManager
import com.jaldevel.drive.common.component.ComponentHolder
import com.jaldevel.drive.kernel.craft.UseCase
import com.jaldevel.drive.login.LoginUtils
import com.jaldevel.drive.shareresource.domain.IShareResource
import com.jaldevel.drive.shareresource.domain.job.server.response.SearchAggregationResponse
import com.jaldevel.drive.shareresource.model.SearchAggregationState
import com.jaldevel.drive.shareresource.model.SearchResult
import com.jaldevel.drive.shareresource.model.SearchResultType
import com.jaldevel.drive.shareresource.model.ShareResourceDataItem
import com.jaldevel.drive.shareresource.ui.adapter.SearchResultAdapterFactory
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.service.Result

@Tag("SearchShareResourcesUseCase")
class SearchAggregationUseCase(
    private val context: Context,
    var inputType: String,
    owner: LifecycleOwner,
    var content: String,
    private val liveData: MutableLiveData<SearchAggregationState>,
    finish: () -> Unit,
    remoteSuccess: () -> Unit,
) : UseCase<LiveData<SearchAggregationState>, () -> LiveData<SearchAggregationState>> {

    /**
     * Lazily created and kept for the whole use case, so the section paging it tracks survives
     * each rebuild until resetSearch clears it.
     */
    private val factory by lazy {
        SearchResultAdapterFactory()
    }

    /**
     * Stays null until a success arrives, and also stays null when a successful response carries
     * no detail list.
     */
    private var rawData: List<ShareResourceDataItem>? = null

    /**
     * If no service is registered or it returns no LiveData, nothing is observed: the returned
     * liveData keeps its old value and neither callback fires.
     */
    @Suppress("UNCHECKED_CAST")
    override val action: () -> LiveData<SearchAggregationState> = {

        (ComponentHolder.getInstance().getBaseActivityCallback()
            ?.getService(IShareResource::class.java.name) as IShareResource?)?.searchAggregation(
            content, inputType, LoginUtils.getBduss(AccountManager, context)
        )?.observe(owner) {
            // remoteSuccess is called before the new state is assigned, so it runs ahead of
            // liveData observers for that result.
            if (it is Result.Success) {
                remoteSuccess()
                rawData = (it.data as SearchAggregationResponse?)?.data?.detail
                liveData.value = getAdapterAggregation(rawData)
            } else if (it is Result.NetworkError) {
                // Observers of liveData must handle null, since every failure path publishes it.
                liveData.value = null
            } else if (it is Result.ServerError) {
                when (it.errorNumber) {
                    92100 -> {
                        liveData.value = null
                    }
                    else -> {
                        liveData.value = null
                    }
                }
            } else {
                liveData.value = null
            }
            // Reached for each emitted result, whichever branch ran.
            finish()
        }

        liveData
    }

    /**
     * Each item becomes a SHARE_RESOURCE SearchResult in the origin section, and the seed and
     * d-site sections get empty lists with their labels. For example, 3 items give count 3 and no
     * footer, while null or 0 items give count 0 plus a footer.
     */
    private fun getAdapterAggregation(list: List<ShareResourceDataItem>?): SearchAggregationState {
        val collection = if (list == null) {
            null
        } else {
            list.map { SearchResult(it, null, null, SearchResultType.SHARE_RESOURCE) }
        }
        return SearchAggregationState(
            factory.buildSections(
                collection.orEmpty(), context.getString(R.string.resources_search_label_origin),
                emptyList(), context.getString(R.string.resources_search_label_seed),
                emptyList(), context.getString(R.string.resources_search_label_d_site)
            ),
            SearchResultAdapterFactory.getDefaultTip(),
            if (collection == null || collection.isEmpty()) {
                SearchResultAdapterFactory.createFooter()
            } else {
                null
            },
            collection?.size ?: 0
        )
    }

    /**
     * Only clears factory state; nothing is republished until the next search or loadMore call.
     */
    fun resetSearch() {
        factory.reset()
    }

    fun loadMoreShareResourceElements() {
        factory.loadMoreShareResource()
        // Rebuilds from the cached rawData; before any success this yields an empty state with a
        // footer.
        liveData.value = getAdapterAggregation(rawData)
    }

    fun loadMoreSeedElements() {
        factory.loadMoreSeed()
        liveData.value = getAdapterAggregation(rawData)
    }

    fun loadMoreDSiteElements() {
        factory.loadMoreDSite()
        liveData.value = getAdapterAggregation(rawData)
    }
}
