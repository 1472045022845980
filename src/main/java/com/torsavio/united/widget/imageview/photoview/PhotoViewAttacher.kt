package com.torsavio.united.widget.imageview.photoview

import android.animation.ValueAnimator
import android.graphics.Matrix
import android.graphics.RectF
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.widget.ImageView
import kotlin.math.abs

/**
 * Zoom and pan for an ImageView: pinch and double tap zoom between [minimumScale] and
 * [maximumScale], a drag pans a zoomed image, and a vertical drag of an unzoomed image is handed to
 * the [OnViewMoveListener] (drag to dismiss). The image is fitted into the view by a base matrix;
 * the user's zoom and pan live in the supplementary matrix.
 */
class PhotoViewAttacher(private val imageView: ImageView) : View.OnTouchListener, View.OnLayoutChangeListener {

    interface OnViewMoveListener {
        /** A drag of the unzoomed image starts; false refuses it. */
        fun onMoveStart(): Boolean

        /** The image moved by (dx, dy); (x, y) is the touch point. */
        fun onMove(dx: Float, dy: Float, x: Float, y: Float)

        fun onMoveEnd()
    }

    var minimumScale = 1f
    var maximumScale = 3f
    var zoomable = true

    private val baseMatrix = Matrix()
    private val suppMatrix = Matrix()
    private val drawMatrix = Matrix()
    private val displayRect = RectF()
    private val values = FloatArray(9)

    var onViewTapListener: OnViewTapListener? = null
    var onScaleChangedListener: OnScaleChangedListener? = null
    var onViewMoveListener: OnViewMoveListener? = null

    private var moving = false
    private var scaling = false

    private val scaleDetector = ScaleGestureDetector(imageView.context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
            scaling = true
            return zoomable
        }

        override fun onScale(detector: ScaleGestureDetector): Boolean {
            val factor = detector.scaleFactor
            if (factor.isNaN() || factor.isInfinite()) return false
            val scale = getScale()
            if ((scale < maximumScale || factor < 1f) && (scale > minimumScale || factor > 1f)) {
                onScaleChangedListener?.onScaleChange(factor, detector.focusX, detector.focusY)
                suppMatrix.postScale(factor, factor, detector.focusX, detector.focusY)
                checkAndApply()
            }
            return true
        }

        override fun onScaleEnd(detector: ScaleGestureDetector) {
            onScaleChangedListener?.onScaleEnd()
        }
    })

    private val gestureDetector = GestureDetector(imageView.context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            onViewTapListener?.onViewTap(imageView, e.x, e.y)
            return onViewTapListener != null
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            if (!zoomable) return false
            val target = if (getScale() < (minimumScale + maximumScale) / 2) maximumScale else minimumScale
            setScale(target, e.x, e.y, true)
            return true
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            if (scaleDetector.isInProgress || scaling) return false
            if (getScale() > minimumScale + 0.01f) {
                suppMatrix.postTranslate(-distanceX, -distanceY)
                checkAndApply()
                imageView.parent?.requestDisallowInterceptTouchEvent(canPanFurther(-distanceX))
                return true
            }
            if (!moving && abs(distanceX) >= abs(distanceY)) {
                // At the smallest scale a sideways drag is the parent's (a pager's swipe to the next page).
                imageView.parent?.requestDisallowInterceptTouchEvent(false)
                return false
            }
            val listener = onViewMoveListener ?: return false
            if (!moving && abs(distanceY) > abs(distanceX)) {
                moving = listener.onMoveStart()
            }
            if (moving) {
                imageView.parent?.requestDisallowInterceptTouchEvent(true)
                listener.onMove(-distanceX, -distanceY, e2.x, e2.y)
            }
            return moving
        }
    })

    init {
        imageView.scaleType = ImageView.ScaleType.MATRIX
        imageView.setOnTouchListener(this)
        imageView.addOnLayoutChangeListener(this)
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (imageView.drawable == null) return false
        scaleDetector.onTouchEvent(event)
        gestureDetector.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                scaling = false
                imageView.parent?.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (moving) {
                    moving = false
                    onViewMoveListener?.onMoveEnd()
                } else if (getScale() < minimumScale) {
                    setScale(minimumScale, true)
                }
                scaling = false
            }
        }
        return true
    }

    override fun onLayoutChange(v: View?, l: Int, t: Int, r: Int, b: Int, ol: Int, ot: Int, or: Int, ob: Int) {
        if (l != ol || t != ot || r != or || b != ob) update()
    }

    /** Fits the current drawable into the view again and drops the user's zoom. */
    fun update() {
        val drawable = imageView.drawable ?: return
        val vw = (imageView.width - imageView.paddingLeft - imageView.paddingRight).toFloat()
        val vh = (imageView.height - imageView.paddingTop - imageView.paddingBottom).toFloat()
        val dw = drawable.intrinsicWidth.toFloat()
        val dh = drawable.intrinsicHeight.toFloat()
        baseMatrix.reset()
        if (vw > 0 && vh > 0 && dw > 0 && dh > 0) {
            baseMatrix.setRectToRect(RectF(0f, 0f, dw, dh), RectF(0f, 0f, vw, vh), Matrix.ScaleToFit.CENTER)
        }
        resetSuppMatrix()
        applyMatrix()
    }

    fun getScale(): Float {
        suppMatrix.getValues(values)
        return values[Matrix.MSCALE_X]
    }

    fun getTranslateY(): Float {
        suppMatrix.getValues(values)
        return values[Matrix.MTRANS_Y]
    }

    fun setScale(scale: Float, animate: Boolean) =
        setScale(scale, imageView.width / 2f, imageView.height / 2f, animate)

    fun setScale(scale: Float, focusX: Float, focusY: Float, animate: Boolean) {
        val target = scale.coerceIn(minimumScale, maximumScale)
        if (!animate) {
            suppMatrix.setScale(target, target, focusX, focusY)
            checkAndApply()
            return
        }
        val from = getScale()
        ValueAnimator.ofFloat(from, target).apply {
            duration = 200
            var last = from
            addUpdateListener {
                val value = it.animatedValue as Float
                val factor = value / last
                last = value
                onScaleChangedListener?.onScaleChange(factor, focusX, focusY)
                suppMatrix.postScale(factor, factor, focusX, focusY)
                checkAndApply()
            }
            addListener(object : android.animation.AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: android.animation.Animator) {
                    onScaleChangedListener?.onScaleEnd()
                }
            })
            start()
        }
    }

    fun resetSuppMatrix() {
        suppMatrix.reset()
    }

    /** Shows the image with the base and supplementary matrices as they are. */
    fun applyMatrix() {
        drawMatrix.set(baseMatrix)
        drawMatrix.postConcat(suppMatrix)
        imageView.imageMatrix = drawMatrix
    }

    /** Moves and scales the image freely (no bounds), e.g. while it is dragged away. */
    fun postTranslateScale(dx: Float, dy: Float, scale: Float, focusX: Float, focusY: Float) {
        suppMatrix.postTranslate(dx, dy)
        if (scale != 1f) suppMatrix.postScale(scale, scale, focusX, focusY)
        applyMatrix()
    }

    /** Where the drawable is shown inside the view, or null without a drawable. */
    fun getDisplayRect(): RectF? {
        val drawable = imageView.drawable ?: return null
        displayRect.set(0f, 0f, drawable.intrinsicWidth.toFloat(), drawable.intrinsicHeight.toFloat())
        drawMatrix.set(baseMatrix)
        drawMatrix.postConcat(suppMatrix)
        drawMatrix.mapRect(displayRect)
        return displayRect
    }

    /** Keeps a zoomed image covering the view (or centred where it is smaller), then shows it. */
    private fun checkAndApply() {
        val rect = getDisplayRect() ?: return applyMatrix()
        val vw = imageView.width.toFloat()
        val vh = imageView.height.toFloat()
        val dx = when {
            rect.width() <= vw -> (vw - rect.width()) / 2 - rect.left
            rect.left > 0 -> -rect.left
            rect.right < vw -> vw - rect.right
            else -> 0f
        }
        val dy = when {
            rect.height() <= vh -> (vh - rect.height()) / 2 - rect.top
            rect.top > 0 -> -rect.top
            rect.bottom < vh -> vh - rect.bottom
            else -> 0f
        }
        suppMatrix.postTranslate(dx, dy)
        applyMatrix()
    }

    private fun canPanFurther(dx: Float): Boolean {
        val rect = getDisplayRect() ?: return false
        return if (dx > 0) rect.left < -0.5f else rect.right > imageView.width + 0.5f
    }
}
