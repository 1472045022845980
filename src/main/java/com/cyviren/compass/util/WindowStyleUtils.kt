/*
 * Makes the status bar transparent and lays the window out fullscreen with hidden navigation,
 * choosing dark or light status-bar icons.
 */
package com.cyviren.compass.util

import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.Window

/**
 * 设置状态栏的样式
 *
 * @param lightStatusBar 是否使用白状态栏样式
 * @param callback 设置成功后的回调
 */
fun Window.setStatusBarStyle(lightStatusBar: Boolean = false, callback: (() -> Unit)? = null){
    // Below API 23 nothing changes and the callback is not invoked.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        statusBarColor = Color.TRANSPARENT
        // When lightStatusBar is true, LIGHT_STATUS_BAR is added, which draws dark icons suited to
        // a light background.
        val option = if (lightStatusBar) { // 转换成黑色字体的状态栏
            // 白色
            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        } else {
            // 黑色
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        }
        // This assignment replaces any system UI flags set earlier on the decor view.
        decorView.systemUiVisibility = option
        callback?.invoke()
    }
}
