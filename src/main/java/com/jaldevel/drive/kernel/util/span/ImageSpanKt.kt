package com.jaldevel.drive.kernel.util.span

import android.graphics.drawable.Drawable
import android.graphics.drawable.InsetDrawable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ImageSpan

/**
 * The text with [drawable] drawn at its end: [placeholder] is appended and shown as the image
 * (its intrinsic size, [paddingLeft] pixels of space before it). Without a drawable, or with an
 * empty placeholder, the text is returned as it is.
 */
fun String.checkRight(placeholder: String, drawable: Drawable?, paddingLeft: Int): CharSequence {
    if (drawable == null || placeholder.isEmpty()) return this
    val image = if (paddingLeft > 0) InsetDrawable(drawable, paddingLeft, 0, 0, 0) else drawable
    image.setBounds(0, 0, image.intrinsicWidth.coerceAtLeast(0), image.intrinsicHeight.coerceAtLeast(0))
    val spannable = SpannableString(this + placeholder)
    spannable.setSpan(
        ImageSpan(image, ImageSpan.ALIGN_BASELINE),
        length,
        length + placeholder.length,
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
    )
    return spannable
}
