/*
 * Receives single-click and double-click events through two separate methods.
 */
package com.cyviren.compass.business.widget

interface ClickCallback {
    fun onClick()
    fun onDoubleClick()
}
