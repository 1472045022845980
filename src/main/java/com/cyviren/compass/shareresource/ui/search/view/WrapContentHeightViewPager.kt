/*
 * A ViewPager whose height follows the current page. onMeasure measures that child with unbounded
 * height and forces the pager to exactly that height. Page selection stores the index and writes
 * the height into the pager's LinearLayout.LayoutParams. While attached it registers with an
 * ObservableScrollView four parents up, it can block swiping through isScrollable, and
 * single-argument setCurrentItem calls switch pages without animation.
 */
package com.cyviren.compass.shareresource.ui.search.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.LinearLayout

import androidx.viewpager.widget.ViewPager

import com.cyviren.compass.shareresource.ui.search.view.sticky.ObservableScrollView

class WrapContentHeightViewPager : ViewPager {
    var enableWrapContent = true
    /**
     * This is true only while the user drags; settling and idle both give false.
     */
    var isScrolling = false
    private var realHeight = 0
    var isScrollable = true
    // 当前页的序号
    private var current = 0

    constructor(context: Context) : super(context) {
        addOnPageChangeListener(object : OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                resetHeight(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
                isScrolling = state == SCROLL_STATE_DRAGGING
            }
        })
    }

    private val scrollParent: ObservableScrollView?
        get() {
            return parent?.parent?.parent?.parent as? ObservableScrollView
        }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        addOnPageChangeListener(object : OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                resetHeight(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
                isScrolling = state == SCROLL_STATE_DRAGGING
            }
        })
    }

    fun resetHeight(current: Int = currentItem) {
        this.current = current
        if (childCount > current) {
            // The unchecked cast throws if the parent's LayoutParams are not
            // LinearLayout.LayoutParams.
            val layoutParams = layoutParams as LinearLayout.LayoutParams
            // realHeight still holds the previous page's measurement; the new LayoutParams request
            // a layout, whose onMeasure then measures the newly stored page.
            layoutParams.height = realHeight
            setLayoutParams(layoutParams)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        scrollParent?.viewPager = this
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        scrollParent?.viewPager = null
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var heightMeasureSpec = heightMeasureSpec
        if (enableWrapContent) {
            // 下面的代码实现child高度的更改
            if (childCount > current) {
                val child = getChildAt(current)
                // UNSPECIFIED lets the child report its full content height; a page 1500 px tall
                // sets realHeight to 1500, and the pager becomes exactly 1500 px.
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
                realHeight = child.measuredHeight
            }
            // When current has no child, realHeight keeps its last value, which starts at 0.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(realHeight, MeasureSpec.EXACTLY)
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (!isScrollable) {
            // Returning true marks the event as handled without passing it to ViewPager, so pages
            // do not move.
            return true
        }
        return super.onTouchEvent(ev)
    }

    override fun setCurrentItem(item: Int) {
        // Every single-argument call jumps straight to the page without smooth scrolling.
        super.setCurrentItem(item, false)
    }
}
