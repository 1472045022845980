/*
 * Draws a circular progress indicator: a full ring in one color, then a progress arc or filled
 * wedge that sweeps clockwise from the top, with an optional centered percentage. Colors, text
 * size, ring width, maximum, text visibility and drawing style are read once from XML attributes
 * in init. Setting progress clamps the value and schedules a redraw, so onDraw always reads the
 * latest value.
 */
package com.torsavio.united.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import com.renbevo.app.R

class RoundProgressBar(context: Context, attrs: AttributeSet?, defStyle: Int) :
    View(context, attrs, defStyle) {

    private val paint = Paint()
    /**
     * Values above maxProgress are stored as maxProgress (150 with a max of 100 becomes 100), and
     * negative values throw IllegalArgumentException. postInvalidate lets this be set from a
     * non-UI thread.
     */
    var progress = 0
        set(value) {
            field = value
            if (value < 0) {
                throw IllegalArgumentException("progress not less than 0")
            }
            if (field > maxProgress) {
                field = maxProgress
            }
            postInvalidate()
        }
    private val oval = RectF()
    private var maxProgress = 100
    private var roundColor = 0
    private var roundProgressColor = 0
    private var textColor = 0
    private var textSize = 0f
    private var roundWidth = 0f
    private var textIsDisplayable = false
    /**
     * 0 draws a stroked arc and allows text; 1 draws a filled wedge with no text; any other value
     * makes onDraw throw.
     */
    private var style = 0

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar)
        roundColor = typedArray.getColor(R.styleable.RoundProgressBar_roundColor, Color.RED)
        roundProgressColor =
            typedArray.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.GREEN)
        textColor = typedArray.getColor(R.styleable.RoundProgressBar_textColor, Color.GREEN)
        textSize = typedArray.getDimension(R.styleable.RoundProgressBar_textSize, 15f)
        roundWidth = typedArray.getDimension(R.styleable.RoundProgressBar_roundWidth, 5f)
        maxProgress = typedArray.getInteger(R.styleable.RoundProgressBar_max, 100)
        textIsDisplayable =
            typedArray.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true)
        style = typedArray.getInt(R.styleable.RoundProgressBar_style, 0)
        // Every attribute is copied into a field before the TypedArray is recycled, because it
        // must not be read afterwards.
        typedArray.recycle()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Only width is used, so the circle is centered at (width/2, width/2). Half the stroke is
        // subtracted so the ring stays inside the view: width 200 with roundWidth 10 gives center
        // 100 and radius 95.
        val center = width / 2
        val radius = (center - roundWidth / 2).toInt()

        paint.color = roundColor
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = roundWidth
        paint.isAntiAlias = true
        canvas.drawCircle(center.toFloat(), center.toFloat(), radius.toFloat(), paint)

        paint.strokeWidth = 0f
        paint.color = textColor
        paint.textSize = textSize
        paint.typeface = Typeface.DEFAULT_BOLD
        // Integer truncation applies here: progress 37 with max 200 gives 18.5, which becomes 18.
        val percent = (progress.toFloat() / maxProgress.toFloat() * 100).toInt()
        val textWidth = paint.measureText("$percent%")

        // Adding half the text size to the center moves the baseline down, so the digits sit
        // roughly in the middle. A zero percentage shows no text.
        if (textIsDisplayable && percent != 0 && style == 0) {
            canvas.drawText(
                "$percent%",
                center - textWidth / 2,
                center + textSize / 2,
                paint
            )
        }

        paint.strokeWidth = roundWidth
        paint.color = roundProgressColor
        // The arc bounds are the square around the ring's circle, so the progress arc lies exactly
        // over the background ring.
        oval.left = (center - radius).toFloat()
        oval.top = oval.left
        oval.right = (center + radius).toFloat()
        oval.bottom = oval.right

        when (style) {
            0 -> {
                paint.style = Paint.Style.STROKE
                // Starting at -90 degrees begins the arc at the top. The sweep is
                // 360*progress/max, so 25 of 100 sweeps 90 degrees clockwise.
                canvas.drawArc(oval, -90f, 360 * progress / maxProgress.toFloat(), false, paint)
            }
            1 -> {
                paint.style = Paint.Style.FILL_AND_STROKE
                // In fill style nothing is drawn at zero progress. useCenter=true closes the arc
                // into a pie wedge.
                if (progress != 0)
                    canvas.drawArc(oval, -90f, 360 * progress / maxProgress.toFloat(), true, paint)
            }
            else -> throw IllegalStateException("Unexpected value: $style")
        }
    }
}
