package com.torsavio.united.widget.imageview.photoview

import android.view.View

/** A single tap on the photo view. */
fun interface OnViewTapListener {
    fun onViewTap(view: View?, x: Float, y: Float)
}

/** A pinch or double-tap zoom step by [scaleFactor] around the focus point. */
fun interface OnScaleChangedListener {
    fun onScaleChange(scaleFactor: Float, focusX: Float, focusY: Float)

    /** The pinch or the animated zoom is over; the scale now stays as it is. */
    fun onScaleEnd() {}
}
