/*
 * Receives a view's current and previous scroll positions.
 */
package com.torsavio.united.record.util

import android.view.View
import androidx.annotation.Keep

@Keep
interface ScrollChangeCallback {
    fun onCallback(view: View?, curX: Int, curY: Int, lastX: Int, lastY: Int)
}
