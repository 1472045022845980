/*
 * Turns raw touches into single-click and double-click callbacks through a gesture detector. The
 * detector is created on the first touch that comes with a non-null view. A single tap is reported
 * only once the detector has ruled out a double tap.
 */
package com.cyviren.compass.business.widget

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.core.view.GestureDetectorCompat

class OnTouchClickListener(
    doubleClickCallback: ClickCallback
) : View.OnTouchListener {

    private var detector: GestureDetectorCompat? = null

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        if (detector == null && v != null) {
            detector = GestureDetectorCompat(v.context, onGestureListener)
        }
        detector?.onTouchEvent(event)
        // Every event is consumed, so the view's own click and long-click handling never receive
        // these touches.
        return true
    }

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
}
