/*
 * Plays a full-screen interstitial video ad by passing the winning bid's ad markup to the IMA SDK,
 * which drives the app's own AdxVideoView through an AdxVideoAdPlayer. onCreate reads the bid from
 * the intent, registers loader listeners, requests the ads, wires the click and close views and
 * arms a timeout runnable. Once the loader hands over an AdsManager, that manager's events start
 * playback, hide the spinner, re-arm the timeout and report start and clicks to the shared
 * interstitial listener. Errors, ad completion or the timeout all reveal the close button, and
 * back presses are ignored until then.
 */
package com.torsavio.united.international.ads.adx.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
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
import com.google.ads.interactivemedia.v3.api.Ad
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.ads.interactivemedia.v3.api.AdsLoader
import com.google.ads.interactivemedia.v3.api.AdsManager
import com.google.ads.interactivemedia.v3.api.AdsRequest
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings
import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate
import com.google.ads.interactivemedia.v3.impl.data.c
import com.torsavio.kotlin.extension.d
import com.torsavio.united.core.util.thread.MainThreadHandler
import com.torsavio.united.international.ads.adx.helper.AdxLanguageHelper
import com.torsavio.united.international.ads.adx.model.AdxData
import com.torsavio.united.international.ads.adx.model.RtbSeat
import com.torsavio.united.international.ads.adx.widget.AdxVideoView

/**
 * 全屏播放视频广告，使用google的sdk
 */
internal class BidInterstitialVideoActivity : FragmentActivity() {

    private val tag = "VideoActivity"
    /**
     * Null when the intent has no "adx_data" extra; rtbSeat is then null too, and onCreate
     * finishes at once.
     */
    private val adxData by lazy { getAdxDataFromIntent() }
    private val rtbSeat by lazy { getFirstRtbSeat() }
    /**
     * Lazy because createAdsLoader2 looks up views, so the first access must come after
     * setContentView; configPlaySdk in onCreate is that first access.
     */
    private val adsLoader by lazy { createAdsLoader2() }
    private var adsManager: AdsManager? = null
    /**
     * Holds the LOADED event, so taps on the click overlay do nothing until an ad has loaded.
     */
    private var adEventInfo: AdEvent? = null
    /**
     * Stays false until showAdPlayCompleteUI runs, which blocks onBackPressed.
     */
    private var canBackPress = false

    /**
     * Posted on the shared main handler, so it may fire after the activity is closing; the guard
     * skips the view work in that case.
     */
    private val showSkipUIRunnable = Runnable {
        if (isFinishing || isDestroyed) return@Runnable
        showSkipUI()
    }

    private fun getAdxDataFromIntent(): AdxData? {
        return intent.getParcelableExtra("adx_data")
    }

    private fun getFirstRtbSeat(): RtbSeat? {
        return adxData?.rtbSeat?.firstOrNull()
    }

    /**
     * The SDK renders into adUiContainer but plays video through AdxVideoAdPlayer, which wraps
     * this layout's AdxVideoView and the AudioManager; the SDK language comes from
     * AdxLanguageHelper.
     */
    private fun createAdsLoader2(): AdsLoader {
        val audioManager = getSystemService(AUDIO_SERVICE) as? AudioManager
        val videoPlayer: AdxVideoView = findViewById(R.id.videoView)
        val adxVideoAdPlayer = AdxVideoAdPlayer(videoPlayer, audioManager)
        val adDisplayContainer: AdDisplayContainer =
            ImaSdkFactory.createAdDisplayContainer(findViewById<FrameLayout>(R.id.adUiContainer), adxVideoAdPlayer)
        val sdkSettings: ImaSdkSettings = ImaSdkFactory.getInstance().createImaSdkSettings()
        sdkSettings.setLanguage(AdxLanguageHelper.getLanguageCode())
        return ImaSdkFactory.getInstance().createAdsLoader(this, sdkSettings, adDisplayContainer)
    }

    /**
     * Order matters: the layout must be set before any view or adsLoader access, and the listeners
     * in configPlaySdk must be registered before playAds sends the request, or an early load or
     * error callback could be missed. Any throwable is passed to GaeaExceptionCatcher instead of
     * crashing the activity.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.layout_adx_interstitial_video)
            if (rtbSeat == null) {
                finish()
                return
            }
            configPlaySdk()
            playAds()
            setListener()
            // Arming the timeout now means the close button still appears after getVastLoadTimeout
            // ms if no ad ever starts.
            sendSkipRunnable()
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    private fun setListener() {
        findViewById<ImageView>(R.id.imageClose).setOnClickListener {
            finish()
        }
        findViewById<FrameLayout>(R.id.adClickContainer).setOnClickListener {
            adEventInfo?.let {
                adClicked(it)
            }
        }
        // The player passes a last-frame bitmap, which is shown as a still image in place of the
        // video.
        findViewById<AdxVideoView>(R.id.videoView).onLastDisPlay = {
            setLastFrameBitmap(it)
        }
    }

    /**
     * A null bitmap hides the still-frame view rather than leaving an earlier image visible.
     */
    private fun setLastFrameBitmap(it: Bitmap?) {
        if (it != null) {
            findViewById<ImageView>(R.id.imageLastFrame).setImageBitmap(it)
            findViewById<ImageView>(R.id.imageLastFrame).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.imageLastFrame).visibility = View.GONE
        }
    }

    private fun playAds() {
        val currentRtbSeat = rtbSeat ?: return
        // Create an ad request here from the bid's ad markup.
        val request: AdsRequest = ImaSdkFactory.getInstance().createAdsRequest()

        // The same timeout value also serves as the skip delay; the request API takes it as a
        // Float.
        request.setVastLoadTimeout(AdxUiSupport.getVastLoadTimeout().toFloat())
        // The bid's adm markup is given as the inline ads response, so the SDK makes no tag
        // request.
        request.setAdsResponse(currentRtbSeat.adm)

        // Specify the provider, which the SDK will use to get
        // current content progress.
        request.setContentProgressProvider(object : ContentProgressProvider {
            // A duration of zero or less, or -1 when the read throws, reports
            // VIDEO_TIME_NOT_READY. Otherwise, for example, position 3000 and duration 15000
            // become VideoProgressUpdate(3000, 15000). A failed position read falls back to 0.
            override fun getContentProgress(): VideoProgressUpdate {
                val duration = runCatching {
                    findViewById<AdxVideoView>(R.id.videoView).duration.toLong()
                }.getOrDefault(-1L)
                if (duration <= 0) {
                    return VideoProgressUpdate.VIDEO_TIME_NOT_READY
                }
                val currentPosition = runCatching {
                    findViewById<AdxVideoView>(R.id.videoView).currentPosition.toLong()
                }.getOrDefault(0L)
                return VideoProgressUpdate(currentPosition, duration)
            }
        })
        adsLoader.requestAds(request)
    }

    private fun configPlaySdk() {
        // Fires when the request itself fails, before any AdsManager exists; the error is reported
        // and the close button is shown.
        adsLoader.addAdErrorListener { adErrorEvent ->
            d("AdsLoader addAdErrorListener: ${adErrorEvent.error}", "MARS_AD_LOG")
            AdxUiSupport.getInterstitialListener()?.onAdError(adxData, adErrorEvent.error.toString())
            showAdPlayCompleteUI()
        }
        adsLoader.addAdsLoadedListener { adsManagerLoadedEvent ->
            // Ads were successfully loaded, so get the AdsManager instance. AdsManager has
            // events for ad playback and errors.
            adsManager = adsManagerLoadedEvent.adsManager
            // A playback error discards the current ad break before the close button is shown.
            adsManager?.addAdErrorListener { adErrorEvent ->
                d("AdsLoader addAdErrorListener: ${adErrorEvent.error}", "MARS_AD_LOG")
                AdxUiSupport.getInterstitialListener()
                    ?.onAdError(adxData, adErrorEvent.error.toString())
                adsManager?.discardAdBreak()
                showAdPlayCompleteUI()
            }
            adsManager?.addAdEventListener { adEvent ->
                if (adEvent.type != AdEvent.AdEventType.AD_PROGRESS) {
                    d("AdsLoader addAdEventListener: $adEvent", "MARS_AD_LOG")
                }
                when (adEvent.type) {
                    AdEvent.AdEventType.LOADED -> {
                        // AdEventType.LOADED will be fired when ads are ready to be played.
                        // AdsManager.start() begins ad playback.
                        adEventInfo = adEvent
                        adsManager?.start()
                    }

                    AdEvent.AdEventType.STARTED -> {
                        findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                        // Removing and then reposting restarts the timeout, so the close button
                        // appears getVastLoadTimeout ms after the ad starts, even if the ad is
                        // still playing.
                        removeSkipRunnable()
                        sendSkipRunnable()

                        // AdEventType.STARTED is fired when an ad has started playing.
                        adxData?.let {
                            AdxUiSupport.getInterstitialListener()?.onAdStarted(it)
                        }
                    }

                    AdEvent.AdEventType.ALL_ADS_COMPLETED -> {
                        showAdPlayCompleteUI()
                    }

                    // CLICKED only reports the click; TAPPED goes through adClicked, which opens
                    // the click-through and reports the click only if that succeeds.
                    AdEvent.AdEventType.CLICKED -> {
                        adxData?.let {
                            AdxUiSupport.getInterstitialListener()?.onAdClicked(it)
                        }
                    }

                    AdEvent.AdEventType.TAPPED -> {
                        adClicked(adEvent)
                    }

                    else -> {}
                }
            }
            val adsRenderingSettings = ImaSdkFactory.getInstance().createAdsRenderingSettings()
            // Disable the SDK's built-in ad UI.
            adsRenderingSettings.setDisableUi(true)
            adsRenderingSettings.setEnablePreloading(true)
            // init is called after both listeners are attached, so the LOADED event that follows
            // reaches the start() call above.
            adsManager?.init(adsRenderingSettings)
        }
    }

    private fun sendSkipRunnable() {
        // postDelayed treats the timeout as milliseconds.
        MainThreadHandler.getMainHandler().postDelayed(showSkipUIRunnable, AdxUiSupport.getVastLoadTimeout())
    }

    private fun removeSkipRunnable() {
        MainThreadHandler.getMainHandler().removeCallbacks(showSkipUIRunnable)
    }

    private fun showSkipUI() {
        // Hides the SDK's render container before showing the close button.
        findViewById<FrameLayout>(R.id.adUiContainer).visibility = View.GONE
        showAdPlayCompleteUI()
    }

    override fun onPause() {
        try {
            super.onPause()
            // Does nothing until the ads have loaded and adsManager is set; onResume behaves the
            // same way.
            adsManager?.pause()
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    override fun onResume() {
        try {
            super.onResume()
            adsManager?.resume()
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    /**
     * Acts only when the ad is a c with a non-empty clickThruUrl. runCatching absorbs a failed
     * startActivity, for example when no app can open the URL. FLAG_ACTIVITY_NEW_TASK opens the
     * link in a separate task.
     */
    private fun adClicked(adEvent: AdEvent) {
        val ad: Ad = adEvent.ad
        if (ad is c) {
            if (TextUtils.isEmpty(ad.clickThruUrl)) {
                return
            }
            val success = runCatching {
                startActivity(
                    Intent()
                        .setAction(Intent.ACTION_VIEW)
                        .setData(Uri.parse(ad.clickThruUrl))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            }.isSuccess
            if (success) {
                adxData?.let {
                    AdxUiSupport.getInterstitialListener()?.onAdClicked(it)
                }
            }

        }
    }

    /**
     * Safe to call more than once; errors, completion and the timeout may each call it.
     */
    private fun showAdPlayCompleteUI() {
        canBackPress = true
        findViewById<ImageView>(R.id.imageClose).visibility = View.VISIBLE
    }

    override fun onDestroy() {
        try {
            super.onDestroy()
            // The pending timeout is removed first so it cannot run during or after teardown. Then
            // the loader, manager and player are released, the playing flag and current activity
            // are cleared, and the close is reported.
            removeSkipRunnable()
            adsLoader.release()
            adsManager?.destroy()
            findViewById<AdxVideoView>(R.id.videoView).release()
            AdxUiSupport.setVideoPlaying(false)
            adxData?.let {
                AdxUiSupport.getInterstitialListener()?.onAdClosed(it)
            }
            AdxUiSupport.setCurrentActivity(null)

        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    /**
     * The lint check is suppressed because super is called only conditionally; back does nothing
     * until the close button is shown.
     */
    @SuppressLint("MissingSuperCall")
    override fun onBackPressed() {
        // Back is only allowed once the close button is shown
        if (canBackPress) {
            super.onBackPressed()
        }
    }

    /**
     * Only wraps the super call so that a throwable goes to GaeaExceptionCatcher; onPostResume
     * does the same.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        try {
            super.onPostCreate(savedInstanceState)
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    override fun onPostResume() {
        try {
            super.onPostResume()
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

}
