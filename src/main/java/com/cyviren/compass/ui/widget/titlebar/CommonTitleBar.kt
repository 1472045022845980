package com.cyviren.compass.ui.widget.titlebar

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.valnetec.drive.R

/**
 * A page's title bar: a back button at the left, the title in the middle and an optional text
 * button at the right (shown once it has a text). The setters return the bar, so calls chain.
 */
class CommonTitleBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val density = resources.displayMetrics.density

    val leftView: ImageView = ImageView(context).apply {
        setImageResource(R.drawable.title_bar_back)
        scaleType = ImageView.ScaleType.CENTER
        contentDescription = context.getString(R.string.common_title_bar_back)
    }

    val titleView: TextView = TextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
        setTextColor(0xFF1F2329.toInt())
        maxLines = 1
        gravity = Gravity.CENTER
    }

    val rightView: TextView = TextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        setTextColor(0xFF2B6EF5.toInt())
        gravity = Gravity.CENTER
        visibility = View.GONE
    }

    init {
        minimumHeight = (48 * density).toInt()
        val side = (48 * density).toInt()
        addView(leftView, LayoutParams(side, side, Gravity.START or Gravity.CENTER_VERTICAL))
        addView(titleView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER).apply {
            marginStart = side
            marginEnd = side
        })
        addView(rightView, LayoutParams(LayoutParams.WRAP_CONTENT, side, Gravity.END or Gravity.CENTER_VERTICAL).apply {
            marginEnd = (12 * density).toInt()
        })
    }

    fun setTitleTxt(title: CharSequence?): CommonTitleBar {
        titleView.text = title
        return this
    }

    fun setTitleTxtRes(@StringRes resId: Int): CommonTitleBar = setTitleTxt(context.getString(resId))

    fun setRightTxt(text: CharSequence?): CommonTitleBar {
        rightView.text = text
        rightView.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
        return this
    }

    fun setRightTxtColor(@ColorRes colorRes: Int): CommonTitleBar {
        rightView.setTextColor(ContextCompat.getColor(context, colorRes))
        return this
    }

    fun setLeftClickListener(listener: View.OnClickListener?): CommonTitleBar {
        leftView.setOnClickListener(listener)
        return this
    }

    fun setRightClickListener(listener: View.OnClickListener?): CommonTitleBar {
        rightView.setOnClickListener(listener)
        return this
    }
}
