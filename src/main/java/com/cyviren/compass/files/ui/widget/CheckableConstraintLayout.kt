/*
 * A ConstraintLayout that implements Checkable, so a whole row can act as one checkable item whose
 * checked state also drives its selected state.
 */
package com.cyviren.compass.files.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.ViewDebug
import android.widget.Checkable
import androidx.constraintlayout.widget.ConstraintLayout

internal class CheckableConstraintLayout : ConstraintLayout, Checkable {

    private var isChecked: Boolean = false

    private var checkedListener: OnCheckChangeListener? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    @ViewDebug.ExportedProperty
    override fun isChecked(): Boolean = this.isChecked

    /**
     * Every call notifies the listener, even when the value has not changed.
     */
    override fun setChecked(checked: Boolean) {
        isChecked = checked
        // This mirrors the checked state into the selected state, so selected-state drawables
        // follow the check.
        isSelected = checked
        checkedListener?.onCheckedChanged(isChecked)
    }

    fun setCheckedListener(listener: OnCheckChangeListener) {
        checkedListener = listener
    }

    override fun toggle() {
        setChecked(!isChecked)
    }
}
