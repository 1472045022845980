/*
 * Picks the best of several rewarded-ad sources and reports readiness to one waiting caller.
 * attachActivity stores a one-shot callback and starts a load on every source. An already ready
 * source, or else the first listener event from any source, answers that callback and then clears
 * it. show reselects the source on each call, preferring the highest-priced ready one. Source
 * states are also merged through a mediator into a private state: it becomes SUCCESS once one
 * source succeeds, and FAILED only when all have failed.
 */
package com.torsavio.united.international.ads.mediator

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.torsavio.united.international.ads.adsource.AdLoadState
import com.torsavio.united.international.ads.adsource.RewardAdSource
import com.torsavio.united.international.ads.adsource.reward.OnRewardShowListener
import java.util.concurrent.CopyOnWriteArrayList

class MediatorRewardAdSource {

    private val sources: CopyOnWriteArrayList<RewardAdSource> = CopyOnWriteArrayList()

    private var selectedSource: RewardAdSource? = null

    private val state: MutableLiveData<AdLoadState> = MutableLiveData(AdLoadState.PENDING)
    private val mediatedState: MediatorLiveData<AdLoadState> = MediatorLiveData()

    /**
     * Keeps the mediator active from construction, so each added source's state changes are
     * forwarded.
     */
    init {
        mediatedState.observeForever { }
    }

    /**
     * One-shot: cleared right after it fires, so later listener events are dropped until
     * attachActivity sets a new one.
     */
    private var pendingCallback: ((Boolean) -> Unit)? = null

    private fun onSourceStateChanged(state: AdLoadState) {
        updateState(state)
    }

    /**
     * Ready sources compete on price alone: ready A at price 2 and ready B at price 5 gives B. If
     * none is ready, the last source still loading is chosen; with neither, the first source,
     * which is null for an empty list.
     */
    private fun selectBestSource() {
        val readySources = sources.filter { source ->
            source.isReady
        }
        val loadingSource = sources.lastOrNull {
            it.isLoading
        }
        selectedSource = readySources.maxWithOrNull { o1, o2 ->
            o1.price.compareTo(o2.price)
        } ?: loadingSource ?: sources.firstOrNull()
    }

    private fun updateState(state: AdLoadState) {
        when (state) {
            AdLoadState.SUCCESS -> {
                this.state.value = state
            }

            AdLoadState.FAILED -> {
                // all source failed
                val allFailed = sources.all {
                    it.stateLiveData.value == AdLoadState.FAILED
                }
                if (allFailed) {
                    this.state.value = state
                }
            }

            else -> Unit
        }
    }

    fun addSource(source: RewardAdSource) {
        mediatedState.addSource(source.stateLiveData) { state ->
            onSourceStateChanged(state)
        }
        // Any source's readiness report answers the pending callback. With two sources, the first
        // to report, ready or not, decides what the caller sees.
        source.addListener { isReady ->
            pendingCallback?.invoke(isReady)
            pendingCallback = null
        }
        sources.add(source)
    }

    fun hasReadyAd(): Boolean {
        return sources.any { it.isReady }
    }

    fun hasNoSources(): Boolean = sources.isEmpty()

    /** Drops every source's loaded ad. */
    fun clearCache() {
        sources.forEach { it.clearCache() }
    }

    /**
     * Replaces any earlier callback without invoking it. If a source is already ready, the
     * callback fires with true before loading starts, and later listener events find no callback.
     */
    fun attachActivity(ac: Activity, callback: ((Boolean) -> Unit)?) {
        pendingCallback = callback
        if (hasReadyAd()) {
            pendingCallback?.invoke(true)
            pendingCallback = null
        }
        sources.forEach {
            it.load(ac)
        }
    }

    fun show(
        ac: FragmentActivity,
        placement: String,
        listener: OnRewardShowListener?,
        customData: String
    ): Boolean {
        selectBestSource()
        val showResult = selectedSource?.show(ac, placement, listener, customData)
        // Null means no source was selected, which happens only with an empty list. A source whose
        // own show returns false does not trigger onShowFailed here.
        if (showResult == null) {
            listener?.onShowFailed()
        }
        return showResult ?: false
    }
}
