/*
 * Single-method listener that gets a view with its current and previous scroll coordinates.
 */
package com.jaldevel.drive.shareresource.util

import android.view.View

fun interface ScrollChangeCallback {
    fun onCallback(
        view: View,
        curX: Int,
        curY: Int,
        lastX: Int,
        lastY: Int
    )
}
