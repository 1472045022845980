/*
 * Base class for list header views: createView inflates the layout from getLayoutResource, with no
 * parent and not the layoutId constructor value, then hands the result to initView.
 */
package com.cyviren.compass.files.ui.cloudfile.header

import android.content.Context
import android.view.LayoutInflater
import android.view.View

/**
 * Header控件顶级父类
 */
abstract class BaseHeaderView(val context: Context, val layoutId: Int) {

    abstract fun getLayoutResource(): Int

    open fun isSticky(): Boolean = true

    open fun isFloatable(): Boolean = true

    private val inflater = LayoutInflater.from(context)

    abstract fun initView(view: View)

    open fun createView(): View {
        val view = inflater.inflate(getLayoutResource(), null, false)
        initView(view)
        return view
    }
}
