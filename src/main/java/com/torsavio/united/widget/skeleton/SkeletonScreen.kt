package com.torsavio.united.widget.skeleton

import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

/**
 * Shows [SkeletonAdapter] items of one layout in a RecyclerView in place of its real adapter
 * until [hide] puts the real adapter back.
 */
class SkeletonScreen private constructor(builder: SkeletonScreenBuilder) {
    private val recyclerView = builder.recyclerView
    private val actualAdapter = builder.actualAdapter
    private val skeletonAdapter = SkeletonAdapter().apply {
        layoutRes = builder.layoutRes
        setItemCount(builder.itemCount)
        shimmerEnabled = builder.shimmer
        shimmerColor = builder.shimmerColor
        shimmerDuration = builder.shimmerDuration
        shimmerAngle = builder.shimmerAngle
    }

    fun show() {
        recyclerView.adapter = skeletonAdapter
    }

    fun hide() {
        // Only swaps back while the skeleton is up, so a later adapter set by the caller stays.
        if (recyclerView.adapter === skeletonAdapter) {
            recyclerView.adapter = actualAdapter
        }
    }

    class SkeletonScreenBuilder(internal val recyclerView: RecyclerView) {
        internal var actualAdapter: RecyclerView.Adapter<*>? = null

        @LayoutRes
        internal var layoutRes = 0
        internal var itemCount = DEFAULT_COUNT
        internal var shimmer = true
        internal var shimmerColor = 0
        internal var shimmerDuration = ShimmerLayout.DEFAULT_DURATION
        internal var shimmerAngle = ShimmerLayout.DEFAULT_ANGLE

        fun adapter(adapter: RecyclerView.Adapter<*>) = apply { actualAdapter = adapter }

        fun load(@LayoutRes skeletonLayout: Int) = apply { layoutRes = skeletonLayout }

        fun show(): SkeletonScreen = SkeletonScreen(this).also { it.show() }
    }

    private companion object {
        const val DEFAULT_COUNT = 10
    }
}
