/*
 * Floating view with dragging turned off, whose root is an empty FrameLayout meant for
 * caller-supplied content.
 */
package com.cyviren.compass.ui.floatview

import android.content.Context
import android.view.View
import android.widget.FrameLayout

/**
 * 显示自定义视图的悬浮框
 */
class CustomToastFloatView(context: Context) : FloatView(context) {

    /**
     * Null until initView runs; it then holds that root layout.
     */
    var flContent: FrameLayout? = null

    override fun initView(context: Context): View {
        setDrag<CustomToastFloatView>(false)
        return FrameLayout(this.context).apply {
            flContent = this
        }
    }
}
