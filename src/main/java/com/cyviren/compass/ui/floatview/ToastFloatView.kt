package com.cyviren.compass.ui.floatview

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A toast-like float view: a row with an icon and a text (contentParent), and below it a
 * container for an ad (adParent, hidden until used). It doesn't drag.
 */
class ToastFloatView(context: Context) : FloatView(context) {

    private fun dp(value: Float): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics).toInt()

    val imgLoading: ImageView? = ImageView(context).apply {
        layoutParams = LinearLayout.LayoutParams(dp(20f), dp(20f)).apply { marginEnd = dp(8f) }
    }

    val tvContent: TextView? = TextView(context).apply {
        setTextColor(Color.WHITE)
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
    }

    val contentParent: ViewGroup? = LinearLayout(context).apply {
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        setPadding(dp(16f), dp(12f), dp(16f), dp(12f))
        background = GradientDrawable().apply {
            setColor(0xE6333333.toInt())
            cornerRadius = dp(8f).toFloat()
        }
        addView(imgLoading)
        addView(tvContent)
    }

    val adParent: FrameLayout? = FrameLayout(context).apply {
        visibility = View.GONE
    }

    private val root = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        addView(contentParent, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        addView(adParent, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    init {
        setDrag<ToastFloatView>(false)
        ensureContent()
    }

    override fun initView(context: Context): View = root
}
