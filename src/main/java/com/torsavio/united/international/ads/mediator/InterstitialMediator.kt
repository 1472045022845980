/*
 * Chooses and shows one interstitial from a set of ad sources, and folds their load states into
 * one public state. addSource registers each source's state LiveData with a mediator, and every
 * change goes through updateState. updateState publishes SUCCESS at once but FAILED only once all
 * sources report it. showInterstitial reruns the winner selection on each call and lets the chosen
 * source show. State writes use setValue, so state callbacks and addSource must run on the main
 * thread.
 */
package com.torsavio.united.international.ads.mediator

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.torsavio.kotlin.extension.d
import com.torsavio.united.international.ads.adsource.AdLoadState
import com.torsavio.united.international.ads.adsource.LoadableAdSource
import java.util.concurrent.CopyOnWriteArrayList

class InterstitialMediator {

    /**
     * A copy-on-write list, so the loops in selectWinner and updateState are not disturbed by a
     * concurrent addSource.
     */
    private val sources: CopyOnWriteArrayList<LoadableAdSource> = CopyOnWriteArrayList()
    /**
     * Set only by selectWinner, and null only when the list is empty.
     */
    private var winner: LoadableAdSource? = null

    /**
     * Starts as PENDING; this class only ever sets it to SUCCESS or FAILED.
     */
    val state: MutableLiveData<AdLoadState> = MutableLiveData(AdLoadState.PENDING)
    private val mediatedState: MediatorLiveData<AdLoadState> = MediatorLiveData()

    private fun onSourceStateChanged(state: AdLoadState) {
        updateState(state)
    }

    /**
     * A source replaces the current leader when either its ecpm or its price is higher, so the
     * result depends on list order. With A (ecpm 5, price 1) and then B (ecpm 3, price 2), B wins
     * on price. If no source is available, the last expired source is used, and failing that the
     * first source.
     */
    private fun selectWinner() {
        var availableWinner: LoadableAdSource? = null
        var wholeWinner: LoadableAdSource? = null
        for (source in sources) {
            if (source.isExpired) {
                wholeWinner = source
            }
            if (source.isAvailable()) {
                "interstitial all: ${if (source.isExpired) "Max" else "Other"}\tecpm:${source.ecpm}".d("MARS_AD_LOG")
                val current = availableWinner
                // a higher ecpm or a higher price takes the lead
                if (current == null || source.ecpm > current.ecpm || source.price > current.price) {
                    availableWinner = source
                }
            }
        }
        winner = availableWinner ?: wholeWinner ?: sources.firstOrNull()
        "interstitial bid winner: ${if (winner?.isExpired == true) "Max" else "Other"}\tecpm:${winner?.ecpm}".d("MARS_AD_LOG")
    }

    private fun updateState(state: AdLoadState) {
        when (state) {
            AdLoadState.SUCCESS -> {
                this.state.value = state
            }

            AdLoadState.FAILED -> {
                // all source failed
                val allFailed = sources.all {
                    // Reads each source's current value, not the incoming state, so a source that
                    // has not finished loading keeps the combined state from becoming FAILED.
                    it.stateLiveData.value == AdLoadState.FAILED
                }
                if (allFailed) {
                    this.state.value = state
                }
            }

            else -> Unit
        }
    }

    fun addSource(source: LoadableAdSource) {
        // MediatorLiveData forwards source changes only while it has an active observer, so an
        // empty forever-observer is attached once, at the first source.
        if (!mediatedState.hasObservers()) mediatedState.observeForever { }
        mediatedState.addSource(source.stateLiveData) { state ->
            onSourceStateChanged(state)
        }
        sources.add(source)
    }

    fun loadAll() {
        sources.forEach {
            it.destroy()
        }
    }

    fun hasReadyAd(): Boolean {
        return sources.any { it.isAvailable() }
    }

    fun showInterstitial(
        placement: String,
        onShown: (() -> Unit)?,
        onFailed: (() -> Unit)?
    ): Boolean {
        selectWinner()
        // Returns false when there are no sources; otherwise it returns the winner's own result,
        // and a fallback source is still asked to show even when nothing is available.
        return winner?.show(placement, onShown, onFailed) ?: false
    }
}
