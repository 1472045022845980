/*
 * A ConstraintLayout that hands rounded-corner handling to a RoundCornerHelper. The helper reads
 * the attributes at construction and is told each new size. It also wraps every draw pass.
 */
package com.cyviren.compass.business.widget.roundview

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout

class RoundConstraintLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = -1
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val mHelper = RoundCornerHelper()

    init {
        mHelper.initialize(context, attrs, this)
    }

    override fun draw(canvas: Canvas) {
        // beginDraw runs before super.draw and finishDraw runs after it, so the helper brackets
        // the children's drawing.
        mHelper.beginDraw(canvas)
        super.draw(canvas)
        mHelper.finishDraw(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        mHelper.updateSize(w, h)
    }

    fun setRadius(radius: Float) {
        mHelper.setRadius(radius)
    }
}
