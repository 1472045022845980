/*
 * Settles the direction of each touch gesture once, at the first move past the touch slop, and
 * keeps that decision until the next DOWN. Every event still reaches the RecyclerView through
 * super, whatever the parent-intercept state. Only requestDisallowInterceptTouchEvent is switched.
 */
package com.cyviren.compass.business.widget.recyclerview

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

/**
 * 用于解决 RecyclerView 水平滑动与外部可滚动布局冲突的自定义 RecyclerView
 *
 * 工作原理：
 * 1. 在触摸事件开始时禁用父容器的拦截
 * 2. 当检测到水平滑动时，保持禁用父容器拦截
 * 3. 当检测到垂直滑动时，启用父容器拦截
 *
 * 这样可以确保：
 * - 水平滑动时，RecyclerView 优先处理
 * - 垂直滑动时，父容器可以接管滑动
 */
open class HorizontalNestedRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    private var startX = 0f
    private var startY = 0f
    /**
     * Set once the direction of the current gesture is decided; reset on each DOWN.
     */
    private var handled = false
    /**
     * Platform minimum distance, in pixels, before a move counts as a drag.
     */
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    override fun dispatchTouchEvent(e: MotionEvent): Boolean {
        when (e.action) {
            MotionEvent.ACTION_DOWN -> {
                handled = false
                startX = e.x
                startY = e.y
                // 初始时禁用父容器拦截，让 RecyclerView 优先处理
                parent.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                // Once decided, later moves skip the checks, so a gesture that turns partway keeps
                // its first direction.
                if (handled) {
                    return super.dispatchTouchEvent(e)
                }

                val moveX = e.x
                val moveY = e.y
                val dx = abs(moveX - startX)
                val dy = abs(moveY - startY)

                // 如果移动距离小于 touchSlop，不处理
                if (dx < touchSlop && dy < touchSlop) {
                    return super.dispatchTouchEvent(e)
                }

                handled = true

                // 判断是垂直滑动还是水平滑动
                if (dx > dy) {
                    // 水平滑动：保持禁用父容器拦截，让 RecyclerView 处理
                    parent.requestDisallowInterceptTouchEvent(true)
                } else {
                    // 垂直滑动：启用父容器拦截，让父容器处理
                    parent.requestDisallowInterceptTouchEvent(false)
                }
            }
            MotionEvent.ACTION_CANCEL -> {
                // Releasing on cancel and up restores normal interception for the next gesture.
                parent.requestDisallowInterceptTouchEvent(false)
            }
            MotionEvent.ACTION_UP -> {
                parent.requestDisallowInterceptTouchEvent(false)
            }
        }
        return super.dispatchTouchEvent(e)
    }
}
