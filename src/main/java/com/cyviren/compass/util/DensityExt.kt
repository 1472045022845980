package com.cyviren.compass.util

import android.content.res.Resources

/** This many dp in pixels on the screen's density, unrounded (for radii and stroke widths). */
fun Float.dpToPx(): Float = this * Resources.getSystem().displayMetrics.density

fun Float.dp2px(): Float = dpToPx()
