/*
 * Draws a circular progress indicator: a full background ring, plus an arc or a filled sector that
 * sweeps clockwise from twelve o'clock in proportion to progress over max. Attributes are read
 * once in init and fix the colours, line widths, shape and whether the arc uses a two-colour sweep
 * gradient. Setting progress clamps it and invalidates. onDraw rebuilds the geometry and paints
 * from the measured size each time, and onMeasure falls back to a fixed size on wrap-content axes.
 */
package com.torsavio.united.widget.progress

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.view.View
import com.torsavio.kotlin.extension.Tag
import com.renbevo.app.R

@Tag("CircleProgressBar")
@SuppressLint("DrawAllocation")
class CircleProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        View(context, attrs) {

    /**
     * Side length in pixels used by onMeasure for any axis measured AT_MOST.
     */
    private val smallestSize = 150
    var max: Long = 100

    private var maxLineSize = -1

    /**
     * Replaced in init by cpb_progress_color, which defaults to white.
     */
    private var progressColor = -0x10000
    private var maxColor = Color.WHITE
    private var shaped = "arc"

    private var progressStartColor = progressColor
    private var progressEndColor = progressColor

    private val backgroundPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val progressPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var shadeMatrix = Matrix()

    private val lineSize: Int
    private val progressEndIsRound: Boolean

    private var drawShadeProgress: Boolean = false


    /**
     * Clamped against max as it stands at assignment: with max 100, setting 150 stores 100 and
     * setting -5 stores 0. Changing max later does not re-clamp.
     */
    var progress: Long = 0
        set(value) {
            field = value
            if (field < 0) {
                field = 0
            } else if (field > max) {
                field = max
            }
            invalidate()
        }

    init {
        val typedArray =
                context.obtainStyledAttributes(attrs, R.styleable.CircleProgressBar)
        setBackgroundColor(typedArray.getColor(R.styleable.CircleProgressBar_cpb_background, Color.BLACK))
        progressColor = typedArray.getColor(R.styleable.CircleProgressBar_cpb_progress_color, Color.WHITE)
        maxColor = typedArray.getColor(R.styleable.CircleProgressBar_cpb_max_color, Color.WHITE)
        shaped = typedArray.getString(R.styleable.CircleProgressBar_cpb_shape) ?: "arc"
        lineSize = typedArray.getDimensionPixelSize(R.styleable.CircleProgressBar_cpb_line_size, 12)
        progressEndIsRound = typedArray.getBoolean(R.styleable.CircleProgressBar_cpb_progress_end_is_round, false)
        maxLineSize = typedArray.getDimensionPixelSize(R.styleable.CircleProgressBar_cpb_max_line_size, 12)

        // The gradient is used only when both end colours are given; with only one, the arc is
        // drawn in solid progressColor.
        if (typedArray.hasValue(R.styleable.CircleProgressBar_cpb_progress_end_color) &&
                typedArray.hasValue(R.styleable.CircleProgressBar_cpb_progress_start_color)
        ) {

            drawShadeProgress = true
            progressEndColor = typedArray.getColor(R.styleable.CircleProgressBar_cpb_progress_end_color, Color.WHITE)
            progressStartColor = typedArray.getColor(R.styleable.CircleProgressBar_cpb_progress_start_color, Color.WHITE)
        }
        typedArray.recycle()
    }


    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // The bound is the largest square centred in the content area, inset by half the line size
        // so the stroke stays inside. For example, at 200 by 100 with no padding and lineSize 12,
        // the result is left 56, top 6, right 144, bottom 94, which is an 88-pixel square.
        val contentWidth = measuredWidth - paddingLeft - paddingRight
        val contentHeight = measuredHeight - paddingBottom - paddingTop
        canvas?.run {
            val bound = RectF()
            if (contentHeight > contentWidth) {
                bound.left = paddingLeft + (lineSize.toFloat() / 2)
                bound.top = paddingTop + (contentHeight - contentWidth + lineSize).toFloat() / 2
                bound.right = measuredWidth - (lineSize.toFloat() / 2) - paddingRight
                bound.bottom = paddingTop + ((contentHeight + contentWidth - lineSize).toFloat() / 2)
            } else {
                bound.left = paddingLeft + ((contentWidth - contentHeight + lineSize).toFloat() / 2)
                bound.top = paddingTop + (lineSize.toFloat() / 2)
                bound.right = paddingLeft + ((contentWidth + contentHeight - lineSize).toFloat() / 2)
                bound.bottom = measuredHeight - (lineSize.toFloat() / 2) - paddingBottom
            }

            backgroundPaint.style = Paint.Style.STROKE
            backgroundPaint.color = maxColor
            backgroundPaint.strokeWidth = maxLineSize.toFloat()
            // The full ring is drawn first with maxColor and maxLineSize, so the progress arc
            // drawn later paints over it.
            drawArc(bound, 270f, 360f, false, backgroundPaint)

            //shade progress
            if (drawShadeProgress) {
                val sweepGradient =
                        SweepGradient(
                            bound.centerX(),
                            bound.centerY(),
                            progressStartColor,
                            progressEndColor
                        )
                // SweepGradient starts at three o'clock; rotating by 270 moves its colour seam to
                // twelve o'clock, where the arc starts.
                shadeMatrix.setRotate(270f, bound.centerX(), bound.centerY())
                sweepGradient.setLocalMatrix(shadeMatrix)
                progressPaint.shader = sweepGradient
            } else {
                progressPaint.color = progressColor
            }

            progressPaint.strokeWidth = lineSize.toFloat()
            var useCenter = false
            //draw shape
            if (shaped == "arc") {
                progressPaint.style = Paint.Style.STROKE
                progressPaint.strokeCap = if (progressEndIsRound) Paint.Cap.ROUND else Paint.Cap.BUTT
            } else if (shaped == "sector") {
                progressPaint.style = Paint.Style.FILL
                useCenter = true
            }

            // Sweeps clockwise from the top: progress 25 of max 100 gives 90 degrees, which ends
            // at three o'clock.
            drawArc(
                bound,
                270f,
                (progress / max.toFloat() * 360f),
                useCenter,
                progressPaint
            )
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val wSpecSize = MeasureSpec.getSize(widthMeasureSpec)
        val wSpecMode = MeasureSpec.getMode(widthMeasureSpec)
        val hSpecSize = MeasureSpec.getSize(heightMeasureSpec)
        val hSpecMode = MeasureSpec.getMode(heightMeasureSpec)
        // A wrap-content axis gets 150 px. An EXACTLY or UNSPECIFIED axis keeps the size that
        // super.onMeasure chose, so a wrap width with a 300 px exact height measures 150 by 300.
        if (wSpecMode == MeasureSpec.AT_MOST && hSpecMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(smallestSize, smallestSize)
        } else if (wSpecMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(smallestSize, hSpecSize)
        } else if (hSpecMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(wSpecSize, smallestSize)
        }
    }
}
