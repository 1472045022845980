/*
 * Meant for a RecyclerView inside a ViewPager2. Unlike a latched check, it compares each move
 * against the DOWN point again, so the parent-intercept state can flip during one gesture. A
 * mostly horizontal move lets the parent intercept, and any other move blocks it.
 */
package com.cyviren.compass.business.widget.recyclerview

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

class RecyclerViewAtViewPager2 : RecyclerView {

    private var startX = 0
    private var startY = 0

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        when (ev?.action) {
            MotionEvent.ACTION_DOWN -> {
                // Coordinates are truncated to whole pixels, so sub-pixel movement counts as zero.
                startX = ev.x.toInt()
                startY = ev.y.toInt()
                parent.requestDisallowInterceptTouchEvent(true)
            }

            MotionEvent.ACTION_MOVE -> {
                val endX = ev.x.toInt()
                val endY = ev.y.toInt()
                val disX = endX - startX
                val disY = endY - startY
                // No slop is applied: a move of dx 2 and dy 1 already lets the parent intercept,
                // and a tie keeps it blocked.
                if (abs(disX) > abs(disY)) {
                    parent.requestDisallowInterceptTouchEvent(false)
                } else {
                    parent.requestDisallowInterceptTouchEvent(true)
                }
            }

            MotionEvent.ACTION_CANCEL,
            MotionEvent.ACTION_UP -> {
                // Unlike the horizontal variant, the end of the gesture leaves interception
                // disallowed.
                parent.requestDisallowInterceptTouchEvent(true)
            }
        }
        return super.dispatchTouchEvent(ev)
    }
}
