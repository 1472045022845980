/*
 * A ConstraintLayout that acts as a Checkable. Its checked state lives in a private flag and is
 * copied into the view's selected state. The one optional listener is told on every set or toggle.
 */
package com.jaldevel.drive.files.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.ViewDebug
import android.widget.Checkable

import androidx.constraintlayout.widget.ConstraintLayout

class CheckableConstraintLayout : ConstraintLayout, Checkable {

    private var checkedListener: OnCheckChangeListener? = null
    private var isChecked = false

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun setChecked(checked: Boolean) {
        isChecked = checked
        // Copying the flag into isSelected lets drawables keyed on the selected state show the
        // check.
        isSelected = checked
        // The listener fires even when the value is unchanged, so repeated sets each notify it.
        checkedListener?.onCheckChanged(isChecked)
    }

    fun setCheckedListener(listener: OnCheckChangeListener) {
        checkedListener = listener
    }

    @ViewDebug.ExportedProperty
    override fun isChecked(): Boolean {
        return isChecked
    }

    override fun toggle() {
        setChecked(!isChecked)
    }
}
