/*
 * Turns two-finger pinches into one status value between -1 and 1 and reports it to an
 * OnScalingListener, which has to make the actual view change itself. Multi-pointer events are
 * taken from the children and fed to a ScaleGestureDetector. Its begin, scale and end callbacks
 * then reset, accumulate and report the value.
 */
package com.cyviren.compass.cloudimage.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.widget.FrameLayout

import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d

/**
 * 手势缩放控件， 提供手势缩放对应的状态值，子控件需自行处理页面切换
 */
@Tag("ScaleSwitchLayout")
class ScaleSwitchLayout(
    context: Context,
    attrs: AttributeSet?
) : FrameLayout(context, attrs), ScaleGestureDetector.OnScaleGestureListener {

    var onScalingListener: OnScalingListener? = null
    private val scaleGestureDetector: ScaleGestureDetector = ScaleGestureDetector(context, this)
    var isSupportScale = true //是否支持手势缩放

    // 收敛系数，用于调整手势灵敏度
    private val mValueConvergence = 500f

    /** 当前缩放状态值，范围 -1 到 1
     */
    private var mStatusValue = 0f

    // 是否需要通知缩放开始
    private var notifyBegin = true

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        // A second pointer takes the gesture away from the children so the detector sees the whole
        // pinch, and parents are asked not to take it back.
        return if (e.pointerCount > 1 && isEnabled && isSupportScale) {
            requestDisallowInterceptTouchEvent(true)
            true
        } else {
            super.onInterceptTouchEvent(e)
        }
    }

    override fun onScale(detector: ScaleGestureDetector): Boolean {
        // The first real change after onScaleBegin only reports the direction and is not added to
        // the value.
        if (notifyBegin) {
            if (detector.scaleFactor == 1f)
                return true
            notifyBegin = false
            onScalingListener?.onScalingBegin(detector, detector.scaleFactor > 1)
        } else {
            // Spreading the fingers makes the value negative: a span going from 300 to 350 adds
            // -50/500 = -0.1.
            mStatusValue += (detector.previousSpan - detector.currentSpan) / mValueConvergence
            if (mStatusValue > 1)
                mStatusValue = 1f
            if (mStatusValue < -1)
                mStatusValue = -1f
            onScalingListener?.onScaling(detector, mStatusValue)
        }
        return true
    }

    override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
        notifyBegin = true
        mStatusValue = 0f
        // Returning false makes the detector ignore the rest of this gesture.
        return isSupportScale
    }

    override fun onScaleEnd(detector: ScaleGestureDetector) {
        d("onScaleEnd:  mStatusValue = $mStatusValue")
        onScalingListener?.onScalingEnd(mStatusValue)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return if (isSupportScale && scaleGestureDetector.onTouchEvent(event)) {
            true
        } else {
            super.onTouchEvent(event)
        }
    }
}
