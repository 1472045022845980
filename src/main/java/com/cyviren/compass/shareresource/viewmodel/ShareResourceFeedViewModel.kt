/*
 * Backs a share-resource detail screen. It starts the hollywood use case as soon as the view model
 * is built, exposes hot words with a rotating indicator index, and supplies a recommendation feed.
 * setSource must be called before loadFeed or refresh, because the isYoutube flag set there
 * chooses the feed source. With the flag set, the feed comes from a web recommendation fetch
 * posted into one shared LiveData; without it, a remote use case returns a fresh LiveData on each
 * call.
 */
package com.cyviren.compass.shareresource.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.torsavio.united.international.webplayer.parser.work.RecommendWork
import com.cyviren.compass.shareresource.domain.fetchAllRemoteShareResources
import com.cyviren.compass.shareresource.domain.getHotWords
import com.cyviren.compass.shareresource.domain.usecase.GetHotWordListLocalUseCase
import com.cyviren.compass.shareresource.domain.usecase.GetShareDetailFeedListUseCase
import com.cyviren.compass.shareresource.domain.usecase.GetShareResourceHollywoodUseCase
import com.cyviren.compass.shareresource.domain.usecase.LikeShareResourceUseCase
import com.cyviren.compass.shareresource.model.ShareResourceDataItem
import com.cyviren.compass.shareresource.youtube.utils.YoutubeConvertor
import com.cyviren.compass.viewmodel.BaseViewModel

class ShareResourceFeedViewModel(application: Application) : BaseViewModel(application) {
    // 好莱坞视频列表
    private val hollywoodLazy by lazy {
        GetShareResourceHollywoodUseCase(
            application,
            ShareResourceDataItem.ShareResourceType.VIDEO.type,
            20,
        ).action()
    }

    /**
     * Reading the lazy here runs the use case action at construction instead of on first use.
     */
    init {
        getHollywoodShareResources()
    }

    // 热搜词列表
    private val hotWordListLazy by lazy {
        GetHotWordListLocalUseCase(application).action()
    }
    /**
     * Property initializers run in declaration order, so hotWordListLazy must stay declared above
     * this line; if it moved below, its delegate would not exist yet when this line reads it.
     */
    val hotWords: LiveData<List<String>> = getHotWordListLiveData()

    // 详情页Feed数据
    private val feedItems = MutableLiveData<List<ShareResourceDataItem>>()

    // 热搜词滚动指示器索引
    private val pageIndex = MutableLiveData(0)
    /**
     * Exposes the same mutable instance, so outside code can also set the index.
     */
    val pageIndexObservable: MutableLiveData<Int> = pageIndex

    private var resId: String = ""
    private var youtubeVideoId: String = ""
    var isYoutube: Boolean = false
        private set

    /**
     * Created on the first YouTube fetch with the video id held at that moment. It is reused
     * afterwards, even if setSource later supplies a different id.
     */
    private var recommendWork: RecommendWork? = null

    /**
     * Only stores values; nothing is fetched here.
     */
    fun setSource(resId: String, youtubeVideoId: String, isYoutube: Boolean) {
        this.resId = resId
        this.youtubeVideoId = youtubeVideoId
        this.isYoutube = isYoutube
    }

    /**
     * 获取好莱坞视频列表
     */
    private fun getHollywoodShareResources(): LiveData<List<ShareResourceDataItem>> = hollywoodLazy

    /**
     * 获取热搜词
     */
    private fun getHotWordListLiveData(): LiveData<List<String>> = hotWordListLazy

    /**
     * 拉取分享资源推荐数据
     */
    fun loadFeed(context: Context): LiveData<List<ShareResourceDataItem>> {
        // For YouTube, every call returns the same feedItems instance, which is filled
        // asynchronously. Otherwise each call builds a new use case and returns its LiveData.
        return if (isYoutube) {
            fetchYoutubeRecommendations()
            feedItems
        } else {
            GetShareDetailFeedListUseCase(context, resId).action()
        }
    }

    private fun fetchYoutubeRecommendations() {
        if (recommendWork == null) {
            recommendWork = RecommendWork(youtubeVideoId)
        }
        recommendWork?.fetch(1, 10) { _, _, dataList, _ ->
            val mapped = dataList.map { data ->
                YoutubeConvertor.convertWebRawData2ResourceInfo(data)
            }
            // postValue lets the fetch callback deliver from any thread, and observers of the
            // LiveData returned by loadFeed receive the mapped list.
            feedItems.postValue(mapped)
        }
    }

    /**
     * 喜欢资源
     */
    fun likeResource(context: Context, shareId: Long, type: Int, status: Int): LiveData<Boolean>? {
        return LikeShareResourceUseCase(context, shareId, type, status).action()
    }

    /**
     * 循环热搜词滚动索引
     */
    fun cycleIndex() {
        // Wraps the index within the hot word list: with three words lastIndex is 2, so repeated
        // calls give 0, 1, 2, 0. If the words have not loaded, the index stays put.
        val index = pageIndex.value ?: return
        val hotWords = getHotWordListLiveData().value
        if (hotWords != null) {
            if (index < hotWords.lastIndex) {
                // Uses setValue, so this must run on the main thread.
                pageIndex.value = pageIndex.value?.plus(1)
            } else {
                pageIndex.value = 0
            }
        }
    }

    fun refresh(context: Context) {
        if (isYoutube) {
            // Re-fetching posts a new list into feedItems, which the earlier loadFeed result
            // already exposes.
            fetchYoutubeRecommendations()
        } else {
            fetchAllRemoteShareResources(context)
        }
    }

    fun fetchHotWords(context: Context, finish: (Boolean) -> Unit) {
        // Resets the indicator before new words arrive, so it cannot point past the end of a
        // shorter list.
        pageIndex.value = 0
        getHotWords(context, finish)
    }
}
