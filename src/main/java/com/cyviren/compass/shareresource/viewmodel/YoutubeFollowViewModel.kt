/*
 * Tracks and changes whether the user follows a YouTube channel, with a small in-memory cache of
 * channel states and video-to-channel links shared by all instances. Check and change requests go
 * through SubscribeWork in the view model scope; each result is written to the shared cache via
 * the main thread and pushed to this instance's LiveData. A login-state observer clears the
 * channel cache whenever the logged-in flag flips, so states from another account are not reused.
 */
package com.cyviren.compass.shareresource.viewmodel

import android.app.Application
import androidx.collection.LruCache
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.jaldevel.drive.kernel.BaseShellApplication
import com.cyviren.compass.ActivityLifecycleManager
import com.cyviren.compass.asLiveData
import com.cyviren.compass.statistics.clickEventTrace
import com.cyviren.compass.viewmodel.BaseViewModel
import com.torsavio.united.core.os.livedata.LiveDataUtils
import com.torsavio.united.core.util.mainthread.MainThreadHelper
import com.torsavio.united.international.webplayer.account.repo.AccountRepo
import com.torsavio.united.international.webplayer.account.subscribe.SubscribeWork
import com.torsavio.united.international.webplayer.account.subscribe.state.ChannelSubscription
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext

/**
 * 关注/取关油管频道的ViewModel
 */
class YoutubeFollowViewModel constructor(application: Application = BaseShellApplication.getContext()) :
    BaseViewModel(application) {
    /**
     * Every instance registers this observer, but because isLoggedIn is shared, only the first
     * observer to see a change clears the cache.
     */
    init {
        LiveDataUtils.observeForever(AccountRepo.loginStateLiveData()) {
            if (isLoggedIn != (it?.isLoggedIn() == true)) {
                isLoggedIn = it?.isLoggedIn() == true
                // 帐号状态变更时，清除之前的订阅状态
                clearSubscribeCache()
            }
        }
    }

    private val subscribeStateLiveData = MutableLiveData<ChannelSubscription>()

    val subscribeState: LiveData<ChannelSubscription>
        get() {
            subscribeStateLiveData.asLiveData()
            return subscribeStateLiveData
        }

    private val subscribeWork by lazy { SubscribeWork() }

    companion object {
        /**
         * Companion state is shared by every instance, so a result fetched on one screen serves
         * lookups on another.
         */
        private var isLoggedIn: Boolean = false

        /**
         * 缓存频道订阅状态
         * K(channel ID)->V(订阅状态)
         */
        private val subscribeStateCache = LruCache<String, ChannelSubscription>(15)

        /**
         * 缓存视频id -> 频道id
         */
        private val videoToChannelMap = LinkedHashMap<String, String>()

        /**
         * 缓存订阅状态
         * @param videoId 如果videoId不为空，则会缓存 videoId -> channelId的映射
         */
        fun postSubscribeState(videoId: String = "", subscribeState: ChannelSubscription) {
            // Writes are posted to the main thread, so the cache updates after this call returns
            // and a lookup made right afterwards may still miss.
            MainThreadHelper.getMainHandler().post {
                // States without a channel id are dropped, since the cache is keyed by it.
                if (subscribeState.channelId.isBlank()) {
                    return@post
                }
                if (videoId.isNotBlank()) {
                    videoToChannelMap[videoId] = subscribeState.channelId
                }
                subscribeStateCache.put(subscribeState.channelId, subscribeState)
            }
        }

        /**
         * 帐号状态变化时，清空订阅状态
         */
        fun clearSubscribeCache() {
            MainThreadHelper.getMainHandler().post {
                // Only channel states are evicted; video-to-channel links remain, so later lookups
                // find the channel but miss the cache and fetch again.
                subscribeStateCache.evictAll()
            }
        }
    }

    fun changeSubscribeStateByChannelId(
        channelId: String?,
        isFollow: Boolean,
        pageName: String = ""
    ) {
        // A null channel id returns without posting any state.
        channelId ?: return
        // The callback runs with the new state even when not logged in; in that case the link page
        // opens on the top activity, and the returned state is still cached and posted.
        subscribeWork.changeSubscribeState(channelId, isFollow, viewModelScope) {
            // 先调取客户端的登录态
            if (!AccountRepo.isLoggedIn()) {
                // 没有登录态时打开油管关联页面
                ActivityLifecycleManager.getTopActivity()?.let { activity ->
                    DriveContext.openYoutubeLinkPage(activity)
                }
            }
            postSubscribeState(subscribeState = it)
            subscribeStateLiveData.postValue(it)
            // Only follows from a named page are traced, with the channel id sent as uid.
            if (pageName.isNotBlank() && isFollow) {
                clickEventTrace("follow_success", pageName) {
                    to("uid", channelId)
                }
            }
        }
    }

    /** Follows or unfollows the channel; the new state arrives on [followStateData]. */
    fun follow(channelId: String?, isFollow: Boolean, pageName: String = "") =
        changeSubscribeStateByChannelId(channelId, isFollow, pageName)

    /** Checks the follow state of the channel that posted the video [videoId]. */
    fun loadFollowState(videoId: String?) = checkFollowStateByVideoId(videoId)

    /**
     * Returns the same LiveData as subscribeState.
     */
    fun followStateData(): LiveData<ChannelSubscription> = subscribeState

    fun checkFollowStateByOwnerProfileUrl(ownerProfileUrl: String?) {
        ownerProfileUrl ?: return
        subscribeWork.checkSubscribeByOwnerProfileUrl(
            ownerProfileUrl,
            viewModelScope
        ) {
            // This path caches by channel only, since there is no video id to link.
            postSubscribeState(subscribeState = this)
            subscribeStateLiveData.postValue(this)
        }
    }

    fun checkFollowStateByVideoId(videoId: String?) {
        videoId ?: return
        // A cache hit needs both a known video-to-channel link and a still-cached channel state;
        // otherwise SubscribeWork is queried.
        val channelId = videoToChannelMap[videoId]
        // 优先使用缓存中的订阅状态
        if (!channelId.isNullOrBlank()) {
            val cachedState = subscribeStateCache[channelId]
            if (cachedState != null) {
                subscribeStateLiveData.postValue(cachedState)
                return
            }
        }
        subscribeWork.checkSubscribeByVideoId(videoId, viewModelScope) {
            // Passing videoId records the link so the next check for this video can be answered
            // from the cache.
            postSubscribeState(videoId, this)
            subscribeStateLiveData.postValue(this)
        }
    }
}
