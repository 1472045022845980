/*
 * Clips the layout to a rectangle whose top corners are rounded by 8 dp and whose bottom corners
 * stay square. onDraw sets the clip before calling the superclass, so whatever the superclass
 * draws there stays inside that shape.
 */
package com.jaldevel.drive.shareresource.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import com.jaldevel.drive.util.PixelUtils

class TopRoundConstraintLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private var topLeftRound = PixelUtils.dp2px(8f)
    private var topRightRound = PixelUtils.dp2px(8f)

    override fun onDraw(canvas: Canvas?) {
        drawRound(canvas)
        super.onDraw(canvas)
    }

    private fun drawRound(can: Canvas?) {
        if (can == null) return
        val path = Path()
        val rectF = RectF(0f, 0f, width.toFloat(), height.toFloat())
        // The radii come in x,y pairs in the order top-left, top-right, bottom-right, bottom-left,
        // so the four trailing zeros keep the bottom edge square.
        path.addRoundRect(
            rectF, floatArrayOf(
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
        can.clipPath(path)
    }
}
