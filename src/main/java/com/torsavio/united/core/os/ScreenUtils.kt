package com.torsavio.united.core.os

import android.content.Context
import android.content.res.Resources
import com.cyviren.compass.util.StatusBarUtils
import kotlin.math.roundToInt

object ScreenUtils {
    /** The context's metrics; the system's when there is no context. */
    private fun metrics(context: Context?) = (context?.resources ?: Resources.getSystem()).displayMetrics

    /** Width of the screen in pixels, in the current orientation. */
    @JvmStatic
    fun getScreenWidth(context: Context?): Int = metrics(context).widthPixels

    /** Height of the screen in pixels, in the current orientation. */
    @JvmStatic
    fun getScreenHeight(context: Context?): Int = metrics(context).heightPixels

    /** [dp] in pixels, rounded to the nearest pixel. */
    @JvmStatic
    fun dp2px(context: Context?, dp: Double): Int = (dp * metrics(context).density).roundToInt()

    @JvmStatic
    fun dpToPx(context: Context?, dp: Double): Int = dp2px(context, dp)

    @JvmStatic
    fun getStatusBarHeight(context: Context?): Int = StatusBarUtils.getStatusBarHeight(context)
}
