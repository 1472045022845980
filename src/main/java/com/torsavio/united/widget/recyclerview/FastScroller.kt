/*
 * Draws a draggable scrollbar handle beside a RecyclerView and keeps it in step with the list in
 * both directions. attachRecyclerView places this view in the RecyclerView's parent and registers
 * ScrollListener, which moves the handle as the list scrolls. Dragging the handle maps its y to an
 * adapter position, scrolls there, and shows a label from getSectionTitle or sectionInfo.
 * viewHeight, set in onSizeChanged, is the pixel scale for both mappings. The touch code and
 * ScrollListener share scrollbarHider, scrollbarAnimator and the handle's selected flag to decide
 * when the handle shows and hides.
 */
package com.torsavio.united.widget.recyclerview

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.valnetec.drive.R
import com.torsavio.kotlin.extension.Logger
import com.torsavio.kotlin.extension.Tag
import com.torsavio.united.core.debug.DevelopException
import com.torsavio.united.widget.gone
import com.torsavio.united.widget.isGone
import com.torsavio.united.widget.setEnabledState
import com.torsavio.united.widget.visible

import kotlinx.android.synthetic.main.widget_fast_scroller.view.*

import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Fast Scroller Widget that can be added to a RecyclerView
 */
@Tag("FastScroller")
class FastScroller : FrameLayout {
    
    // 多了个年份分组线
    private val yearSectionHeight = dp2px(32)
    
    /**
     * 分隔符的高度
     */
    private val yearSectionDividerHeight = dp2px(5)
    
    /**
     * 日期的宽度
     */
    private val yearSectionWidth = dp2px(60)
    
    /**
     * 宽度
     */
    private val fastScrollerWidth = dp2px(150)
    
    /**
     * 年份的集合
     */
    private var yearSectionInfo: LinkedHashMap<String, Int>? = null
    
    /**
     * 滑动区间的集合
     */
    private var sectionInfo: LinkedHashMap<Int, String>? = null
    
    /**
     * 获取当前位置的文本
     */
    var getSectionTitle: ((Int) -> String)? = null
    
    /**
     * 是否显示年份视图
     */
    private var isShowYearSection = false
    
    /**
     * 回调
     */
    var fastScrollListener: FastScrollListener? = null
    
    /**
     * 视图高度
     */
    private var viewHeight = 0
    /**
     * Used as the top margin only inside setLayoutParams, so it must be set before
     * attachRecyclerView to take effect.
     */
    var marginTop = 0
    
    /**
     * recycler view
     */
    private var recyclerView: RecyclerView? = null
    
    /**
     * view的动画
     */
    private var scrollbarAnimator: ViewPropertyAnimator? = null
    
    /**
     * 滑动的通知
     */
    private var scrollNotify: Runnable? = null
    
    /**
     * 最后移动的位置
     */
    private var mLastMotionY = 0f
    
    /**
     * 发送隐藏视图的消息
     */
    internal val scrollbarHider = Runnable { hideScrollbar() }
    
    /**
     * 滑动监听
     */
    private val scrollListener: RecyclerView.OnScrollListener = ScrollListener(this)
    
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * The synthetic references fastscroll_scrollbar, tv_date and ll_date resolve only after this
     * inflate, so every other method depends on it.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        inflate(context, R.layout.widget_fast_scroller, this)
    }
    
    /**
     * Rebuilds the year labels from scratch on each touch down. Each entry's top is position /
     * itemCount * viewHeight. For example, position 250 of 1000 items with viewHeight 2000 gives
     * 500. The label is shifted up by its own height so its bottom sits at that point. An entry is
     * skipped when it lies within yearSectionHeight + yearSectionDividerHeight of the last label
     * placed. Because lastTop starts at 0, the same test drops entries too close to the top, which
     * also keeps topMargin positive.
     */
    private fun addYearSectionView() {
        ll_date.removeAllViews()
        if (isShowYearSection && !yearSectionInfo.isNullOrEmpty()) {
            var lastTop = 0F
            yearSectionInfo?.keys?.forEach {
                val position = yearSectionInfo?.get(it) ?: 0
                // This return leaves the whole function, not just this entry, when there is no
                // adapter.
                val itemCount = recyclerView?.adapter?.itemCount ?: return
                
                // Labels and their spacing are measured against viewHeight.
                val top = (position.toFloat() / itemCount) * viewHeight
                
                // 只显示距离大于的year_section的分隔符的
                // 防止重叠
                if (abs(top - lastTop) > (yearSectionHeight + yearSectionDividerHeight)) {
                    val textView = TextView(context)
                    textView.setBackgroundResource(R.drawable.widget_bg_timeline_fastscroll_year_section)
                    textView.setTextColor(ContextCompat.getColor(context, R.color.gray_33))
                    textView.textSize = 11F
                    textView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                    textView.gravity = Gravity.CENTER
                    textView.text = it
                    val layoutParams = LayoutParams(yearSectionWidth, yearSectionHeight)
                    val marginTop = (top - yearSectionHeight).toInt()
                    layoutParams.topMargin = marginTop
                    textView.layoutParams = layoutParams
                    ll_date.addView(textView)
                    
                    lastTop = top
                }
            }
        }
    }
    
    private fun cancelAnimation(animator: ViewPropertyAnimator?) {
        animator?.cancel()
    }
    
    /**
     * 计算当前的position
     *
     * @param y 当前移动到Y的位置
     * @return Calculated position in RecyclerView
     */
    private fun computePosition(y: Float): Int {
        // Without an adapter or a layout manager the result is 0.
        val itemCount = recyclerView?.adapter?.itemCount ?: return 0
        // The ends are pinned by the handle's position rather than by y. A handle at the very top
        // maps to 0, and a handle whose bottom is within 5 px of viewHeight maps to 1. In between,
        // the finger y is used, so y 500 of viewHeight 2000 with 120 items rounds to 30.
        val proportion = when {
            fastscroll_scrollbar.y == 0F -> 0F
            fastscroll_scrollbar.y + fastscroll_scrollbar.measuredHeight >= viewHeight - 5 -> 1F
            else -> y / viewHeight.toFloat()
        }
        val targetPos = (proportion * itemCount.toFloat()).roundToInt()
        val layoutManager = recyclerView?.layoutManager ?: return 0
        // Clamping turns a proportion of 1 (itemCount) into the last index. With an empty adapter
        // the range is 0..-1, so the result is -1.
        return getValueInRange(
            itemCount - 1,
            if (isLayoutReversed(layoutManager)) {
                // In a reversed layout the position is mirrored, so the top of the track reaches
                // the end of the data.
                itemCount - targetPos
            } else {
                targetPos
            }
        )
    }
    
    /**
     * 从dp转化成像素
     */
    private fun dp2px(dp: Int): Int {
        // Uses the system display density, not this view's context resources.
        return (dp * Resources.getSystem().displayMetrics.density).toInt()
    }
    
    /**
     * 获取当前位置的字符
     */
    private fun getScrollBarContent(position: Int): String {
        // A non-empty title from getSectionTitle wins. Otherwise sectionInfo keys are walked in
        // insertion order and the title of the first key at or above position is returned. For
        // example, with keys 0, 10 and 20, position 15 gets the title for 20. A position past
        // every key gets the last key's title. The empty string is returned when nothing matches.
        var result = getSectionTitle?.invoke(position) ?: ""
        if (result.isNotEmpty()) {
            return result
        }
        sectionInfo?.keys?.forEach {
            if (position > it) {
                result = sectionInfo?.get(it) ?: ""
            } else {
                result = sectionInfo?.get(it) ?: ""
                return result
            }
        }
        return result
    }
    
    /**
     * Returns the handle's y in pixels, not a fraction: offset / (range - viewHeight) *
     * viewHeight. For example, offset 1500, range 5000 and viewHeight 2000 give 1000. When content
     * fits the view, the divisor falls back to 1.
     */
    internal fun getScrollProportion(rv: RecyclerView?): Float {
        rv ?: return 0F
        val rvOffset = rv.computeVerticalScrollOffset()
        val value = rv.computeVerticalScrollRange().toFloat() - viewHeight
        val scrollRange = if (value > 0) value else 1f
        return rvOffset / scrollRange * viewHeight
    }
    
    /**
     * 获取当前值在最大值之内的。
     * @param max The max bounds
     * @param value The value to ensure within bounds
     * @return The input value if it is within bounds, else the max bound that the value exceeded
     */
    private fun getValueInRange(max: Int, value: Int): Int {
        val min = 0
        // Clamps value to 0..max. If max is negative, max is returned.
        return min.coerceAtLeast(value).coerceAtMost(max)
    }
    
    /**
     * Slides the handle right by its own width while fading it out over 300 ms. The listener sets
     * GONE on end and also on cancel, so cancelling this animation hides the handle immediately.
     */
    private fun hideScrollbar() {
        val transX = fastscroll_scrollbar.measuredWidth.toFloat()
        scrollbarAnimator = fastscroll_scrollbar.animate().translationX(transX).alpha(0f).setDuration(300)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationCancel(animation: Animator) {
                    super.onAnimationCancel(animation)
                    fastscroll_scrollbar.visibility = GONE
                    scrollbarAnimator = null
                }
                
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    fastscroll_scrollbar.visibility = GONE
                    scrollbarAnimator = null
                }
            })
    }
    
    private fun isLayoutReversed(layoutManager: RecyclerView.LayoutManager): Boolean {
        // Only these two managers report reversal; every other manager is treated as not reversed.
        return if (layoutManager is LinearLayoutManager) {
            layoutManager.reverseLayout
        } else if (layoutManager is StaggeredGridLayoutManager) {
            layoutManager.reverseLayout
        } else {
            false
        }
    }
    
    /**
     * A drag starts only when the touch lies within the handle's vertical span and within the
     * handle's width of the right edge. The right edge is taken as fastScrollerWidth, not the
     * measured width. Returning false on ACTION_DOWN means this view gets no further events for
     * that gesture.
     */
    private fun processTouchDown(event: MotionEvent): Boolean {
        val y = event.y
        val x = event.x
        mLastMotionY = y
        val shouldStartScroll =
            y > fastscroll_scrollbar.y && y <= fastscroll_scrollbar.y + fastscroll_scrollbar.measuredHeight
                && fastScrollerWidth - x <= fastscroll_scrollbar.measuredWidth
        
        if (shouldStartScroll) {
            // Keeps ancestors, including the list, from intercepting the rest of the drag.
            requestDisallowInterceptTouchEvent(true)
            // The selected flag marks a drag in progress. ScrollListener reads it to stop moving
            // the handle and to skip scheduling the hide.
            setHandleSelected(true)
            
            // 取消隐藏
            handler.removeCallbacks(scrollbarHider)
            // Cancelling a running hide sets the handle GONE through its listener, which is why
            // the isGone check below must come after this.
            cancelAnimation(scrollbarAnimator)
            
            // 显示
            if (fastscroll_scrollbar.isGone()) {
                showScrollbar()
            }
            
            tv_date.visible()
            if (isShowYearSection) {
                ll_date.visible()
                // Year labels depend on the current viewHeight and adapter count, so they are
                // rebuilt on every drag start.
                addYearSectionView()
            } else {
                ll_date.gone()
            }
            
            fastScrollListener?.onFastScrollStart(this)
            
            val touchY = event.y
            if (abs(touchY - mLastMotionY) < 20) {
                return true
            }
            
            setViewPositions(touchY)
            setRecyclerViewPosition(computePosition(touchY))
            mLastMotionY = touchY
            return true
        }
        
        return false
    }
    
    /**
     * The handle follows every move. The list scrolls and the listener is notified only after the
     * finger has travelled 20 px from mLastMotionY, which advances only when a scroll happens. For
     * example, with last 100, a move to 115 only moves the handle, while a move to 125 scrolls.
     */
    private fun processTouchMove(event: MotionEvent): Boolean {
        val touchY = event.y
        val distance = touchY - mLastMotionY
        setViewPositions(touchY)
        if (abs(distance) < 20) {
            return true
        }
        val targetPosition = computePosition(touchY)
        
        // When Logger.enable is on, a listener that takes longer than 80 ms here throws
        // DevelopException, so onFastScrollNotify must return quickly.
        val startTime = System.currentTimeMillis()
        fastScrollListener?.onFastScrollNotify(targetPosition, true)
        val time = System.currentTimeMillis() - startTime
        if (Logger.enable) {
            if (time > 80) {
                throw DevelopException("context=$context onFastScrollNotify costTime=$time over 80")
            }
        }
        
        setRecyclerViewPosition(targetPosition)
        mLastMotionY = touchY
        
        removeScrollCallbacks()
        return true
    }
    
    /**
     * Removing callbacks before postDelayed leaves exactly one pending hide. onFastScrollStop gets
     * the release point floored at 0, because an empty adapter maps to -1. The final
     * onFastScrollNotify uses mLastMotionY, the last point that actually scrolled the list.
     */
    private fun processTouchUpOrCancel(event: MotionEvent): Boolean {
        tv_date.gone()
        ll_date.gone()
        requestDisallowInterceptTouchEvent(false)
        setHandleSelected(false)
        
        // 处理回调
        removeScrollCallbacks()
        handler.postDelayed(scrollbarHider, 1000)
        // 最后要移动的位置
        val targetPosition = computePosition(event.y)
        fastScrollListener?.onFastScrollStop(this, targetPosition.coerceAtLeast(0))
        val lastPosition = computePosition(mLastMotionY)
        fastScrollListener?.onFastScrollNotify(lastPosition, false)
        return true
    }
    
    private fun removeScrollCallbacks() {
        // Cancels the delayed hide, plus any scrollNotify runnable if one is set.
        handler.removeCallbacks(scrollbarHider)
        scrollNotify?.run {
            handler.removeCallbacks(this)
        }
    }
    
    @Deprecated("无效的api")
    fun setIsMoveNotify(isMoveNotify: Boolean) {
    }
    
    /**
     * Read at the next touch down, where the year labels are shown or hidden.
     */
    fun setIsShowYearSection(isShowYearSection: Boolean) {
        this.isShowYearSection = isShowYearSection
    }
    
    private fun setHandleSelected(selected: Boolean) {
        fastscroll_scrollbar.isSelected = selected
    }
    
    /**
     * Positions this view beside the RecyclerView according to the type of the parent layout
     */
    private fun setLayoutParams(currentParent: ViewGroup) {
        // A RecyclerView with no id is given R.id.widget_recycler_view, because constraints,
        // anchors and relative rules all need an id.
        recyclerView?.run {
            if (id == View.NO_ID) id = R.id.widget_recycler_view
        }
        var recyclerViewId = recyclerView?.id ?: return
        when (currentParent) {
            is ConstraintLayout -> {
                val constraintSet = ConstraintSet()
                // This view also needs an id before it can appear in the ConstraintSet.
                if (id == View.NO_ID) id = View.generateViewId()
                val id = id
                // When both views share a parent, this view is constrained to the RecyclerView.
                // Otherwise it uses 0, which is ConstraintSet.PARENT_ID, the ConstraintLayout
                // itself.
                var parentId = if (recyclerView?.parent == parent) {
                    recyclerViewId
                } else {
                    0
                }
                // Cloning first keeps the constraints of the other children when the set is
                // applied.
                constraintSet.clone(currentParent)
                constraintSet.connect(id, ConstraintSet.TOP, parentId, ConstraintSet.TOP)
                constraintSet.connect(id, ConstraintSet.BOTTOM, parentId, ConstraintSet.BOTTOM)
                constraintSet.connect(id, ConstraintSet.END, parentId, ConstraintSet.END)
                constraintSet.applyTo(currentParent)
                // These casts rely on this view already being a child of currentParent, so its
                // params are of that parent's type.
                val params = layoutParams as ConstraintLayout.LayoutParams
                params.height = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
                params.width = fastScrollerWidth
                params.setMargins(0, marginTop, 0, 0)
                layoutParams = params
            }
            
            is CoordinatorLayout -> {
                val params = layoutParams as CoordinatorLayout.LayoutParams
                params.height = ViewGroup.LayoutParams.MATCH_PARENT
                params.width = fastScrollerWidth
                params.anchorGravity = Gravity.END
                params.anchorId = recyclerViewId
                params.setMargins(0, marginTop, 0, 0)
                layoutParams = params
            }
            
            is FrameLayout -> {
                // Inside this FrameLayout subclass, LayoutParams resolves to
                // FrameLayout.LayoutParams.
                val params = layoutParams as LayoutParams
                params.height = ViewGroup.LayoutParams.MATCH_PARENT
                params.width = fastScrollerWidth
                params.gravity = Gravity.END
                params.setMargins(0, marginTop, 0, 0)
                layoutParams = params
            }
            
            is RelativeLayout -> {
                val params = layoutParams as RelativeLayout.LayoutParams
                params.height = ViewGroup.LayoutParams.MATCH_PARENT
                params.width = fastScrollerWidth
                params.addRule(RelativeLayout.ALIGN_TOP, recyclerViewId)
                params.addRule(RelativeLayout.ALIGN_BOTTOM, recyclerViewId)
                params.addRule(RelativeLayout.ALIGN_PARENT_END, recyclerViewId)
                params.setMargins(0, marginTop, 0, 0)
                layoutParams = params
            }
            
            else -> {
                // Any other parent throws only when Logger.enable is on; otherwise this view's
                // layout is left unchanged.
                if (Logger.enable) {
                    throw DevelopException("Parent ViewGroup must be a ConstraintLayout, CoordinatorLayout, FrameLayout, or RelativeLayout")
                }
            }
        }
    }
    
    /**
     * 设置RecyclerView的位置
     */
    private fun setRecyclerViewPosition(targetPos: Int) {
        // Scrolls so targetPos sits at the start edge with a -1 px offset. The label text is
        // updated even when the layout manager is unsupported and no exception is thrown.
        recyclerView ?: return
        val layoutManager = recyclerView?.layoutManager ?: return
        if (layoutManager is LinearLayoutManager) {
            layoutManager.scrollToPositionWithOffset(targetPos, -1)
        } else if (layoutManager is StaggeredGridLayoutManager) {
            layoutManager.scrollToPositionWithOffset(targetPos, -1)
        } else {
            if (Logger.enable) {
                throw DevelopException("unSupport layoutManager")
            }
        }
        val scrollBarText = getScrollBarContent(targetPos)
        tv_date.text = scrollBarText
    }
    
    /**
     * 设置view的位置，y代表中点的坐标
     */
    internal fun setViewPositions(y: Float) {
        // Centres the handle on y and clamps it to 0..viewHeight - handleHeight. With a 100 px
        // handle and viewHeight 2000, y 30 gives 0, and y 1990 gives 1900.
        val diffY = fastscroll_scrollbar.measuredHeight
        val desPosition = (y - (diffY / 2)).toInt()
        fastscroll_scrollbar.y = getValueInRange(viewHeight - diffY, desPosition).toFloat()
    }
    
    /**
     * The handle appears only when the content is taller than this view. The show animation slides
     * back to translationX 0 while fading in.
     */
    internal fun showScrollbar() {
        val rv = recyclerView ?: return
        val scrollOffset = rv.computeVerticalScrollRange() - viewHeight
        // 只在可以滑动的情况下显示
        if (scrollOffset > 0) {
            fastscroll_scrollbar.visibility = VISIBLE
            // A view's animate() returns the same animator each time, so setting the empty
            // ShowAnimationListener replaces the hide listener that would otherwise set GONE when
            // this animation ends or is cancelled.
            scrollbarAnimator =
                fastscroll_scrollbar.animate().translationX(0F).alpha(1f).setDuration(300).setListener(
                    ShowAnimationListener()
                )
        }
    }
    
    /**
     * 挂载在recycler view上面
     */
    fun attachRecyclerView(recyclerView: RecyclerView) {
        // If this view is already inside a ViewGroup, only its layout params are set. Otherwise it
        // adds itself to the RecyclerView's parent. If neither parent is a ViewGroup, the view is
        // not placed at all.
        this.recyclerView = recyclerView
        if (parent is ViewGroup) {
            setLayoutParams(parent as ViewGroup)
        } else {
            val parent = recyclerView.parent
            if (parent is ViewGroup) {
                parent.addView(this)
                setLayoutParams(parent)
            }
        }
        
        recyclerView.addOnScrollListener(scrollListener)
        
        // 开始的时候，初始化位置
        post {
            val position = getScrollProportion(this.recyclerView)
            setViewPositions(position)
        }
    }
    
    /**
     * 移除recycler view
     */
    fun detachRecyclerView() {
        // Stops the current animation and unhooks the scroll listener. Section and year data are
        // kept.
        cancelAnimation(scrollbarAnimator)
        recyclerView?.removeOnScrollListener(scrollListener)
        recyclerView = null
    }
    
    override fun onSizeChanged(width: Int, height: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(width, height, oldw, oldh)
        // viewHeight is the pixel scale for every position mapping and stays 0 until the first
        // size change.
        viewHeight = height
    }
    
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Matches on event.action, so secondary-pointer actions fall through to super.
        when (event.action) {
            MotionEvent.ACTION_DOWN -> return processTouchDown(event)
            MotionEvent.ACTION_MOVE -> return processTouchMove(event)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> return processTouchUpOrCancel(event)
        }
        return super.onTouchEvent(event)
    }
    
    /**
     * 设置是否禁用
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        this.setEnabledState(enabled)
    }
    
    /**
     * 更新章节的信息
     */
    fun updateSectionInfo(sectionInfo: LinkedHashMap<Int, String>?) {
        // Read on each label lookup in getScrollBarContent; keys are expected in ascending order.
        this.sectionInfo = sectionInfo
    }
    
    /**
     * 更新年份的信息
     */
    fun updateYearSectionInfo(yearSectionInfo: LinkedHashMap<String, Int>?) {
        // Used the next time the year labels are rebuilt on touch down.
        this.yearSectionInfo = yearSectionInfo
    }
    
    /**
     * onFastScrollStart fires when a drag begins. onFastScrollNotify fires during the drag with
     * isMoving true, and once more at release with false. onFastScrollStop fires at release.
     * onScrollStateChanged and onScrolled are forwarded from ScrollListener for every RecyclerView
     * scroll event.
     */
    interface FastScrollListener {
        
        fun onFastScrollStart(scroller: FastScroller)
        
        fun onFastScrollStop(scroller: FastScroller, position: Int)
        
        fun onScrollStateChanged(newState: Int)
        
        fun onFastScrollNotify(position: Int, isMoving: Boolean)
        
        fun onScrolled(dx: Int, dy: Int)
    }
}
