/*
 * Backs the home card screen with LiveData for the card list, storage capacity, speed dial entries
 * and shortcut entries, and decides whether the no-ad tip is shown. The card list is built at
 * construction; most other sources are created lazily from use cases on first access.
 * observeAdState registers a forever observer on the ad visibility state, which onCleared removes;
 * each ad change fires a content notification on the tips prompt URI. getSpeedDial reads cached
 * entries on a background dispatcher and posts them. checkNoAdTip uses VIP or ad-free status, a
 * stored show count and the last show date.
 */
package com.cyviren.compass.home.homecard.viewmodel

import android.app.Application
import android.content.Context
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.Transformations
import androidx.lifecycle.viewModelScope
import com.jaldevel.drive.common.scheduler.TaskSchedulerImpl
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3
import com.jaldevel.drive.kernel.util.TimeUtil
import com.torsavio.kotlin.service.Result
import com.cyviren.compass.ads.AdManager
import com.cyviren.compass.business.core.domain.job.server.response.CapacityResponse
import com.cyviren.compass.business.core.domain.usecase.GetCapacityUseCase
import com.cyviren.compass.home.homecard.domain.OperationEntry
import com.cyviren.compass.home.homecard.model.HomeCard
import com.cyviren.compass.home.homecard.usecase.GetHomeCardListUseCase
import com.cyviren.compass.home.homecard.usecase.QueryRecentFilesShowUseCase
import com.cyviren.compass.home.response.HomeCardItem
import com.cyviren.compass.home.tips.HomeTipsUris
import com.cyviren.compass.home.tips.usecase.GetOperationEntryByTypeUseCase
import com.cyviren.compass.home.util.HomeEntryCache
import com.cyviren.compass.util.DeviceUtil
import com.cyviren.compass.viewmodel.BaseViewModel
import com.cyviren.compass.vip.VipInfoManager
import kotlinx.coroutines.launch

class HomeCardViewModel(application: Application) : BaseViewModel(application) {
    /**
     * Created eagerly when the ViewModel is built and nullable, so observers must handle a missing
     * list.
     */
    val homeCardList: LiveData<List<HomeCard>>? =
        GetHomeCardListUseCase(application).action()

    /**
     * Starts false, so the tip stays hidden until checkNoAdTip decides otherwise.
     */
    private val noAdTipVisible2: MediatorLiveData<Boolean> = MediatorLiveData<Boolean>().apply {
        value = false
    }

    val capacityLiveData:
            LiveData<CapacityResponse> by lazy {
        GetCapacityUseCase(getApplication<Application>()).action()
    }

    /**
     * A single stored instance lets onCleared remove the same observer that observeForever
     * registered.
     */
    private val adObserver = Observer<Any> { onAdStateChanged(it) }

    private val _shortcutOperationTab: LiveData<List<OperationEntry>> by lazy {
        GetOperationEntryByTypeUseCase(getApplication<Application>(), 4).action()
    }

    private val speedDialLiveData = MutableLiveData<List<HomeCardItem>>()

    /**
     * speed dial data
     */
    val speedDialData: LiveData<List<HomeCardItem>> = speedDialLiveData

    /**
     * First shortcut entry that has a non-empty title
     */
    private val shortcutOperationTab: LiveData<OperationEntry?> by lazy {
        // distinctUntilChanged holds back an emission when the list changes but the first titled
        // entry stays equal.
        Transformations.distinctUntilChanged(
            Transformations.map(_shortcutOperationTab) { rawData ->
                findEntryWithTitle(rawData)
            }
        )
    }

    /**
     * 是否显示“浏览最近文件”入口
     */
    private val homeShortcutSelectTab: LiveData<Result<Boolean>>? by lazy {
        QueryRecentFilesShowUseCase(getApplication<Application>()).action()
    }

    private fun findEntryWithTitle(list: List<OperationEntry>?): OperationEntry? {
        list ?: return null
        // Null and empty titles are both skipped, and null is returned when no entry qualifies.
        return list.firstOrNull { !it.title.isNullOrEmpty() }
    }

    private fun onAdStateChanged(it: Any?) {
        notifyTipsChanged(getApplication<Application>())
    }

    private fun shouldShowNoAdTip(): Boolean {
        val showCount = ConfigManager3.getInstance().getInt(
            "key_no_ad_tip_show_count", -1
        )
        // The tip is allowed only while the count is 0, 1 or 2; -1 (never initialised) and 3 or
        // more both return false.
        if (showCount < 0 || showCount >= 3) {
            return false
        }

        val lastShowTime = ConfigManager3.getInstance().getLong(
            "key_no_ad_tip_last_show_time", -1L
        )
        // Even within the count limit, the tip is held back when it was last shown today.
        return !TimeUtil.isToday(lastShowTime)
    }


    /**
     * cancel observe ad state
     */
    override fun onCleared() {
        // Without this removal, the forever observer would keep this ViewModel reachable after it
        // is cleared.
        AdManager.homeCardAd.visibilityState.removeObserver(adObserver)
        super.onCleared()
    }

    /**
     * get speed dial data
     */
    fun getSpeedDial() {
        viewModelScope.launch(TaskSchedulerImpl.backgroundDispatcher) {
            // postValue is used because this block runs on the background dispatcher, not the main
            // thread.
            speedDialLiveData.postValue(HomeEntryCache.getEntries())
        }
    }

    /**
     * notify tips changed
     */
    fun notifyTipsChanged(context: Context) {
        // Also called on each ad visibility change, so anything watching the prompt URI is told to
        // reload its tips.
        context.contentResolver.notifyChange(
            Uri.parse(HomeTipsUris.getPromptUri()), null
        )
    }

    /**
     * observe ad state
     */
    fun observeAdState() {
        AdManager.homeCardAd.visibilityState.observeForever(adObserver)
    }

    /**
     * check no ad tip
     */
    fun checkNoAdTip() {
        // VIP users and ad-free devices always hide the tip, whatever the stored counters say.
        if (VipInfoManager.isVip() || DeviceUtil.isAdFree()) {
            noAdTipVisible2.value = false
        } else {
            val showCount = ConfigManager3.getInstance().getInt(
                "key_no_ad_tip_show_count", -1
            )
            // The first call for a non-VIP user only initialises the count to 0 and returns,
            // leaving the tip hidden; the next call then runs shouldShowNoAdTip, which reads the
            // count again.
            if (showCount < 0) {
                ConfigManager3.getInstance().putInt(
                    "key_no_ad_tip_show_count", 0
                )
                return
            }
            noAdTipVisible2.value = shouldShowNoAdTip()
        }
    }

    fun clearState() {}

}
