package com.cyviren.compass.ui.view.anim

import android.view.View

/**
 * Shows or hides the view with a short fade. Hiding a view that already is gone (with no view
 * animation attached) does nothing; showing a view that already is visible fades it from its
 * current alpha to 1.
 */
fun View.setAnimVisible(visible: Boolean, duration: Long = 200L) {
    val target = if (visible) View.VISIBLE else View.GONE
    val inTargetState = visibility == target && animation == null
    if (inTargetState && !visible) return
    animate().cancel()
    if (visible) {
        if (!inTargetState) {
            alpha = 0f
            visibility = View.VISIBLE
        }
        animate().alpha(1f).setDuration(duration).start()
    } else {
        animate().alpha(0f).setDuration(duration).withEndAction {
            visibility = View.GONE
            alpha = 1f
        }.start()
    }
}
