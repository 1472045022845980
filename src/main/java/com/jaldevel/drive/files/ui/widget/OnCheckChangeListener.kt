/*
 * Callback that receives the new checked value each time CheckableConstraintLayout sets it.
 */
package com.jaldevel.drive.files.ui.widget

interface OnCheckChangeListener {
    fun onCheckChanged(isChecked : Boolean)
}
