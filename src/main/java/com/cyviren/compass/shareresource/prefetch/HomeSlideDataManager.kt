/*
 * Loads one resource aggregation, caches it and hands it to registered callbacks through a single
 * shared instance. Adding a callback triggers a load, which either replays the cached response or
 * starts a fetch, while the fetching flag blocks overlapping fetches. On logout a generation
 * counter is bumped and the cache cleared, so results from a request begun earlier are dropped,
 * and login loads again.
 */
package com.cyviren.compass.shareresource.prefetch

import com.jaldevel.drive.kernel.BaseShellApplication
import com.torsavio.kotlin.extension.d
import com.torsavio.united.core.os.livedata.observeValue
import com.cyviren.compass.account.Account
import com.cyviren.compass.account.OnLoginCallBack
import com.cyviren.compass.shareresource.domain.job.server.response.ResAggregationResponse
import com.cyviren.compass.shareresource.domain.usecase.GetResAggregationUseCase

class HomeSlideDataManager {

    private var lastResponse: ResAggregationResponse? = null
    @Volatile
    private var fetching = false
    @Volatile
    private var generation = 0
    private val callbacks = mutableListOf<(ResAggregationResponse) -> Unit>()

    init {
        Account.addLoginCallBack(object:OnLoginCallBack{
            override fun onLogout() {
                generation++
                fetching = false
                lastResponse = null
            }

            override fun onLogin() {
                loadDataIfNeeded()
            }
        })
    }

    private fun loadDataIfNeeded() {
        if (fetching) {
            return
        }

        // The cached response goes to every registered callback, so callbacks added earlier run
        // again each time another one is added.
        lastResponse?.let { response ->
            notifyCallbacks(response)
            return
        }

        fetching = true
        // Captured so the observer can tell whether a logout happened after this request began.
        val requestGeneration = generation
        "do fetch GetResAggregationUseCase".d("qqqq")

        val application = BaseShellApplication.getContext()
        val livedata = GetResAggregationUseCase(application, 1, 9, 2).action.invoke()

        livedata.observeValue { response ->
            if (requestGeneration != generation) return@observeValue
            // The flag clears on any emission, so a null result lets later loads fetch again.
            fetching = false
            if (response != null) {
                lastResponse = response
                notifyCallbacks(response)
            }
        }
    }

    private fun notifyCallbacks(response: ResAggregationResponse) {
        callbacks.forEach { it(response) }
    }

    /**
     * A null callback still triggers a load, which can fill the cache with no new listener to
     * notify.
     */
    fun addCallback(callback: ((ResAggregationResponse) -> Unit)?) {
        if (callback != null) {
            callbacks.add(callback)
        }
        loadDataIfNeeded()
    }

    companion object {
        private var instance: HomeSlideDataManager? = null

        fun getInstance(): HomeSlideDataManager {
            return instance ?: synchronized(this) {
                instance ?: HomeSlideDataManager().also { instance = it }
            }
        }
    }
}
