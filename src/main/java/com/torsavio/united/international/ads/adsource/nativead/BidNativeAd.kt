/*
 * Wraps an Adx bid ad unit as a native ad source. Loads are posted to the main handler, results
 * arrive through the listener callbacks, and the built view is published into the ad-view LiveData
 * for the show methods to attach. A successful load copies price, network, expiry and any
 * direct-ad record into fields that the click, impression and revenue reports read later. Load
 * errors, no-fill responses and refused shows all go through scheduleLoad, whose counter spaces
 * attempts by back-off. Each fresh ad clears the shown flag, so impression and revenue are
 * reported once per loaded ad.
 */
package com.torsavio.united.international.ads.adsource.nativead

import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.FragmentActivity
import com.valnetec.drive.R
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.torsavio.united.core.util.thread.getMainHandler
import com.torsavio.united.international.ads.adsource.INativeAdSource
import com.torsavio.united.international.ads.adx.AdxGlobal
import com.torsavio.united.international.ads.adx.banner.BidBannerAdView
import com.torsavio.united.international.ads.adx.helper.computeBackOff
import com.torsavio.united.international.ads.adx.model.AdxDspName
import com.torsavio.united.international.ads.adx.model.AdxResponse
import com.torsavio.united.international.ads.adx.model.BidAdError
import com.torsavio.united.international.ads.adx.model.DirectAdResponse
import com.torsavio.united.international.ads.adx.model.RtbSeat
import com.torsavio.united.international.ads.adx.nativead.BidNativeAdView
import com.torsavio.united.international.ads.adx.nativead.BidNativeDirectAdView
import com.torsavio.united.international.ads.adx.nativead.NativeAdLoader
import com.torsavio.united.international.ads.adx.nativead.OnBidNativeAdListener
import com.torsavio.united.international.ads.init.AdUnit
import com.torsavio.united.international.ads.init.AdsInit
import com.torsavio.united.international.ads.statistics.ElapsedTimer
import com.torsavio.united.international.ads.statistics.StatisticsEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Each show call overwrites placement, so later logs and statistics carry the latest caller's
 * placement. When nativeConfig is given, it supplies the layout and view ids for both direct and
 * native fills. A null adSourceName falls back to Adx_Native.
 */
@Tag("BidNativeAd")
class BidNativeAd(
    var placement: String = "no_placement",
    private val adUnit: AdUnit,
    private val nativeConfig: NativeConfig? = null,
    adSourceName: String? = null
) : INativeAdSource(), OnBidNativeAdListener {

    /**
     * Reset each time a load starts and read by takeElapsed when a fill arrives, so the success
     * event carries that load's duration.
     */
    private val statistics: ElapsedTimer = ElapsedTimer()

    private val adSourceName = adSourceName ?: "Adx_Native"

    private val loader: NativeAdLoader by lazy {
        NativeAdLoader()
    }

    /**
     * Read by the click handler. While true, a click restarts loading; otherwise it clears the
     * published view by posting null.
     */
    private var ready = true
    /**
     * price, network, expireTime and directAd describe the ad currently held. They are assigned
     * inside the main-thread coroutine in onNativeAdLoaded and read by getEcpm, isNotExpired and
     * the click, impression and revenue reports.
     */
    private var price: Double = 0.0
    private var network: String? = null
    private var expireTime: Long = 0L
    private var directAd: DirectAdResponse? = null

    /**
     * Counts the attempts scheduled since the last reset. A value of 0 selects an immediate post,
     * and any higher value becomes a delay through computeBackOff. Only the click handler sets it
     * back to 0, so a successful load alone does not shorten later delays.
     */
    private var retryCount = 0.0

    /**
     * Lazy, so one Runnable instance is posted every time, which lets removeCallbacks in
     * scheduleLoad find and cancel a pending one.
     */
    private val loadRunnable: Runnable by lazy {
        Runnable {
            "$placement start load".d()
            loader.load(getAdUnit().unitId, placement, this)
            statistics.reset()
            AdsInit.getConfig()?.statisticsListener?.onLoadStart(
                StatisticsEvent.create(
                    adSourceName,
                    placement,
                    getAdUnit().unitId
                )
            )
        }
    }

    @LayoutRes
    private fun getDirectLayoutRes(): Int {
        return R.layout.ad_native_direct_ad
    }

    @LayoutRes
    private fun getNativeLayoutRes(bidObj: RtbSeat): Int {
        // A nativeSize of 1 selects the small layout. Any other value, or a missing extra, selects
        // the medium one.
        return if (bidObj.extra?.nativeSize == 1) {
            R.layout.ad_native_small
        } else {
            R.layout.ad_native_medium
        }
    }

    // The first attempt loads right away; later attempts wait for a back-off delay
    private fun scheduleLoad() {
        // Drops a pending load so repeated attempts don't queue duplicates.
        getMainHandler().removeCallbacks(loadRunnable)
        // Example: loadAd posts at once and leaves retryCount at 1. A failure then posts with
        // delay 1.0.computeBackOff, and the next failure with 2.0.computeBackOff.
        if (retryCount == 0.0) {
            getMainHandler().post(loadRunnable)
        } else {
            getMainHandler().postDelayed(loadRunnable, retryCount.computeBackOff)
        }
        retryCount++
    }

    /**
     * Holds the onAdClick from the latest show call; the click handler invokes it after reporting
     * the click.
     */
    private var onShown: (() -> Unit)? = null

    override fun onNativeAdLoaded(nativeAdResponse: AdxResponse) {
        "$placement ${adSourceName} ad loaded".d("MARS_AD_LOG")
        setLoading(false)
        // Handed to the view's fill, so it reads price, network and directAd at click time rather
        // than at load time.
        val onClick: () -> Unit = {
            val stat = AdsInit.getConfig()?.statisticsListener
            stat?.onAdClick(
                StatisticsEvent.create(
                    adSourceName, placement, getAdUnit().unitId,
                    network ?: "",
                    price = price,
                    exposeKey = directAd?.exposureKey,
                    clickKey = directAd?.clickKey
                )
            )
            onShown?.invoke()
            if (ready) {
                // Restarting from 0 makes the reload after a click immediate instead of waiting
                // out the accumulated back-off.
                retryCount = 0.0
                scheduleLoad()
            } else {
                getAdViewLiveData().postValue(null)
            }
        }
        // A null data or an empty response counts as no fill and takes the retry branch below.
        if (nativeAdResponse.data != null && nativeAdResponse.isNotEmpty()) {
            // The new ad has not been shown yet, so the next show reports impression and revenue
            // again.
            setShown(false)
            // Clears the field before the coroutine fills it, so a seat ad does not carry the
            // previous direct ad's exposure and click keys.
            directAd = null
            setLoadTime(System.currentTimeMillis())
            AdxGlobal.ignoreScale(nativeAdResponse.data.max.ecpm)

            // This local shadows the field; inside the coroutine the field is reached through
            // this@BidNativeAd.
            val directAd = nativeAdResponse.data.directAd
            val rtbSeat = nativeAdResponse.data.rtbSeat.firstOrNull()
            val context = AdxGlobal.appContext

            // The ad view is created on the main thread
            GlobalScope.launch(Dispatchers.Main) {
                if (directAd != null) {
                    this@BidNativeAd.directAd = directAd
                    this@BidNativeAd.price = directAd.ecpm ?: 0.0
                    this@BidNativeAd.network = AdxDspName.DIRECT_AD.networkName
                    // isNotExpired multiplies this by 1000, so Int.MAX_VALUE seconds comes to
                    // about 68 years and a direct ad stays unexpired in practice.
                    expireTime = Int.MAX_VALUE.toLong()
                    // Setting value directly is allowed because this block runs on
                    // Dispatchers.Main. A direct ad takes precedence over any seat in the same
                    // response.
                    getAdViewLiveData().value = BidNativeDirectAdView(context, nativeAdResponse.data, directAd).apply {
                        val config = nativeConfig
                        if (config != null) {
                            fill(
                                config.layoutRes,
                                config.titleViewId,
                                config.ctaViewId,
                                onClick
                            )
                        } else {
                            fill(getDirectLayoutRes(), onClick)
                        }
                    }
                } else if (rtbSeat != null) {
                    this@BidNativeAd.price = rtbSeat.price
                    this@BidNativeAd.network = rtbSeat.network
                    this@BidNativeAd.expireTime = rtbSeat.adExpire

                    // An exception while building the banner publishes null, which show then
                    // treats as AD_NOT_READY. A null bannerAdm leaves the banner unfilled.
                    getAdViewLiveData().value = if (rtbSeat.ad_type == "banner") {
                        try {
                            BidBannerAdView(context, nativeAdResponse.data).apply {
                                rtbSeat.bannerAdm?.let {
                                    fill(it, onClick)
                                }
                            }
                        } catch (e: Exception) {
                            null
                        }
                    } else {
                        BidNativeAdView(
                            context,
                            nativeAdResponse.data
                        ).apply {
                            // A null nativeAdm leaves the native view unfilled. Otherwise it is
                            // filled with nativeConfig's ids when set, or else with the layout
                            // from getNativeLayoutRes.
                            rtbSeat.nativeAdm?.let {
                                val config = nativeConfig
                                if (config != null) {
                                    fill(
                                        it,
                                        config.layoutRes,
                                        config.titleViewId,
                                        config.mediaViewId,
                                        config.ctaViewId,
                                        config.iconViewId,
                                        onClick = onClick
                                    )
                                } else {
                                    fill(
                                        it,
                                        getNativeLayoutRes(rtbSeat),
                                        onClick
                                    )
                                }
                            }
                        }
                    }

                }
            }

            // Reported from the locals because the coroutine may not have run yet, so the fields
            // can still hold the previous ad's values. The stored price is used only when neither
            // a direct ad nor a seat is present.
            AdsInit.getConfig()?.statisticsListener?.onLoadSuccess(
                StatisticsEvent.create(
                    adSourceName,
                    placement,
                    adUnit.unitId,
                    (if (directAd != null) AdxDspName.DIRECT_AD.networkName else rtbSeat?.network) ?: "",
                    statistics.takeElapsed(),
                    price = if (directAd != null) directAd.ecpm ?: 0.0 else rtbSeat?.price ?: price
                )
            )
        } else {
            scheduleLoad()
            AdsInit.getConfig()?.statisticsListener
                ?.onLoadFailed(StatisticsEvent.create(adSourceName, placement, adUnit.unitId, errorResult = "no fill"))
            "$placement ${adSourceName} ad load failed: no fill".d("MARS_AD_LOG")
        }
    }

    override fun onNativeAdLoadFailed(error: BidAdError) {
        "$placement ${adSourceName} ad load failed:${error.message}".d()
        setLoading(false)
        // Nothing on this path resets retryCount, so each consecutive error waits longer before
        // the next attempt.
        scheduleLoad()
        AdsInit.getConfig()?.statisticsListener
            ?.onLoadFailed(
                StatisticsEvent.create(adSourceName, placement, adUnit.unitId, errorResult = error.message.orEmpty())
            )
    }

    override fun getEcpm(): Double {
        return price
    }

    override fun getAdUnit(): AdUnit {
        return adUnit
    }

    override fun isNotExpired(): Boolean {
        // Elapsed milliseconds since the load time are compared with expireTime seconds × 1000.
        // For example, adExpire 3600 keeps the ad valid for 3,600,000 ms. While expireTime is
        // still 0, as before any fill, the check is false.
        return System.currentTimeMillis() - getLoadTime() < expireTime * 1000L
    }

    override fun isFullScreen(): Boolean {
        return false
    }

    override fun loadAd() {
        // A call while a load is pending replaces the pending post rather than queuing a second
        // one, and it still counts toward retryCount.
        scheduleLoad()
    }

    override fun show(
        activity: FragmentActivity,
        parentLayout: ViewGroup,
        placement: String,
        tag: Any?,
        onAdClick: (() -> Unit)?
    ): Boolean {
        this.placement = placement
        AdsInit.getConfig()?.statisticsListener?.onShowRequest(adSourceName, placement)
        // The value may be null after a failed banner build or a click while not ready; that case
        // fails like an unready ad.
        val adView = getAdViewLiveData().value as View?
        return if (!isAdReady() || adView == null) {
            scheduleLoad()
            AdsInit.getConfig()?.statisticsListener?.onShowFailed(adSourceName, placement, "AD_NOT_READY")
            false
        } else if (getAdViewLiveData().value is BidBannerAdView && isShown()) {
            scheduleLoad()
            AdsInit.getConfig()?.statisticsListener?.onShowFailed(adSourceName, placement, "SHOWED_ALREADY")
            false
        } else {
            onShown = onAdClick
            // An Android view can have only one parent, and addView throws if the child is still
            // attached, so it is detached from any earlier container first.
            adView.run {
                (parent as? ViewGroup)?.removeView(this)
            }
            parentLayout.removeAllViews()
            parentLayout.addView(getAdViewLiveData().value as View)
            // Fires only on the first show after a fresh load, because each fill calls
            // setShown(false) and this path calls setShown(true) right after.
            if (!isShown()) {
                AdsInit.getConfig()?.statisticsListener?.onImpression(
                    StatisticsEvent.create(
                        adSourceName,
                        placement,
                        adUnit.unitId,
                        network ?: "",
                        price = price,
                        exposeKey = directAd?.exposureKey,
                        clickKey = directAd?.clickKey
                    )
                )
                // price is an eCPM, so one impression is worth price / 1000; for example, 2.5
                // reports a revenue of 0.0025.
                AdsInit.getConfig()?.statisticsListener?.onRevenue(
                    adPlatform = "adx",
                    adUnitId = adUnit.unitId,
                    adFormat = "Native",
                    adNetwork = network.orEmpty(),
                    revenue = price / 1000,
                    currency = "USD",
                    statisticsEvent =
                        StatisticsEvent.create(
                            adSourceName,
                            placement,
                            adUnit.unitId,
                            network ?: "",
                            price = price,
                            exposeKey = directAd?.exposureKey,
                            clickKey = directAd?.clickKey
                        )
                )
            }
            setShown(true)
            true
        }
    }

    override fun showWhenLoaded(
        activity: FragmentActivity,
        parentLayout: ViewGroup,
        placement: String,
        tag: Any?,
        isShouldShow: () -> Boolean,
        onAdClick: (() -> Unit)?,
        onShow: () -> Unit
    ): Boolean {
        this.placement = placement
        AdsInit.getConfig()?.statisticsListener?.onShowRequest(adSourceName, placement)
        // Unlike show, this does not require a view to exist yet; the observer attaches one
        // whenever it is published.
        return if (!isAdReady()) {
            scheduleLoad()
            AdsInit.getConfig()?.statisticsListener?.onShowFailed(adSourceName, placement, "AD_NOT_READY")
            false
        } else if (getAdViewLiveData().value is BidBannerAdView && isShown()) {
            scheduleLoad()
            AdsInit.getConfig()?.statisticsListener?.onShowFailed(adSourceName, placement, "SHOWED_ALREADY")
            false
        } else {
            onShown = onAdClick
            // Removes earlier observers tied to this activity, so only the latest container and
            // callbacks receive views.
            getAdViewLiveData().removeObservers(activity)
            // LiveData delivers the current value once the activity is started, and every later
            // value until it is destroyed. Each reload after a click is therefore attached
            // automatically.
            getAdViewLiveData().observe(activity) { adView ->
                if (adView == null) return@observe
                // Asked again on every emission, so the caller can skip a view that arrives at an
                // unwanted moment.
                if (!isShouldShow()) return@observe
                adView.run {
                    (parent as? ViewGroup)?.removeView(this)
                }
                parentLayout.removeAllViews()
                parentLayout.addView(getAdViewLiveData().value as View)
                onShow()
                if (!isShown()) {
                    AdsInit.getConfig()?.statisticsListener?.onImpression(
                        StatisticsEvent.create(
                            adSourceName,
                            placement,
                            adUnit.unitId,
                            network ?: "",
                            price = price,
                            exposeKey = directAd?.exposureKey,
                            clickKey = directAd?.clickKey
                        )
                    )
                    AdsInit.getConfig()?.statisticsListener?.onRevenue(
                        adPlatform = "adx",
                        adUnitId = adUnit.unitId,
                        adFormat = "Native",
                        adNetwork = network.orEmpty(),
                        revenue = price / 1000,
                        currency = "USD",
                        statisticsEvent =
                            StatisticsEvent.create(
                                adSourceName,
                                placement,
                                adUnit.unitId,
                                network ?: "",
                                price = price,
                                exposeKey = directAd?.exposureKey,
                                clickKey = directAd?.clickKey
                            )
                    )
                }
                setShown(true)
            }
            // true means the observer is registered, not that a view is already in parentLayout.
            true
        }
    }
}
