package com.torsavio.united.widget.skeleton

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Shader
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import androidx.annotation.ColorInt

/**
 * Wraps a skeleton item and sweeps a band of [setShimmerColor] across what its children draw,
 * tilted by [setShimmerAngle], once every [setShimmerAnimationDuration] milliseconds.
 */
class ShimmerLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var duration = DEFAULT_DURATION
    private var angle = DEFAULT_ANGLE

    @ColorInt
    private var color = DEFAULT_COLOR
    private var progress = 0f
    private var animator: ValueAnimator? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP)
    }
    private val gradientMatrix = Matrix()

    init {
        setWillNotDraw(false)
    }

    fun setShimmerAnimationDuration(durationMillis: Int) {
        duration = durationMillis.takeIf { it > 0 } ?: DEFAULT_DURATION
        restartIfRunning()
    }

    fun setShimmerAngle(degrees: Int) {
        angle = degrees.coerceIn(-MAX_ANGLE, MAX_ANGLE)
        invalidate()
    }

    fun setShimmerColor(@ColorInt shimmerColor: Int) {
        color = if (shimmerColor == 0) DEFAULT_COLOR else shimmerColor
        invalidate()
    }

    fun startShimmerAnimation() {
        if (animator?.isRunning == true) return
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = this@ShimmerLayout.duration.toLong()
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()
            addUpdateListener {
                progress = it.animatedValue as Float
                invalidate()
            }
            start()
        }
    }

    fun stopShimmerAnimation() {
        animator?.cancel()
        animator = null
        progress = 0f
        invalidate()
    }

    private fun restartIfRunning() {
        if (animator != null) {
            stopShimmerAnimation()
            startShimmerAnimation()
        }
    }

    override fun dispatchDraw(canvas: Canvas) {
        if (animator == null || width == 0 || height == 0) {
            super.dispatchDraw(canvas)
            return
        }
        val layer = canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null)
        super.dispatchDraw(canvas)
        val band = width / 2f
        val transparent = Color.argb(0, Color.red(color), Color.green(color), Color.blue(color))
        paint.shader = LinearGradient(
            0f, 0f, band, 0f,
            intArrayOf(transparent, color, transparent), null, Shader.TileMode.CLAMP
        ).apply {
            gradientMatrix.reset()
            gradientMatrix.setRotate(angle.toFloat(), band / 2, height / 2f)
            gradientMatrix.postTranslate(-band + (width + band) * progress, 0f)
            setLocalMatrix(gradientMatrix)
        }
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
        canvas.restoreToCount(layer)
    }

    override fun onDetachedFromWindow() {
        animator?.cancel()
        animator = null
        super.onDetachedFromWindow()
    }

    companion object {
        const val DEFAULT_DURATION = 1500
        const val DEFAULT_ANGLE = 20
        private const val MAX_ANGLE = 45
        private const val DEFAULT_COLOR = 0x80FFFFFF.toInt()
    }
}
