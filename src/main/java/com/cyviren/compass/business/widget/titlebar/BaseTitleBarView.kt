/*
 * A deprecated FrameLayout base for title bars. At construction it inflates, into itself, the
 * layout named by the first BaseTitleBarView styleable attribute, if that attribute is set.
 */
package com.cyviren.compass.business.widget.titlebar

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.renbevo.app.R

@Deprecated("use jaldevel_base_titlebar.xml")
open class BaseTitleBarView : FrameLayout {
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.BaseTitleBarView)
        // A resource id of zero means the attribute is absent, so nothing is inflated.
        val resourceId = ta.getResourceId(0, 0)
        if (resourceId != 0) {
            LayoutInflater.from(context).inflate(resourceId, this)
        }

        ta.recycle()
    }
}
