/*
 * A one-method callback that receives the new checked state.
 */
package com.cyviren.compass.files.ui.widget

internal fun interface OnCheckChangeListener {
    fun onCheckedChanged(isChecked: Boolean)
}
