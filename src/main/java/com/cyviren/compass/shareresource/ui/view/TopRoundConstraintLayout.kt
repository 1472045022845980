/*
 * Clips the layout's drawing to its bounds with the two top corners rounded by 8 dp and the bottom
 * corners left square. onDraw applies the clip to the canvas before super.onDraw draws onto it.
 */
package com.cyviren.compass.shareresource.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import com.cyviren.compass.util.dpToPx

class TopRoundConstraintLayout : ConstraintLayout {
    private var topLeftRound = 8f.dpToPx()
    private var topRightRound = 8f.dpToPx()


    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    )


    private fun drawRound(can: Canvas?) {
        if (can == null) return
        val clipPath = Path()
        val rect = RectF(0f, 0f, width.toFloat(), height.toFloat())
        // The radii come as x,y pairs, clockwise from top-left: top-left, top-right, bottom-right,
        // bottom-left; the four zeros keep the bottom corners square.
        clipPath.addRoundRect(
            rect, floatArrayOf(
                topLeftRound,
                topLeftRound,
                topRightRound,
                topRightRound,
                0f,
                0f,
                0f,
                0f
            ), Path.Direction.CW
        )
        can.clipPath(clipPath)
    }

    override fun onDraw(canvas: Canvas?) {
        // The clip is set first, so the drawing done by super.onDraw is limited to the rounded
        // shape.
        drawRound(canvas)
        super.onDraw(canvas)
    }
}
