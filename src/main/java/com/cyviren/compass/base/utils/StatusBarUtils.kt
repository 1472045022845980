package com.cyviren.compass.base.utils

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.WindowManager
import androidx.annotation.ColorInt
import com.cyviren.compass.ActivityLifecycleManager
import com.cyviren.compass.util.StatusBarUtils as Bars

/**
 * The status bar looks under the names the pages use: transparent over the content
 * ([com.cyviren.compass.util.StatusBarUtils]), a given colour, dark icons on a light bar or light
 * icons on a dark one.
 */
object StatusBarUtils {

    @JvmStatic fun getStatusBarHeight(context: Context?): Int = Bars.getStatusBarHeight(context)

    /** Whether the app is in the foreground (an activity of it is started). */
    @JvmStatic fun isActive(): Boolean = ActivityLifecycleManager.isAppForeground()

    // the transparent bar over the content
    @JvmStatic fun setTransparentStatusBar(activity: Activity) = Bars.setTransparentStatusBar(activity)
    @JvmStatic fun setStatusBarTransparent(activity: Activity) = Bars.setTransparentStatusBar(activity)
    @JvmStatic fun setTransparent(activity: Activity) = Bars.setTransparentStatusBar(activity)
    @JvmStatic fun setTranslucent(activity: Activity) = Bars.setTransparentStatusBar(activity)
    @JvmStatic fun setImmersiveStatusBar(activity: Activity) = Bars.setTransparentStatusBar(activity)
    @JvmStatic fun prepareStatusBar(activity: Activity) = Bars.setTransparentStatusBar(activity)
    @JvmStatic fun onPreCreate(activity: Activity) = Bars.setTransparentStatusBar(activity)
    @JvmStatic fun initStatusBar(activity: Activity) = Bars.setTransparentStatusBar(activity)
    @JvmStatic fun setupStatusBar(activity: Activity) = Bars.setTransparentStatusBar(activity)
    @JvmStatic fun setupWindow(activity: Activity) = Bars.setTransparentStatusBar(activity)
    @JvmStatic fun setStatusBar(activity: Activity) = Bars.setTransparentStatusBar(activity)

    /** Applies the transparent bar again once the window is built (after super.onCreate). */
    @JvmStatic fun restoreStatusBar(activity: Activity) = Bars.setTransparentStatusBar(activity)

    // dark icons, for a light bar
    @JvmStatic
    fun setLightStatusBar(activity: Activity) {
        val decor = activity.window.decorView
        decor.systemUiVisibility = decor.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }

    @JvmStatic fun setDarkIcons(activity: Activity) = setLightStatusBar(activity)
    @JvmStatic fun setStatusBarDarkIcons(activity: Activity) = setLightStatusBar(activity)
    @JvmStatic fun setStatusBarLightMode(activity: Activity) = setLightStatusBar(activity)
    @JvmStatic fun setStatusBarMode(activity: Activity) = setLightStatusBar(activity)
    @JvmStatic fun setStatusBarStyle(activity: Activity) = setLightStatusBar(activity)
    @JvmStatic fun updateStatusBarStyle(activity: Activity) = setLightStatusBar(activity)
    @JvmStatic fun setStatusBarWhite(activity: Activity) = Bars.setStatusBarWhite(activity)

    // light icons, for a dark bar
    @JvmStatic
    fun setDarkStatusBar(activity: Activity) {
        val decor = activity.window.decorView
        decor.systemUiVisibility = decor.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
    }

    @JvmStatic fun setStatusBarDarkMode(activity: Activity) = setDarkStatusBar(activity)
    @JvmStatic fun setStatusBarTextWhite(activity: Activity) = setDarkStatusBar(activity)
    @JvmStatic fun setStatusBarTextBlack(activity: Activity) = setLightStatusBar(activity)
    @JvmStatic fun setTranslucentStatusBar(activity: Activity) = Bars.setTransparentStatusBar(activity)

    @JvmStatic
    fun setStatusBarColor(activity: Activity, @ColorInt color: Int) {
        val window = activity.window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = color
    }

    @JvmStatic fun setSystemBarColor(activity: Activity, @ColorInt color: Int) = setStatusBarColor(activity, color)
}
