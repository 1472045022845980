/*
 * Callback for a dismissal, reporting one flag, isIntoVerticallyPlayer.
 */
package com.cyviren.compass.shareresource.ui

interface DismissListener {
    fun onDismiss(isIntoVerticallyPlayer: Boolean)
}
