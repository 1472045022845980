package com.torsavio.united.core.os

import android.content.Context

object ScreenUtils {
    /** Width of the screen in pixels, in the current orientation. */
    @JvmStatic
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels
}
