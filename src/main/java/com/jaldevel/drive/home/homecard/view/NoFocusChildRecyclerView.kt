/*
 * Drops child focus requests until a wall-clock time set by limitFocusableTimeStep has passed, and
 * forwards them to RecyclerView as usual after that.
 */
package com.jaldevel.drive.home.homecard.view

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.recyclerview.widget.RecyclerView

class NoFocusChildRecyclerView : RecyclerView {

    private var focusableTime: Long = 0

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun requestChildFocus(child: View, focused: View?) {
        // The check is strictly later, so a request at exactly focusableTime is still dropped;
        // with the default 0, every request passes.
        if (System.currentTimeMillis() > focusableTime) {
            super.requestChildFocus(child, focused)
        }
    }

    /**
     * 记录时间, 在该时间之前不处理 focus 请求
     */
    fun limitFocusableTimeStep(time: Long) {
        // The value is an absolute System.currentTimeMillis time, not a duration; for example, now
        // + 500 blocks focus for half a second.
        focusableTime = time
    }
}
