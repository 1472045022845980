/*
 * Adds touch-driven drag selection to a RecyclerView. Each touch event goes first to
 * DragSelectMultiItemViewHelper, and only events it declines reach normal RecyclerView handling.
 * The helper calls back here to find the tagged item under a point and the enclosing ViewPager.
 * When the auto-scroll helper moves the content, onAutoScroll makes the helper re-check the
 * selection. initDragSelect sets the listeners and the item width used for hit searching, so it
 * must run before a drag.
 */
package com.torsavio.united.widget.recyclerview.dragselect.multidragselect

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.torsavio.united.core.os.ScreenUtils
import com.torsavio.united.widget.recyclerview.dragselect.IAutoScrollListener
import com.torsavio.united.widget.recyclerview.dragselect.RecyclerViewAutoScrollHelper
import com.torsavio.united.widget.recyclerview.dragselect.getDragSelectTag

/**
 * function: RecyclerView支持拖动选择布局
 *
 */
class DragSelectMultiItemRecyclerView(context: Context) : RecyclerView(context), IDragSelectMultiItemView,
    IAutoScrollListener {
    // 每个item的宽度，未设置时按100处理
    private var mSelectItemWidth = 0

    // 滚动管理器
    private var mAutoScrollHelper: RecyclerViewAutoScrollHelper =
        RecyclerViewAutoScrollHelper(this).also {
            // Scroll progress comes back through onAutoScroll. Relative velocity is 0.2 on both
            // axes, ramping up and down over 100 ms.
            it.setAutoScrollListener(this)
            it.setEnabled(true)
            it.setRelativeVelocity(0.2f, 0.2f)
            it.setRampUpDuration(100)
            it.setRampDownDuration(100)
        }

    /**
     * 拖动选择小助手
     */
    private val mDragSelectViewHelper: DragSelectMultiItemViewHelper =
        DragSelectMultiItemViewHelper(this, mAutoScrollHelper)

    override fun dispatchTouchEvent(e: MotionEvent): Boolean {
        // During a drag the helper consumes move, up and cancel, so the finger does not scroll the
        // list itself.
        return mDragSelectViewHelper.handleTouchEvent(e) || super.dispatchTouchEvent(e)
    }

    fun dragToStartSelect(active: Boolean, initial: Pair<Int, Int>, spanCount: Int) =
        mDragSelectViewHelper.startDragSelect(active, initial, spanCount)

    override fun findChildViewTagUnder(
        parent: ViewGroup?,
        x: Float,
        y: Float
    ): ITagMultiItemListener? {
        var childView: View? = null
        var distanceX = x
        val viewWidth: Int = if (mSelectItemWidth > 0) {
            mSelectItemWidth
        } else {
            100
        }
        //找子布局，根据计算子布局的宽和x坐标一直减实现
        while (childView == null && distanceX > 0) {
            childView = findChildViewUnder(distanceX, y)
            distanceX -= viewWidth.toFloat()
        }
        childView?.getDragSelectTag()?.let {
            if (it is ITagMultiItemListener) {
                return it
            }
        }
        return null
    }

    override fun getParentDragView(): ViewGroup? {
        var parent = parent as? View
        while (parent != null) {
            // The nearest ViewPager ancestor is returned so the helper can stop it intercepting
            // the drag.
            if (parent is ViewPager) {
                return parent
            }
            parent = parent.parent as? View
        }
        return null
    }

    fun initDragSelect(
        draggingSelect: (Pair<Int, Int>, Boolean) -> Unit,
        dragSelectEnd: (Pair<Int, Int>, Pair<Int, Int>, Boolean) -> Unit,
        spanCount: Int
    ) {
        mDragSelectViewHelper.setDraggingSelectListener(draggingSelect)
        mDragSelectViewHelper.setDragSelectEndListener(dragSelectEnd)
        // Each item gets an equal share of the screen width, e.g. 1080 / 4 = 270.
        mSelectItemWidth = ScreenUtils.getScreenWidth(context) / spanCount
    }


    override fun onAutoScroll() {
        // The content moved under a still finger, so the selection is re-evaluated at the last
        // touch point.
        mDragSelectViewHelper.refreshSelection()
    }
}
