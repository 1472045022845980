/*
 * Turns raw touches on a view into single-click and double-click callbacks through a gesture
 * detector. The detector is built on the first touch that comes with a non-null view, using that
 * view's context. A single tap is reported only after the double-tap window passes, so a double
 * tap does not also fire onClick.
 */
package com.jaldevel.drive.business.widget

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.core.view.GestureDetectorCompat

class OnTouchClickListener(doubleClickCallback: ClickCallback) : View.OnTouchListener {
    private var detector: GestureDetectorCompat? = null
    private val onGestureListener = object : GestureDetector.SimpleOnGestureListener() {
        override fun onDoubleTap(e: MotionEvent): Boolean {
            doubleClickCallback.onDoubleClick()
            return true
        }

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            doubleClickCallback.onClick()
            return true
        }
    }

    // 返回值为true，表示消费本次事件
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        if (detector == null && v != null) {
            detector = GestureDetectorCompat(v.context, onGestureListener)
        }
        detector?.onTouchEvent(event)

        // Consuming every event keeps the rest of the gesture coming to this listener, and the
        // view's own click handling never sees it.
        return true
    }
}
