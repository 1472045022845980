/*
 * Shows a full-screen native ad chosen by the top activity's orientation, once one is ready.
 * showAd checks readiness through ensureAdReady, stores the caller's callback in the shared
 * adCallBacks map under a key, and starts the activity with that key as an extra. initView reads
 * the key back, checks the ad again, renders it and reports MixShowAdSuccess or MixShowAdFail
 * through the stored callback. A two-step countdown on the main handler then reveals the close
 * button, and the back key is ignored until it does.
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
import com.cyviren.compass.ActivityLifecycleManager
import com.cyviren.compass.ads.AdManager
import com.cyviren.compass.ads.logAd
import com.cyviren.compass.crash.GaeaExceptionCatcher

internal class MixOutAppendNativeAdActivity : AppCompatActivity() {

    /**
     * Countdown step posted on the main handler. It is assigned at the start of initView, so the
     * failure path there and onDestroy can remove it.
     */
    private lateinit var closeTask: Runnable
    /**
     * Seconds left before the close button shows. Starting at 2, the first tick shows 1 and posts
     * again, and the second reaches 0 and reveals the button, about 2 s after the ad is shown.
     */
    private var closeCountdown = 2
    /**
     * Key of this screen's entry in adCallBacks, read from the launch intent. If the extra is
     * missing it stays null and every callback lookup finds nothing.
     */
    private var callKey: String? = null
    /**
     * Set when the countdown ends or the close button is pressed; until then onBackPressed does
     * nothing.
     */
    private var isAllowClose = false

    @Volatile
    private var isCallClose = false

    companion object {

        private const val SHOW_AD_CALL_KEY: String = "show_ad_call_key"
        /**
         * Callbacks of pending screens, keyed by the caller's key and shared across the process
         * through the companion. showAd adds an entry and onDestroy removes it, and a second
         * showAd with the same key replaces the earlier callback.
         */
        private val adCallBacks = LinkedHashMap<String, (MixShowState) -> Unit>()

        /**
         * Returns the portrait ad when the top activity is in portrait or there is no top
         * activity, and the landscape ad in any other orientation, including undefined.
         */
        private fun selectAd(): MonitoredAdPresenter {
            val activity = ActivityLifecycleManager.getTopActivity()
            return if(activity != null){
                if(activity.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT){
                     AdManager.getPortraitNativeAd()
                }else{
                    AdManager.getLandscapeNativeAd()
                }
            }else{
                return AdManager.getPortraitNativeAd()
            }
        }

        /**
         * 判断广告是否准备好，未准备好时释放该广告
         */
        fun ensureAdReady():Boolean{
            val ad = selectAd()
            val ready = ad.isAdAvailable()
            // An ad that is not ready starts loading here, so a false result means it must not be
            // shown now.
            if(!ready){
                ad.loadAd()
            }
            return ready
        }

        /**
         * Returns false without storing call when no ad is ready. On true, call later receives the
         * states the started activity reports.
         */
        fun showAd(
            fac: Activity,
            key: String,
            call: (MixShowState) -> Unit
        ): Boolean {
            logAd("[二次广告]进入了显示二次广告逻辑...")
            if (!ensureAdReady()) {
                logAd("[二次广告]没有更多的二次广告，放弃...")
                return false
            }

            // Stored before startActivity so the entry already exists when the new activity's
            // initView looks it up.
            adCallBacks[key] = call
            // Only the key travels in the intent; the ad itself is picked again in initView
            // through selectAd.
            val intent = Intent(fac, MixOutAppendNativeAdActivity::class.java)
            intent.putExtra(SHOW_AD_CALL_KEY, fac.toString())
            intent.putExtra(SHOW_AD_CALL_KEY, key)
            fac.startActivity(intent)
            return true
        }
    }

    /**
     * Stops the pending countdown and reports MixShowAdClose to the stored callback. It does not
     * finish the activity, so each caller does that itself.
     */
    private fun closeAd() {
        isCallClose = true
        HandlerUtils.getMainHandler().removeCallbacks(closeTask)
        adCallBacks[callKey]?.invoke(MixShowAdClose)
    }

    private fun initView() {
        // Each run takes one off closeCountdown. Above zero it shows the new value and posts
        // itself again after 1000 ms; at zero it allows closing and swaps the counter for the
        // close button.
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
        // Read before the availability check so the failure path below can still reach the
        // caller's callback.
        callKey = intent.getStringExtra(SHOW_AD_CALL_KEY)

        val adHelper = selectAd()
        if (!adHelper.isAdAvailable()) {
            // 提前检查广告 是否可用，如果还是无法使用，则 放弃 不进行显示
            logAd("[二次广告]页面中检查广告不可用。放弃...")
            // On this path the caller gets MixShowAdFail, then MixShowAdClose from closeAd, and
            // the activity finishes without showing anything.
            adCallBacks[callKey]?.invoke(MixShowAdFail)
            closeAd()
            finish()
            return
        }
        // Pressing close stops the countdown early, reports the close through closeAd and
        // finishes.
        findViewById<ImageView>(R.id.close).setOnClickListener {
            HandlerUtils.getMainHandler().removeCallbacks(closeTask)
            isAllowClose = true
            closeAd()
            finish()
        }
        findViewById<TextView>(R.id.time).text = closeCountdown.toString()
        selectAd().showInLayout(this, findViewById<FrameLayout>(R.id.ad_container))
        // Success is reported right after the ad is placed in the container, before the countdown
        // starts.
        adCallBacks[callKey]?.invoke(MixShowAdSuccess)
        // First tick comes after 1 s; closeTask reposts itself until the count reaches zero.
        HandlerUtils.getMainHandler().postDelayed(closeTask, 1000)
        logAd("[二次广告]广告展示成功")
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
     * Once closing is allowed, it reports MixShowAdClose directly rather than through closeAd,
     * then lets the default handling finish the activity.
     */
    override fun onBackPressed() {
        // 判断是否允许关闭，如果不允许，则不处理事件
        if (!isAllowClose) {
            return
        }
        adCallBacks[callKey]?.invoke(MixShowAdClose)
        super.onBackPressed()
    }

    /**
     * Window flags are set before super.onCreate and the content. initView then shows the ad and
     * lockScreen pins the current orientation. Any throw goes to GaeaExceptionCatcher, the caller
     * gets MixShowAdClose if its key was already read, and the activity finishes.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            logAd("[二次广告]广告页面已暂时...")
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
            adCallBacks[callKey]?.invoke(MixShowAdClose)
            finish()
        }
    }

    override fun onDestroy() {
        try {
            // The entry is removed before closeAd runs, so the closeAd here only stops the
            // countdown and reports nothing to the caller.
            adCallBacks.remove(callKey)
            closeAd()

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
