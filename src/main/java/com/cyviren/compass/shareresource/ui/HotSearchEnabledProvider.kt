/*
 * A singleton no-argument function that asks DeviceUtil whether hot search is enabled on every
 * call, holding no state.
 */
package com.cyviren.compass.shareresource.ui

import com.cyviren.compass.util.DeviceUtil
import kotlin.jvm.internal.Lambda

private object HotSearchEnabledProvider : Lambda<Boolean>(0), () -> Boolean {

    override fun invoke(): Boolean = DeviceUtil.isHotSearchEnabled()
}
