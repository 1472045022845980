/*
 * Callbacks for a pinch gesture: a start with its direction, then progress values and a final
 * value, documented as lying in [-1, 1].
 */
package com.jaldevel.drive.cloudimage.widget

import android.view.ScaleGestureDetector

interface OnScalingListener {
    fun onScaleStarted(detector: ScaleGestureDetector, isZoomIn: Boolean)

    /**
     * @param value [-1, 1]
     */
    fun onScaleProgress(detector: ScaleGestureDetector, value: Float)

    /**
     * @param value [-1, 1]
     */
    fun onScalingEnded(value: Float)
}
