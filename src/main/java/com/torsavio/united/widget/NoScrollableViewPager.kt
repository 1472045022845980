/*
 * Lets touch paging be switched off. When scrollable is false, both touch hooks return false
 * without calling ViewPager, so the pager neither intercepts nor consumes gestures.
 */
package com.torsavio.united.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/*
 * 支持无法滚动的ViewPager
 */
open class NoScrollableViewPager : ViewPager {

     /**
      * Read on every touch event, so a change applies from the next event. Programmatic page
      * changes are unaffected.
      */
     var scrollable = true

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    @Suppress("RedundantOverride")
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        var b = false
        if (scrollable ){
            b = super.onInterceptTouchEvent(ev)
        }
        return b
    }

    @Suppress("RedundantOverride")
    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        var b = false
        if (scrollable ){
            b = super.onTouchEvent(ev)
        }
        return b
    }

}
