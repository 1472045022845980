/*
 * Hides the soft keyboard for the window that owns the given token.
 */
package com.cyviren.compass.util

import android.app.Activity
import android.content.Context
import android.os.IBinder
import android.view.inputmethod.InputMethodManager

object KeyboardHelper {
    fun hideKeyboard(activity: Activity, windowToken: IBinder) {
        // 隐藏键盘
        val input = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
        // Flags 0 hides the keyboard without the implicit-only restriction.
        input.hideSoftInputFromWindow(windowToken, 0)
    }
}
