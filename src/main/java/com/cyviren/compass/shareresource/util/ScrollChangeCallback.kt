/*
 * Receives a scroll change: new position first, then the previous one.
 */
package com.cyviren.compass.shareresource.util

import android.view.View
import androidx.annotation.Keep

@Keep
interface ScrollChangeCallback {
    fun onCallback(view: View?, curX: Int, curY: Int, lastX: Int, lastY: Int)
}
