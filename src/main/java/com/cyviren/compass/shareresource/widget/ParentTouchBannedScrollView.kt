/*
 * A ScrollView that, for every touch event it dispatches, first asks its parent not to intercept.
 * This lets it keep the gesture when placed inside another scrolling container.
 */
package com.cyviren.compass.shareresource.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ScrollView

class ParentTouchBannedScrollView : ScrollView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        parent.requestDisallowInterceptTouchEvent(true)
        return super.dispatchTouchEvent(ev)
    }
}
