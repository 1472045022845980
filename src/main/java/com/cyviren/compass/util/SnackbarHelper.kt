/*
 * Shows a Material Snackbar restyled as a centered, content-width message with a rounded white
 * background and black centered text.
 */
package com.cyviren.compass.util

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.valnetec.drive.R
import com.google.android.material.snackbar.Snackbar

/**
 * 展示居中的自定义 Snackbar
 * @param view 根视图，用于 make
 * @param text 提示文本
 * @param duration Snackbar 持续时间
 */
fun showSnackbar(view: View, text: String, duration: Int = Snackbar.LENGTH_SHORT) {
    val snackbar = Snackbar.make(view, text, duration)
    val customLayoutParams = snackbar.view.layoutParams
    // Centering applies only when the Snackbar's layout params are FrameLayout params; other
    // params leave its default position.
    if (customLayoutParams is FrameLayout.LayoutParams) {
        customLayoutParams.gravity = android.view.Gravity.CENTER
        customLayoutParams.width = android.view.ViewGroup.LayoutParams.WRAP_CONTENT
    }
    // 圆角背景
    snackbar.view.background = view.resources.getDrawable(R.drawable.background_radius_12_white)
    // 字体水平垂直居中
    val snackbarTextView = snackbar.view.findViewById<TextView>(R.id.snackbar_text)
    // If the text view id is not found, the text keeps its default color and gravity.
    if (snackbarTextView != null) {
        snackbarTextView.setTextColor(view.resources.getColor(R.color.black))
        snackbarTextView.gravity = android.view.Gravity.CENTER
    }
    snackbar.show()
}

object SnackbarHelper {
    @JvmStatic
    @JvmOverloads
    fun showSnackbar(view: View, text: String, duration: Int = Snackbar.LENGTH_SHORT) =
        com.cyviren.compass.util.showSnackbar(view, text, duration)
}
