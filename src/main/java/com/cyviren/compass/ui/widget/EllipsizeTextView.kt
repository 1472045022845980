package com.cyviren.compass.ui.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A one-line text view for file names: a name that doesn't fit is cut in the middle, so its start
 * and its extension stay readable ("very_long_na…me.mp4"). A highlighted keyword is kept whole
 * when it fits, and with a trailing drawable some room is left for it.
 */
class EllipsizeTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private var fullText: CharSequence? = null
    private var highlightText: String? = null
    private var hasDrawable = false

    init {
        maxLines = 1
    }

    fun setAndEllipsizeText(text: CharSequence?) {
        fullText = text
        fitText()
    }

    fun setHighlightText(text: String?) {
        highlightText = text
    }

    /** With true, room for the icon that follows the name is left free. */
    fun setDrawable(drawable: Boolean) {
        hasDrawable = drawable
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (w != oldw) {
            post { fitText() }
        }
    }

    private fun fitText() {
        val text = fullText ?: return
        var avail = (width - compoundPaddingLeft - compoundPaddingRight).toFloat()
        if (hasDrawable) {
            avail -= textSize * 2
        }
        if (avail <= 0) {
            // Not laid out yet: show the whole text until the width is known.
            setText(text)
            return
        }
        val keyword = highlightText
        val ellipsized = TextUtils.ellipsize(text, paint, avail, TextUtils.TruncateAt.MIDDLE)
        if (!keyword.isNullOrEmpty() && !ellipsized.contains(keyword, ignoreCase = true)) {
            // The middle cut hid the keyword: cut the end instead, which keeps the text before it.
            val end = TextUtils.ellipsize(text, paint, avail, TextUtils.TruncateAt.END)
            if (end.contains(keyword, ignoreCase = true)) {
                setText(end)
                return
            }
        }
        setText(ellipsized)
    }
}
