/*
 * Builds one page of share resources from the remote share-resource service and, when enabled,
 * mixes the signed-in user's subscribed YouTube videos and shorts into it. The action starts up to
 * three independent loads, and each one posts into its own MutableLiveData. A MediatorLiveData
 * watches all three and reruns one merge function whenever any of them changes. The merge waits
 * for the server result and, if YouTube data was requested, for both YouTube lists, then
 * interleaves them into the server's detail list. A non-success server result is forwarded as it
 * is, without waiting.
 */
package com.cyviren.compass.shareresource.domain.usecase

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.jaldevel.drive.common.component.ComponentManager
import com.jaldevel.drive.kernel.craft.UseCase
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.service.Result
import com.torsavio.united.core.os.livedata.observeValue
import com.torsavio.united.international.webplayer.account.repo.AccountRepo
import com.torsavio.united.international.webplayer.account.subscribe.SubscribedShortsWork
import com.torsavio.united.international.webplayer.account.subscribe.SubscribedVideosWork
import com.cyviren.compass.account.Account
import com.cyviren.compass.login.buildCommonParameters
import com.cyviren.compass.shareresource.domain.IShareResource
import com.cyviren.compass.shareresource.domain.job.server.response.Detail
import com.cyviren.compass.shareresource.domain.job.server.response.ShareResourcesResponse
import com.cyviren.compass.shareresource.model.ShareResourceDataItem
import com.cyviren.compass.shareresource.youtube.utils.YoutubeConvertor
import com.cyviren.compass.util.DeviceUtil
import kotlinx.coroutines.CoroutineScope

@Tag("GetRichResourcesRemoteUseCase")
class GetRichResourcesRemoteUseCase(
    context: Context,
    private val resType: Int,
    private val count: Int = 12,
    private val page: Int,
    private val hotOrderType: String,
    private val extId: Int,
    private val lifecycleScope: CoroutineScope,
    private val insertYoutubeSubscribedPostList: Boolean = false,
) : UseCase<LiveData<Result<ShareResourcesResponse>>, () -> LiveData<Result<ShareResourcesResponse>>> {
    /**
     * Created only on first use, so no work object exists when YouTube data is never requested.
     */
    private val youtubeSubscribedVideosWork by lazy {
        SubscribedVideosWork(lifecycleScope)
    }
    private val youtubeSubscribedShortsWork by lazy {
        SubscribedShortsWork(lifecycleScope)
    }

    /**
     * Each call builds fresh LiveData sources and a fresh mediator, so results from separate calls
     * never mix.
     */
    override val action: () -> LiveData<Result<ShareResourcesResponse>> = {
        val serverResult = MutableLiveData<Result<ShareResourcesResponse>>()
        val youtubeVideosResult = MutableLiveData<List<ShareResourceDataItem>>()
        val youtubeShortsResult = MutableLiveData<List<ShareResourceDataItem>>()
        val shouldRequestYoutubeData =
            insertYoutubeSubscribedPostList && DeviceUtil.isYoutubeEnabled() && AccountRepo.instance.isLoggedIn()
        (ComponentManager.getInstance().getActivityCallback()?.getService(IShareResource::class.java.name) as IShareResource?)
            ?.let { it ->
                val commonParameter = buildCommonParameters(Account.instance, context)
                // If the service or its LiveData is missing, serverResult stays empty, and the
                // merge below never posts anything.
                it.getRichShareResourcesPageRemote(
                    resType = resType,
                    count = count,
                    page = page,
                    hotOrderType = hotOrderType,
                    extId = extId,
                    parameters = commonParameter,
                )?.let { liveData ->
                    liveData.observeValue { serverResult.postValue(it) }
                }
            }

        if (shouldRequestYoutubeData) {
            // Videos and shorts each ask for half of count, so the default of 12 asks for 6 of
            // each.
            youtubeSubscribedVideosWork.loadPage(page, count / 2) { _, _, _, list, _ ->
                youtubeVideosResult.postValue(
                    list.map { item ->
                        YoutubeConvertor.instance.convertSubscribedVideos(item)
                    }
                )
            }

            youtubeSubscribedShortsWork.loadPage(page, count / 2) { _, _, _, list, _ ->
                youtubeShortsResult.postValue(
                    list.map { item ->
                        YoutubeConvertor.instance.convertSubscribedShorts(item)
                    }
                )
            }
        } else {
            // Empty lists are posted so that both sources carry a value, keeping their state the
            // same as when YouTube data is requested.
            youtubeVideosResult.postValue(emptyList())
            youtubeShortsResult.postValue(emptyList())
        }

        val result = MediatorLiveData<Result<ShareResourcesResponse>>()

        fun onResultChanged() {
            // Nothing is posted until the server has answered, whichever source fired first.
            val serverValue = serverResult.value ?: return
            // Errors and other non-success results pass through without waiting for the YouTube
            // lists.
            if (serverValue !is Result.Success) {
                result.postValue(serverValue)
                return
            }
            // When YouTube data was requested, both lists must have arrived before the merge runs.
            if (shouldRequestYoutubeData && youtubeVideosResult.value == null) return
            if (shouldRequestYoutubeData && youtubeShortsResult.value == null) return

            val detailList = mutableListOf<ShareResourceDataItem>().apply {
                addAll(serverResult.value?.data?.data?.detail ?: emptyList())
            }.also { mainList ->
                // Mix shorts with long videos
                youtubeShortsResult.value?.let { shorts ->
                    val shortsMutable = shorts.toMutableList()
                    // long videos to shorts
                    youtubeVideosResult.value?.forEachIndexed { index, item ->
                        val targetIndex = index * 2 + 1
                        // Each video goes after every second entry. For example, shorts [S0,S1,S2]
                        // and videos [V0,V1] give [S0,V0,S1,V1,S2].
                        if (targetIndex < shortsMutable.size) {
                            shortsMutable.add(targetIndex, item)
                        } else {
                            // Once the target index passes the end, the remaining items are
                            // appended in order.
                            shortsMutable.add(shortsMutable.size, item)
                        }
                    }
                    // shorts to main list
                    shortsMutable.forEachIndexed { index, item ->
                        val targetIndex = index * 2 + 1
                        // The same odd-index interleave puts the combined YouTube list between
                        // server items, starting after the first server entry.
                        if (targetIndex < mainList.size) {
                            mainList.add(targetIndex, item)
                        } else {
                            mainList.add(mainList.size, item)
                        }
                    }
                }
            }
            // The hollyWoodDetail list is copied unchanged and is never mixed with YouTube items.
            val hollyWoodDetail = mutableListOf<ShareResourceDataItem>().apply {
                addAll(serverResult.value?.data?.data?.hollyWoodDetail ?: emptyList())
            }
            // totalNum counts the merged detail list plus hollyWoodDetail, not the server's own
            // total. The pageToken is passed through from the server.
            val response = ShareResourcesResponse(
                data = Detail(
                    detailList,
                    hollyWoodDetail = hollyWoodDetail,
                    totalNum = detailList.size + hollyWoodDetail.size,
                    pageToken = serverResult.value?.data?.data?.pageToken
                )
            )
            // Any later change to a source reruns the merge and posts a newly merged response.
            result.postValue(Result.Success(response))
        }

        result.addSource(serverResult) { onResultChanged() }
        result.addSource(youtubeVideosResult) { onResultChanged() }
        result.addSource(youtubeShortsResult) { onResultChanged() }

        result
    }
}
