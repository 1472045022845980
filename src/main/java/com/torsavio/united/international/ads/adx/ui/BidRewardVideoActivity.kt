/*
 * Plays one reward video ad through the IMA SDK, using ad markup taken from the launch intent
 * instead of an ad tag URL. onCreate calls configPlaySdk to register loader listeners, then
 * playAds to send the request. The loaded listener initialises the AdsManager, and its LOADED
 * event starts playback. Ad events are forwarded to the reward manager from ContentAuthority, and
 * the back key stays disabled until a completion or error path calls showAdPlayCompleteUI.
 * onDestroy releases the SDK objects and reports release, plus dismissal when the ad played to the
 * end.
 */
package com.torsavio.united.international.ads.adx.ui

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.fragment.app.FragmentActivity
import com.cyviren.compass.crash.GaeaExceptionCatcher
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.ads.interactivemedia.v3.api.AdsLoader
import com.google.ads.interactivemedia.v3.api.AdsManager
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate
import com.google.ads.interactivemedia.v3.impl.data.c
import com.torsavio.kotlin.extension.d
import com.torsavio.united.international.ads.adx.helper.AdxLanguageHelper
import com.torsavio.united.international.ads.adx.model.AdxData
import com.torsavio.united.international.ads.adx.model.RtbSeat
import com.torsavio.united.international.ads.adx.widget.AdxVideoView

class BidRewardVideoActivity : FragmentActivity() {

    /**
     * Null when the "adx_data" extra is absent. It is first read through rtbSeat in onCreate.
     */
    private val adxData: AdxData? by lazy { getAdxDataExtra() }
    /**
     * Only the first seat is used. A null or empty seat list yields null, which makes onCreate
     * finish the activity.
     */
    private val rtbSeat: RtbSeat? by lazy { getFirstRtbSeat() }

    /**
     * Lazy because creation looks up views, so it must not be touched before setContentView.
     * configPlaySdk is the first to touch it.
     */
    private val adsLoader: AdsLoader by lazy { createAdsLoader3() }
    private var adsManager: AdsManager? = null
    private var adEventInfo: AdEvent? = null
    /**
     * Set only by showAdPlayCompleteUI and read only by onBackPressed.
     */
    private var canBackPress = false
    /**
     * Becomes true only on ALL_ADS_COMPLETED and is reset by a manager error. onDestroy reports
     * onAdDismissed only when it is true.
     */
    private var isAdLoaded = false

    private fun getAdxDataExtra(): AdxData? {
        return intent.getParcelableExtra("adx_data")
    }

    private fun getFirstRtbSeat(): RtbSeat? {
        return adxData?.rtbSeat?.firstOrNull()
    }

    /**
     * Wraps the video view and audio manager in a player, puts the display container in
     * reward_ad_container, and sets the SDK language before the loader is built.
     */
    private fun createAdsLoader3(): AdsLoader {
        val audioManager = getSystemService(Context.AUDIO_SERVICE) as? AudioManager
        val adxVideoView = findViewById<AdxVideoView>(R.id.reward_ad_video_view)
        val vapToSource = AdxVideoAdPlayer(adxVideoView, audioManager)
        val adContainer: FrameLayout = findViewById(R.id.reward_ad_container)
        val sdkFactory = ImaSdkFactory.getInstance()
        val container = ImaSdkFactory.createAdDisplayContainer(adContainer, vapToSource)
        val settings = sdkFactory.createImaSdkSettings()
        settings.language = AdxLanguageHelper.getLanguageCode()
        return sdkFactory.createAdsLoader(this, settings, container)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // super.onCreate is inside runCatching too, so any failure goes to GaeaExceptionCatcher
        // instead of propagating.
        runCatching {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.layout_bid_reward_video)
            // Finishing here happens before any listener is added or any request is sent.
            if (rtbSeat == null) {
                finish()
                return@runCatching
            }
            // Listeners are added before playAds sends the request, so its outcome reaches them.
            configPlaySdk()
            playAds()
            setListener()
        }.onFailure(GaeaExceptionCatcher::handler)
    }

    private fun setListener() {
        findViewById<ImageView>(R.id.close_btn).setOnClickListener {
            finish()
        }
        findViewById<FrameLayout>(R.id.reward_ad_root).setOnClickListener {
            // Root clicks do nothing until a LOADED event has been stored in adEventInfo.
            val adEvent = adEventInfo ?: return@setOnClickListener
            adClicked(adEvent)
        }
        // The view passes a bitmap to show over the video, or null to hide the image.
        findViewById<AdxVideoView>(R.id.reward_ad_video_view).onLastDisPlay = { bitmap ->
            if (bitmap != null) {
                findViewById<ImageView>(R.id.last_display_iv).setImageBitmap(bitmap)
                findViewById<ImageView>(R.id.last_display_iv).visibility = View.VISIBLE
            } else {
                findViewById<ImageView>(R.id.last_display_iv).visibility = View.GONE
            }
        }
    }

    private fun playAds() {
        val bid = rtbSeat ?: return
        val request = ImaSdkFactory.getInstance().createAdsRequest()
        // The bid's adm markup is given to the SDK directly as the ads response.
        request.adsResponse = bid.adm
        // Returns VIDEO_TIME_NOT_READY while the duration is not positive or cannot be read. For
        // example, a duration of 30000 and a position of 12000 give VideoProgressUpdate(12000,
        // 30000).
        request.setContentProgressProvider {
            val duration = runCatching { findViewById<AdxVideoView>(R.id.reward_ad_video_view).duration.toLong() }.getOrElse { -1L }
            if (duration <= 0) return@setContentProgressProvider VideoProgressUpdate.VIDEO_TIME_NOT_READY
            val currentPosition = runCatching { findViewById<AdxVideoView>(R.id.reward_ad_video_view).currentPosition.toLong() }.getOrElse { 0L }
            VideoProgressUpdate(currentPosition, duration)
        }
        adsLoader.requestAds(request)
    }

    private fun configPlaySdk() {
        // A loader-level error means no AdsManager exists. It is reported, and the user is allowed
        // to leave.
        adsLoader.addAdErrorListener { adErrorEvent ->
            "AdsLoader addAdErrorListener: ${adErrorEvent.error}".d("MARS_AD_LOG")
            ContentAuthority.getRewardManager()?.onAdError(adxData, adErrorEvent.error.toString())
            showAdPlayCompleteUI()
        }

        // Stores the manager, attaches its error and event listeners, and then calls init with the
        // SDK UI off and preloading on. Playback itself starts later, in handleAdEvent on LOADED.
        adsLoader.addAdsLoadedListener { adsManagerLoadedEvent ->
            adsManager = adsManagerLoadedEvent.adsManager
            adsManager?.apply {
                addAdErrorListener { adErrorEvent ->
                    "AdsLoader addAdErrorListener: ${adErrorEvent.error}".d("MARS_AD_LOG")
                    isAdLoaded = false
                    ContentAuthority.getRewardManager()?.onAdError(adxData, adErrorEvent.error.toString())
                    // Drops the current break before unlocking the back key and close button.
                    adsManager?.discardAdBreak()
                    showAdPlayCompleteUI()
                }
            }
            adsManager?.addAdEventListener { event ->
                handleAdEvent(event)
            }
            val adsRenderingSettings = ImaSdkFactory.getInstance().createAdsRenderingSettings()
            adsRenderingSettings.setDisableUi(true)
            adsRenderingSettings.setEnablePreloading(true)
            adsManager?.init(adsRenderingSettings)
        }
    }

    private fun handleAdEvent(adEventInfo: AdEvent) {
        // Every event except AD_PROGRESS is logged.
        if (adEventInfo.type != AdEvent.AdEventType.AD_PROGRESS) {
            "AdsLoader addAdEventListener: $adEventInfo".d("MARS_AD_LOG")
        }
        when (adEventInfo.type) {
            AdEvent.AdEventType.LOADED -> {
                // Kept so that taps on the root view can reach adClicked.
                this.adEventInfo = adEventInfo
                adsManager?.start()
            }

            AdEvent.AdEventType.STARTED -> {
                findViewById<ProgressBar>(R.id.pb_adx_loading).visibility = View.GONE
                // return exits handleAdEvent, so nothing is reported without ad data.
                val adxData = adxData ?: return
                ContentAuthority.getRewardManager()?.onAdStarted(adxData)
            }

            AdEvent.AdEventType.ALL_ADS_COMPLETED -> {
                showAdPlayCompleteUI()
                isAdLoaded = true
            }

            AdEvent.AdEventType.CLICKED -> {
                val adxData = adxData ?: return
                ContentAuthority.getRewardManager()?.onAdClicked(adxData)
            }

            // Unlike CLICKED, which reports directly, TAPPED reports a click only after adClicked
            // manages to open the click-through URL.
            AdEvent.AdEventType.TAPPED -> {
                adClicked(adEventInfo)
            }

            else -> {}
        }
    }

    override fun onPause() {
        runCatching {
            super.onPause()
            // Playback follows the activity lifecycle, and onResume resumes it.
            adsManager?.pause()
        }.onFailure(GaeaExceptionCatcher::handler)
    }

    override fun onResume() {
        runCatching {
            super.onResume()
            adsManager?.resume()
        }.onFailure(GaeaExceptionCatcher::handler)
    }

    /**
     * Acts only when the ad is a c with a non-empty clickThruUrl. onSuccess means onAdClicked is
     * reported only when startActivity did not throw.
     */
    private fun adClicked(adEvent: AdEvent) {
        val adData = adEvent.ad
        if (adData !is c) {
            return
        }
        if (TextUtils.isEmpty(adData.clickThruUrl)) {
            return
        }
        runCatching {
            val intent = Intent()
                .setAction(Intent.ACTION_VIEW)
                .setData(Uri.parse(adData.clickThruUrl))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        }.onSuccess {
            val adxData = adxData ?: return
            ContentAuthority.getRewardManager()?.onAdClicked(adxData)
        }
    }

    /**
     * Reached from both error listeners and from ALL_ADS_COMPLETED.
     */
    private fun showAdPlayCompleteUI() {
        canBackPress = true
        findViewById<ImageView>(R.id.close_btn).visibility = View.VISIBLE
    }

    override fun onDestroy() {
        runCatching {
            super.onDestroy()
            // Teardown order: loader, manager, then video view. onAdReleased is sent whenever ad
            // data exists, while onAdDismissed also needs isAdLoaded.
            adsLoader.release()
            adsManager?.destroy()
            findViewById<AdxVideoView>(R.id.reward_ad_video_view).release()
            adxData?.let {
                ContentAuthority.getRewardManager()?.onAdReleased(it)
            }
            if (isAdLoaded && adxData != null) {
                ContentAuthority.getRewardManager()?.onAdDismissed(adxData!!)
            }
            // Clears the shared ad data in ContentAuthority after reporting.
            ContentAuthority.setAdxData(null)
        }.onFailure(GaeaExceptionCatcher::handler)
    }

    override fun onBackPressed() {
        // The back key is ignored until showAdPlayCompleteUI has set canBackPress.
        if (canBackPress) super.onBackPressed()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        // Failures in the base call go to GaeaExceptionCatcher, as in the other lifecycle methods.
        runCatching {
            super.onPostCreate(savedInstanceState)
        }.onFailure(GaeaExceptionCatcher::handler)
    }

    override fun onPostResume() {
        runCatching {
            super.onPostResume()
        }.onFailure(GaeaExceptionCatcher::handler)
    }
}
