package com.cyviren.compass.shareresource.ui.view

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.util.Patterns
import android.view.View
import androidx.appcompat.widget.AppCompatTextView

/**
 * The title of a short: two lines while collapsed, all lines once expanded. A tap on the text
 * reports whether it is expanded now; a tap on a web link inside it reports the link click.
 */
class ExpandTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle,
) : AppCompatTextView(context, attrs, defStyleAttr) {

    interface ClickListener {
        fun onTextClick(isExpand: Boolean)
        fun onLinkClick()
    }

    private var clickListener: ClickListener? = null
    private var expanded = false
    private var linkClicked = false

    init {
        maxLines = COLLAPSED_LINES
        setOnClickListener {
            // A tap on a link also reaches this view's click; it is reported as a link click only.
            if (linkClicked) {
                linkClicked = false
            } else {
                clickListener?.onTextClick(expanded)
            }
        }
    }

    fun setClickListener(listener: ClickListener?) {
        clickListener = listener
    }

    fun setExpand(expand: Boolean) {
        expanded = expand
        maxLines = if (expand) Int.MAX_VALUE else COLLAPSED_LINES
    }

    fun setCurrentText(value: CharSequence?) {
        val content = SpannableString(value ?: "")
        val matcher = Patterns.WEB_URL.matcher(content)
        var hasLink = false
        while (matcher.find()) {
            hasLink = true
            content.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    linkClicked = true
                    clickListener?.onLinkClick()
                }
            }, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        movementMethod = if (hasLink) LinkMovementMethod.getInstance() else null
        text = content
        setExpand(false)
    }

    private companion object {
        const val COLLAPSED_LINES = 2
    }
}
