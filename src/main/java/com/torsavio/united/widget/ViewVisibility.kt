package com.torsavio.united.widget

import android.view.View

/*
 * Visibility helpers: show and visible make a view VISIBLE, hide and gone make it GONE,
 * invisible makes it INVISIBLE; the *If forms choose by a condition.
 */
fun View.show() {
    visibility = View.VISIBLE
}

/** VISIBLE when [visible] is true, else GONE. */
fun View.show(visible: Boolean) = setVisible(visible)

fun View.hide() {
    visibility = View.GONE
}

fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}

/** VISIBLE when [visible] is true, else GONE. */
fun View.visible(visible: Boolean) = setVisible(visible)

fun View.invisible() {
    visibility = View.INVISIBLE
}

fun View.showView() = show()

fun View.hideView() = hide()

fun View.setGone() = gone()

fun View.goneView() = gone()

fun View.visibleView() = visible()

/** VISIBLE when visible is true, else GONE. */
fun View.setVisible(visible: Boolean = true) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

fun View.updateVisibility(visible: Boolean) = setVisible(visible)

fun View.showIf(condition: Boolean) = setVisible(condition)

fun View.visibleIf(condition: Boolean) = setVisible(condition)

fun View.setVisibleIf(condition: Boolean) = setVisible(condition)

fun View.visibleOrGone(visible: Boolean) = setVisible(visible)

fun View.hideIf(condition: Boolean) = setVisible(!condition)

fun View.goneIf(condition: Boolean) = setVisible(!condition)

val View.isVisible: Boolean
    get() = visibility == View.VISIBLE

fun View.isGone(): Boolean = visibility == View.GONE

/** Makes the view VISIBLE, touching it only when it is not visible already. */
fun View.fVisible() {
    if (visibility != View.VISIBLE) visibility = View.VISIBLE
}

/** Makes the view GONE, touching it only when it is not gone already. */
fun View.fGone() {
    if (visibility != View.GONE) visibility = View.GONE
}

/** Makes the view INVISIBLE: it keeps its space in the layout. */
fun View.hidden() {
    visibility = View.INVISIBLE
}
