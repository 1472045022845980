/*
 * Callbacks for entering a selectable mode and for a change of the selected position.
 */
package com.jaldevel.drive.cloudimage.widget

interface OnSelectedListener {

    fun enterSelectableMode()
    fun onSelectionChanged(position: Int)
}
