/*
 * A base title bar that builds its content from a layout resource named in its styled attributes;
 * it inflates nothing when no layout is given.
 */
package com.jaldevel.drive.business.widget.titlebar

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.valnetec.drive.app.R

/**
 * Base 标题栏，布局由 BaseTitleBarView 样式属性指定
 */
@Deprecated("use jaldevel_base_titlebar.xml")
open class BaseTitleBarView : FrameLayout {
    
    constructor(context: Context) : this(context, null)
    
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val attr = context.obtainStyledAttributes(attrs, R.styleable.BaseTitleBarView)
        // Index 0 is the first attribute declared in the BaseTitleBarView styleable. The default 0
        // is not a valid resource id, so it means no layout was set.
        val layoutResId = attr.getResourceId(0, 0)
        if (layoutResId != 0) {
            LayoutInflater.from(context).inflate(layoutResId, this)
        }
        // The TypedArray is recycled only after the id has been read.
        attr.recycle()
    }
}
