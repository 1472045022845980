/*
 * Shows a native ad handed in by the caller, full screen, with a five-second countdown before it
 * can be closed. launch parks the ad in the companion's currentNativeAd and starts the activity
 * with two keys: a life key from the caller activity's toString and a call key from the caller.
 * initView reads both, renders the ad and sends MixShowAdSuccess to MixOutRegistry under them.
 * closeAd sends MixShowAdClose at most once, from the close button or onDestroy, and onDestroy
 * also asks the ad to load again and empties the slot.
 */
package com.cyviren.compass.ads.mixout

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowInsetsControllerCompat
import com.valnetec.drive.R
import com.torsavio.united.core.util.mainthread.MainThread as HandlerUtils
import com.torsavio.united.international.ads.presenter.common.MonitoredAdPresenter
import com.cyviren.compass.crash.GaeaExceptionCatcher

internal class MixOutNativeAdActivity : AppCompatActivity() {
    companion object {
        private const val SHOW_AD_LIFE_KEY: String = "show_ad_life_key"
        private const val SHOW_AD_CALL_KEY: String = "show_ad_call_key"
        /**
         * Holds only one ad at a time. launch replaces it, and onDestroy reloads and clears it.
         */
        private var currentNativeAd: MonitoredAdPresenter? = null

        /**
         * The ad reaches the activity through currentNativeAd rather than the intent; only the two
         * keys travel as extras.
         */
        fun launch(fac: Activity, key: String, nativeAd: MonitoredAdPresenter) {
            currentNativeAd = nativeAd
            val intent = Intent(fac, MixOutNativeAdActivity::class.java)
            // The caller activity's toString becomes the life key passed with every dispatch.
            intent.putExtra(SHOW_AD_LIFE_KEY, fac.toString())
            intent.putExtra(SHOW_AD_CALL_KEY, key)
            fac.startActivity(intent)
        }
    }

    /**
     * Both keys come from the intent in initView; closeAd sends nothing while either is null or
     * empty.
     */
    private var lifeKey: String? = null
    private var callKey: String? = null
    private lateinit var closeTask: Runnable
    /**
     * Starting at 5, ticks show 4, 3, 2 and 1, and the fifth reaches 0 and reveals the close
     * button, about 5 s after the ad is shown.
     */
    private var closeCountdown = 5
    private var isAllowClose = false

    /**
     * Guards closeAd so MixShowAdClose is dispatched at most once, although both the close button
     * and onDestroy call it.
     */
    @Volatile
    private var isCallClose = false

    /**
     * Checks both keys first. A missing key returns before the flag is set, so nothing is
     * dispatched and the countdown is left for onDestroy to remove.
     */
    private fun closeAd() {
        val lifeKeyLocal = lifeKey
        if (lifeKeyLocal.isNullOrEmpty()) {
            return
        }
        val callKeyLocal = callKey
        if (callKeyLocal.isNullOrEmpty()) {
            return
        }
        if (!isCallClose) {
            isCallClose = true
            HandlerUtils.getMainHandler().removeCallbacks(closeTask)
            MixOutRegistry.dispatch(lifeKeyLocal, callKeyLocal, MixShowAdClose)
        }
    }

    private fun initView() {
        lifeKey = intent.getStringExtra(SHOW_AD_LIFE_KEY)
        callKey = intent.getStringExtra(SHOW_AD_CALL_KEY)
        // The button stops the countdown, marks closing as allowed, calls closeAd and finishes.
        // The later closeAd from onDestroy then finds isCallClose set and sends nothing more.
        findViewById<ImageView>(R.id.close).setOnClickListener {
            HandlerUtils.getMainHandler().removeCallbacks(closeTask)
            isAllowClose = true
            closeAd()
            finish()
        }
        // Runs once a second from the main handler, counting down; at zero it hides the counter
        // and shows the close button.
        closeTask = Runnable {
            closeCountdown--
            if (closeCountdown > 0) {
                findViewById<TextView>(R.id.time).text = closeCountdown.toString()
                HandlerUtils.getMainHandler().postDelayed(closeTask, 1000)
            } else {
                isAllowClose = true
                findViewById<TextView>(R.id.time).text = closeCountdown.toString()
                findViewById<TextView>(R.id.time).visibility = View.GONE
                findViewById<ImageView>(R.id.close).visibility = View.VISIBLE
            }
        }

        findViewById<TextView>(R.id.time).text = closeCountdown.toString()
        // If the slot is empty, nothing is rendered, but success is still dispatched on the next
        // line.
        currentNativeAd?.showInLayout(this, findViewById<FrameLayout>(R.id.ad_container))
        // Null keys are sent as empty strings here, whereas closeAd sends nothing for them.
        MixOutRegistry.dispatch(lifeKey ?: "", callKey ?: "", MixShowAdSuccess)
        HandlerUtils.getMainHandler().postDelayed(closeTask, 1000)
    }

    /**
     * 锁定为当前的横竖屏方向
     */
    private fun lockScreen() {
        // Any orientation other than landscape, including undefined, locks to portrait.
        requestedOrientation =
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            } else {
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
    }
    /**
     * Lets the content draw under the status and navigation bars and makes both bars transparent.
     */
    private fun setStatusBarTran() {
        val window = window
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT
        val windowInsetsController =
            WindowInsetsControllerCompat(window, window.decorView)
        windowInsetsController.isAppearanceLightStatusBars = false // 设置状态栏图标为浅色
        windowInsetsController.isAppearanceLightNavigationBars = true // 设置导航栏图标为深色
    }

    /**
     * Unlike the close button, it does not call closeAd. Once closing is allowed, the default
     * finish leads to onDestroy, which sends the close state.
     */
    override fun onBackPressed() {
        // 判断是否允许关闭，如果不允许，则不处理事件
        if (!isAllowClose) {
            return
        }
        super.onBackPressed()
    }

    /**
     * On any throw the error goes to GaeaExceptionCatcher, closing is allowed and the activity
     * finishes. onDestroy then sends the close state only if initView had read both keys.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            setStatusBarTran()
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )  //全屏，隐藏状态栏
            super.onCreate(savedInstanceState)
            setContentView(R.layout.activity_mix_out_native_ad)
            initView()
            lockScreen()
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
            isAllowClose = true
            finish()
        }
    }

    override fun onDestroy() {
        try {
            // Has the shown ad's place load a fresh one and clears it, so the next launch starts
            // from an empty slot.
            currentNativeAd?.loadAd()
            currentNativeAd = null
            closeAd()
            // Repeats the removal closeAd may have done, covering the case where closeAd returned
            // early because a key was missing.
            HandlerUtils.getMainHandler().removeCallbacks(closeTask)
            super.onDestroy()
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    /**
     * Wraps the super call so a throw from it goes to GaeaExceptionCatcher instead of escaping.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        try {
            super.onPostCreate(savedInstanceState)
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    /**
     * Same guard as onPostCreate.
     */
    override fun onPostResume() {
        try {
            super.onPostResume()
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }
}
