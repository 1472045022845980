/*
 * Picks cached native ads for one placement from NativeAdCachePool and shows them in a caller's
 * container, then keeps that container refreshed while it stays on screen. Every refresh event
 * from the pool bumps a LiveData counter. The observer bound in showAd reacts to each bump by
 * calling showAd again with isFromAutoRefresh set, subject to a minimum interval and a visibility
 * check. When the host activity or container is gone, the observer unhooks itself, detaches the ad
 * view and posts a delayed release. The release only runs if no newer ad was shown in the
 * meantime.
 */
package com.torsavio.united.international.ads.mediator

import android.graphics.Rect
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import com.torsavio.kotlin.extension.d
import com.torsavio.united.core.util.mainthread.MainThreadHelper
import com.torsavio.united.international.ads.adsource.INativeAdSource
import com.torsavio.united.international.ads.init.AdSdkInitializer
import com.torsavio.united.international.ads.init.AdUnitWrapper
import com.torsavio.united.international.ads.pool.NativeAdCachePool
import java.lang.ref.WeakReference

class MediatorNativeAdSource(
    private val placement: String,
    private val units: List<AdUnitWrapper>,
) : AdMediator() {

    /**
     * The ad currently owned by this mediator; release and a source switch in showAd are the
     * places that destroy it.
     */
    private var currentSource: INativeAdSource? = null

    /**
     * Read by setAutoRefresh and selectSource; nothing shown here adds entries, so both see an
     * empty list until something does.
     */
    private val sources = mutableListOf<INativeAdSource>()

    /**
     * Time of the last source switch in milliseconds; -1 means never, which makes every interval
     * check in isShowFrequencyLimited pass.
     */
    private var lastShowTime: Long = -1

    /**
     * Counter that exists only to notify observers: its value is never read except to add one.
     */
    private val countLiveData = MediatorLiveData<Int>()
    override fun getStateLiveData(): MediatorLiveData<Int> = countLiveData

    /**
     * Held weakly here, while the LiveData keeps the observer alive until removeObserver or the
     * activity's destruction.
     */
    private var observerRef: WeakReference<Observer<Int>>? = null

    private var activityRef: WeakReference<FragmentActivity>? = null
    private var groupRef: WeakReference<ViewGroup>? = null

    /**
     * Ensures only one delayed release is posted at a time.
     */
    private var refreshScheduled = false
    /**
     * Snapshot of lastShowTime taken when the release was scheduled, so a later show cancels the
     * pending release in effect.
     */
    private var refreshBaseTime: Long = 0L
    /**
     * Runs on the main handler after the configured delay; it releases only if lastShowTime is
     * unchanged and the activity or container is gone, so a container that came back to life keeps
     * its ad.
     */
    private val releaseRunnable = {
        refreshScheduled = false
        val activity = activityRef?.get()
        val viewGroup = groupRef?.get()
        if (refreshBaseTime == lastShowTime && (activity == null || activity.isFinishing || activity.isDestroyed || viewGroup == null)) {
            release()
            refreshBaseTime = 0L
        }
    }

    init {
        // Each pool refresh bumps the counter, waking the observer that showAd bound; postValue is
        // used so the listener may fire off the main thread.
        NativeAdCachePool.addRefreshListener {
            countLiveData.postValue((countLiveData.value ?: 0) + 1)
        }
    }

    /**
     * Takes the first unit whose adUnit is adx and asks the pool for an ad of that unit; null when
     * no such unit or no cached ad exists.
     */
    private fun findAdxSource(adPlacement: String): INativeAdSource? {
        val adxUnit = units.firstOrNull { it.adUnit.isAdxUnit() } ?: return null

        return NativeAdCachePool.takeAd(adPlacement, adxUnit)
    }

    private fun findNonAdxSource(adPlacement: String): INativeAdSource? {
        val nonAdxUnit = units.firstOrNull { !it.adUnit.isAdxUnit() } ?: return null

        return NativeAdCachePool.takeAd(adPlacement, nonAdxUnit)
    }

    /**
     * Answers true at once if the current ad is already loaded; otherwise either reserves a pool
     * ad for this placement or only checks that one exists, depending on reserve.
     */
    override fun tryShow(reserve: Boolean): Boolean {
        // source reserve ad && return true
        if (currentSource?.isAdLoaded() == true) {
            return true
        }

        // check has cache-ad
        return if (reserve) {
            NativeAdCachePool.reserveAd(placement, units)
        } else {
            NativeAdCachePool.hasAdFor(placement, units)
        }
    }

    /**
     * Passes the flag to loadAd of each known source; getOrNull guards against the list shrinking
     * during the loop.
     */
    override fun setAutoRefresh(enable: Boolean) {
        val sourceSize = sources.size
        repeat(sourceSize) {
            sources.getOrNull(it)?.loadAd(enable)
        }
    }

    /**
     * 展示广告
     *
     * @param activity 上下文
     * @param parentLayout 广告布局父容器
     * @param placement 路由
     * @param extra 某些场景需要透传的参数
     * @param isFromAutoRefresh 是否是自刷新
     * @param reference 展示成功后的回调
     */
    override fun showAd(
        activity: FragmentActivity,
        parentLayout: ViewGroup,
        placement: String,
        extra: Any?,
        isFromAutoRefresh: Boolean,
        reference: WeakReference<(() -> Unit)?>?,
    ) {
        // Binds the refresh observer and shows the current ad for a direct call; refresh calls
        // return at once because they were already shown inline below.
        fun showAdInternal() {
            if (isFromAutoRefresh) {
                return
            }
            bindObserver(activity, parentLayout, placement, extra, reference)
            currentSource?.let {
                val showAd = it.showAd(activity.applicationContext, parentLayout, placement, extra)
                if (showAd) {
                    "show ad show success placement=$placement isFromAutoRefresh=$isFromAutoRefresh".d("MARS_AD_CACHE_LOG")
                    reference?.get()?.invoke()
                }
            }
        }
        // When limited, no new source is picked and a direct call falls through to showAdInternal,
        // which shows the existing ad again.
        if (!isShowFrequencyLimited()) {
            "show ad frequency=false isFromAutoRefresh=$isFromAutoRefresh placement=$placement".d("MARS_AD_CACHE_LOG")
            // max-sdk webView处理中，直接展示
            val maxSdkWebViewReady =
                if (currentSource?.isWebViewLoading != true) false else {
                    // A non-positive start time counts as not ready, so the ad is replaced.
                    val webViewStartLoadingTime =
                        currentSource?.webViewStartLoadingTime?.takeIf { it > 0 } ?: -1L
                    if (webViewStartLoadingTime <= 0) {
                        false
                    } else {
                        // A webview still loading within 151 seconds of its start keeps the
                        // current ad instead of swapping it.
                        System.currentTimeMillis() - webViewStartLoadingTime < 151 * 1000
                    }
                }

            if (maxSdkWebViewReady) {
                showAdInternal()
                // Returning here avoids calling showAdInternal a second time at the end.
                return
            } else {
                val preSource = currentSource
                // May leave currentSource unchanged when the pool has nothing, in which case the
                // old ad is kept and lastShowTime is not moved.
                selectSource()
                if (currentSource != preSource) {
                    "show ad new source placement=$placement".d("MARS_AD_CACHE_LOG")
                    // The previous ad is destroyed only after a different one was chosen.
                    preSource?.destroy()
                    lastShowTime = System.currentTimeMillis()
                    // A refresh call shows the new ad here because showAdInternal skips refresh
                    // calls; a direct call shows it at the end.
                    if (isFromAutoRefresh) {
                        currentSource?.let {
                            val createSuccess = it.showAd(activity.applicationContext, parentLayout, placement, extra)
                            if (createSuccess) {
                                "show ad show success placement=$placement isFromAutoRefresh=$isFromAutoRefresh".d("MARS_AD_CACHE_LOG")
                                reference?.get()?.invoke()
                            }
                        }
                    }
                }
            }
        }
        // Reached for direct calls after a source swap or when limited, and for refresh calls
        // where it does nothing.
        showAdInternal()
    }

    private fun bindObserver(
        activity: FragmentActivity,
        parentLayout: ViewGroup,
        placement: String,
        extra: Any?,
        reference: WeakReference<(() -> Unit)?>?
    ) {
        // Replaces any earlier observer so each instance has at most one registered, tied to the
        // latest activity's lifecycle.
        activityRef = WeakReference(activity)
        groupRef = WeakReference(parentLayout)
        observerRef?.get()?.let { observer ->
            stateLiveData.removeObserver(observer)
            observerRef?.clear()
        }
        val observer = createObserver(placement, extra, reference)
        stateLiveData.observe(activity, observer)
        observerRef = WeakReference(observer)
    }

    private fun createObserver(
        placement: String,
        extra: Any?,
        reference: WeakReference<(() -> Unit)?>?,
    ): Observer<Int> {
        // On every counter bump, refreshes only if the activity is alive, the interval has passed,
        // the container is shown and part of it is visible on screen.
        val observer = Observer<Int> {
            val activity = activityRef?.get()
            val viewGroup = groupRef?.get()
            if (activity != null && !activity.isFinishing && !activity.isDestroyed && viewGroup != null) {
                if (isShowFrequencyLimited()) {
                    return@Observer
                }
                val isViewVisible = viewGroup.isShown
                if (!isViewVisible) {
                    return@Observer
                }
                val globalVisibleRect = viewGroup.getGlobalVisibleRect(Rect())
                if (!globalVisibleRect) {
                    return@Observer
                }
                "$placement ad viewgroup visible=$globalVisibleRect,show okkk".d("MARS_AD_LOG")
                // Re-enters showAd as a refresh, which swaps in a new pooled ad if one is
                // available.
                showAd(activity, viewGroup, placement, extra, true, reference)
            } else {
                // release
                observerRef?.get()?.let { observer ->
                    stateLiveData.removeObserver(observer)
                    observerRef?.clear()
                }
                // Detaches the ad view from the dead container but keeps the ad for a possible
                // later show until the scheduled release runs.
                currentSource?.releaseViewFromParent()
                scheduleAutoRefresh()
            }

        }
        return observer
    }

    /**
     * 释放自刷新
     */
    private fun scheduleAutoRefresh() {
        // Without a configured interval, or with one under one second, nothing is scheduled and
        // the ad stays held until release is called.
        val sourceIntervalTime = AdSdkInitializer.params?.nativeAdCacheConfig?.invoke()?.maxAutoRefreshShowIntervalMillis
            ?: return
        if (sourceIntervalTime < 1000) {
            return
        }
        if (!refreshScheduled) {
            refreshScheduled = true
            refreshBaseTime = lastShowTime
            MainThreadHelper.getMainHandler().postDelayed(releaseRunnable, sourceIntervalTime)
        }
    }


    /**
     * Hands both the first non-adx and first adx unit to the pool, either of which may be null,
     * and lets the pool choose.
     */
    private fun findBiddingSource(
        adPlacement: String
    ): INativeAdSource? {
        val otherSourceUnit = units.firstOrNull { !it.adUnit.isAdxUnit() }
        val adxSourceUnit = units.firstOrNull { it.adUnit.isAdxUnit() }
        return NativeAdCachePool.obtainAd(
            adPlacement, otherSourceUnit, adxSourceUnit
        )
    }

    /**
     * A showing ad uses the general interval, a non-showing one the adx interval, both defaulting
     * to 5000 ms; e.g. lastShowTime 2000 ms ago with 5000 ms gives true. With no current ad
     * neither branch applies and the result is false.
     */
    private fun isShowFrequencyLimited(): Boolean {
        val generalIntervalTime = AdSdkInitializer.params?.nativeAdCacheConfig?.invoke()?.maxAutoRefreshShowIntervalMillis
            ?: 5000L
        val adxIntervalTime = AdSdkInitializer.params?.nativeAdCacheConfig?.invoke()?.adxAutoRefreshShowIntervalMillis
            ?: 5000L

        if (currentSource?.isShowing() == true) {
            if (System.currentTimeMillis() - lastShowTime < generalIntervalTime) {
                return true
            }
        } else if (currentSource?.isShowing() == false) {
            if (System.currentTimeMillis() - lastShowTime < adxIntervalTime) {
                return true
            }
        }
        return false
    }

    private fun selectSource() {
        // One random value in 0..99 drives both weight checks; e.g. with ratio 30 and bidding
        // ratio 40, values 0..29 try the weighted source, and 30..39 (or 0..29 if it is not
        // loaded) take the bidding branch.
        val randomSourceWeight = (0..99).random()
        val maxSdkSource = sources.firstOrNull { it.adInfo.ratio != null }
        val adSourceWeight = maxSdkSource?.adInfo?.ratio ?: 0
        if (randomSourceWeight < adSourceWeight && maxSdkSource?.isAdLoaded() == true) {
            currentSource = maxSdkSource
            return
        }

        // local-bidding
        val maxSourceRatio = AdSdkInitializer.params?.nativeAdCacheConfig?.invoke()?.adxNativeBannerBiddingWinRatio

        // Inside this branch the method returns even when nothing was found, so the fallback below
        // is skipped.
        if (maxSourceRatio != null && randomSourceWeight < maxSourceRatio) {
            // local-bidding get
            val isNativeBiddingWinGetHighEcpmSwitch = AdSdkInitializer.params?.nativeBiddingWinGetHighEcpmSwitch ?: false
            val isEnableLocalBidding = AdSdkInitializer.params?.isLocalBiddingSwitch ?: false
            // Both switches must be on to let the pool choose between the two units; otherwise the
            // adx unit is tried first, then the non-adx one.
            if (isEnableLocalBidding && isNativeBiddingWinGetHighEcpmSwitch) {
                findBiddingSource(placement)?.let { currentSource = it }
            } else {
                val adxSource = findAdxSource(placement)
                adxSource?.let {
                    currentSource = it
                    "show ad localBiddingSource from cache success,placement=$placement isMaxSdk=${adxSource.isShowing()}".d("MARS_AD_CACHE_LOG")
                }

                if (adxSource == null) {
                    val nonAdxSource = findNonAdxSource(placement)
                    nonAdxSource?.let {
                        currentSource = it
                        "show ad localBiddingSource from cache success,placement=$placement isMaxSdk=${nonAdxSource.isShowing()}".d("MARS_AD_CACHE_LOG")
                    }
                }
            }
            return
        }

        // 优先取非 adx 广告，没有再取 adx 广告
        val nonAdxSource = findNonAdxSource(placement)
            ?: findAdxSource(placement)
        // Outside the bidding range, the non-adx unit has priority and the adx unit is the
        // fallback; if both are empty the current ad is kept.
        nonAdxSource?.let {
            currentSource = it
            "show ad localBiddingSource from cache success,placement=$placement isMaxSdk=${nonAdxSource.isShowing()}".d("MARS_AD_CACHE_LOG")
        }
    }

    /**
     * Undoes everything showAd set up: unhooks the observer, drops the weak references and
     * destroys the current ad, so the next showAd must select a fresh one.
     */
    fun release() {
        observerRef?.get()?.let { observer ->
            stateLiveData.removeObserver(observer)
            observerRef?.clear()
        }
        activityRef?.clear()
        groupRef?.clear()
        currentSource?.destroy()
        currentSource = null
    }

}
