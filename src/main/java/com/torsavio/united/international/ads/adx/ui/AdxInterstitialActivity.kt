/*
 * Shows one ad exchange interstitial in a WebView. It reads AdxData from the adx_data intent extra
 * and renders the adm markup of the first rtbSeat entry. If there is no seat, the activity
 * finishes at once; otherwise an AdxWebViewClient's callbacks toggle the progress bar, web view
 * and close icon and pass events to AdxInterstitialLauncher.interceptListener. Closing is blocked
 * until canBackPress turns true, which happens two seconds after loading or at once on failure.
 * Exceptions in onCreate, onDestroy, onPostCreate and onPostResume go to
 * GaeaExceptionCatcher.handler rather than propagating.
 */
package com.torsavio.united.international.ads.adx.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.valnetec.drive.R
import com.torsavio.united.core.util.mainthread.MainHandlerHolder
import com.torsavio.united.international.ads.adx.model.AdxData
import com.torsavio.united.international.ads.adx.widget.AdxWebViewClient
import com.torsavio.united.international.ads.adx.widget.AdxWebViewEventListener
import com.cyviren.compass.crash.GaeaExceptionCatcher
import kotlinx.android.synthetic.main.activity_adx_interstitial.*

class AdxInterstitialActivity : FragmentActivity() {

    // This one flag gates both the back button and the close icon.
    private var canBackPress = false
    private val adxData by lazy { intent.getParcelableExtra<AdxData>("adx_data") }
    // This is null when the extra is missing, rtbSeat is null, or the list is empty, and any of
    // these makes onCreate finish.
    private val rtbSeat by lazy { adxData?.rtbSeat?.getOrNull(0) }

    override fun onCreate(savedInstanceState: Bundle?) {
        runCatching {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.activity_adx_interstitial)
            // The layout is set before this check, so finishing still works. The return exits
            // onCreate itself, because runCatching is inline.
            if (rtbSeat == null) {
                finish()
                return
            }
            initListener()
            loadData()
        }.onFailure {
            GaeaExceptionCatcher.handler(it)
        }
    }

    override fun onDestroy() {
        runCatching {
            super.onDestroy()
            webView.release()
            AdxInterstitialLauncher.interceptActive = false
            // Runs on every destroy where adxData was parsed, including after a display failure or
            // an early finish. The listener is then cleared so the launcher keeps no reference to
            // it.
            adxData?.let { AdxInterstitialLauncher.interceptListener?.onInterstitialImpression(it) }
            AdxInterstitialLauncher.interceptListener = null
        }.onFailure {
            GaeaExceptionCatcher.handler(it)
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        runCatching {
            super.onPostCreate(savedInstanceState)
        }.onFailure {
            GaeaExceptionCatcher.handler(it)
        }
    }

    override fun onPostResume() {
        runCatching {
            super.onPostResume()
        }.onFailure {
            GaeaExceptionCatcher.handler(it)
        }
    }

    override fun onBackPressed() {
        if (canBackPress) {
            super.onBackPressed()
        }
    }

    private fun initListener() {
        ivClose.setOnClickListener {
            if (canBackPress) {
                finish()
            }
        }
        webView.webViewClient = AdxWebViewClient(this, webView, object : AdxWebViewEventListener {
            override fun onAdLoaded() {
                progressBar.visibility = View.GONE
                webView.visibility = View.VISIBLE
                adxData?.let { AdxInterstitialLauncher.interceptListener?.onInterstitialClicked(it) }
                // The close button only becomes usable a short while after the ad is shown
                MainHandlerHolder.mainHandler.postDelayed({
                    ivClose.visibility = View.VISIBLE
                    canBackPress = true
                }, 2000L)
            }

            override fun onAdClicked(url: String) {
                adxData?.let { AdxInterstitialLauncher.interceptListener?.onInterstitialReady(it) }
            }

            override fun onAdDisplayFailed(msg: String) {
                showDisplayedFailed(msg)
            }
        })
    }

    private fun loadData() {
        webView.setTransparent()
        // TextUtils.isEmpty treats null and an empty string the same way, so a seat without markup
        // goes straight to the failure path.
        if(TextUtils.isEmpty(rtbSeat?.adm)){
            showDisplayedFailed("adm is null")
        }else {
            webView.loadVastAdmData(rtbSeat?.adm, rtbSeat?.network)
        }
    }

    // Unlocks closing at once and shows the close icon, so a failed ad never leaves the screen
    // locked. adxData is passed as is and may be null here.
    private fun showDisplayedFailed(msg: String) {
        progressBar.visibility = View.GONE
        ivClose.visibility = View.VISIBLE
        canBackPress = true
        AdxInterstitialLauncher.interceptListener?.onInterstitialShowFailed(adxData, msg)
    }
}
