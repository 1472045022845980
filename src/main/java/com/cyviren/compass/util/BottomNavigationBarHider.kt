package com.cyviren.compass.util

import android.app.Activity
import android.view.View

/**
 * Hides the system navigation bar for full-screen play; it comes back on a swipe from the edge
 * (immersive sticky) and the layout stays as if it were shown.
 */
object BottomNavigationBarHider {

    @JvmStatic
    fun hideNavigationBar(activity: Activity) {
        val decorView = activity.window?.decorView ?: return
        @Suppress("DEPRECATION")
        decorView.systemUiVisibility = decorView.systemUiVisibility or
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    }
}
