package com.torsavio.united.widget.textview

import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import com.torsavio.united.widget.ViewUtils

/**
 * The TextView helpers of [ViewUtils], under the name some callers use.
 */
object TextViewUtils {
    @JvmStatic
    fun setTextColorRes(view: TextView?, @ColorRes color: Int) = ViewUtils.setTextColorRes(view, color)

    @JvmStatic
    fun setLeftDrawable(view: TextView?, @DrawableRes drawable: Int) = ViewUtils.setLeftDrawable(view, drawable)

    @JvmStatic
    fun setLeftDrawableRes(view: TextView?, @DrawableRes drawable: Int) = ViewUtils.setLeftDrawable(view, drawable)

    @JvmStatic
    fun setDrawableLeft(view: TextView?, @DrawableRes drawable: Int) = ViewUtils.setLeftDrawable(view, drawable)

    @JvmStatic
    fun setDrawableStart(view: TextView?, @DrawableRes drawable: Int) = ViewUtils.setLeftDrawable(view, drawable)

    @JvmStatic
    fun setStartDrawable(view: TextView?, @DrawableRes drawable: Int) = ViewUtils.setLeftDrawable(view, drawable)

    @JvmStatic
    fun setDrawableTop(view: TextView?, @DrawableRes drawable: Int) = ViewUtils.setDrawableTop(view, drawable)
}
