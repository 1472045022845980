/*
 * Turns touches on a player view into tap and drag events for a Listener. The first scroll step of
 * each gesture fixes its type: vertical on the left or right half, or horizontal. Every later step
 * then reports a signed fraction of the view's height or width, clamped to -1..1, and a horizontal
 * fling adds a fixed ±0.1. onTouch refreshes the view size, feeds the GestureDetector, and on
 * release or cancel reports onScrollFinished for drags that were classified.
 */
package com.cyviren.compass.embedded.player.ui.view

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.annotation.FloatRange
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d

@Tag("VideoGestureDetector")
class VideoGestureDetector(context: Context, private val listener: Listener) : View.OnTouchListener {
    /**
     * UN_KNOW means no drag has been classified yet in the current gesture.
     */
    enum class Type {
        UN_KNOW, LEFT_VERTICAL, RIGHT_VERTICAL, HORIZONTAL
    }

    interface Listener {
        /**
         * progress is the change for one scroll step, not a cumulative position.
         */
        fun onScroll(type: Type, @FloatRange(from = -1.0, to = 1.0) progress: Float)
        fun onSingleTap(): Boolean
        fun onScrollStarted(type: Type)
        fun onScrollFinished(type: Type)
    }

    private val mGestureDetector: GestureDetector =
        GestureDetector(
            context,
            object : GestureDetector.SimpleOnGestureListener() {
                override fun onDown(e: MotionEvent): Boolean {
                    // Every new gesture starts unclassified; returning true marks the down event
                    // as handled.
                    mLastScrollType = Type.UN_KNOW
                    return true
                }

                override fun onFling(
                    e1: MotionEvent,
                    e2: MotionEvent,
                    velocityX: Float,
                    velocityY: Float
                ): Boolean {
                    // Only horizontal drags whose horizontal speed dominates get the extra step.
                    // For example, velocityX 800 and velocityY -200 give onScroll(HORIZONTAL,
                    // 0.1).
                    if (mLastScrollType == Type.HORIZONTAL && Math.abs(velocityX) > Math.abs(
                            velocityY
                        )
                    ) {
                        listener.onScroll(mLastScrollType, if (velocityX > 0) .1f else -.1f)
                        return true
                    }
                    return false
                }

                override fun onScroll(
                    e1: MotionEvent,
                    e2: MotionEvent,
                    distanceX: Float,
                    distanceY: Float
                ): Boolean {
                    try {
                        if (mLastScrollType == Type.UN_KNOW) {
                            "check scroll type start".d()
                            // Only the first step is classified. For example, distanceX 3 and
                            // distanceY 10 make it vertical, and the side comes from e1, the down
                            // event.
                            val verticalTypeScroll = Math.abs(distanceY) > Math.abs(distanceX)
                            val isLeftSidePressed = isLeftSideEvent(e1)
                            mLastScrollType =
                                if (verticalTypeScroll) if (isLeftSidePressed) Type.LEFT_VERTICAL else Type.RIGHT_VERTICAL else Type.HORIZONTAL
                            "check scroll type result $mLastScrollType".d()
                            listener.onScrollStarted(mLastScrollType)
                        }

                        val progress = when (mLastScrollType) {
                            Type.RIGHT_VERTICAL -> {
                                // Gives 0 when a right-side drag moves onto the left half or the
                                // step has no vertical movement. distanceY is the previous Y minus
                                // the current Y, so moving up is positive: 20 px up on a 1000 px
                                // view gives 0.02.
                                if (isLeftSideEvent(e2) || !isValidateScrollDistance(distanceY)) {
                                    0f
                                } else distanceY / mViewHeight
                            }
                            Type.LEFT_VERTICAL -> {
                                if (!isLeftSideEvent(e2) || !isValidateScrollDistance(distanceY)) {
                                    0f
                                } else distanceY / mViewHeight
                            }
                            Type.HORIZONTAL -> {
                                if (!isValidateScrollDistance(distanceX)) {
                                    0f
                                } else -distanceX / mViewWidth
                            }
                            else -> 0f
                        }

                        when {
                            progress < -1.0f -> listener.onScroll(mLastScrollType, -1.0f)
                            progress > 1.0f -> listener.onScroll(mLastScrollType, 1.0f)
                            // A zero step makes no listener call and tells the detector the event
                            // was not handled.
                            progress == 0.0f -> return false
                            else -> listener.onScroll(mLastScrollType, progress)
                        }
                    } catch (e: Throwable) {
                        // Any failure, including one from a listener callback, is printed, and the
                        // step still counts as handled.
                        e.printStackTrace()
                    }

                    return true
                }

                override fun onSingleTapUp(e: MotionEvent): Boolean {
                    "onSingleTapUp".d()
                    return listener.onSingleTap()
                }
            })

    /**
     * Starts at the display size and is replaced by the view's measured size on each touch.
     */
    private var mViewWidth = context.resources.displayMetrics.widthPixels
    private var mViewHeight = context.resources.displayMetrics.heightPixels

    private var mLastScrollType = Type.UN_KNOW

    private fun adjustWidthAndHeight(view: View) {
        if (mViewHeight != view.measuredHeight) {
            mViewHeight = view.measuredHeight
        }
        if (mViewWidth != view.measuredWidth) {
            mViewWidth = view.measuredWidth
        }
        "onTouch ${view.measuredWidth}, ${view.measuredHeight}".d()
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        adjustWidthAndHeight(v)
        val isProcessed = mGestureDetector.onTouchEvent(event)
        if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
            // Only drags that were classified report onScrollFinished; plain taps do not.
            if (mLastScrollType != Type.UN_KNOW) {
                listener.onScrollFinished(mLastScrollType)
            }
        }
        // The view's own touch handling runs on every event too, and the event counts as consumed
        // if either side handled it.
        return v.onTouchEvent(event) || isProcessed
    }

    private fun isValidateScrollDistance(distance: Float): Boolean {
        return distance != 0f
    }

    private fun isLeftSideEvent(event: MotionEvent): Boolean {
        // Splits at half the last measured width; with width 1080, x below 540 is the left side.
        return event.x < mViewWidth / 2
    }
}
