/*
 * Holds radar card search state for the UI: startSearch runs RadarSearchUseCase and arms a
 * 15-second main-thread timeout, and whichever comes first, result or timeout, decides whether the
 * result is published. Edited cards are stored as JSON in ConfigManager3 under
 * radar_search_result, which loadCachedResults reads back into results. Flip chances are a
 * configured maximum minus a stored used count.
 */
package com.cyviren.compass.radar.viewmodel

import android.app.Application
import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jaldevel.drive.common.component.ComponentManager
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.torsavio.kotlin.extension.d
import com.torsavio.united.core.util.mainthread.MainThreadHelper
import com.cyviren.compass.account.Account
import com.cyviren.compass.asLiveData
import com.cyviren.compass.login.buildCommonParameters
import com.cyviren.compass.radar.IRadar
import com.cyviren.compass.radar.domain.RadarCardResponse
import com.cyviren.compass.radar.usecase.RadarSearchUseCase
import com.cyviren.compass.util.DeviceUtil
import com.cyviren.compass.viewmodel.BaseViewModel

class RadarViewModel(application: Application): BaseViewModel(application) {

    private val loadingData = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean> = loadingData.asLiveData()

    private val hasResultData = MutableLiveData<Boolean>()
    val hasResult: LiveData<Boolean> = hasResultData.asLiveData()

    private val resultsData = MutableLiveData<List<RadarCardResponse>>()
    val results: LiveData<List<RadarCardResponse>> = resultsData

    /**
     * Set by the timeout and reset by each startSearch; while true, onLoadFinished drops incoming
     * lists.
     */
    private var cancelled = false

    /**
     * Lazy gives one Runnable instance, and removeCallbacks only removes that same instance once
     * postDelayed has queued it.
     */
    private val timeoutTask by lazy {
        Runnable {
            loadingData.value = true
            cancelled = true
        }
    }

    private fun cancelTimeout() {
        MainThreadHelper.getMainHandler().removeCallbacks(timeoutTask)
    }

    private fun scheduleTimeout() {
        MainThreadHelper.getMainHandler().postDelayed(timeoutTask, 15 * 1000L)
    }

    private fun onLoadFinished(list: List<RadarCardResponse>?){
        d(cancelled, "cancelLoad is ")
        // A result arriving after the timeout is ignored, but the pending timeout is still removed
        // below.
        if (!cancelled) {
            // False for both null and empty lists.
            hasResultData.value = !(list.isNullOrEmpty())
            resultsData.value = list
        }
        cancelTimeout()
    }

    fun updateCard(index: Int, cardInfo: RadarCardResponse) {
        // Works on a copy, so resultsData keeps its old list and only the stored JSON changes;
        // index must lie in 0 until size or set throws.
        val localList = resultsData.value?.toMutableList()
        localList?.set(index, cardInfo)
        ConfigManager3.getInstance().putString("radar_search_result", Gson().toJson(localList))
    }

    override fun onCleared() {
        super.onCleared()
        // Removes a pending timeout so it cannot run after the ViewModel is cleared.
        cancelTimeout()
    }

    fun getRemainingChances(): Long {
        val config = DeviceUtil.getRadarConfig()
        // Example: a maximum of 6 with 8 used gives -2, clamped to 0; with 2 used it gives 4.
        val flipMaxCount = config?.getRadarFlipMaxCount() ?: 6L
        val flipUsedCount = ConfigManager3.getInstance().getLong("radar_card_click_used_chance", 0L)
        val remainingChances = flipMaxCount - flipUsedCount
        return if (remainingChances >= 0) {
            remainingChances
        } else {
            0
        }
    }

    fun startSearch(activity: FragmentActivity) {
        cancelled = false
        // Each call creates a fresh use case, adds an observer and posts the timeout again.
        RadarSearchUseCase(activity).action().observe(activity) {
            onLoadFinished(it)
        }
        scheduleTimeout()
    }

    fun loadCachedResults() {
        val jsonString = ConfigManager3.getInstance().getString("radar_search_result")
        val cachedList = try {
            // The TypeToken keeps the List element type that erasure would otherwise lose;
            // malformed JSON yields null.
            Gson().fromJson<List<RadarCardResponse>>(jsonString, ResultListTypeToken().type)
        } catch (e: JsonSyntaxException) {
            null
        }
        resultsData.value = cachedList
    }

    fun reportCard(context: Context?, shareId: Long, shareUk: Long) {
        // With a null context nothing is reported.
        context?.let {
            val componentCallback = ComponentManager.getInstance().getBaseActivityCallback()
            val component = componentCallback?.getService(IRadar::class.java.name) as IRadar?
            component?.queryRadar(buildCommonParameters(Account, context), shareId, shareUk)
        }
    }
}
