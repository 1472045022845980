package com.cyviren.compass.ui.pager

import android.view.View

/** View states that list items bind. */
object BindingAdapters {

    /** Enables the view, or disables and greys it out. */
    fun View.setEnableStatus(enabled: Boolean) {
        isEnabled = enabled
        alpha = if (enabled) 1f else 0.4f
    }
}
