package com.torsavio.united.widget

import android.view.View

/*
 * More names for the visibility helpers of ViewVisibility.kt.
 */

fun View.beGone() = gone()

fun View.toGone() = gone()

fun View.toVisible() = visible()

/** VISIBLE or GONE, touching the view only when that changes its visibility. */
fun View.setVisibilitySafely(visible: Boolean) {
    val wanted = if (visible) View.VISIBLE else View.GONE
    if (visibility != wanted) visibility = wanted
}

/** Shows a tab's indicator as selected (or not) and makes it visible only then. */
fun setIndicatorSelected(indicator: View, selected: Boolean) {
    indicator.isSelected = selected
    indicator.setVisible(selected)
}

/** Takes the view out of the layout (GONE). */
fun View.remove() = gone()
