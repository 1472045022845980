/*
 * Sizes a ViewPager to the height of one child instead of its given height, and lets touch
 * scrolling be switched off. Selecting a page stores its index through resetHeight. onMeasure then
 * measures the child at that index with unbounded height and fixes the pager at exactly that
 * height. resetHeight also copies the last measured height into the pager's layout params, which
 * it casts to LinearLayout params.
 */
package com.jaldevel.drive.shareresource.ui.search.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager

/**
 * description: 适配不同高度的viewpager
 */
class WrapContentHeightViewPager : ViewPager {
    private var isScrollable = true
    /**
     * Child index that onMeasure uses; starts at 0 and changes only in resetHeight.
     */
    private var current = 0
    /**
     * Last measured child height; it is left unchanged when no child exists at the index, so the
     * pager keeps its earlier height.
     */
    private var realHeight = 0

    var enableWrapContent = true

    constructor(context: Context) : super(context) {
        addOnPageChangeListener(object : OnPageChangeListener {
            override fun onPageScrolled(i: Int, v: Float, i1: Int) {

            }

            override fun onPageSelected(i: Int) {
                resetHeight(i)
            }

            override fun onPageScrollStateChanged(i: Int) {

            }
        })
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        addOnPageChangeListener(object : OnPageChangeListener {
            override fun onPageScrolled(i: Int, v: Float, i1: Int) {

            }

            override fun onPageSelected(i: Int) {
                resetHeight(i)
            }

            override fun onPageScrollStateChanged(i: Int) {

            }
        })
    }

    fun isScrollable(): Boolean = isScrollable

    fun setScrollable(isScrollable: Boolean) {
        this.isScrollable = isScrollable
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var newHeightMeasureSpec = heightMeasureSpec
        if (enableWrapContent) {
            // 1. 查找childrenView中指定的childView
            if (childCount > current) {
                val child = getChildAt(current)

                // 2. 预制childView 的宽 、 高
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
                realHeight = child.measuredHeight
            }

            // 3. 设置指定新的高
            newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(realHeight, MeasureSpec.EXACTLY)
        }

        // 4. 重新 测量该自定义 WrapContentHeightViewPager
        super.onMeasure(widthMeasureSpec, newHeightMeasureSpec)

    }


    fun resetHeight(current: Int = currentItem) {
        this.current = current
        if (childCount > current) {
            // The cast throws if the pager's layout params are not LinearLayout params.
            val layoutParams = layoutParams as LinearLayout.LayoutParams
            // This is the height from the previous measure pass; setting the params requests a new
            // layout, which measures the newly stored index.
            layoutParams.height = realHeight
            setLayoutParams(layoutParams)
        }
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // When scrolling is off, every touch is consumed here and never reaches the ViewPager's
        // own handling.
        return if (!isScrollable) {
            true
        } else super.onTouchEvent(ev)
    }
}
