/*
 * Classifies ActivityInfo requested-orientation values as portrait or landscape. Each check
 * matches the fixed, sensor, reverse and user variant of its mode, so values such as unspecified
 * or full sensor count as neither.
 */
@file:JvmName("OrientationUtils")

package com.cyviren.compass.ui.preview

import android.app.Activity
import android.content.pm.ActivityInfo

/**
 * 是否为竖屏
 */
fun isPortraitOrientation(requestedOrientation: Int): Boolean {
    // Takes a raw value rather than an activity, so isRealChange can test the requested
    // orientation directly.
    return isPortraitRequested(requestedOrientation)
}

/**
 * 是否为横屏
 */
fun isLandscape(activity: Activity): Boolean {
    // Reads the activity's requested orientation, not its display, so an activity left unspecified
    // returns false here and from isPortrait.
    return activity.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ||
            activity.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE ||
            activity.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE ||
            activity.requestedOrientation ==
            ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE
}

/**
 * 是否为竖屏
 */
fun isPortrait(activity: Activity): Boolean {
    return activity.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ||
            activity.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT ||
            activity.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT ||
            activity.requestedOrientation ==
            ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT
}

/**
 * 是否为竖屏方向
 */
private fun isPortraitRequested(orientation: Int): Boolean =
    orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ||
            orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT ||
            orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT ||
            orientation == ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT
