package com.jaldevel.drive.util

import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils

/**
 * dp to pixels with the application's display metrics; the behaviour is [DeviceInfoUtils]'s.
 */
object PixelUtils {

    @JvmStatic
    fun dp2px(dp: Float): Int = DeviceInfoUtils.dp2px(dp)
}
