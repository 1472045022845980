package com.torsavio.united.widget.smartrefresh

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import androidx.core.view.NestedScrollingChild
import androidx.core.view.NestedScrollingParent2
import androidx.core.view.ViewCompat
import com.torsavio.united.widget.smartrefresh.api.RefreshComponent
import com.torsavio.united.widget.smartrefresh.api.RefreshFooter
import com.torsavio.united.widget.smartrefresh.api.RefreshHeader
import com.torsavio.united.widget.smartrefresh.api.RefreshLayout
import com.torsavio.united.widget.smartrefresh.constant.RefreshState
import com.torsavio.united.widget.smartrefresh.listener.OnLoadMoreListener
import com.torsavio.united.widget.smartrefresh.listener.OnRefreshListener
import kotlin.math.abs

/**
 * Pull-to-refresh and load-more container around one content view (its first child).
 * Pulling the content down past the header's height starts a refresh; pulling it up at the end, or
 * scrolling to the end of a nested-scrolling content, starts a load-more. The owner ends both with
 * [finishRefresh] / [finishLoadMore].
 */
open class SmartRefreshLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : ViewGroup(context, attrs), RefreshLayout, NestedScrollingParent2 {

    protected var mEnableRefresh = true
    protected var mEnableLoadMore = false
    private var manualLoadMore = false

    private var header: RefreshHeader? = null
    private var footer: RefreshFooter? = null
    private var content: View? = null
    private var refreshListener: OnRefreshListener? = null
    private var loadMoreListener: OnLoadMoreListener? = null

    override var state: RefreshState = RefreshState.None
        protected set(value) {
            val old = field
            if (old == value) return
            field = value
            header?.onStateChanged(this, old, value)
            footer?.onStateChanged(this, old, value)
        }

    /** Current offset of the content: positive while the header shows, negative for the footer. */
    private var spinner = 0
    private var animator: ValueAnimator? = null
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downY = 0f
    private var lastY = 0f
    private var dragging = false

    private val dragRate = 0.5f

    override fun onFinishInflate() {
        super.onFinishInflate()
        content = (0 until childCount).map { getChildAt(it) }.firstOrNull()
    }

    override fun onViewAdded(child: View?) {
        super.onViewAdded(child)
        if (content == null && child != null && child != header?.getView() && child != footer?.getView()) {
            content = child
        }
    }

    private fun headerHeight() = header?.getView()?.measuredHeight?.takeIf { it > 0 } ?: defaultExtent()

    private fun footerHeight() = footer?.getView()?.measuredHeight?.takeIf { it > 0 } ?: defaultExtent()

    private fun defaultExtent() = (60 * resources.displayMetrics.density).toInt()

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == GONE) continue
            if (child == content) {
                measureChild(child, widthMeasureSpec, heightMeasureSpec)
            } else {
                val lp = child.layoutParams
                val wSpec = getChildMeasureSpec(widthMeasureSpec, 0, lp.width)
                val hSpec = if (lp.height >= 0) MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                else MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                child.measure(wSpec, hSpec)
            }
        }
        val c = content
        val width = resolveSize(c?.measuredWidth ?: 0, widthMeasureSpec)
        val height = resolveSize(c?.measuredHeight ?: 0, heightMeasureSpec)
        setMeasuredDimension(width, height)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val h = b - t
        content?.let { it.layout(0, spinner, it.measuredWidth, spinner + it.measuredHeight) }
        header?.getView()?.let { it.layout(0, spinner - it.measuredHeight, it.measuredWidth, spinner) }
        footer?.getView()?.let { it.layout(0, h + spinner, it.measuredWidth, h + spinner + it.measuredHeight) }
    }

    private fun moveSpinner(value: Int) {
        spinner = value
        content?.let { it.translationY = 0f; it.offsetTopAndBottom(spinner - it.top) }
        header?.getView()?.let { it.offsetTopAndBottom(spinner - it.measuredHeight - it.top) }
        footer?.getView()?.let { it.offsetTopAndBottom(height + spinner - it.top) }
        invalidate()
    }

    private fun animateSpinner(to: Int, end: (() -> Unit)? = null) {
        animator?.cancel()
        if (spinner == to) {
            end?.invoke()
            return
        }
        animator = ValueAnimator.ofInt(spinner, to).apply {
            duration = 250
            addUpdateListener { moveSpinner(it.animatedValue as Int) }
            addListener(object : android.animation.AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: android.animation.Animator) {
                    if (animator == animation) animator = null
                    moveSpinner(to)
                    end?.invoke()
                }
            })
            start()
        }
    }

    private fun canPullDown() = mEnableRefresh && state == RefreshState.None &&
        content?.canScrollVertically(-1) != true

    private fun busy() = state == RefreshState.Refreshing || state == RefreshState.Loading

    private fun canPullUp() = mEnableLoadMore && state == RefreshState.None &&
        content?.canScrollVertically(1) != true

    /** Follows a drag of [dy] pixels (positive pulls the content down). */
    private fun drag(dy: Float) {
        val next = (spinner + dy * dragRate).toInt()
        when {
            next > 0 && mEnableRefresh -> {
                moveSpinner(next)
                state = if (next >= headerHeight()) RefreshState.ReleaseToRefresh else RefreshState.PullDownToRefresh
            }
            next < 0 && mEnableLoadMore -> {
                moveSpinner(next)
                state = if (-next >= footerHeight()) RefreshState.ReleaseToLoad else RefreshState.PullUpToLoad
            }
            else -> {
                moveSpinner(0)
                state = RefreshState.None
            }
        }
    }

    private fun release() {
        when (state) {
            RefreshState.ReleaseToRefresh -> startRefresh()
            RefreshState.ReleaseToLoad -> startLoadMore()
            RefreshState.PullDownToRefresh, RefreshState.PullUpToLoad -> {
                state = RefreshState.None
                animateSpinner(0)
            }
            else -> Unit
        }
    }

    private fun startRefresh() {
        state = RefreshState.RefreshReleased
        animateSpinner(headerHeight()) {
            if (state == RefreshState.RefreshReleased) {
                state = RefreshState.Refreshing
                refreshListener?.onRefresh(this)
            }
        }
    }

    private fun startLoadMore() {
        state = RefreshState.LoadReleased
        animateSpinner(-footerHeight()) {
            if (state == RefreshState.LoadReleased) {
                state = RefreshState.Loading
                loadMoreListener?.onLoadMore(this)
            }
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Nested-scrolling content reports its overscroll through the NestedScrollingParent calls.
        if (content is NestedScrollingChild && ViewCompat.isNestedScrollingEnabled(content!!)) {
            return false
        }
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downY = ev.y
                lastY = ev.y
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                val dy = ev.y - downY
                if (!dragging && abs(dy) > touchSlop && ((dy > 0 && canPullDown()) || (dy < 0 && canPullUp()))) {
                    dragging = true
                    lastY = ev.y
                }
            }
        }
        return dragging
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_MOVE -> if (dragging) {
                drag(event.y - lastY)
                lastY = event.y
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (dragging) {
                dragging = false
                release()
            }
        }
        return dragging || super.onTouchEvent(event)
    }

    override fun onStartNestedScroll(child: View, target: View, axes: Int, type: Int): Boolean {
        return axes and ViewCompat.SCROLL_AXIS_VERTICAL != 0 && isEnabled
    }

    override fun onNestedScrollAccepted(child: View, target: View, axes: Int, type: Int) {}

    override fun onNestedPreScroll(target: View, dx: Int, dy: Int, consumed: IntArray, type: Int) {
        if (type != ViewCompat.TYPE_TOUCH || spinner == 0 || busy()) return
        // While the header or footer shows, scrolling back first closes it.
        if ((spinner > 0 && dy > 0) || (spinner < 0 && dy < 0)) {
            val used = if (spinner > 0) minOf(dy, (spinner / dragRate).toInt()) else maxOf(dy, (spinner / dragRate).toInt())
            drag(-used.toFloat())
            consumed[1] = used
        }
    }

    override fun onNestedScroll(target: View, dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int, type: Int) {
        if (dyUnconsumed < 0 && type == ViewCompat.TYPE_TOUCH && ((spinner > 0 && !busy()) || canPullDown())) {
            drag(-dyUnconsumed.toFloat())
        } else if (dyUnconsumed > 0 && canPullUp() && dyConsumed + dyUnconsumed != 0) {
            // Reaching the end of the content loads the next page.
            startLoadMore()
        }
    }

    override fun onStopNestedScroll(target: View, type: Int) {
        if (type == ViewCompat.TYPE_TOUCH) release()
    }

    override fun setEnableRefresh(enabled: Boolean): RefreshLayout {
        mEnableRefresh = enabled
        return this
    }

    override fun setEnableLoadMore(enabled: Boolean): RefreshLayout {
        mEnableLoadMore = enabled
        manualLoadMore = true
        return this
    }

    private fun replaceComponent(old: RefreshComponent?, new: RefreshComponent, width: Int, height: Int) {
        old?.getView()?.let { removeView(it) }
        val view = new.getView()
        (view.parent as? ViewGroup)?.removeView(view)
        addView(view, LayoutParams(width, height))
    }

    override fun setRefreshHeader(header: RefreshHeader): RefreshLayout =
        setRefreshHeader(header, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)

    fun setRefreshHeader(header: RefreshHeader, width: Int, height: Int): RefreshLayout {
        val old = this.header
        this.header = header
        replaceComponent(old, header, width, height)
        return this
    }

    override fun setRefreshFooter(footer: RefreshFooter): RefreshLayout =
        setRefreshFooter(footer, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)

    fun setRefreshFooter(footer: RefreshFooter, width: Int, height: Int): RefreshLayout {
        val old = this.footer
        this.footer = footer
        replaceComponent(old, footer, width, height)
        return this
    }

    override fun setOnRefreshListener(listener: OnRefreshListener?): RefreshLayout {
        refreshListener = listener
        return this
    }

    override fun setOnLoadMoreListener(listener: OnLoadMoreListener?): RefreshLayout {
        loadMoreListener = listener
        // A listener turns load-more on unless the owner has set it explicitly.
        if (listener != null && !manualLoadMore) mEnableLoadMore = true
        return this
    }

    override fun finishRefresh(): RefreshLayout {
        if (state.isHeader) {
            state = RefreshState.RefreshFinish
            animateSpinner(0) { if (state == RefreshState.RefreshFinish) state = RefreshState.None }
        }
        return this
    }

    override fun finishLoadMore(): RefreshLayout {
        if (state.isFooter) {
            state = RefreshState.LoadFinish
            animateSpinner(0) { if (state == RefreshState.LoadFinish) state = RefreshState.None }
        }
        return this
    }

    /** Opens the header and refreshes as if the user had pulled; false when refresh is off or busy. */
    override fun autoRefresh(): Boolean {
        if (!mEnableRefresh || state != RefreshState.None) return false
        startRefresh()
        return true
    }

    override fun onDetachedFromWindow() {
        animator?.cancel()
        super.onDetachedFromWindow()
    }
}
