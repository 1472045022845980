/*
 * Shows the followed items in a row framed by an "add follow" header and a footer slot.
 * updateItems wraps the items with a null slot at each end, and getItemViewType maps the first
 * slot to the header and the last slot to the footer. Every slot uses one layout and
 * FeedHeaderViewHolder. That holder sizes the row from FollowingViewHolder.itemWidth and passes
 * its ImageView to an icon loader chosen for each type.
 */
package com.cyviren.compass.shareresource.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.BaseShellApplication
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.cyviren.compass.shareresource.model.FollowInfoItem
import com.cyviren.compass.shareresource.ui.adapter.viewholder.FollowingViewHolder

internal class FeedHeaderFollowingAdapter(
    private val onAddFollowClick: () -> Unit,
    private val onFollowingClick: (FollowInfoItem) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val appContext: Context
        get() = BaseShellApplication.getContext()

    /**
     * The entries are nullable only for the two placeholder slots. After updateItems the list
     * always has at least two entries.
     */
    private val items: MutableList<FollowInfoItem?> = mutableListOf()

    @SuppressLint("NotifyDataSetChanged")
    fun updateItems(newItems: Collection<FollowInfoItem>) {
        // The whole list is rebuilt. For example, three followed items give [null, a, b, c, null],
        // which is five rows: row 0 is the header, rows 1 to 3 are normal and row 4 is the footer.
        this.items.clear()
        this.items.add(null) // 添加header数据占位
        this.items.addAll(newItems)
        this.items.add(null) // 添加footer数据占位
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * With no followed items the list is [null, null], so row 0 is the header, row 1 is the footer
     * and no normal row appears.
     */
    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> BIND_TYPE_HEADER
            items.size - 1 -> BIND_TYPE_FOOTER
            else -> BIND_TYPE_NORMAL
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // onCreateViewHolder only builds FeedHeaderViewHolder, so this check passes for every
        // holder this adapter creates.
        if (holder !is FeedHeaderViewHolder) {
            return
        }
        val itemData = items.getOrNull(position)
        when (holder.itemViewType) {
            BIND_TYPE_HEADER -> {
                holder.bind(
                    title = appContext.resources.getString(R.string.shared_resource_feed_following_add),
                    onLoadIcon = { it.setImageResource(R.drawable.ic_follow_more) }
                )
                holder.itemView.setOnClickListener { onAddFollowClick.invoke() }
            }
            BIND_TYPE_NORMAL -> {
                val realItemData = itemData ?: return
                // Glide loads the icon asynchronously and shows the default head icon until the
                // image arrives.
                holder.bind(
                    title = realItemData.title,
                    onLoadIcon = {
                        val requestBuilder = Glide.with(appContext).load(realItemData.iconPath)
                        requestBuilder.apply(RequestOptions().placeholder(R.drawable.default_user_head_icon))
                        requestBuilder.into(it)
                        it.setBackgroundColor(ContextCompat.getColor(appContext, R.color.white))
                    }
                )

                holder.itemView.setOnClickListener {
                    onFollowingClick.invoke(realItemData)
                }
            }
            BIND_TYPE_FOOTER -> {
                itemData ?: return
                holder.bind(
                    title = "",
                    onLoadIcon = { it.setImageDrawable(null) }
                )
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Every view type inflates the same layout. The types differ only in what onBindViewHolder
        // puts into it.
        return FeedHeaderViewHolder(inflater.inflate(R.layout.item_feed_header_following, parent, false))
    }

    companion object {
        private const val BIND_TYPE_HEADER = 0
        private const val BIND_TYPE_NORMAL = 1
        private const val BIND_TYPE_FOOTER = 2
    }

    inner class FeedHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Each getter calls findViewById on every access. If a view is missing, the getter yields
         * null and bind skips that step.
         */
        private val iconContainer: CardView?
            get() = itemView.findViewById(R.id.iconContainer)
        private val iconView: ImageView?
            get() = itemView.findViewById(R.id.ivIcon)
        private val titleView: TextView?
            get() = itemView.findViewById(R.id.tvTitle)

        fun bind(
            title: CharSequence?,
            onLoadIcon: (ImageView) -> Unit
        ) {
            // Assigning the changed params back makes the view request a new layout, so the width
            // also applies to a view that is already laid out.
            itemView.layoutParams?.apply {
                width = FollowingViewHolder.itemWidth
            }?.also {
                itemView.layoutParams = it
            }

            // The icon container becomes square, with both sides equal to the shared item width.
            iconContainer?.layoutParams?.apply {
                width = FollowingViewHolder.itemWidth
                height = FollowingViewHolder.itemWidth
            }?.also {
                iconContainer?.layoutParams = it
            }

            iconView?.run {
                onLoadIcon.invoke(this)
            }
            titleView?.text = title
        }
    }
}
