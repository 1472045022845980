package com.torsavio.united.widget

import android.view.View
import android.view.ViewGroup

/**
 * Gives every view inside this one (at any depth) the enabled state [enabled]; the view itself is
 * left as it is, so a view may call this from its own setEnabled.
 */
fun View.setEnabledState(enabled: Boolean) {
    if (this !is ViewGroup) return
    for (i in 0 until childCount) {
        val child = getChildAt(i)
        child.isEnabled = enabled
        child.setEnabledState(enabled)
    }
}
