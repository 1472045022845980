package com.torsavio.united.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.NumberPicker
import com.valnetec.drive.R

/**
 * A vertically scrolled number picker: values from a range (spv_min_value..spv_max_value in the
 * layout, or [setValueRange]), shown through a formatter, optionally looping past the ends.
 */
class ScrollPickView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : NumberPicker(context, attrs) {

    init {
        val array = context.obtainStyledAttributes(attrs, R.styleable.ScrollPickView)
        val min = array.getInt(R.styleable.ScrollPickView_spv_min_value, 0)
        val max = array.getInt(R.styleable.ScrollPickView_spv_max_value, min)
        array.recycle()
        setValueRange(min, max)
        descendantFocusability = FOCUS_BLOCK_DESCENDANTS
    }

    fun setValueRange(min: Int, max: Int) {
        // The bounds are set in an order that never leaves max below min.
        if (min > maxValue) {
            maxValue = max
            minValue = min
        } else {
            minValue = min
            maxValue = max
        }
    }

    /** Selects [value], clamped to the range. */
    fun setInitValue(value: Int) {
        this.value = value.coerceIn(minValue, maxValue)
    }

    fun setFormatter(format: (Int) -> String) {
        setFormatter(Formatter { format(it) })
    }

    fun turnOnLoop() {
        wrapSelectorWheel = true
    }

    fun turnOffLoop() {
        wrapSelectorWheel = false
    }
}
