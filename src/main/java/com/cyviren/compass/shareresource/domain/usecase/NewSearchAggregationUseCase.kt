/*
 * Runs three searches at once and merges them into one SearchResultStore: the user's own cloud
 * files, the remote aggregation service and, when a SearchWork is set, YouTube. Each source sets
 * its own finish flag when its data arrives, then calls updateValue. The merged store is published
 * to the caller's LiveData only when all three flags are true. Running the action resets the
 * shared list, the per-channel map and the flags, so the same instance can be rerun after changing
 * content, category or page.
 */
package com.cyviren.compass.shareresource.domain.usecase

import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.cloudfile.storage.db.CloudFileDao
import com.jaldevel.drive.common.component.ComponentManager
import com.jaldevel.drive.common.database.CursorLiveData
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3
import com.jaldevel.drive.kernel.craft.UseCase
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.toList
import com.torsavio.kotlin.service.Result
import com.torsavio.united.core.util.mainthread.MainThreadHelper
import com.torsavio.united.international.webplayer.parser.work.SearchWork
import com.cyviren.compass.account.Account
import com.cyviren.compass.login.buildCommonParameters
import com.cyviren.compass.shareresource.SearchTypeFilter
import com.cyviren.compass.shareresource.domain.IShareResource
import com.cyviren.compass.shareresource.domain.job.server.response.SearchAggregationResInfo
import com.cyviren.compass.shareresource.model.NewSearchResultItem
import com.cyviren.compass.shareresource.model.SearchResultStore
import com.cyviren.compass.shareresource.youtube.utils.YoutubeConvertor
import com.jaldevel.drive.files.diff.helper.FileDiffHelper
import rubik.generate.context.jaldevel_com_jaldevel_drive_files.FilesContext

/**
 * Page size sent to the remote aggregation search.
 */
private const val NEW_SEARCH_LIMIT = 12

@Tag("SearchShareResourcesUseCase")
class NewSearchAggregationUseCase(
    private val context: Context,
    private val owner: LifecycleOwner,
    var content: String,
    var category: Int,
    var page: Int,
    private val resFroms: String,
    private val liveData: MutableLiveData<SearchResultStore>,
    var youtubeCrackSearchWork: SearchWork?,
    private val finish: () -> Unit,
    private val remoteSuccess: () -> Unit
) : UseCase<LiveData<SearchResultStore>, (() -> LiveData<SearchResultStore>)> {

    /**
     * The three flags are set from main-thread callbacks and are read together by updateValue.
     */
    private var personFileSearchFinish: Boolean = false
    private var resourceSearchFinish: Boolean = false
    private var youtubeFinish: Boolean = false

    private val newSearchResult = SearchResultStore()
    private val result = mutableListOf<NewSearchResultItem>()
    /**
     * Holds each filtered type that is also a known search type, minus any adult type that
     * needFilterAdult blocks. The list is built once, on first use, from config read at that
     * moment.
     */
    private val recommendTabList: List<Int> by lazy {
        mutableListOf<Int>().apply {
            SearchTypeFilter.getFilteredSearchTypes().forEach { type ->
                if (SearchTypeFilter.getSearchTypes().contains(type)) {
                    if (needFilterAdult(type)) {
                        return@forEach
                    }
                    this.add(type)
                }
            }
        }
    }

    /**
     * Turns remote sections into per-channel entries. A null or empty list leaves the map
     * unchanged, so the remote side just adds no sections.
     */
    private fun assembleAdapterAggregationV2(detail: List<SearchAggregationResInfo>?) {
        if (detail.isNullOrEmpty()) {
            return
        }

        // Sorts ascending by key. With a filtered list of [1, 2, 3], from 3 gets key -2 and from 1
        // gets key 0, while an unlisted or null from gets MIN_VALUE. The order is therefore
        // unlisted, 3, 1, and a later entry for the same channel overwrites an earlier one.
        detail.sortedBy { resInfo ->
            val recommendTypeList = SearchTypeFilter.getFilteredSearchTypes()
            val fromValue = resInfo.from
            if (fromValue != null && recommendTypeList.contains(fromValue)) {
                -recommendTypeList.indexOf(fromValue)
            } else {
                Int.MIN_VALUE
            }

        }.forEach { resInfo ->
            // channel 2 comes from the local YouTube search when it is available
            if (youtubeCrackSearchWork != null && resInfo.from?.equals(2) == true) {
                // Skipping this section keeps the remote data from overwriting, or being
                // overwritten by, the YouTube results stored under the same key.
                return@forEach
            }
            // A null from is stored under channel 0, and a null detail list stores an empty list.
            newSearchResult.getResultsByType()[resInfo.from ?: 0] =
                resInfo.detail?.map { detail ->
                    NewSearchResultItem(null, detail, null, null, 1)
                } ?: emptyList()
        }
    }

    private fun needFilterAdult(channelId: Int): Boolean {
        // An adult channel is blocked only when the config index is above 1. At 0 or 1, all adult
        // types stay visible.
        return ConfigManager3.getInstance().getInt("KEY_BAN_ADULT_SELECT_INDEX") > 1 && SearchTypeFilter.getAdultTypes().contains(channelId)
    }

    private fun searchCloudContent() {
        // The new path queries files directly. The old path first asks FilesContext to run a cloud
        // search, but only when the context is a FragmentActivity, and then reads the stored
        // results for the category.
        val cloudFileSearchLiveData = if (FileDiffHelper.isNewCloudSearchEnabled()) {
            CloudFileDao(Account.instance.getSecretKey()).searchFiles(content, false, category)
        } else {
            (context as? FragmentActivity)?.let {
                FilesContext.cloudSearch(it, content, category)
            }
            CloudFileDao(Account.instance.getSecretKey()).querySearchResults(category)
        }
        CursorLiveData<List<NewSearchResultItem>>(
            convert = {
                it.toList { NewSearchResultItem(CloudFile.FACTORY.createFormCursor(it), null, null, null, 0) }
                    ?.toList() ?: emptyList()
            },
            query = {
                cloudFileSearchLiveData
            }
        ).observe(owner) {
            // Cloud items carry type 0 and remote ones carry type 1. An empty or null emission
            // still marks the source finished but keeps the current list.
            personFileSearchFinish = true
            it?.let {
                if (it.isNotEmpty()) {
                    // Clearing first means a repeat emission replaces the items instead of adding
                    // them twice.
                    result.clear()
                    result.addAll(0, it)
                }
            }
            updateValue()
        }
    }

    private fun searchResourceContent() {
        val res = ComponentManager.getInstance()
            .getBaseActivityCallback()
            ?.getService(IShareResource::class.java.name) as IShareResource?
        // Without the service, the remote source counts as finished with no sections.
        if (res == null) {
            resourceSearchFinish = true
            updateValue()
            return
        }

        res.searchAggregationV2(
            content, NEW_SEARCH_LIMIT, page,
            resFroms, buildCommonParameters(Account.instance, context)
        )
            ?.run {
                observe(owner) {
                    resourceSearchFinish = true
                    // Only a success runs remoteSuccess. A failure still marks the source
                    // finished, so the merged result appears without remote sections.
                    if (it is Result.Success) {
                        remoteSuccess()
                        assembleAdapterAggregationV2(it.data?.data?.resInfoList)
                    } else {
                        assembleAdapterAggregationV2(null)
                    }
                    updateValue()
                }
            }
    }

    private fun searchYoutubeContent() {
        // Channel 2 must be an allowed tab and a SearchWork must exist. Otherwise the flag is set
        // without calling updateValue, and the later cloud or remote callback will see it.
        if (!recommendTabList.contains(2) || youtubeCrackSearchWork == null) {
            youtubeFinish = true
            return
        }

        youtubeCrackSearchWork?.fetch(page) { _, _, responseList, _ ->
            MainThreadHelper.getMainHandler().post {
                youtubeFinish = true
                // YouTube results are stored under channel 2
                newSearchResult.getResultsByType()[2] =
                    responseList.map { item ->
                        NewSearchResultItem(
                            null,
                            YoutubeConvertor.instance.convertWebRawData2ResourceInfo(
                                item
                            ),
                            null,
                            null,
                            1
                        )
                    }
                updateValue()
            }
        }
    }

    /**
     * Publishes only after all three sources report. Once they have, every later callback
     * publishes again and calls finish again.
     */
    private fun updateValue() {
        if (personFileSearchFinish && resourceSearchFinish && youtubeFinish) {
            newSearchResult.setSearchResults(result)
            liveData.value = newSearchResult
            finish()
        }
    }

    /**
     * YouTube runs before the remote search so that its early finish flag is already set when a
     * missing service makes the remote path call updateValue. The LiveData is returned at once and
     * is filled later.
     */
    override val action: () -> LiveData<SearchResultStore> = {
        result.clear()
        newSearchResult.getResultsByType().clear()
        personFileSearchFinish = false
        resourceSearchFinish = false
        youtubeFinish = false
        searchCloudContent()
        searchYoutubeContent()
        searchResourceContent()
        liveData
    }
}
