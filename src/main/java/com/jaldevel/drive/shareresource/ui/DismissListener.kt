/*
 * Callback that reports a dismissal and whether "read more" is showing.
 */
package com.jaldevel.drive.shareresource.ui

interface DismissListener {
    fun onDismiss(readMoreShow: Boolean)
}
