/*
 * A FrameLayout that claims every touch before its children see it, so touches are handled by this
 * layout's own listeners and onTouchEvent.
 */
package com.jaldevel.drive.embedded.player.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

/**
 * desc   : 自定义FrameLayout，拦截 WebPlayer 的触摸事件
 */
class WebPlayerLayout @JvmOverloads constructor(context: Context,
                                                attrs: AttributeSet? = null,
                                                defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return true
    }
}
