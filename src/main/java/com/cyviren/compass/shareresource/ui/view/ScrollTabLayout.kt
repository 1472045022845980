/*
 * A TabLayout that reports each scroll change to one optional callback. onScrollChanged runs the
 * superclass handling first, then passes the new and old offsets to whatever function
 * setScrollChanageListener last stored.
 */
package com.cyviren.compass.shareresource.ui.view

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.tabs.TabLayout

class ScrollTabLayout : TabLayout {

    /**
     * Only one listener is held, and each call to the setter replaces the previous one.
     */
    private var scrollListener: ((x: Int, y: Int, oldX: Int, oldY: Int) -> Unit)? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        scrollListener?.invoke(l, t, oldl, oldt)
    }

    fun setScrollChanageListener(scroll: (Int, Int, Int, Int) -> Unit) {
        this.scrollListener = scroll
    }
}
