package com.torsavio.united.widget.imageview.photoview

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View

/**
 * A [PhotoView] for the gallery pager: it grows out of the thumbnail's screen rect when a page
 * opens, shrinks back into it when the page closes, and follows a drag to dismiss.
 */
class GalleryPhotoView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : PhotoView(context, attrs, defStyle) {

    fun interface OnExitAnimateEndListener {
        fun onExitAnimateEnd()
    }

    fun interface OnEnterAnimateEndListener {
        fun onEnterAnimateEnd()
    }

    private var animator: ValueAnimator? = null

    /** Back to the fitted, unzoomed image. */
    fun resetImageView() {
        animator?.cancel()
        attacher.update()
    }

    /** The screen rect of [drawable] as this view shows it now (empty without a drawable). */
    fun getDrawableBounds(drawable: Drawable?): Rect {
        if (drawable == null) return Rect()
        val shown = attacher.getDisplayRect() ?: return Rect()
        val location = IntArray(2)
        getLocationOnScreen(location)
        return Rect(
            (shown.left + location[0]).toInt(), (shown.top + location[1]).toInt(),
            (shown.right + location[0]).toInt(), (shown.bottom + location[1]).toInt()
        )
    }

    /** Grows the image out of the screen rect [from] into its fitted place. */
    @JvmOverloads
    fun playEnterAnimate(from: Rect, listener: OnEnterAnimateEndListener? = null) {
        post {
            val target = getDrawableBounds(drawable)
            if (target.isEmpty || from.isEmpty) {
                listener?.onEnterAnimateEnd()
                return@post
            }
            animateBetween(from, target, false) { listener?.onEnterAnimateEnd() }
        }
    }

    /** Shrinks the image into the screen rect [to] while [background] fades out, then calls [listener]. */
    fun playExitAnimate(to: Rect, background: View?, listener: OnExitAnimateEndListener?) {
        val current = getDrawableBounds(drawable)
        if (current.isEmpty || to.isEmpty) {
            listener?.onExitAnimateEnd()
            return
        }
        val startAlpha = background?.alpha ?: 1f
        animator?.cancel()
        animateBetween(current, to, true, { fraction -> background?.alpha = startAlpha * (1 - fraction) }) {
            listener?.onExitAnimateEnd()
        }
    }

    /** Moves the image by (dx, dy) and shrinks it with the vertical drag, around (x, y). */
    fun scaleAndTranslateAnimate(dx: Float, dy: Float, x: Float, y: Float) {
        val dragged = attacher.getTranslateY() + dy
        val wanted = (1f - dragged.coerceAtLeast(0f) / (height.coerceAtLeast(1) * 2f)).coerceIn(0.5f, 1f)
        val current = attacher.getScale().takeIf { it > 0f } ?: 1f
        attacher.postTranslateScale(dx, dy, wanted / current, x, y)
    }

    private fun animateBetween(
        from: Rect, to: Rect, reverse: Boolean,
        onFraction: ((Float) -> Unit)? = null, end: () -> Unit
    ) {
        // Each frame places the fitted image at the rect between [from] and [to] (view coordinates)
        // through the supplementary matrix.
        val location = IntArray(2)
        getLocationOnScreen(location)
        val start = RectF(from).apply { offset(-location[0].toFloat(), -location[1].toFloat()) }
        val target = RectF(to).apply { offset(-location[0].toFloat(), -location[1].toFloat()) }
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 250
            addUpdateListener {
                val f = it.animatedValue as Float
                val left = start.left + (target.left - start.left) * f
                val top = start.top + (target.top - start.top) * f
                val width = start.width() + (target.width() - start.width()) * f
                attacher.resetSuppMatrix()
                val fitted = attacher.getDisplayRect() ?: return@addUpdateListener
                attacher.postTranslateScale(0f, 0f, width / fitted.width().coerceAtLeast(1f), fitted.left, fitted.top)
                val placed = attacher.getDisplayRect() ?: return@addUpdateListener
                attacher.postTranslateScale(left - placed.left, top - placed.top, 1f, 0f, 0f)
                onFraction?.invoke(f)
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    if (!reverse) {
                        attacher.resetSuppMatrix()
                        attacher.applyMatrix()
                    }
                    end()
                }
            })
            start()
        }
    }
}
