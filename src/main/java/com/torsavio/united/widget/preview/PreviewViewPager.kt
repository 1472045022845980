/*
 * A ViewPager whose touch handling catches exceptions thrown by the base implementation, logs them
 * with e and reports the event as not handled.
 */
package com.torsavio.united.widget.preview

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager
import com.torsavio.kotlin.extension.e

class PreviewViewPager: ViewPager {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs){
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return try {
            super.onInterceptTouchEvent(ev)
        } catch (exception: Exception) {
            e(exception)
            false
        }
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        return try {
            super.onTouchEvent(ev)
        } catch (exception: Exception) {
            e(exception)
            false
        }
    }
}
