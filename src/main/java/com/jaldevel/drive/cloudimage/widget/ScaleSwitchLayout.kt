/*
 * Turns a two-finger pinch over this frame layout into one value between -1 and 1 and reports it
 * to an optional OnScalingListener. Multi-pointer events are taken from the children and fed to a
 * ScaleGestureDetector. The detector's callbacks then reset the value on begin, report the first
 * non-unit scale factor as the start, add span changes as progress, and pass the last value on
 * end.
 */
package com.jaldevel.drive.cloudimage.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.widget.FrameLayout

import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d

/**
 * 缩放切换视图
 */
@Tag("ScaleSwitchLayout")
class ScaleSwitchLayout(context: Context, attrs: AttributeSet?) :
    FrameLayout(context, attrs), ScaleGestureDetector.OnScaleGestureListener {
    private var mStatusValue = 0f // 0 正常， 1 最小， -1 最大
    private val scaleGestureDetector: ScaleGestureDetector = ScaleGestureDetector(context, this)
    /**
     * Pixels of span change per unit of value: pinching in by 250 px raises the value by 250 / 500
     * = 0.5, and spreading by 250 px lowers it by 0.5.
     */
    private val mValueConvergence = 500f
    private var notifyBegin = true
    var isSupportScale: Boolean = true
    var onScalingListener: OnScalingListener? = null
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Claiming the event once a second pointer is down sends the rest of the gesture to
        // onTouchEvent instead of the children.
        return if (ev.pointerCount > 1 && isEnabled && isSupportScale) {
            requestDisallowInterceptTouchEvent(true)
            true
        } else {
            super.onInterceptTouchEvent(ev)
        }
    }

    override fun onTouchEvent(event: MotionEvent) =
        if (isSupportScale && scaleGestureDetector.onTouchEvent(event)) {
            true
        } else {
            super.onTouchEvent(event)
        }

    override fun onScale(detector: ScaleGestureDetector): Boolean {
        if (notifyBegin) {
            // A unit factor carries no direction, so the start stays pending until the fingers
            // really move; the span change of the starting event is not added to the value.
            if (detector.scaleFactor == 1f) return true
            notifyBegin = false
            onScalingListener?.onScaleStarted(detector, detector.scaleFactor > 1f)
        } else {
            mStatusValue += (detector.previousSpan - detector.currentSpan) / mValueConvergence
            if (mStatusValue > 1f) mStatusValue = 1f
            if (mStatusValue < -1f) mStatusValue = -1f
            onScalingListener?.onScaleProgress(detector, mStatusValue)
        }
        return true
    }

    override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
        notifyBegin = true
        mStatusValue = 0f
        // Returning false while scaling is turned off makes the detector drop the rest of this
        // gesture.
        return isSupportScale
    }

    override fun onScaleEnd(detector: ScaleGestureDetector) {
        "onScaleEnd:  mStatusValue = $mStatusValue".d()
        onScalingListener?.onScalingEnded(mStatusValue)
    }
}
