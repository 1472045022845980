/*
 * Turns touch movement during an active drag into per-item select and deselect callbacks.
 * startDragSelect arms the drag and fixes the anchor index. Each ACTION_MOVE beyond a jitter
 * threshold is mapped to an adapter position through the view, and notifyRangeChanged then emits
 * only the difference between the old and new end index. ACTION_UP or CANCEL ends the drag and
 * reports the result. Auto-scroll calls reselectAtLastTouch to repeat selection at the last point.
 */
package com.cyviren.compass.business.widget.dragselect.singledragselect

import android.view.MotionEvent
import android.view.ViewGroup
import androidx.core.widget.AutoScrollHelper
import kotlin.math.hypot

class DragSelectViewHelper(
    private val dragSelectView: IDragSelectView,
    private val autoScrollHelper: AutoScrollHelper?,
) {
    private var isDragging = false
    /**
     * currentIndex is the current end of the dragged range; previousIndex is the end before the
     * last change.
     */
    private var currentIndex: Int = -1
    private var startIndex: Int = 0
    private var previousIndex: Int = -1

    /**
     * Last view-local touch point, reused by reselectAtLastTouch after auto-scroll.
     */
    private var lastX = 0f
    private var lastY = 0f

    /**
     * Updated only on moves above the threshold, so slow drags accumulate until they exceed 3 px.
     */
    private var lastRawX = 0f
    private var lastRawY = 0f

    // 是否有选择改变
    private var hasChanged = false
    fun handleTouchEvent(e: MotionEvent): Boolean {
        lastX = e.x
        lastY = e.y
        val distance = hypot(e.rawX - lastRawX, e.rawY - lastRawY)
        // Raw movement of 3 px or less since the last counted event is treated as jitter and ignored.
        val smallMove = distance <= 3.0
        if (!smallMove) {
            lastRawX = e.rawX
            lastRawY = e.rawY
        }
        if (isDragging) {
            // Every event goes to the auto-scroll helper during a drag so it can start or stop
            // scrolling near the edges.
            autoScrollHelper?.onTouch(dragSelectView as? ViewGroup, e)
            when (e.action) {
                MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                    isDragging = false
                    // Reports the anchor, the final end, and whether the end moved since
                    // startDragSelect.
                    dragSelectEnd(startIndex, currentIndex, hasChanged)
                    return true
                }

                MotionEvent.ACTION_MOVE -> {
                    if (smallMove) {
                        return true
                    }
                    // Prevents an ancestor ViewPager from treating the move as a page swipe.
                    dragSelectView.getParentDragView()?.requestDisallowInterceptTouchEvent(true)

                    selectAt(e.x, e.y)
                    // Consuming the move keeps the RecyclerView from scrolling by touch during the
                    // drag.
                    return true
                }

                else -> {}
            }
        }
        // Outside a drag, and for actions such as DOWN, the event passes through.
        return false
    }

    /**
     * Receives (position, selected) for each item to change; a no-op until set.
     */
    private var draggingSelect: (Int, Boolean) -> Unit = { _, _ -> }

    /**
     * Receives (startIndex, final index, hasChanged) when the drag ends.
     */
    private var dragSelectEnd: (Int, Int, Boolean) -> Unit = { _, _, _ -> }

    /**
     * 根据触摸坐标更新选择范围
     */
    private fun selectAt(x: Float, y: Float) {
        val view = dragSelectView.findChildViewTagUnder(dragSelectView as ViewGroup, x, y) ?: return
        var (adapterPosition, isActive) = view.resolveTagAt(x, y)
        // A position of -1, or one equal to currentIndex, is ignored, so repeated moves over one
        // item emit nothing.
        if (adapterPosition != -1 && currentIndex != adapterPosition) {
            hasChanged = true
            if (isActive) {
                if (adapterPosition + 1 <= previousIndex && previousIndex <= startIndex) {
                    // 向上走，从未选 -> 选中，index + 1
                    adapterPosition++
                } else if (adapterPosition < previousIndex && startIndex <= adapterPosition) {
                    // 向上走，从取消选 -> 返回区域内，index + 1
                    adapterPosition++
                } else {
                    // 其他情况，index保持
                }
            }
            // The old end is saved before currentIndex advances, so notifyRangeChanged sees both
            // ends.
            previousIndex = currentIndex
            currentIndex = adapterPosition
            notifyRangeChanged(startIndex, currentIndex, previousIndex)
        }
    }

    /**
     * For example, with start=5: moving the end from 7 to 9 selects 7..9; moving from 9 to 7
     * deselects 9 and 8; crossing from 7 to 3 deselects 7 and 6, then selects 5 down to 3.
     */
    private fun notifyRangeChanged(start: Int, end: Int, previous: Int) {
        if (start < end) {
            if (previous < start) {
                // 上一次范围在 start 之前 -> 取消选择
                for (i in previous until start) {
                    draggingSelect(i, false)
                }
                // 开始选择
                for (i in start..end) {
                    draggingSelect(i, true)
                }
            } else if (start <= previous && previous < end) {
                //上一次范围在start和end中间，选择 previous ~ end
                for (i in previous..end) {
                    draggingSelect(i, true)
                }
            } else {
                //上一次范围在end之后，同时也在start之后，取消选择
                if (previous > end) {
                    for (i in previous downTo end + 1) {
                        draggingSelect(i, false)
                    }
                }
            }
        } else {
            if (previous < end) {
                //上一次的范围在end之前，previous -> end 取消选择
                for (i in previous until end) {
                    draggingSelect(i, false)
                }
            } else if (end + 1 <= previous && previous <= start) {
                //上一次的范围，在start和end的中间，previous -> end 选择
                for (i in previous - 1 downTo end) {
                    draggingSelect(i, true)
                }
            } else if (previous > start) {
                //上一次的范围，在start之后，previous -> start 取消选择，start -> end 选择
                for (i in previous downTo start + 1) {
                    draggingSelect(i, false)
                }
                for (i in start downTo end) {
                    draggingSelect(i, true)
                }
            }
        }
    }

    /**
     * Uses the stored view-local point, because auto-scroll moves content under a finger that may
     * not have moved.
     */
    fun reselectAtLastTouch() {
        if (isDragging) {
            selectAt(lastX, lastY)
        }
    }

    /**
     * Resets the anchor and end and clears hasChanged. previousIndex is not reset, but selectAt
     * overwrites it before its first use.
     */
    fun startDragSelect(dragSelectActive: Boolean, start: Int) {
        isDragging = dragSelectActive
        startIndex = start
        currentIndex = start
        hasChanged = false
        if (dragSelectActive) {
            draggingSelect(currentIndex, true)
        }
    }

    fun setDraggingSelect(draggingSelect: (Int, Boolean) -> Unit) {
        this.draggingSelect = draggingSelect
    }

    fun setDragSelectEnd(dragSelectEnd: (Int, Int, Boolean) -> Unit) {
        this.dragSelectEnd = dragSelectEnd
    }
}
