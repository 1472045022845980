/*
 * Measures the image view as a square: the width is resolved from the width spec and used for both
 * sides, so the height spec is ignored.
 */
package com.cyviren.compass.cloudimage.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

/**
 *宽高相等的imageview
 */
class SquareImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ImageView(context, attrs) {


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // 以宽度为准，宽高相等
        val h = resolveSize(suggestedMinimumWidth, widthMeasureSpec)
        setMeasuredDimension(h, h)
    }
}
