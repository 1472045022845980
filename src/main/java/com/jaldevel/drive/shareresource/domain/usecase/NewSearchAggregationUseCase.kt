/*
 * Runs a combined search over three sources at once: local cloud files, a YouTube crawl, and the
 * remote share-resource aggregation. Each source sets its own finish flag when its result arrives.
 * Each source then calls updateValue, and only the call that finds all three flags set publishes
 * the combined NewSearchResult. Cloud files go into items. Remote and YouTube sections go into
 * resultMap, keyed by source id. Observers are bound to the given LifecycleOwner, so results
 * arrive only while it is active.
 */
package com.jaldevel.drive.shareresource.domain.usecase

import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jaldevel.drive.account.AccountManager
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.cloudfile.storage.helper.CloudFileStorageHelper
import com.jaldevel.drive.cloudfile.storage.db.CloudFileDbUtils
import com.jaldevel.drive.common.component.ComponentHolder
import com.jaldevel.drive.common.database.CursorLiveData
import com.jaldevel.drive.kernel.architecture.config.AppConfig
import com.jaldevel.drive.kernel.architecture.debug.DebugLog
import com.jaldevel.drive.kernel.craft.UseCase
import com.jaldevel.drive.login.LoginUtils
import com.jaldevel.drive.shareresource.ShareResourceHelper
import com.jaldevel.drive.shareresource.domain.IShareResource
import com.jaldevel.drive.shareresource.domain.job.server.response.SearchAggregationResInfo
import com.jaldevel.drive.shareresource.domain.job.server.response.SearchAggregationResponseV2
import com.jaldevel.drive.shareresource.model.NewSearchResult
import com.jaldevel.drive.shareresource.model.NewSearchResultItem
import com.jaldevel.drive.shareresource.youtube.utils.YoutubeResourceConverter
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.toList
import com.torsavio.kotlin.service.Result
import com.torsavio.united.core.util.thread.MainThreadHandler
import com.torsavio.united.international.webplayer.parser.work.YoutubeCrackSearchWork
import rubik.generate.context.jaldevel_com_jaldevel_drive_files.FilesContext

/**
 * This is the page size passed to the remote aggregation search; the YouTube crawl gets only the
 * page number.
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
    private val liveData: MutableLiveData<NewSearchResult>,
    var youtubeCrackSearchWork: YoutubeCrackSearchWork?,
    private val finish: () -> Unit,
    private val remoteSuccess: () -> Unit,
) : UseCase<LiveData<NewSearchResult>, (() -> LiveData<NewSearchResult>)?> {

    /**
     * These three flags gate publishing in updateValue, and action resets them at the start of
     * every run.
     */
    private var personFileSearchFinish = false
    private var resourceSearchFinish = false
    private var youtubeFinish = false
    private val newSearchResult = NewSearchResult()

    /**
     * Cloud-file hits are kept here and become newSearchResult.items when the result is published.
     */
    private var result: MutableList<NewSearchResultItem> = ArrayList()

    /**
     * These are recommended tab ids that are also YouTube tabs and are not hidden by the adult
     * filter; searchYoutubeContent runs only if id 2 is among them.
     */
    private val recommendTabList by lazy {
        ShareResourceHelper.getRecommendTabIds().filter {
            ShareResourceHelper.getYoutubeTabIds().contains(it) && !needFilterAdult(it)
        }
    }

    /**
     * An adult tab is filtered out only when the config index is above 1; for example, an index of
     * 2 hides a channel listed in getAdultTabIds.
     */
    private fun needFilterAdult(channelId: Int) =
        AppConfig.getInstance().getInt("KEY_BAN_ADULT_SELECT_INDEX") > 1 &&
            ShareResourceHelper.getAdultTabIds().contains(channelId)

    /**
     * The action starts all three searches and returns liveData at once, before anything is filled
     * in. Even if the YouTube or remote branch finishes synchronously, nothing is published until
     * the cloud cursor observer also fires.
     */
    override val action: () -> LiveData<NewSearchResult> = {
        result.clear()
        newSearchResult.resultMap.clear()
        personFileSearchFinish = false
        resourceSearchFinish = false
        youtubeFinish = false

        searchCloudContent()
        searchYoutubeContent()
        searchResourceContent()

        liveData
    }

    private fun searchCloudContent() {
        // With storage ready, the local database is searched by text. Otherwise a cloud search is
        // started (only for a FragmentActivity context), and the category cursor is used with no
        // text filter.
        val cursor = if (CloudFileStorageHelper.isSuccessful())
            CloudFileDbUtils(AccountManager.AccountSession.getUid()).searchCursor(content, false, category)
        else {
            if (context is FragmentActivity) FilesContext.cloudSearch(context, content, category)
            CloudFileDbUtils(AccountManager.AccountSession.getUid()).queryCategoryCursor(category)
        }
        // Each cursor row becomes an item with a CloudFile in its first slot and type 0. A null
        // conversion yields an empty list.
        CursorLiveData(
            { c ->
                c.toList {
                    NewSearchResultItem(
                        CloudFile.FACTORY.createFormCursor(c), null, null, null, 0
                    )
                }?.toList() ?: emptyList()
            }
        ) {
            cursor
        }.observe(owner) { list ->
            personFileSearchFinish = true
            // The flag is set even when the list is null. An empty list leaves result as it is.
            list?.let {
                if (it.isNotEmpty()) {
                    result.clear()
                    result.addAll(0, it)
                }
            }
            updateValue()
        }
    }

    private fun searchYoutubeContent() {
        // The crawl is skipped and counted as finished when tab 2 is not allowed or no crawl work
        // is set.
        if (recommendTabList.contains(2).not().or(youtubeCrackSearchWork == null)) {
            youtubeFinish = true
            return
        }

        youtubeCrackSearchWork?.fetch(page) { _, _, data, _ ->
            MainThreadHandler.getHandler().post {
                youtubeFinish = true
                newSearchResult.resultMap[2] = data.map {
                    NewSearchResultItem(
                        null,
                        YoutubeResourceConverter.convert(it),
                        null,
                        null,
                        1
                    )
                }
                updateValue()
            }
        }
    }

    private fun searchResourceContent() {
        // Without the service, the remote source counts as finished with no sections.
        val shareResource = ComponentHolder.getInstance()
            .getBaseActivityCallback()
            ?.getService(IShareResource::class.java.name) as IShareResource?
        if (shareResource == null) {
            resourceSearchFinish = true
            updateValue()
            return
        }
        shareResource.searchAggregationV2(
            content,
            NEW_SEARCH_LIMIT,
            page,
            resFroms,
            LoginUtils.getSessionParams(AccountManager.AccountSession, context)
        )?.observe(owner) { result ->
            resourceSearchFinish = true
            // On success, remoteSuccess fires before sections are built. On failure, the null list
            // makes assembleAdapterAggregationV2 return without adding anything.
            if (result is Result.Success) {
                remoteSuccess.invoke()
                val data = result.data as SearchAggregationResponseV2?
                assembleAdapterAggregationV2(data?.data?.resInfoList)
            } else {
                DebugLog.d("searchShareResource", "server error")
                assembleAdapterAggregationV2(null)
            }
            updateValue()
        }
    }

    private fun assembleAdapterAggregationV2(detail: List<SearchAggregationResInfo>?) {
        if (detail.isNullOrEmpty()) {
            return
        }

        // The sort key is minus the source's index in the recommend list, with unknown sources at
        // Int.MIN_VALUE. For the list [5,2,7], sources come out as unknown, then 7, 2, 5.
        detail.sortedBy {
            val sort = ShareResourceHelper.getRecommendTabIds()
            if (sort.contains(it.from)) {
                -sort.indexOf(it.from)
            } else {
                Int.MIN_VALUE
            }
        }.forEach {
            // When the crawl work exists, the remote section for source 2 is dropped, so that key
            // is left to searchYoutubeContent.
            if (youtubeCrackSearchWork != null && it.from == 2) {
                return@forEach
            }
            // A null source id maps to key 0, and a later entry with the same key overwrites an
            // earlier one.
            newSearchResult.resultMap[it.from ?: 0] =
                it.detail?.map { resource ->
                    NewSearchResultItem(null, resource, null, null, 1)
                }
                    ?: emptyList()
        }
    }

    private fun updateValue() {
        // Only the last of the three sources to finish gets past this check, so finish is invoked
        // once per run.
        if (personFileSearchFinish && resourceSearchFinish && youtubeFinish) {
            newSearchResult.items = result
            liveData.value = newSearchResult
            finish.invoke()
        }
    }
}
