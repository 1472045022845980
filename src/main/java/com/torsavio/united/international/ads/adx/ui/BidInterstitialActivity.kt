/*
 * Shows a full-screen interstitial ad from the first RtbSeat of the AdxData parcelable in the
 * launching intent, and finishes at once if there is no seat. onCreate sets an AdxWebViewClient
 * whose callbacks swap the progress bar for the web view and forward show and click events to
 * AdxSdk.adListener. Closing unlocks two seconds after the ad appears, or right away on a display
 * failure. onDestroy releases the web view, resets AdxSdk.adShowing and currentData, and reports
 * the close.
 */
package com.torsavio.united.international.ads.adx.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.fragment.app.FragmentActivity
import com.cyviren.compass.crash.GaeaExceptionCatcher
import com.torsavio.united.core.util.thread.MainThreadHandler
import com.torsavio.united.international.ads.adx.model.AdxData
import com.torsavio.united.international.ads.adx.model.RtbSeat
import com.torsavio.united.international.ads.adx.widget.AdxWebView
import com.torsavio.united.international.ads.adx.widget.AdxWebViewClient
import com.torsavio.united.international.ads.adx.widget.AdxWebViewEventListener

class BidInterstitialActivity : FragmentActivity() {

    /**
     * Resolved on first access from the intent extra, so it is null when the extra is missing.
     */
    private val adxData by lazy {
        readAdxData()
    }
    /**
     * Depends on adxData and is null when there is no data or the seat list is empty, because
     * getOrNull(0) on an empty list returns null.
     */
    private val rtbSeat by lazy {
        readFirstRtbSeat()
    }
    /**
     * Starts false so the user cannot leave before the ad shows or fails; both the close button
     * and onBackPressed read it.
     */
    private var canBackPress = false

    private fun readAdxData(): AdxData? {
        return intent.getParcelableExtra<AdxData>("adx_data")
    }

    private fun readFirstRtbSeat(): RtbSeat? {
        return adxData?.rtbSeat?.getOrNull(0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.ad_bid_interstitial)
            // With no seat there is nothing to render, so the activity closes before any listener
            // is set or any loading starts.
            if (rtbSeat == null) {
                finish()
                return
            }
            initListener()
            loadData()
        } catch (throwable: Throwable) {
            // Exceptions from any step here, including inflating the layout, go to this handler
            // instead of crashing the app.
            GaeaExceptionCatcher.handler(throwable)
        }
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            if (canBackPress) {
                finish()
            }
        }
        findViewById<AdxWebView>(R.id.adx_webview).setWebViewClient(AdxWebViewClient(this@BidInterstitialActivity,
            object : AdxWebViewEventListener {
                override fun onAdShown() {
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    findViewById<AdxWebView>(R.id.adx_webview).visibility = View.VISIBLE
                    adxData?.let {
                        AdxSdk.adListener?.onAdShow(it)
                    }
                    // The close button only becomes available after a short delay
                    MainThreadHandler.handler().postDelayed({
                        findViewById<ImageView>(R.id.iv_close).visibility = View.VISIBLE
                        canBackPress = true
                    }, 2000L)
                }

                override fun onAdClicked(url: String) {
                    adxData?.let {
                        AdxSdk.adListener?.onAdClick(it)
                    }
                }

                override fun onAdDisplayFailed(message: String) {
                    showDisplayedFailed(message)
                }
            }
        ))
    }

    /**
     * Serves both the empty adm case and web view failures, and lets the user close at once with
     * no delay.
     */
    private fun showDisplayedFailed(message: String) {
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_close).visibility = View.VISIBLE
        canBackPress = true
        // Unlike the show and click callbacks, this passes adxData even when it is null.
        AdxSdk.adListener?.onAdDisplayFailed(adxData, message)
    }

    private fun loadData() {
        findViewById<AdxWebView>(R.id.adx_webview).apply {
            setTransparent()
            // isEmpty returns true for null, so a null seat or a null adm both take the failure
            // path.
            if (TextUtils.isEmpty(rtbSeat?.adm)) {
                showDisplayedFailed("adm is null")
            } else {
                loadVastAdmData(rtbSeat?.adm, rtbSeat?.network)
            }
        }
    }

    override fun onDestroy() {
        try {
            super.onDestroy()
            findViewById<AdxWebView>(R.id.adx_webview).release()
            AdxSdk.adShowing = false
            // The close is reported only when adxData is non-null, and currentData is cleared
            // after that.
            adxData?.let {
                AdxSdk.adListener?.onAdClose(it)
            }
            AdxSdk.currentData = null
        } catch (throwable: Throwable) {
            GaeaExceptionCatcher.handler(throwable)
        }
    }

    override fun onBackPressed() {
        // While canBackPress is false, the back key is ignored and the ad stays on screen.
        if (canBackPress) {
            super.onBackPressed()
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        try {
            super.onPostCreate(savedInstanceState)
        } catch (throwable: Throwable) {
            GaeaExceptionCatcher.handler(throwable)
        }
    }

    override fun onPostResume() {
        try {
            super.onPostResume()
        } catch (throwable: Throwable) {
            GaeaExceptionCatcher.handler(throwable)
        }
    }
}
