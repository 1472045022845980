package com.cyviren.compass.util

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.View
import android.view.WindowManager

/** The status bar's height and its two looks: transparent over the content, or white with dark icons. */
object StatusBarUtils {
    private const val DEFAULT_HEIGHT_DP = 24f

    /** The platform's status bar height in pixels (24dp when the platform does not say); 0 without a context. */
    @JvmStatic
    fun getStatusBarHeight(context: Context?): Int {
        val resources = context?.resources ?: return 0
        val id = resources.getIdentifier("status_bar_height", "dimen", "android")
        if (id > 0) {
            return resources.getDimensionPixelSize(id)
        }
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_HEIGHT_DP, resources.displayMetrics).toInt()
    }

    /** Lays the page out under a transparent status bar. */
    @JvmStatic
    fun setTransparentStatusBar(activity: Activity) {
        val window = activity.window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        window.statusBarColor = Color.TRANSPARENT
    }

    @JvmStatic
    fun setStatusBarTransparent(activity: Activity) = setTransparentStatusBar(activity)

    /** Set before the window is built (before super.onCreate): the transparent status bar. */
    @JvmStatic
    fun prepareStatusBar(activity: Activity) = setTransparentStatusBar(activity)

    @JvmStatic
    fun setupBeforeCreate(activity: Activity) = setTransparentStatusBar(activity)

    /** A white status bar with dark icons. */
    @JvmStatic
    fun setStatusBarWhite(activity: Activity) {
        val window = activity.window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.WHITE
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }
}
