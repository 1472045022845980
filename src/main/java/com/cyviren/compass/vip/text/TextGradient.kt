/*
 * Paints a TextView's text with a left-to-right linear gradient between two color resources.
 */
package com.cyviren.compass.vip.text

import android.graphics.LinearGradient
import android.graphics.Shader
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.valnetec.drive.R

// 应用渐变文字样式
fun applyGradientText(view: TextView, text: String) {
    val paint = view.paint
    // The gradient spans the measured width of text, and CLAMP holds the end color for anything
    // drawn wider.
    val width = paint.measureText(text)

    // 创建线性渐变
    val gradient = LinearGradient(
        0f, 0f, width, 0f,
        ResourcesCompat.getColor(view.resources, R.color.color_D0D8FF, null),
        ResourcesCompat.getColor(view.resources, R.color.color_F2C2DF, null),
        Shader.TileMode.CLAMP
    )

    paint.shader = gradient
    // 刷新TextView以应用渐变
    view.invalidate()
}

/** Holder through which the VIP entries reach [applyGradientText]. */
object TextGradient {
    /**
     * JvmStatic lets Java call TextGradient.applyGradientText directly.
     */
    @JvmStatic
    fun applyGradientText(view: TextView, text: String) = com.cyviren.compass.vip.text.applyGradientText(view, text)
}
