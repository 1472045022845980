package com.cyviren.compass.ui.util.device.screen

import android.content.Context

object ScreenUtils {
    /** Height of the screen in pixels, in the current orientation. */
    @JvmStatic
    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels
}
