package com.torsavio.united.widget

import android.view.View

/**
 * Java-friendly visibility helpers over the View extensions of ViewVisibility.kt; null views are
 * ignored.
 */
object ViewVisibilityUtils {
    @JvmStatic
    fun show(view: View?) = view?.show()

    @JvmStatic
    fun visible(view: View?) = view?.visible()

    @JvmStatic
    fun showView(view: View?) = view?.show()

    @JvmStatic
    fun hide(view: View?) = view?.hide()

    @JvmStatic
    fun hideView(view: View?) = view?.hide()

    @JvmStatic
    fun gone(view: View?) = view?.gone()

    @JvmStatic
    fun setGone(view: View?) = view?.gone()

    @JvmStatic
    fun invisible(view: View?) = view?.invisible()

    /** VISIBLE when [visible] is true (the default), else GONE. */
    @JvmStatic
    @JvmOverloads
    fun setVisible(view: View?, visible: Boolean = true) = view?.setVisible(visible)

    @JvmStatic
    fun setShown(view: View?, shown: Boolean) = view?.setVisible(shown)

    @JvmStatic
    fun showIf(view: View?, condition: Boolean) = view?.setVisible(condition)

    @JvmStatic
    fun setVisibleIf(view: View?, condition: Boolean) = view?.setVisible(condition)

    @JvmStatic
    fun setVisibleOrGone(view: View?, visible: Boolean) = view?.setVisible(visible)

    @JvmStatic
    fun updateVisibility(view: View?, visible: Boolean) = view?.setVisible(visible)

    @JvmStatic
    fun isVisible(view: View?): Boolean = view?.visibility == View.VISIBLE

    /** Switches a shown view to GONE and any other to VISIBLE. */
    @JvmStatic
    fun changeVisibility(view: View?) {
        view ?: return
        view.setVisible(view.visibility != View.VISIBLE)
    }

    /** Fades the view out, then makes it GONE. */
    @JvmStatic
    fun hideWithAnimation(view: View?) {
        view ?: return
        if (view.visibility != View.VISIBLE) return
        view.animate().alpha(0f).setDuration(200).withEndAction {
            view.gone()
            view.alpha = 1f
        }.start()
    }
}
