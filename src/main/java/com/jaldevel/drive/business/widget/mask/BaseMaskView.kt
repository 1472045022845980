/*
 * A full-screen dimming overlay that cuts see-through holes around chosen anchor views or
 * rectangles. Callers register anchors with a shape code, and each anchor is kept as a padded
 * window-space rectangle. onDraw fills the whole view with the dim paint and subtracts each
 * anchor's shape, so only the highlighted areas stay clear. Touches over the mask are consumed,
 * and clickMaskArea lets callers test whether a point falls inside any highlighted rectangle.
 */
package com.jaldevel.drive.business.widget.mask

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.ArrayMap
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat

open class BaseMaskView : FrameLayout {

    /**
     * Maps each highlight rectangle to its shape code. RectF compares by value, so adding an equal
     * rectangle again only replaces its shape.
     */
    private val anchorMap = ArrayMap<RectF, Int>()

    private val bgPath = Path()
    private var highlightPadding = resources.getDimensionPixelSize(R.dimen.base_15_dp)
    private var squareRadius = resources.getDimension(R.dimen.base_11_dp)

    /**
     * When true, onTouchEvent consumes every event without running the superclass handling.
     */
    var interceptTouchEvent = false

    /**
     * 背景画笔
     */
    private val bgPaint: Paint = Paint().apply {
        color = ContextCompat.getColor(context, R.color.dialog_half_transparent)
        style = Paint.Style.FILL
        isDither = true
        isAntiAlias = true
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // FrameLayout skips onDraw by default, and without this call the mask would never be
        // painted.
        setWillNotDraw(false)
        // A clickable view's superclass onTouchEvent consumes touches, so taps do not reach views
        // under the mask.
        isClickable = true
    }

    fun addAnchor(anchor: View, shape: Int) {
        anchorMap[getRectF(anchor)] = shape
    }

    fun addAnchorRect(rect: RectF, shape: Int) {
        anchorMap[rect] = shape
    }

    /**
     * Returns the anchor's window-space bounds grown by highlightPadding on all sides. These are
     * window coordinates, so they line up with the mask only when the mask's origin matches the
     * window's.
     */
    fun getRectF(anchor: View): RectF {
        val locations = IntArray(2)
        anchor.getLocationInWindow(locations)
        // For a view whose top is zero or negative, its top is subtracted back out. For example,
        // top -20, bottom 80, window y 100 and padding 15 give 105..195.
        val top = if (anchor.top > 0) {
            locations[1] - highlightPadding
        } else {
            locations[1].toFloat() - anchor.top - highlightPadding
        }
        val bottom = if (anchor.top > 0) {
            locations[1] + anchor.height + highlightPadding
        } else {
            locations[1].toFloat() + anchor.bottom + highlightPadding
        }
        return RectF(
            locations[0].toFloat() - highlightPadding,
            top.toFloat(),
            (locations[0] + anchor.width).toFloat() + highlightPadding,
            bottom.toFloat()
        )
    }

    override fun onDraw(canvas: Canvas?) {
        // 反闭合路径
        if (anchorMap.isEmpty()) {
            return
        }
        bgPath.reset()
        bgPath.addRect(0f, 0f, width.toFloat(), height.toFloat(), Path.Direction.CW)
        for (entry in anchorMap.entries) {
            // XOR punches each shape out of the full rectangle, but where two anchors overlap the
            // overlap is filled again.
            bgPath.op(getAnchorPath(entry.key, entry.value), Path.Op.XOR)
        }
        canvas?.drawPath(bgPath, bgPaint)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (interceptTouchEvent) {
            return true
        }
        return super.onTouchEvent(event)
    }

    open fun clickMaskArea(
        x: Float,
        y: Float
    ): Boolean {
        // The bounds are inclusive, and the test uses the rectangle rather than the drawn circle
        // or rounded shape.
        for (anchor in anchorMap.keys) {
            if (x <= anchor.right && x >= anchor.left) {
                if (y <= anchor.bottom && y >= anchor.top) {
                    return true
                }
            }
        }
        return false
    }

    private fun getAnchorPath(
        anchorRect: RectF,
        shape: Int
    ): Path {
        val path = Path()
        when (shape) {
            // Only the width sets the radius, so a rectangle taller than it is wide gets a circle
            // that does not cover its full height.
            SHAPE_CIRCLE -> path.addCircle(
                (anchorRect.left + anchorRect.right) / 2,
                (anchorRect.top + anchorRect.bottom) / 2,
                anchorRect.width() / 2,
                Path.Direction.CW
            )

            SHAPE_ELLIPSE -> path.addRoundRect(
                anchorRect,
                anchorRect.width() / 2,
                anchorRect.width() / 2,
                Path.Direction.CW
            )

            SHAPE_SQUARE -> path.addRoundRect(anchorRect, squareRadius, squareRadius, Path.Direction.CW)
            else -> {}
        }
        return path
    }

    override fun setBackgroundColor(color: Int) {
        // Only recolors the dim paint; the view's own background is left untouched.
        bgPaint.color = color
    }

    open fun clear() {
        // Removes every anchor; the mask shows the change the next time it draws.
        anchorMap.clear()
    }

    companion object {
        /**
         * 圆形
         */
        const val SHAPE_CIRCLE = 0

        /**
         * 椭圆形
         */
        const val SHAPE_ELLIPSE = 1

        /**
         * 方形
         */
        const val SHAPE_SQUARE = 2
    }
}
