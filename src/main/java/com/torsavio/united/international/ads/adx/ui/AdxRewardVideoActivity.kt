/*
 * Plays a reward video ad through the IMA SDK, using the first seat's adm as the ads response, and
 * reports each stage to AdxRewardLauncher.rewardListener. onCreate sets the layout, then registers
 * the loader and manager listeners in configPlaySdk before playAds issues the request, so the load
 * callback is in place first. The close button and back key stay disabled until an error or
 * completion calls showAdPlayCompleteUI. onDestroy releases the SDK objects, sends the final
 * callbacks and clears the shared listener.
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
import com.valnetec.drive.R
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.ads.interactivemedia.v3.api.AdsLoader
import com.google.ads.interactivemedia.v3.api.AdsManager
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory
import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate
import com.google.ads.interactivemedia.v3.impl.data.c
import com.torsavio.kotlin.extension.d
import com.torsavio.united.international.ads.adx.helper.getLanguage2
import com.torsavio.united.international.ads.adx.model.AdxData
import com.torsavio.united.international.ads.adx.widget.AdxVideoView
import com.cyviren.compass.crash.GaeaExceptionCatcher

class AdxRewardVideoActivity : FragmentActivity() {

    /**
     * Read from the "adx_data" extra that AdxRewardLauncher puts on the intent.
     */
    private val adxData by lazy { intent.getParcelableExtra<AdxData>("adx_data") }
    private val rtbSeat by lazy { adxData?.rtbSeat?.getOrNull(0) }
    private var adsManager: AdsManager? = null
    private var adEventInfo: AdEvent? = null
    /**
     * Lazy because it looks up views, so its first access must come after setContentView;
     * configPlaySdk is that first access in onCreate.
     */
    private val adsLoader: AdsLoader by lazy {
        val audioManager = getSystemService(Context.AUDIO_SERVICE) as? AudioManager
        val adxvideoView: AdxVideoView = findViewById(R.id.videoView)
        val playerContainer: FrameLayout = findViewById(R.id.videoPlayerContainer)
        val player = AdxVideoAdPlayer(adxvideoView, audioManager)
        val adDisplayContainer = ImaSdkFactory.createAdDisplayContainer(playerContainer, player)
        val imaSdkSettings = (ImaSdkFactory.getInstance().createImaSdkSettings().apply {
            language = getLanguage2()
        })
        ImaSdkFactory.getInstance().createAdsLoader(this, imaSdkSettings, adDisplayContainer)
    }

    /**
     * Stays false until showAdPlayCompleteUI, which makes onBackPressed honour the back key.
     */
    private var canBackPress = false
    /**
     * True only after ALL_ADS_COMPLETED and reset by a manager error; onDestroy uses it to decide
     * whether to send onRewardClicked.
     */
    private var isAdLoaded = false

    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.activity_adx_interstitial_video_activity)
            // Finishing here sends no failure callback, but onDestroy still runs and reports
            // onRewardClosed when adxData is present.
            if (rtbSeat == null) {
                finish()
                return
            }
            configPlaySdk()
            playAds()
            setListener()
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    private fun setListener() {
        //关闭
        findViewById<ImageView>(R.id.ivClose).setOnClickListener { finish() }
        //广告点击
        findViewById<FrameLayout>(R.id.videoPlayerClick).setOnClickListener {
            // Taps on the overlay are ignored until the LOADED event has stored adEventInfo.
            val eventInfo = adEventInfo ?: return@setOnClickListener
            adClicked(eventInfo)
        }
        // A non-null bitmap from the video view is shown in the iv image, and null hides it.
        findViewById<AdxVideoView>(R.id.videoView).onLastDisPlay = {
            if (it != null) {
                findViewById<ImageView>(R.id.iv).setImageBitmap(it)
                findViewById<ImageView>(R.id.iv).visibility = View.VISIBLE
            } else {
                findViewById<ImageView>(R.id.iv).visibility = View.GONE
            }
        }
    }

    private fun adClicked(info: AdEvent) {
        // Only an ad that is an instance of c is handled; other ad types and an empty
        // click-through URL do nothing.
        val cAd = info.ad as? c ?: return
        if (TextUtils.isEmpty(cAd.clickThruUrl)) {
            return
        }
        // Exceptions from startActivity, such as no app to open the URL, are swallowed, and
        // onRewardReady is sent only when the launch succeeded.
        runCatching {
            val action = Intent().setAction(Intent.ACTION_VIEW)
                .setData(Uri.parse(cAd.clickThruUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(action)
        }.onSuccess {
            adxData?.let { data ->
                AdxRewardLauncher.rewardListener?.onRewardReady(
                    data
                )
            }
        }
    }

    private fun configPlaySdk() {
        // A loader-level error has no manager yet, so it only reports failure and unlocks closing.
        adsLoader.addAdErrorListener { event ->
            d("AdsLoader addAdErrorListener: ${event.error}", "MARS_AD_LOG")
            AdxRewardLauncher.rewardListener?.onRewardShowFailed(
                adxData,
                event.error.toString()
            )
            showAdPlayCompleteUI()
        }
        // The manager's listeners are attached before init so that events raised during init and
        // start are caught.
        adsLoader.addAdsLoadedListener { adsEvent ->
            adsManager = adsEvent.adsManager
            adsManager?.addAdErrorListener { event ->
                d("AdsLoader addAdErrorListener: ${event.error}", "MARS_AD_LOG")
                isAdLoaded = false
                AdxRewardLauncher.rewardListener?.onRewardShowFailed(
                    adxData,
                    event.error.toString()
                )
                // Drops the failing ad break before the close button is shown.
                adsManager?.discardAdBreak()
                showAdPlayCompleteUI()
            }
            adsManager?.addAdEventListener { adEvent ->
                if (adEvent.type != AdEvent.AdEventType.AD_PROGRESS) {
                    //无需打印进度
                    d("AdsLoader addAdEventListener: ${adEvent}", "MARS_AD_LOG")
                }
                when (adEvent.type) {
                    AdEvent.AdEventType.LOADED -> {
                        // Keeps the event so overlay clicks can reach its ad, then starts playback
                        // at once.
                        adEventInfo = adEvent
                        adsManager?.start()
                    }

                    AdEvent.AdEventType.STARTED -> {
                        findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                        // The reward is reported as soon as playback starts, not when the video
                        // ends.
                        adxData?.let { AdxRewardLauncher.rewardListener?.onRewardEarned(it) }
                    }

                    AdEvent.AdEventType.ALL_ADS_COMPLETED -> {
                        showAdPlayCompleteUI()
                        isAdLoaded = true
                    }

                    // The SDK's own click is reported as onRewardReady; TAPPED goes through the
                    // same path as an overlay click.
                    AdEvent.AdEventType.CLICKED -> {
                        adxData?.let {
                            AdxRewardLauncher.rewardListener?.onRewardReady(it)
                        }
                    }

                    AdEvent.AdEventType.TAPPED -> {
                        adClicked(adEvent)
                    }

                    else -> Unit
                }
            }
            val adsRenderingSettings = ImaSdkFactory.getInstance().createAdsRenderingSettings()
            // The SDK's built-in ad UI is turned off, leaving the layout's own close button and
            // overlay.
            adsRenderingSettings.setDisableUi(true)
            adsRenderingSettings.setEnablePreloading(true)
            adsManager?.init(adsRenderingSettings)
        }
    }

    private fun playAds() {
        val rtbSeat = this.rtbSeat ?: return
        // Create the ads request.
        val request = ImaSdkFactory.getInstance().createAdsRequest()
        request.adsResponse = rtbSeat.adm

        // Report the video view's position and duration as the content progress.
        request.contentProgressProvider = ContentProgressProvider {
            // For example, a duration of 30000 and a position of 12000 give
            // VideoProgressUpdate(12000, 30000). A duration of 0 or below, or an exception,
            // returns VIDEO_TIME_NOT_READY, and a failed position read reports 0.
            val duration = runCatching {
                findViewById<AdxVideoView>(R.id.videoView).duration.toLong()
            }.getOrDefault(-1L)
            if (duration <= 0) {
                return@ContentProgressProvider VideoProgressUpdate.VIDEO_TIME_NOT_READY
            }
            val progress: Long = runCatching {
                findViewById<AdxVideoView>(R.id.videoView).currentPosition.toLong()
            }.getOrDefault(0L)
            return@ContentProgressProvider VideoProgressUpdate(progress, duration)
        }

        // Request the ad. After the ad is loaded, the listener set in configPlaySdk() is called.
        adsLoader.requestAds(request)
    }

    private fun showAdPlayCompleteUI() {
        canBackPress = true
        findViewById<ImageView>(R.id.ivClose).visibility = View.VISIBLE
    }

    override fun onBackPressed() {
        // Back presses are swallowed until an error or completion sets canBackPress.
        if (canBackPress) {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        try {
            super.onDestroy()
            // Accessing adsLoader here creates it if onCreate finished early, so release always
            // has an instance.
            adsLoader.release()
            adsManager?.destroy()
            findViewById<AdxVideoView>(R.id.videoView).release()
            if (isAdLoaded) {
                // onRewardClicked is sent only after a full completion, and onRewardClosed follows
                // whenever adxData exists.
                adxData?.let { AdxRewardLauncher.rewardListener?.onRewardClicked(it) }
            }
            adxData?.let { AdxRewardLauncher.rewardListener?.onRewardClosed(it) }
            // Clearing the shared listener keeps a later launch from receiving this activity's
            // events.
            AdxRewardLauncher.rewardListener = null
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    override fun onPause() {
        try {
            super.onPause()
            // adsManager is null until the ad has loaded, so pausing before then does nothing.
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

    override fun onPostCreate(savedInstanceState: Bundle?) {
        try {
            // Wrapped only so that exceptions from the base class go to GaeaExceptionCatcher
            // instead of propagating.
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
