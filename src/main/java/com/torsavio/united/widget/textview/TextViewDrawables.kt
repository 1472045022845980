package com.torsavio.united.widget.textview

import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.torsavio.united.widget.ViewUtils

/** Puts the drawable [res] above the text; 0 removes it. */
fun TextView.setTextViewTopDrawable(@DrawableRes res: Int) = ViewUtils.setDrawableTop(this, res)

/** Puts the drawable [res] at the start of the text; 0 removes it. */
fun TextView.setDrawable(@DrawableRes res: Int) = ViewUtils.setLeftDrawable(this, res)

/** Puts the drawable [res] at the end (right) of the text; 0 removes it. */
fun TextView.setDrawableRight(@DrawableRes res: Int) = setCompoundDrawablesWithIntrinsicBounds(
    null, null, if (res == 0) null else ContextCompat.getDrawable(context, res), null
)
