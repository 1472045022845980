/*
 * Plays one VAST ad taken from the first RTB seat of the AdxData passed in the intent, using the
 * IMA SDK and a custom video view. onCreate builds the ads loader, requests ads with the seat's
 * markup, wires up the click and close views, and posts a timer that shows the close button if
 * playback has not started within the loading time. When IMA reports STARTED, that timer is
 * reposted with the show-close delay, and errors or completion show the close button at once. Back
 * presses are ignored until the close button is visible. onDestroy releases IMA and the video view
 * and clears the launcher's shared listener state.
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
import com.google.ads.interactivemedia.v3.api.AdsManager
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory
import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate
import com.google.ads.interactivemedia.v3.impl.data.c
import com.torsavio.kotlin.extension.d
import com.torsavio.united.core.util.mainthread.MainHandlerHolder
import com.torsavio.united.international.ads.adx.helper.getLanguage2
import com.torsavio.united.international.ads.adx.model.AdxData
import com.torsavio.united.international.ads.adx.model.RtbSeat
import com.torsavio.united.international.ads.adx.widget.AdxVideoView
import com.torsavio.united.international.ads.init.AdSdkInitializer
import com.cyviren.compass.crash.GaeaExceptionCatcher
import java.util.concurrent.TimeUnit

class AdxInterstitialVideoActivity : FragmentActivity() {
    private val tag = "VideoActivity"

    /**
     * Null when the extra is missing, which leaves rtbSeat null too.
     */
    private val adxData: AdxData? by lazy {
        intent.getParcelableExtra<AdxData>("adx_data")
    }

    /**
     * Only the first seat is used. A null or empty seat list gives null, and onCreate then
     * finishes at once.
     */
    private val rtbSeat: RtbSeat? by lazy {
        adxData?.rtbSeat?.firstOrNull()
    }

    /**
     * The SDK parameter is in seconds and is converted to milliseconds, so the default of 5 gives
     * 5000 ms. The value serves as both the VAST load timeout and the first delay before the close
     * button appears.
     */
    private val loadingTime by lazy {
        TimeUnit.SECONDS.toMillis(
            AdSdkInitializer.getParams()?.adxInterstitialLoadingTime ?: 5
        )
    }

    /**
     * Delay after playback starts before the close button shows. The default of 10 gives 10000 ms.
     */
    private val showCloseTime by lazy {
        TimeUnit.SECONDS.toMillis(
            AdSdkInitializer.getParams()?.adxInterstitialShowCloseTime ?: 10
        )
    }

    private var adsManager: AdsManager? = null

    /**
     * Built on first access, so it must run after setContentView because it looks up views. When
     * onCreate finishes early, the first access is in onDestroy, which builds the loader only to
     * release it.
     */
    private val adsLoader by lazy {
        val videoView = findViewById<AdxVideoView>(R.id.videoView)
        val audioManager = getSystemService(Context.AUDIO_SERVICE) as? AudioManager
        val adDisplayContainer = ImaSdkFactory.createAdDisplayContainer(
            findViewById<FrameLayout>(R.id.videoPlayerContainer),
            AdxVideoAdPlayer(videoView, audioManager)
        )
        val sdkSettings = ImaSdkFactory.getInstance().createImaSdkSettings()
        sdkSettings.language = getLanguage2()
        ImaSdkFactory.getInstance().createAdsLoader(this, sdkSettings, adDisplayContainer)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.activity_adx_interstitial_video_activity)
            // Without a seat there is no ad markup, so the activity closes before any IMA setup.
            if (rtbSeat == null) {
                finish()
                return
            }
            // The loader listeners are registered in configPlaySdk before playAds issues the
            // request.
            configPlaySdk()
            playAds()
            setListener()
            // Fallback timer. If no STARTED event arrives within loadingTime, the player is hidden
            // and the close button is shown.
            sendSkipRunnable(loadingTime)
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    /**
     * Checked because the shared main handler can still run this after the activity has begun
     * finishing.
     */
    private val showSkipUIRunnable = Runnable {
        if (!isFinishing && !isDestroyed) {
            showSkipUI()
        }
    }
    /**
     * Read by onBackPressed. It becomes true only through showAdPlayCompleteUI.
     */
    private var canBackPress = false

    private fun setListener() {
        findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            finish()
        }
        findViewById<FrameLayout>(R.id.videoPlayerClick).setOnClickListener {
            // Clicks before LOADED do nothing, because adEventInfo is still null then.
            adEventInfo?.let(::adClicked)
        }
        // A non-null bitmap from the video view is shown in iv, and null hides iv.
        findViewById<AdxVideoView>(R.id.videoView).onLastDisPlay = { bmp ->
            if (bmp != null) {
                findViewById<ImageView>(R.id.iv).setImageBitmap(bmp)
                findViewById<ImageView>(R.id.iv).visibility = View.VISIBLE
            } else {
                findViewById<ImageView>(R.id.iv).visibility = View.GONE
            }
        }
    }

    private fun removeSkipRunnable() {
        MainHandlerHolder.mainHandler
            .removeCallbacks(
                showSkipUIRunnable
            )
    }

    /**
     * Posts to the shared main handler, so the runnable outlives the activity unless
     * removeSkipRunnable cancels it.
     */
    private fun sendSkipRunnable(time: Long) {
        MainHandlerHolder.mainHandler.postDelayed(showSkipUIRunnable, time)
    }

    private fun showSkipUI() {
        findViewById<FrameLayout>(R.id.videoPlayerContainer).visibility = View.GONE
        showAdPlayCompleteUI()
    }

    private fun showAdPlayCompleteUI() {
        canBackPress = true
        findViewById<ImageView>(R.id.ivClose).visibility = View.VISIBLE
    }


    private var adEventInfo: AdEvent? = null

    /**
     * Reads the click-through URL from the event's ad only when it casts to c. A missing or empty
     * URL returns without doing anything. runCatching swallows a failed launch, such as no app
     * handling the URL, and the listener is notified only when startActivity succeeds.
     */
    private fun adClicked(it: AdEvent) {
        val singleImpression = it.ad as? c
        if (singleImpression == null || TextUtils.isEmpty(singleImpression.clickThruUrl)) {
            return
        }

        runCatching {
            val intent = Intent()
                .setAction(Intent.ACTION_VIEW)
                .setData(Uri.parse(singleImpression.clickThruUrl))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

            startActivity(intent)
        }.onSuccess {
            adxData?.let { AdxInterstitialLauncher.interceptListener?.onInterstitialReady(it) }
        }
    }


    private fun configPlaySdk() {
        // Loader-level errors, such as unparsable markup or a load timeout, report the failure and
        // unlock the close button.
        adsLoader.addAdErrorListener {
            d("AdsLoader addAdErrorListener: ${it.error}", "MARS_AD_LOG")
            AdxInterstitialLauncher.interceptListener
                ?.onInterstitialShowFailed(adxData, it.error.toString())

            showAdPlayCompleteUI()

        }
        // Runs once the response is loaded. The manager is kept for the pause, resume and destroy
        // calls.
        adsLoader.addAdsLoadedListener {
            adsManager = it.adsManager
            adsManager?.addAdErrorListener {
                d("AdsLoader addAdErrorListener: ${it.error}", "MARS_AD_LOG")
                AdxInterstitialLauncher.interceptListener
                    ?.onInterstitialShowFailed(
                        adxData,
                        it.error.toString()
                    )
                // Drops the failing break before the close button is shown.
                adsManager?.discardAdBreak()
                showAdPlayCompleteUI()
            }
            adsManager?.addAdEventListener { event ->
                if (event.type != AdEvent.AdEventType.AD_PROGRESS) {
                    d("AdsLoader addAdEventListener: $event", "MARS_AD_LOG")
                }
                when (event.type) {
                    AdEvent.AdEventType.LOADED -> {
                        // The event is kept for the click overlay, and start() begins playback.
                        adEventInfo = event
                        adsManager?.start()
                    }

                    AdEvent.AdEventType.STARTED -> {
                        findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                        // Replaces the loading timer with the show-close timer. With the defaults,
                        // the close button appears 10000 ms after playback starts.
                        removeSkipRunnable()
                        sendSkipRunnable(showCloseTime)

                        adxData?.let { AdxInterstitialLauncher.interceptListener?.onInterstitialClicked(it) }


                    }

                    AdEvent.AdEventType.ALL_ADS_COMPLETED -> {
                        showAdPlayCompleteUI()
                    }

                    AdEvent.AdEventType.CLICKED -> {
                        adxData?.let { AdxInterstitialLauncher.interceptListener?.onInterstitialReady(it) }
                    }

                    // Taps are handled by the same click path as the overlay.
                    AdEvent.AdEventType.TAPPED -> adClicked(event)
                    else -> Unit
                }
            }
            val adsRenderingSettings = ImaSdkFactory.getInstance().createAdsRenderingSettings()
            // IMA's own UI is off, so the close button and the click overlay in this layout handle
            // close and click.
            adsRenderingSettings.setDisableUi(true)
            adsRenderingSettings.setEnablePreloading(true)
            adsManager?.init(adsRenderingSettings)
        }
    }


    /**
     * Back does nothing until the close button has been shown.
     */
    override fun onBackPressed() {
        if (canBackPress) {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        try {
            super.onDestroy()
            // Cancels the pending runnable so it cannot touch views after destroy.
            removeSkipRunnable()
            adsLoader.release()
            adsManager?.destroy()
            findViewById<AdxVideoView>(R.id.videoView).release()
            AdxInterstitialLauncher.interceptActive = false
            adxData?.let { AdxInterstitialLauncher.interceptListener?.onInterstitialImpression(it) }
            // The listener is cleared only after the final callback above has used it.
            AdxInterstitialLauncher.interceptListener = null

        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    private fun playAds() {
        val seat = this.rtbSeat ?: return
        val request = ImaSdkFactory.getInstance().createAdsRequest()
        // The timeout is given in milliseconds as a float, so the default is 5000f.
        request.setVastLoadTimeout(loadingTime.toFloat())
        // The seat's adm goes in as an inline response, so no ad tag URL is fetched.
        request.adsResponse = seat.adm
        val contentProgressProvider = object : ContentProgressProvider {
            override fun getContentProgress(): VideoProgressUpdate {
                val duration = try {
                    findViewById<AdxVideoView>(R.id.videoView).duration.toLong()
                } catch (e: Throwable) {
                    -1L
                }
                // A duration of zero or less, including -1 from a failed lookup, is reported as
                // not ready.
                if (duration <= 0) {
                    return VideoProgressUpdate.VIDEO_TIME_NOT_READY
                }
                val pos = try {
                    findViewById<AdxVideoView>(R.id.videoView).currentPosition.toLong()
                } catch (e: Throwable) {
                    // A failed position read falls back to the start of the video.
                    0L
                }
                val videoProgressUpdate: VideoProgressUpdate = VideoProgressUpdate(pos, duration)
                return videoProgressUpdate
            }
        }

        request.contentProgressProvider = contentProgressProvider

        adsLoader.requestAds(request)
    }


    override fun onPause() {
        try {
            super.onPause()
            // Null until the ads have loaded, so pausing before then does nothing.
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
