/*
 * A RecyclerView that supports drag-to-select. Every touch event goes first to a
 * DragSelectViewHelper and falls through to normal RecyclerView handling only when the helper does
 * not consume it. Callers install the selection callbacks and column width with initDragSelect,
 * then begin a drag with dragToStartSelect. During a drag, the auto-scroll helper calls
 * onAutoScroll, which re-runs selection at the last touch point. Scroll offset changes are
 * forwarded to an optional OnScrollChangeListener.
 */
package com.cyviren.compass.business.widget.dragselect.singledragselect

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.torsavio.united.core.os.ScreenUtils
import com.cyviren.compass.business.widget.dragselect.IAutoScrollListener
import com.cyviren.compass.business.widget.dragselect.RecyclerViewAutoScrollHelper

class DragSelectRecyclerView @JvmOverloads constructor(
    context: Context, attributes: AttributeSet? = null
) : RecyclerView(context, attributes), IDragSelectView, IAutoScrollListener {

    private var onScrollChangeListener: OnScrollChangeListener? = null

    private var mSelectItemWidth = 0

    /**
     * Auto-scroll ramps up and down over 100 ms and reports each step back through onAutoScroll.
     */
    private val mAutoScrollHelper = RecyclerViewAutoScrollHelper(this).apply {
        setAutoScrollListener(this@DragSelectRecyclerView)
        setEnabled(true)
        setRelativeVelocity(0.2f, 0.2f)
        setRampUpDuration(100)
        setRampDownDuration(100)
    }

    private val mDragSelectViewHelper = DragSelectViewHelper(this, mAutoScrollHelper)

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // The helper consumes events only while a drag-select is active; otherwise scrolling and
        // clicks behave as usual.
        return mDragSelectViewHelper.handleTouchEvent(ev) || super.dispatchTouchEvent(ev)
    }

    fun initDragSelect(
        draggingSelect: ((Int, Boolean) -> Unit),
        dragSelectEnd: ((Int, Int, Boolean) -> Unit),
        span: Int
    ) {
        mDragSelectViewHelper.setDraggingSelect(draggingSelect)
        mDragSelectViewHelper.setDragSelectEnd(dragSelectEnd)
        // Column width is screen width divided by span, e.g. 1080 px with span 4 gives 270 px;
        // span must be nonzero.
        mSelectItemWidth = ScreenUtils.getScreenWidth(context) / span
    }

    /**
     * Returns the nearest ViewPager ancestor so the helper can stop it from intercepting drags, or
     * null if the walk reaches a non-View parent first.
     */
    override fun getParentDragView(): ViewGroup? {
        var view = parent
        var startView: ViewGroup? = null
        while (view != null) {
            if (view is ViewPager) {
                startView = view
                break
            } else {
                if (view is View && view.parent is View) {
                    view = view.parent
                } else {
                    break
                }
            }
        }
        return startView
    }

    override fun findChildViewTagUnder(parent: ViewGroup?, x: Float, y: Float): ITagListener? {
        var child: View? = null
        var cX = x
        // Falls back to 100 px if initDragSelect has not set a width.
        val width = if (mSelectItemWidth > 0) mSelectItemWidth else 100
        // 向左逐列查找，直到找到子View或超出左边界
        while (child == null && cX > 0) {
            child = findChildViewUnder(cX, y)
            cX -= width
        }
        // For example, x=600 with width 270 probes 600, 330 and 60, then stops. The result is null
        // if nothing was hit or the child carries no ITagListener tag.
        return child?.getDragSelectTag() as? ITagListener
    }

    fun dragToStartSelect(isDragSelectActive: Boolean, start: Int) {
        mDragSelectViewHelper.startDragSelect(isDragSelectActive, start)
    }

    /**
     * 自动滚动到指定位置触发的的回调
     */
    override fun onAutoScroll() {
        mDragSelectViewHelper.reselectAtLastTouch()
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        onScrollChangeListener?.onScrolled(l, t, oldl, oldt)
    }

    fun setOnScrollChangeListener(onScrollChangeListener: OnScrollChangeListener) {
        this.onScrollChangeListener = onScrollChangeListener
    }

    interface OnScrollChangeListener {
        fun onScrolled(l: Int, y: Int, oldl: Int, oldt: Int)
    }
}
