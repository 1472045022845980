/*
 * Base for native ad sources. Callers go through loadAd, which decides whether a new request is
 * needed, sets isLoading and then calls the subclass's requestAd. Only a subclass can clear
 * isLoading, because its setter is protected. The view, expiry flag and data checks decide whether
 * a cached ad can be used. For AdxBannerAdView views it also exposes the WebView's loading state.
 */
package com.torsavio.united.international.ads.adsource

import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.MutableLiveData
import com.torsavio.kotlin.extension.d
import com.torsavio.united.core.util.mainthread.MainHandlerHolder
import com.torsavio.united.international.ads.adx.banner.AdxBannerAdView
import com.torsavio.united.international.ads.init.AdUnitWrapper

abstract class INativeAdSource {

    protected var adView: View? = null

    private var preloaded = false

    var loadTime = 0L

    var isLoading = false
        protected set

    protected var isExpired = false

    open val stateLiveData = MutableLiveData(0)

    protected var adUnitId = ""

    abstract fun requestAd()

    /**
     * Usable only when a view exists, the subclass reports valid data and the ad is not marked
     * expired.
     */
    fun isAvailable() = adView != null && isDataValid() && !isExpired

    abstract fun isAdLoaded(): Boolean

    abstract fun isDataValid(): Boolean

    val isWebViewLoading: Boolean get() = (adView as? AdxBannerAdView)?.isWebViewLoading ?: false

    open fun isPreloaded() = preloaded

    fun setPreloaded(preloaded: Boolean) {
        this.preloaded = preloaded
    }


    /**
     * Returns -1 when the view is missing or is not an AdxBannerAdView.
     */
    val webViewStartLoadingTime: Long get() =
        (adView as? AdxBannerAdView)?.webViewStartLoadingTime ?: -1L

    abstract val adInfo: AdUnitWrapper

    abstract fun getEcpm2() : Double

    /**
     * Skips the request when a load is running or a usable ad is cached. After that, a normal call
     * stops if isAdLoaded. A forced call stops only if the ad is loaded and loadTime is under 8
     * seconds old. For example, forcing 5000 ms after loadTime returns early, while forcing after
     * 9000 ms requests again.
     */
    fun loadAd(force: Boolean) {
        d("native ad load,isAdx:${adInfo.adUnit.isAdxUnit()}", "MARS_AD_CACHE_LOG")
        if (isLoading) {
            // 正在加载
            return
        }
        if (isAvailable()) {
            // 有缓存
            return
        }
        if (!force && isAdLoaded()) {
            return
        }
        // 强制刷新
        if (force && System.currentTimeMillis() - loadTime < 8000L && isAdLoaded()) {
            return
        }
        isLoading = true
        requestAd()
    }

    abstract fun showAd(
        context: Context,
        container: ViewGroup,
        position: String,
        adId: Any?
    ): Boolean

    abstract fun destroy()

    abstract fun isShowing(): Boolean

    fun releaseViewFromParent() {
        val action = {
            adView.let {
                (it?.parent as? ViewGroup)?.let { parent ->
                    if (parent.childCount > 0) {
                        parent.removeView(adView)
                    }
                }
            }
        }
        // Removing a view must happen on the main thread, so calls from other threads are posted
        // to the main handler.
        if (Looper.getMainLooper().thread == Thread.currentThread()) {
            action()
        } else {
            MainHandlerHolder.mainHandler.post { action() }
        }
    }

}
