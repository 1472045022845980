package com.torsavio.united.international.ads.adsource

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import com.torsavio.kotlin.extension.Tag
import com.torsavio.united.core.util.mainthread.MainHandlerHolder
import com.torsavio.united.international.ads.adsource.reward.OnRewardShowListener

@Tag("IRewardAdSource")
abstract class RewardAdSource {

    protected var isLoaded = false
    protected var isShown = false
    protected var loadTime = 0L
    protected var unitId = ""
    /**
     * Listeners are never removed. The same listener added twice is invoked twice.
     */
    private val listeners = mutableListOf<(Boolean) -> Unit>()

    val stateLiveData = MutableLiveData(AdLoadState.PENDING)

    abstract val price: Double

    abstract fun load(activity: Activity)

    abstract fun show(
        activity: Activity, unitId: String, listener: OnRewardShowListener?, extra: String,
    ): Boolean

    // A loaded reward ad stays usable for four hours
    protected fun isCacheValid() = System.currentTimeMillis() - loadTime < 14400000L

    /**
     * Drops the loaded ad: its cache no longer counts as valid, so the next load fetches a fresh
     * one (a request already in flight goes on).
     */
    fun clearCache() {
        loadTime = 0L
    }

    abstract val isReady: Boolean

    abstract val isLoading: Boolean

    fun addListener(listener: (Boolean) -> Unit) {
        listeners.add(listener)
    }

    /**
     * The size is read once, so listeners added during notification wait for the next call.
     * getOrNull guards against an out-of-range index.
     */
    private fun notifyListeners(isShow: Boolean) {
        val size = listeners.size
        for (i in 0 until size) {
            listeners.getOrNull(i)?.invoke(isShow)
        }
    }

    /**
     * Listeners always run on the main thread, after the current call returns, even when it is
     * already on the main thread.
     */
    protected fun postNotifyListeners(isShow: Boolean) {
        MainHandlerHolder.mainHandler.post {
            notifyListeners(isShow)
        }
    }
}
