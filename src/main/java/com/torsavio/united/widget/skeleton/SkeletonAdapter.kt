/*
 * Builds placeholder rows for a RecyclerView. Each row is inflated from a layout resource: either
 * the single layoutRes, or one picked from itemViewTypes by position. When shimmerEnabled is set,
 * each row is wrapped in a shimmer container whose animation is configured and started on bind.
 * onCreateViewHolder reads shimmerEnabled and layoutRes, so set both before rows are created.
 */
package com.torsavio.united.widget.skeleton

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.ColorInt
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.torsavio.united.widget.recyclerview.adapter.viewholder.BaseViewHolder

/**
 * Skeleton adapter.
 *
 * 默认情况下只有一种类型
 * 如果需要根据ViewType变化，需要设置[itemViewTypes]
 */
internal class SkeletonAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    @LayoutRes
    var layoutRes: Int = 0

    /**
     * Layout resource ids that double as view types; rows cycle through them by position.
     */
    var itemViewTypes: IntArray? = null

    @ColorInt
    var shimmerColor: Int = 0
    var shimmerEnabled = false
    var shimmerDuration: Int = 0
    var shimmerAngle: Int = 0

    override fun getItemCount() = hasItemViewTypes


    override fun getItemId(position: Int) = position.toLong()

    /**
     * Row count reported by getItemCount; it changes only through setItemCount and is zero until
     * then.
     */
    private var hasItemViewTypes = 0

    override fun getItemViewType(position: Int) =
        if (hasViewTypes()) resolveViewType(position) else super.getItemViewType(position)

    private fun hasViewTypes() = itemViewTypes?.size ?: 0 > 0

    @LayoutRes
    @Suppress("MagicNumber")
    private fun resolveViewType(position: Int): Int = itemViewTypes?.let {
        if (it.isEmpty()) return@let layoutRes
        it.getOrNull(position % it.size)
    } ?: layoutRes

    fun setItemCount(count: Int) {
        hasItemViewTypes = count
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, pos: Int) {
        if (!shimmerEnabled) {
            return
        }

        (holder.itemView as? ShimmerLayout)?.apply {
            setShimmerAnimationDuration(shimmerDuration)
            setShimmerAngle(shimmerAngle)
            setShimmerColor(shimmerColor)
            startShimmerAnimation()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // The view type is itself a layout id, so it replaces layoutRes before inflation.
        if (hasViewTypes()) {
            layoutRes = viewType
        }

        return if (shimmerEnabled) {
            ShimmerViewHolder(inflater, parent, layoutRes)
        } else BaseViewHolder(parent, layoutRes)
    }

    class ShimmerViewHolder(inflater: LayoutInflater, parent: ViewGroup, @LayoutRes layoutRes: Int) :
        BaseViewHolder(inflater.inflate(R.layout.widget_layout_shimmer, parent, false)) {
        init {
            val mShimmerLayout = itemView as? ViewGroup
            val mContentLayout = inflater.inflate(layoutRes, mShimmerLayout, false)

            (mContentLayout.layoutParams)?.let {
                mShimmerLayout?.layoutParams = it
            }

            mShimmerLayout?.addView(mContentLayout)
        }
    }
}
