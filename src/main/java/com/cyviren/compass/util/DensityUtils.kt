package com.cyviren.compass.util

import android.content.res.Resources

/** dp <-> px on the screen's density (rounded to the nearest pixel). */
object DensityUtils {
    private val density: Float
        get() = Resources.getSystem().displayMetrics.density

    @JvmStatic
    fun dpToPx(dp: Float): Int = (dp * density + 0.5f).toInt()

    @JvmStatic
    fun dpToPx(dp: Int): Int = dpToPx(dp.toFloat())

    @JvmStatic
    fun dp2px(dp: Float): Int = dpToPx(dp)

    @JvmStatic
    fun dp2px(dp: Int): Int = dpToPx(dp.toFloat())

    @JvmStatic
    fun dip2px(dp: Float): Int = dpToPx(dp)

    @JvmStatic
    fun dipToPx(dp: Float): Int = dpToPx(dp)

    @JvmStatic
    fun dp(dp: Float): Int = dpToPx(dp)

    @JvmStatic
    fun pxToDp(px: Float): Int = (px / density + 0.5f).toInt()
}
