/*
 * A RecyclerView that drops child focus requests until a wall-clock time set by
 * limitFocusableTimeStep has passed; after that, requests go through normally.
 */
package com.cyviren.compass.home.homecard.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * 不需要子头部得到焦点的recyclerView
 */
class NoFocusChildRecyclerView : RecyclerView {

    /**
     * Absolute System.currentTimeMillis value, not a duration; at the default of 0, focus is
     * allowed at once.
     */
    private var focusableTime: Long = 0

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * 禁止子条目得到焦点
     */
    override fun requestChildFocus(child: View?, focused: View?) {
        // The comparison is strict, so a request made at exactly focusableTime is still dropped.
        if (System.currentTimeMillis() > this.focusableTime) {
            super.requestChildFocus(child, focused)
        }
    }

    /**
     * 限制当前过多长时间其子view才能获取焦点
     */
    fun limitFocusableTimeStep(time: Long) {
        // The caller passes an absolute time, for example currentTimeMillis() + 500 to block child
        // focus for half a second.
        this.focusableTime = time
    }
}
