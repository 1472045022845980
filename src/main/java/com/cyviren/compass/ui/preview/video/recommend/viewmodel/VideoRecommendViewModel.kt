/*
 * Fetches videos related to a given video name, keeps the whole result in memory and publishes it
 * through LiveData in pages of ten, starting again at the first page once the list runs out.
 * loadRecommendVideoList must run first: it replaces the list and posts the first page.
 * refreshVideoList then posts the next page after half a second. loadSerialList fetches one
 * share's file list in the background, stores it on the item and notifies a listener on the main
 * thread. Failures of the related-video request are reported through requestFailedLiveData.
 */
package com.cyviren.compass.ui.preview.video.recommend.viewmodel

import android.app.Application
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.common.scheduler.TaskSchedulerImpl
import com.jaldevel.drive.kernel.config.AppConstants
import com.jaldevel.drive.kernel.util.encode.EncodeUtils
import com.jaldevel.drive.network.base.ResponseParser
import com.cyviren.compass.asLiveData
import com.cyviren.compass.account.Account
import com.cyviren.compass.login.buildCommonParameters
import com.cyviren.compass.network.request.RetrofitApiFactory
import com.cyviren.compass.ui.preview.video.OnVideoSelectChangeListener
import com.cyviren.compass.ui.preview.video.recommend.IRecommendApi
import com.cyviren.compass.ui.preview.video.recommend.IShareApi
import com.cyviren.compass.ui.preview.video.recommend.response.RecommendVideoItem
import com.cyviren.compass.ui.preview.video.recommend.response.RecommendVideoResponse
import com.cyviren.compass.ui.preview.video.recommend.response.SerialResponse
import com.cyviren.compass.viewmodel.BaseViewModel
import com.cyviren.compass.vip.VipInfoManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class VideoRecommendViewModel(application: Application) : BaseViewModel(application) {
    /**
     * Built on first use by requestSerialList, with the application's common account parameters.
     */
    private val shareApiLazy = lazy {
        RetrofitApiFactory.createApi(
            Account.buildCommonParameters(getApplication<Application>()),
            "/share/",
            IShareApi::class.java
        )
    }

    /**
     * Holds the full result of the latest successful related-video request, which buildCurrentPage
     * slices into pages.
     */
    private val videoItems = arrayListOf<RecommendVideoItem>()
    private val pagedVideos = MutableLiveData<List<RecommendVideoItem>>()
    private val requestFailed = MutableLiveData<Boolean>()

    val pagedVideosLiveData: LiveData<List<RecommendVideoItem>> =  pagedVideos.asLiveData()
    val requestFailedLiveData: LiveData<Boolean> = requestFailed.asLiveData()

    private var currentVideoName: String? = null
    /**
     * Zero-based index of the page that the next buildCurrentPage call posts.
     */
    private var currentPage = 0
    private var selectedVideo: RecommendVideoItem? = null

    private val shareApi: IShareApi
        get() = shareApiLazy.value

    private fun requestSerialList(recommendVideoItem: RecommendVideoItem): List<CloudFile>? {
        // This seconds value is both signed and sent as timeStamp.
        val time = System.currentTimeMillis() / 1000
        val sign = EncodeUtils.encode(
            recommendVideoItem.shareInfo.shareId.toString() + "_" +
                    recommendVideoItem.shareInfo.uk.toString() + "_" +
                    AppConstants.appId + "_" + time
        )

        // The call runs synchronously, so callers keep it off the main thread. It asks for page 1
        // with page size 1, and a null parsed response yields null. Exceptions reach the caller,
        // which wraps this call in runCatching.
        return (ResponseParser.parse(
            shareApi.getSerialList(
                page = 1,
                pageSize = 1,
                shareId = recommendVideoItem.shareInfo.shareId.toString(),
                uk = recommendVideoItem.shareInfo.uk.toString(),
                dir = Uri.decode(recommendVideoItem.shareInfo.path),
                sign = sign,
                timeStamp = time.toString()
            ).execute()
        ) as SerialResponse?)?.list
    }

    private fun buildCurrentPage() {
        // This is ceiling division: 25 items give 2 + 1 = 3 pages.
        val maxPage = videoItems.size / 10 + if (videoItems.size % 10 == 0) 0 else 1
        // Past the last page, paging wraps to the start. An empty list gives maxPage 0, so an
        // empty page is posted.
        if (currentPage >= maxPage) {
            currentPage = 0
        }

        // For example, currentPage 2 keeps indices 20 to 29, which is five items when there are
        // 25.
        val items = videoItems.filterIndexed { index, _ ->
            index in (currentPage * 10 until (currentPage + 1) * 10)
        }
        pagedVideos.postValue(items)

        currentPage += 1
    }

    fun loadRecommendVideoList(videoName: String) {
        currentVideoName = videoName
        this.currentPage = 0

        // Read once, before the coroutine starts.
        val registerCountryName = VipInfoManager.registerCountryName
        viewModelScope.launch(TaskSchedulerImpl.backgroundDispatcher) {
            val api = RetrofitApiFactory.createApi(
                Account.buildCommonParameters(getApplication<Application>()),
                "/api/resource/",
                IRecommendApi::class.java
            )
            val result = kotlin.runCatching {
                ResponseParser.parse(api.getRelatedVideos(registerCountryName, videoName).execute()) as RecommendVideoResponse?
            }
            // If a call with a different name has started since, this result is stale and is
            // dropped.
            if (currentVideoName != videoName) {
                return@launch
            }

            if (result.isSuccess) {
                // A null response or missing data becomes an empty list, which still replaces the
                // old items.
                val list = result.getOrNull()?.data?.videoList ?: emptyList()
                videoItems.clear()
                videoItems.addAll(list)
                withContext(Dispatchers.Main) { buildCurrentPage() }
            } else {
                // On failure the previous videoItems stay unchanged.
                requestFailed.postValue(true)
            }
        }
    }

    fun loadSerialList(position: Int, recommendVideo: RecommendVideoItem, isLoading: Boolean, onItemChangeListener: OnVideoSelectChangeListener) {
        // Records the latest selection, so that earlier pending loads can tell they were
        // superseded.
        selectedVideo = recommendVideo
        viewModelScope.launch(TaskSchedulerImpl.backgroundDispatcher) {
            // Any exception leaves serialList null, and the listener is still notified.
            recommendVideo.serialList = kotlin.runCatching {
                requestSerialList(recommendVideo)
            }.getOrNull()
            withContext(Dispatchers.Main) {
                // Only the item selected last triggers the callback, but every load still stores
                // its serial list on its item.
                if (selectedVideo == recommendVideo) {
                    onItemChangeListener.onVideoSelectChanged(position, recommendVideo, isLoading)
                }
            }
        }
    }

    fun refreshVideoList() {
        if (videoItems.isEmpty()) {
            return
        }
        viewModelScope.launch(TaskSchedulerImpl.backgroundDispatcher) {
            // Unlike loadRecommendVideoList, this calls buildCurrentPage on the background
            // dispatcher. postValue still hands the page to the main thread.
            delay(500)
            buildCurrentPage()
        }
    }
}
