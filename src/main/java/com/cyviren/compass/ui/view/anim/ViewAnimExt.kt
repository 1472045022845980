package com.cyviren.compass.ui.view.anim

import android.view.View

/** Shows or hides the view with a short fade; does nothing when it already is in that state. */
fun View.setAnimVisible(visible: Boolean, duration: Long = 200L) {
    val target = if (visible) View.VISIBLE else View.GONE
    if (visibility == target && animation == null) {
        if (visible) {
            animate().cancel()
            animate().alpha(1f).setDuration(duration).start()
        }
        return
    }
    animate().cancel()
    if (visible) {
        alpha = 0f
        visibility = View.VISIBLE
        animate().alpha(1f).setDuration(duration).start()
    } else {
        animate().alpha(0f).setDuration(duration).withEndAction {
            visibility = View.GONE
            alpha = 1f
        }.start()
    }
}
