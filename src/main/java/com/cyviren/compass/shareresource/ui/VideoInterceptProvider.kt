/*
 * Exposes the video intercept time from DeviceUtil as a top-level function.
 */
package com.cyviren.compass.shareresource.ui

import com.cyviren.compass.util.DeviceUtil

fun getVideoInterceptTime(): Long = DeviceUtil.getVideoIntercept()
