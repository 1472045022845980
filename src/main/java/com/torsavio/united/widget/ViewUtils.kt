package com.torsavio.united.widget

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewTreeLifecycleOwner
import android.content.ContextWrapper

/**
 * The visibility helpers of ViewVisibility.kt for Java and for nullable views; a null view is
 * left alone.
 */
object ViewUtils {
    @JvmStatic
    fun show(vararg views: View?) = views.forEach { it?.show() }

    @JvmStatic
    fun hide(vararg views: View?) = views.forEach { it?.hide() }

    @JvmStatic
    fun gone(vararg views: View?) = views.forEach { it?.gone() }

    @JvmStatic
    fun visible(vararg views: View?) = views.forEach { it?.visible() }

    @JvmStatic
    fun invisible(vararg views: View?) = views.forEach { it?.invisible() }

    @JvmStatic
    fun showView(view: View?) = show(view)

    @JvmStatic
    fun hideView(view: View?) = hide(view)

    @JvmStatic
    fun setVisible(view: View?, visible: Boolean) {
        view?.setVisible(visible)
    }

    @JvmStatic
    fun showIf(view: View?, condition: Boolean) = setVisible(view, condition)

    @JvmStatic
    fun visibleIf(view: View?, condition: Boolean) = setVisible(view, condition)

    @JvmStatic
    fun setVisibleIf(view: View?, condition: Boolean) = setVisible(view, condition)

    @JvmStatic
    fun setHiddenIf(view: View?, condition: Boolean) = setVisible(view, !condition)

    @JvmStatic
    fun goneIf(view: View?, condition: Boolean) = setVisible(view, !condition)

    @JvmStatic
    fun isVisible(view: View?): Boolean = view?.visibility == View.VISIBLE

    @JvmStatic
    fun setTextColorRes(view: TextView?, @ColorRes color: Int) {
        view ?: return
        view.setTextColor(ContextCompat.getColor(view.context, color))
    }

    /** Puts the drawable at the left (start) of the text; 0 removes it. */
    @JvmStatic
    fun setLeftDrawable(view: TextView?, @DrawableRes drawable: Int) {
        view ?: return
        view.setCompoundDrawablesWithIntrinsicBounds(drawable(view, drawable), null, null, null)
    }

    @JvmStatic
    fun setDrawableLeft(view: TextView?, @DrawableRes drawable: Int) = setLeftDrawable(view, drawable)

    @JvmStatic
    fun setDrawableStart(view: TextView?, @DrawableRes drawable: Int) = setLeftDrawable(view, drawable)

    @JvmStatic
    fun setStartDrawable(view: TextView?, @DrawableRes drawable: Int) = setLeftDrawable(view, drawable)

    @JvmStatic
    fun setLeftDrawableRes(view: TextView?, @DrawableRes drawable: Int) = setLeftDrawable(view, drawable)

    /** Puts the drawable above the text; 0 removes it. */
    @JvmStatic
    fun setDrawableTop(view: TextView?, @DrawableRes drawable: Int) {
        view ?: return
        view.setCompoundDrawablesWithIntrinsicBounds(null, drawable(view, drawable), null, null)
    }

    /** The lifecycle owner of the view's tree, else the first LifecycleOwner among its contexts. */
    @JvmStatic
    fun getLifecycleOwner(view: View): LifecycleOwner? {
        ViewTreeLifecycleOwner.get(view)?.let { return it }
        var context = view.context
        while (context != null) {
            if (context is LifecycleOwner) return context
            context = (context as? ContextWrapper)?.baseContext
        }
        return null
    }

    private fun drawable(view: View, @DrawableRes res: Int): Drawable? =
        if (res == 0) null else ContextCompat.getDrawable(view.context, res)
}
