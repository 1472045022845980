/*
 * Adds Window extensions that replace the decor view's system UI visibility flags. They act only
 * on API 23 (M) and later; on older versions nothing changes and onFinish is never called.
 */
package com.torsavio.united.widget

import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.Window

/**
 * Assigning the flags replaces any existing ones with FULLSCREEN alone, which hides the status
 * bar. The callback runs after the change.
 */
fun Window.enterLowProfile(onFinish: (() -> Unit)?) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
        onFinish?.invoke()
    }
}

/**
 * This makes the status bar transparent and lets the layout extend behind it. Light mode adds the
 * flag for dark status bar icons.
 */
fun Window.applyStatusBarStyle(isLightMode: Boolean, onFinish: (() -> Unit)?) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        statusBarColor = Color.TRANSPARENT
        decorView.systemUiVisibility = if (isLightMode) {
            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        } else {
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
        onFinish?.invoke()
    }
}

/**
 * This sets the same flags as applyStatusBarStyle, but its default arguments allow a call with no
 * arguments: light icons and no callback.
 */
fun Window.applyStatusBarStyleWithCallback(
    isLightMode: Boolean = false,
    onFinish: (() -> Unit)? = null
) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        statusBarColor = Color.TRANSPARENT
        decorView.systemUiVisibility = if (isLightMode) {
            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        } else {
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
        onFinish?.invoke()
    }
}
