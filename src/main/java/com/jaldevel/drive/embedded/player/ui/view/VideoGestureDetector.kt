/*
 * Turns touches on a video view into gesture callbacks: each scroll is classified once per gesture
 * as left-side vertical, right-side vertical or horizontal, and each step is reported as a
 * fraction of the view's height or width. onTouch refreshes the stored size from the view's
 * measurement and feeds the event to a GestureDetector whose listener does the classifying. On
 * finger up it reports onScrollEnd if a type was set. onDown resets the type, so the state lasts
 * one gesture; horizontal flings add a fixed step and single taps go straight to the listener.
 */
package com.jaldevel.drive.embedded.player.ui.view

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d

@Tag("VideoGestureDetector")
class VideoGestureDetector(context: Context, private val listener: Listener) : View.OnTouchListener {
    /**
     * Starts at the screen size and is replaced by the view's measured size on each touch.
     */
    private var mViewWidth = context.resources.displayMetrics.widthPixels
    private var mViewHeight = context.resources.displayMetrics.heightPixels
    private var mLastScrollType = Type.UN_KNOW
    private val mGestureDetector: GestureDetector
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        adjustWidthAndHeight(v)
        val consume = mGestureDetector.onTouchEvent(event)
        // Only gestures that scrolled get onScrollEnd; a plain tap leaves the type UN_KNOW. The
        // detector has already run, so a fling step comes before the end call.
        if (event.action == MotionEvent.ACTION_UP && mLastScrollType != Type.UN_KNOW) {
            listener.onScrollEnd(mLastScrollType)
        }
        // Both handlers always run, since consume is computed first; the event counts as handled
        // if either one took it.
        return v.onTouchEvent(event) || consume
    }

    private fun adjustWidthAndHeight(v: View) {
        if (mViewHeight != v.measuredHeight) {
            mViewHeight = v.measuredHeight
        }
        if (mViewWidth != v.measuredWidth) {
            mViewWidth = v.measuredWidth
        }
        ("onTouch " + v.measuredWidth + ", " + v.measuredHeight).d()
    }

    private fun isLeftSideEvent(motionEvent: MotionEvent): Boolean {
        // Integer half-width: with width 1081 the split is 540, so x = 540.5 counts as the right
        // side.
        return motionEvent.x < mViewWidth / 2
    }

    interface Listener {
        fun onScrollTypeDetected(type: Type?)
        fun onScrollProgress(type: Type?, progress: Float)
        fun onScrollEnd(type: Type?)
        fun onSingleTap(): Boolean
    }

    enum class Type {
        UN_KNOW, LEFT_VERTICAL, RIGHT_VERTICAL, HORIZONTAL
    }

    init {
        mGestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onDown(e: MotionEvent): Boolean {
                mLastScrollType = Type.UN_KNOW
                return true
            }

            override fun onScroll(
                e1: MotionEvent,
                e2: MotionEvent,
                distanceX: Float,
                distanceY: Float
            ): Boolean {
                try {
                    // The type is fixed from the first scroll step by its dominant axis and, for
                    // vertical, by the side where the gesture started.
                    if (mLastScrollType == Type.UN_KNOW) {
                        "check scroll type start".d()
                        val tempY = Math.abs(distanceY) > Math.abs(distanceX)
                        val isLeftSide = isLeftSideEvent(e1)
                        mLastScrollType = when {
                            tempY -> if (isLeftSide) Type.LEFT_VERTICAL else Type.RIGHT_VERTICAL
                            else -> Type.HORIZONTAL
                        }
                        "check scroll type result $mLastScrollType".d()
                        listener.onScrollTypeDetected(mLastScrollType)
                    }
                    // distanceX and distanceY are the previous position minus the current one.
                    // With height 1000, a 20 px move upward gives 20 / 1000 = 0.02; with width
                    // 1000, a 30 px move right gives -(-30) / 1000 = 0.03.
                    val percent: Float = when (mLastScrollType) {
                        // Vertical steps count only while the finger stays on the starting side;
                        // crossing the middle yields 0.
                        Type.LEFT_VERTICAL -> if (isLeftSideEvent(e2) && isValidateScrollDistance(distanceY)) distanceY / mViewHeight else 0f
                        Type.RIGHT_VERTICAL -> if (!isLeftSideEvent(e2) && isValidateScrollDistance(distanceY)) distanceY / mViewHeight else 0f
                        Type.HORIZONTAL -> if (isValidateScrollDistance(distanceX)) distanceX / mViewWidth * -1 else 0f
                        else -> 0f
                    }
                    when {
                        // Progress is clamped to [-1, 1], and a zero step returns false without
                        // calling the listener.
                        percent < -1 -> listener.onScrollProgress(mLastScrollType, -1f)
                        percent > 1 -> listener.onScrollProgress(mLastScrollType, 1f)
                        percent == 0f -> return false
                        else -> listener.onScrollProgress(mLastScrollType, percent)
                    }
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
                return true
            }

            override fun onFling(
                e1: MotionEvent,
                e2: MotionEvent,
                velocityX: Float,
                velocityY: Float
            ): Boolean {
                // Only a horizontal scroll whose horizontal speed dominates gets an extra step:
                // 0.1 when moving right, -0.1 when moving left, matching the scroll sign.
                if (mLastScrollType == Type.HORIZONTAL && Math.abs(velocityX) > Math.abs(velocityY)) {
                    listener.onScrollProgress(
                        mLastScrollType,
                        (if (velocityX > 0) 1 else -1) * 0.1f
                    )
                    return true
                }
                return false
            }

            override fun onSingleTapUp(e: MotionEvent): Boolean {
                "onSingleTapUp".d()
                return listener.onSingleTap()
            }
        })
    }

    /**
     * Zero-length steps are dropped so they produce no progress.
     */
    private fun isValidateScrollDistance(distance: Float): Boolean {
        return distance != 0f
    }
}
