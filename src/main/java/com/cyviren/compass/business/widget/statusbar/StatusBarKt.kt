/*
 * On API 23 and above, makes the status bar transparent and lays the window content out behind it,
 * with dark status bar text when applyForeground is true. Below API 23 nothing changes and
 * onApplied is not called.
 */
package com.cyviren.compass.business.widget.statusbar

import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.Window

/**
 * 是否应用沉浸式状态栏
 *
 * @param applyForeground 是否dark模式，dark：文本黑色[View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR]
 * @param onApplied 沉浸式应用结束回调
 */
fun Window.applyImmersiveStatusBar(
    applyForeground: Boolean = false,
    onApplied: (() -> Unit)? = null
) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        statusBarColor = Color.TRANSPARENT
        // This assignment replaces any visibility flags set earlier on the decor view.
        decorView.systemUiVisibility = if (applyForeground) {
            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        } else {
            View.SYSTEM_UI_FLAG_VISIBLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        }
        onApplied?.invoke()
    }
}
