/*
 * Single-method fun interface, so a lambda can implement the onFragmentVisible callback.
 */
package com.cyviren.compass.ui.preview.video

fun interface OnFragmentViewListener {
    fun onFragmentVisible()
}
