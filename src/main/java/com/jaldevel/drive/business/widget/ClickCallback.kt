/*
 * Callback with separate hooks for a single click and a double click.
 */
package com.jaldevel.drive.business.widget

interface ClickCallback {
    fun onClick()
    fun onDoubleClick()
}
