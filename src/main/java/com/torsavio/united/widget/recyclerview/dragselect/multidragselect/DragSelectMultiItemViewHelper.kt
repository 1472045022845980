/*
 * Tracks one drag selection as (row, column) pairs. startDragSelect sets the start and current
 * pair, then move events map the touch point to a pair through the view's tagged item. Each change
 * compares start, previous and current and reports pairs to draggingSelectListener as selected or
 * unselected. Up or cancel ends the drag and passes start, current and the changed flag to
 * dragSelectEndListener. Order comes from PositionPairUtils.compare, and stepping from its next
 * and previous with the span count.
 */
package com.torsavio.united.widget.recyclerview.dragselect.multidragselect

import android.view.MotionEvent
import android.view.ViewGroup
import androidx.core.widget.AutoScrollHelper

/**
 * function: 给RecyclclerView实现的多布局的拖动选择布局工具
 *
 */
class DragSelectMultiItemViewHelper(
    private val dragSelectView: IDragSelectMultiItemView,
    private val autoScrollHelper: AutoScrollHelper?
) {

    /**
     * 开始拖动多选
     */
    private var isDragging = false

    /**
     * Position info of the start item.
     */
    private var startSelection = Pair(-1, -1)

    /**
     * Position info of the current item.
     */
    private var currentSelection = Pair(-1, -1)

    /**
     * Position info of the previous item.
     */
    private var previousSelection = Pair(-1, -1)

    /**
     * step size used when moving between positions, taken from the span count.
     */
    private var step = 1

    /**
     * Reset by startDragSelect and set on the first position change. It tells the end listener
     * whether anything moved.
     */
    private var selectionChanged = false // 是否有变化
    /**
     * Recorded for every event, dragging or not, so refreshSelection can replay the latest finger
     * position.
     */
    private var lastX = 0f
    private var lastY = 0f

    /**
     * listen for selection changes in the DragSelectView
     */
    private var draggingSelectListener: (Pair<Int, Int>, Boolean) -> Unit = { _, _ -> }

    /**
     * 拖动结束选中的监听
     * Pair<Int, Int> pair一组是开始布局位置，记录普通布局开始位置对应二维数组的哪个位置，如果其他情况是否录第一个第一个有数据的布局
     * Pair<Int, Int> pair二组是结束布局位置，记录普通布局结束位置对应二维数组的哪个位置
     * boolean:选中Item中是否有变化(第一次没选中，最后一次还是没选中，这样就没变化),变化后还要校对下选中的结果
     */
    private var dragSelectEndListener: (Pair<Int, Int>, Pair<Int, Int>, Boolean) -> Unit =
        { _, _, _ -> }

    fun handleTouchEvent(e: MotionEvent): Boolean {
        lastX = e.x
        lastY = e.y
        if (isDragging) {
            // Every event goes to the auto-scroll helper, which can scroll the list when the
            // finger nears an edge.
            autoScrollHelper?.onTouch(dragSelectView as? ViewGroup, e)
            when (e.action) {
                MotionEvent.ACTION_MOVE -> {
                    val parentView = dragSelectView.getParentDragView()
                    // Keeps the ViewPager from taking over the gesture as a page swipe.
                    parentView?.requestDisallowInterceptTouchEvent(true)
                    updateSelection(e.x, e.y)
                    return true
                }

                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    isDragging = false
                    // The drag ends before reporting, so later moves are ignored until
                    // startDragSelect runs again.
                    dragSelectEndListener(startSelection, currentSelection, selectionChanged)
                    return true
                }
            }
        }
        // Other actions, such as a new down, are left to normal handling.
        return false
    }

    private fun updateSelection(x: Float, y: Float) {
        val tagItemView = dragSelectView.findChildViewTagUnder(dragSelectView as ViewGroup, x, y)
            ?: return
        val selection = tagItemView.getItemRange(x, y)
        val startRow = selection.first
        val startColumn = selection.second
        // A row of -1 means the item under the finger gave no position, so the selection is left
        // unchanged.
        if (startRow == -1) {
            return
        }
        // Acts only when the pair differs from the current one, so small moves inside one cell
        // report nothing.
        if (currentSelection.first != startRow || currentSelection.second != startColumn) {
            selectionChanged = true
            previousSelection = currentSelection
            currentSelection = Pair(startRow, startColumn)
            selectRange(startSelection, currentSelection, previousSelection, step)
        }
    }

    /**
     * Notify the DragSelectView to select or unselect items based on the initial selection.
     *
     * @param start    The first item to be selected.
     * @param end      The last item to be selected.
     * @param lastEnd  The last selected item.
     * @param stepSize The span count per row similar to the GridLayoutManager.
     */
    private fun selectRange(
        start: Pair<Int, Int>,
        end: Pair<Int, Int>,
        lastEnd: Pair<Int, Int>,
        stepSize: Int
    ) {

        // This branch covers a drag whose end is at or before its start. lastEnd and end are
        // compared to find what changed since the last update.
        if (PositionPairUtils.compare(
                start,
                end
            ) >= 0
        ) {
            when {
                // The drag shrank back toward start. Pairs from lastEnd up to but not including
                // end are unselected, and this relies on next reaching end exactly.
                PositionPairUtils.compare(lastEnd, end) < 0 -> {
                    var i = lastEnd
                    while (i != end) {
                        draggingSelectListener(i, false)
                        i = PositionPairUtils.next(i, stepSize)
                    }
                }

                // The drag reached further back. Pairs after lastEnd down to and including end are
                // selected.
                PositionPairUtils.compare(
                    lastEnd,
                    end
                ) > 0 && PositionPairUtils.compare(lastEnd, start) <= 0 -> {
                    var i = lastEnd
                    while (i != end) {
                        i = PositionPairUtils.previous(i, stepSize)
                        draggingSelectListener(i, true)
                    }
                }

                // The drag crossed from after start to before it. Pairs after start are unselected
                // first, then start down to end is selected again.
                PositionPairUtils.compare(
                    lastEnd,
                    start
                ) > 0 -> {
                    var i = lastEnd
                    while (PositionPairUtils.compare(i, start) > 0) {
                        draggingSelectListener(i, false)
                        i = PositionPairUtils.previous(i, stepSize)
                    }
                    while (PositionPairUtils.compare(i, end) >= 0) {
                        draggingSelectListener(i, true)
                        i = PositionPairUtils.previous(i, stepSize)
                    }
                }
            }
        } else {
            // This branch covers a drag whose end is after its start, mirroring the branch above
            // in the forward direction.
            when {
                // The drag shrank back toward start, so pairs after end, down from lastEnd, are
                // unselected.
                PositionPairUtils.compare(lastEnd, end) > 0 -> {
                    var i = lastEnd
                    while (PositionPairUtils.compare(i, end) > 0) {
                        draggingSelectListener(i, false)
                        i = PositionPairUtils.previous(i, stepSize)
                    }
                }

                // The drag reached further forward, so lastEnd through end is selected; lastEnd is
                // reported again.
                PositionPairUtils.compare(
                    lastEnd,
                    start
                ) >= 0 && PositionPairUtils.compare(lastEnd, end) < 0 -> {
                    var i = lastEnd
                    while (PositionPairUtils.compare(i, end) <= 0) {
                        draggingSelectListener(i, true)
                        i = PositionPairUtils.next(i, stepSize)
                    }
                }

                // The drag crossed from before start to after it. Pairs before start are
                // unselected, then start through end is selected.
                PositionPairUtils.compare(
                    lastEnd,
                    start
                ) < 0 -> {
                    var i = lastEnd
                    while (PositionPairUtils.compare(i, start) < 0) {
                        draggingSelectListener(i, false)
                        i = PositionPairUtils.next(i, stepSize)
                    }
                    while (PositionPairUtils.compare(i, end) <= 0) {
                        draggingSelectListener(i, true)
                        i = PositionPairUtils.next(i, stepSize)
                    }
                }
            }
        }
    }

    fun refreshSelection() {
        if (isDragging) {
            // Replays the last touch point, which is what the auto-scroll callback relies on while
            // the finger is still.
            updateSelection(lastX, lastY)
        }
    }

    fun setDraggingSelectListener(listener: (Pair<Int, Int>, Boolean) -> Unit) {
        this.draggingSelectListener = listener
    }

    fun setDragSelectEndListener(listener: (Pair<Int, Int>, Pair<Int, Int>, Boolean) -> Unit) {
        this.dragSelectEndListener = listener
    }

    /**
     * Call this to start a drag selection; when dragging, the item at the start position is set to selected.
     *
     * @param isDragging      开始拖动，你只在Recyclerview内拖动的时候开始拖动，Recyclerview外时只记录位置但不拖动
     * @param init 开始拖动的位置
     */
    fun startDragSelect(
        isDragging: Boolean,
        init: Pair<Int, Int>,
        spanCount: Int
    ) {
        // With false, only the start position and step are recorded and no events are consumed.
        // previousSelection keeps its old value until the first change.
        this.isDragging = isDragging
        startSelection = init
        currentSelection = init
        step = spanCount
        selectionChanged = false
        if (isDragging) {
            // The start item is reported as selected at once, before any move.
            draggingSelectListener(init, true)
        }
    }
}
