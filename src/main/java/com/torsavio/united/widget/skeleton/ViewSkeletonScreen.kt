package com.torsavio.united.widget.skeleton

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes

/**
 * Puts a skeleton layout, wrapped in a [ShimmerLayout], in the place of one view until [hide]
 * brings the view back.
 */
class ViewSkeletonScreen private constructor(builder: Builder) {
    private val switcher = SkeletonSwitcher(builder.view)
    private val view = builder.view

    @LayoutRes
    private val layoutRes = builder.layoutRes
    private var skeleton: View? = null

    private fun skeletonView(): View = skeleton ?: run {
        val parent = view.parent as? ViewGroup
        val inflater = LayoutInflater.from(view.context)
        val content = inflater.inflate(layoutRes, parent, false)
        ShimmerLayout(view.context).apply {
            layoutParams = content.layoutParams
            addView(content)
        }.also { skeleton = it }
    }

    fun show() {
        val shimmer = skeletonView()
        switcher.showView(shimmer)
        (shimmer as? ShimmerLayout)?.startShimmerAnimation()
    }

    fun hide() {
        (skeleton as? ShimmerLayout)?.stopShimmerAnimation()
        switcher.restoreSourceView()
    }

    class Builder(internal val view: View) {
        @LayoutRes
        internal var layoutRes = 0

        fun load(@LayoutRes skeletonLayout: Int) = apply { layoutRes = skeletonLayout }

        /** The skeleton shows at once; callers hide it when their data arrives. */
        fun build(): ViewSkeletonScreen = ViewSkeletonScreen(this).also { it.show() }
    }
}
