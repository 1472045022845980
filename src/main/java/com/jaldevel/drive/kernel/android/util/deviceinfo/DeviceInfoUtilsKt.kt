@file:JvmName("DeviceInfoExt")

package com.jaldevel.drive.kernel.android.util.deviceinfo

import android.content.Context

/** Pixels for the given dp in this context, rounded to the nearest pixel. */
fun Context.dp2px(dp: Float): Int = DeviceInfoUtils.dip2px(this, dp)
