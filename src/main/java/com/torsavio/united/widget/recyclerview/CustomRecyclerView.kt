/*
 * A RecyclerView that decides for itself whether to intercept a touch gesture. It compares finger
 * movement since the last down against a touch slop and against the scroll axes the layout manager
 * supports. Down and pointer-down record which pointer is tracked and where it started. Move finds
 * that pointer and intercepts only when the movement starts a scroll on a supported axis and
 * RecyclerView's own check also agrees. touchSlop follows setScrollingTouchSlop, and the empty
 * requestDisallowInterceptTouchEvent means children cannot stop this view from intercepting.
 */
package com.torsavio.united.widget.recyclerview

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.core.view.MotionEventCompat
import androidx.core.view.ViewConfigurationCompat
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

/**
 * <pre>
 * CustomRecyclerView:
 *   1、继承系统的RecyclerView
 *   2、控制滑动事件上下滑动和左右滑动
 * </pre>
 */
class CustomRecyclerView : RecyclerView {

    companion object {
        /**
         * Marks that no pointer is tracked, and findPointerIndex then gives a negative index.
         */
        const val INVALID_POINTER = -1
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    }

    constructor(context: Context, attrs: AttributeSet?, style: Int) : super(context, attrs, style) {
        touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    }

    private var initialTouchX = 0

    private var initialTouchY = 0

    /**
     * touchSlop is assigned by the constructors and by setScrollingTouchSlop.
     */
    private var touchSlop = 0

    private var scrollPointerId = INVALID_POINTER

    /**
     * Returns true only when the layout manager scrolls horizontally and abs(dx) exceeds
     * touchSlop. If it can also scroll vertically, any such dx counts. Otherwise the horizontal
     * move must be larger than the vertical one. Example: slop 8, dx 10, dy 20, horizontal-only
     * manager gives 10 > 8 but 10 < 20, so the result is false.
     */
    private fun isStartHorizontalScroll(dx: Int, dy: Int): Boolean {
        return when {
            layoutManager?.canScrollHorizontally() == true && abs(dx) > touchSlop -> {
                layoutManager?.canScrollVertically() == true || abs(dx) > abs(dy)
            }

            else -> {
                false
            }
        }
    }

    /**
     * The vertical mirror of isStartHorizontalScroll. Example: slop 8, dy 12, dx 3, vertical-only
     * manager gives 12 > 8 and 12 > 3, so the result is true.
     */
    private fun isStartVerticalScroll(dx: Int, dy: Int): Boolean {
        return when {
            layoutManager?.canScrollVertically() == true && abs(dy) > touchSlop -> {
                layoutManager?.canScrollHorizontally() == true || abs(dy) > abs(dx)
            }

            else -> {
                false
            }
        }
    }

    override fun onInterceptTouchEvent(e: MotionEvent?): Boolean {
        if (e == null) {
            return false
        }
        val action = MotionEventCompat.getActionMasked(e)
        val actionIndex = MotionEventCompat.getActionIndex(e)
        when (action) {
            MotionEvent.ACTION_DOWN -> {
                scrollPointerId = MotionEventCompat.getPointerId(e, 0)
                // Coordinates are stored as ints by rounding x + 0.5, so 10.2 becomes 11. Moves
                // use the same rounding, so the deltas compare like with like.
                initialTouchX = Math.round(e.x + 0.5f)
                initialTouchY = Math.round(e.y + 0.5f)
                return super.onInterceptTouchEvent(e)
            }

            MotionEventCompat.ACTION_POINTER_DOWN -> {
                // A new finger becomes the tracked pointer and resets the start point, so later
                // deltas are measured from where that finger went down.
                scrollPointerId = MotionEventCompat.getPointerId(e, actionIndex)
                initialTouchX = Math.round(MotionEventCompat.getX(e, actionIndex) + 0.5f)
                initialTouchY = Math.round(MotionEventCompat.getY(e, actionIndex) + 0.5f)
                return super.onInterceptTouchEvent(e)
            }

            MotionEvent.ACTION_MOVE -> {
                val index = MotionEventCompat.findPointerIndex(e, scrollPointerId)
                // If the tracked pointer is not in this event, the move is never intercepted.
                if (index < 0) {
                    return false
                }
                val x = Math.round(MotionEventCompat.getX(e, index) + 0.5f)
                val y = Math.round(MotionEventCompat.getY(e, index) + 0.5f)
                // Once RecyclerView is already dragging, the slop check is skipped and the
                // decision is left to the superclass.
                if (scrollState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    return super.onInterceptTouchEvent(e)
                }
                val dx = x - initialTouchX
                val dy = y - initialTouchY
                val canScrollVertical = isStartVerticalScroll(dx, dy)
                val canScrollHorizontal = isStartHorizontalScroll(dx, dy)
                // Because of short-circuiting, the superclass sees this move only after the
                // slop-and-axis check passes, and both must agree before the view intercepts.
                return (canScrollVertical || canScrollHorizontal) && super.onInterceptTouchEvent(e)
            }
        }
        return super.onInterceptTouchEvent(e)
    }

    /**
     * The values 0 and 1 match RecyclerView's TOUCH_SLOP_DEFAULT and TOUCH_SLOP_PAGING. Any other
     * value leaves touchSlop unchanged.
     */
    override fun setScrollingTouchSlop(slopConstant: Int) {
        super.setScrollingTouchSlop(slopConstant)
        val viewConfig = ViewConfiguration.get(context)
        when (slopConstant) {
            0 -> {
                touchSlop = viewConfig.scaledTouchSlop
            }
            1 -> {
                touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(viewConfig)
            }
        }
    }

    // 忽略子View禁止拦截的请求，始终由本控件判断是否拦截
    override fun requestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
    }
}
