package com.cyviren.compass.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * An icon button with a red reminder in its top right corner: the number of running items (99+
 * above 99) while some run, else a red dot while some finished ones are unseen, else nothing.
 */
class RedRemindButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private val density = resources.displayMetrics.density

    private val badgePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#FF3B30") }

    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textAlign = Paint.Align.CENTER
        textSize = 9 * density
        isFakeBoldText = true
    }

    /** What the badge shows: "" for a dot, the count, or null for nothing. */
    var indicatorText: String? = null
        private set

    fun showIndicator(finishedCount: Number, runningCount: Number) {
        val running = runningCount.toLong()
        val finished = finishedCount.toLong()
        indicatorText = when {
            running > 99 -> "99+"
            running > 0 -> running.toString()
            finished > 0 -> ""
            else -> null
        }
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val text = indicatorText ?: return
        if (text.isEmpty()) {
            val r = 4 * density
            canvas.drawCircle(width - r - paddingRight / 2f, r + paddingTop / 2f, r, badgePaint)
            return
        }
        val h = 14 * density
        val w = maxOf(h, textPaint.measureText(text) + 6 * density)
        val right = width.toFloat()
        canvas.drawRoundRect(right - w, 0f, right, h, h / 2, h / 2, badgePaint)
        val baseline = h / 2 - (textPaint.descent() + textPaint.ascent()) / 2
        canvas.drawText(text, right - w / 2, baseline, textPaint)
    }
}
