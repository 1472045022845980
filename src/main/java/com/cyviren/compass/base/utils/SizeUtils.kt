package com.cyviren.compass.base.utils

import com.cyviren.compass.util.DensityUtils

/** dp <-> px, under the names that these callers use (see [DensityUtils]). */
object SizeUtils {
    @JvmStatic
    fun dp2px(dp: Float): Int = DensityUtils.dpToPx(dp)

    @JvmStatic
    fun dp2px(dp: Int): Int = DensityUtils.dpToPx(dp)

    @JvmStatic
    fun dpToPx(dp: Float): Int = DensityUtils.dpToPx(dp)

    @JvmStatic
    fun dip2px(dp: Float): Int = DensityUtils.dpToPx(dp)

    @JvmStatic
    fun dip2px(dp: Int): Int = DensityUtils.dpToPx(dp)

    @JvmStatic
    fun dp(dp: Float): Int = DensityUtils.dpToPx(dp)

    @JvmStatic
    fun px2dp(px: Float): Int = DensityUtils.pxToDp(px)

    @JvmStatic
    fun px2dp(px: Int): Int = DensityUtils.pxToDp(px.toFloat())
}
