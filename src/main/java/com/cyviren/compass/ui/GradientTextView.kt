package com.cyviren.compass.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A text view whose text is drawn with a left-to-right gradient while it is in the selected
 * state (a chosen option of a dialog), and with its own text color otherwise.
 */
class GradientTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private var selectState = false

    fun setSelectState(selected: Boolean) {
        selectState = selected
        isSelected = selected
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        paint.shader = if (selectState && width > 0) {
            LinearGradient(
                0f, 0f, width.toFloat(), 0f,
                GRADIENT_START, GRADIENT_END, Shader.TileMode.CLAMP
            )
        } else {
            null
        }
        super.onDraw(canvas)
    }

    private companion object {
        val GRADIENT_START = Color.parseColor("#FF7A45")
        val GRADIENT_END = Color.parseColor("#F5317F")
    }
}
