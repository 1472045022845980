package com.cyviren.compass.shareresource.ui.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.cyviren.compass.base.imageloader.loadImage
import com.cyviren.compass.shareresource.model.ShareResourceDataItem
import com.cyviren.compass.shareresource.model.ShareResourceUtils
import com.cyviren.compass.statistics.ViewClickStatistics

/**
 * The shorts grid of a user's profile: one cover cell per short, with share and save buttons.
 * Binding the last cell asks [loadHealthyFeed] for the next page, once per list size. Each bound
 * item counts as a page view; the host reports them with [reportPageView] when [reportPageView]
 * is false here, otherwise they are reported when the list detaches.
 */
class ProfileShortsFeedAdapter(
    private val isFromProfile: Boolean = false,
    private val reportPageView: Boolean = true,
    private val adTraceAction: String = "",
    private val loadHealthyFeed: () -> Unit = {},
    private val pageType: String = "",
    private val channelId: String = "",
    private val loginWay: String = "",
) : RecyclerView.Adapter<ProfileShortsFeedAdapter.ShortsViewHolder>() {

    private var dataList: List<ShareResourceDataItem> = emptyList()
    private var onClickItemListener: (ShareResourceDataItem) -> Unit = {}
    private var onShareItemListener: (ShareResourceDataItem) -> Unit = {}
    private var onSaveItemListener: (ShareResourceDataItem) -> Unit = {}
    private val statsTracker = ViewClickStatistics("share_resource_item_pv")
    private var loadMoreRequestedAt = -1

    fun setOnClickItemListener(l: (ShareResourceDataItem) -> Unit) {
        onClickItemListener = l
    }

    fun setOnShareItemListener(l: (ShareResourceDataItem) -> Unit) {
        onShareItemListener = l
    }

    fun setOnSaveItemListener(l: (ShareResourceDataItem) -> Unit) {
        onSaveItemListener = l
    }

    fun getDataList(): List<ShareResourceDataItem> = ArrayList(dataList)

    /**
     * [newData] is the whole list. With [insertPosition] above 0 the rows from there on are new
     * (a loaded page); otherwise the list is replaced.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun updateData(newData: List<ShareResourceDataItem>, insertPosition: Int = 0) {
        dataList = newData
        if (insertPosition in 1 until newData.size) {
            notifyItemRangeInserted(insertPosition, newData.size - insertPosition)
        } else if (insertPosition > 0 && insertPosition == newData.size) {
            // A loaded page with no new rows: nothing to insert.
        } else {
            loadMoreRequestedAt = -1
            notifyDataSetChanged()
        }
    }

    fun reportPageView() {
        statsTracker.flush()
    }

    override fun getItemCount(): Int = dataList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShortsViewHolder =
        ShortsViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.following_feed_short_item, parent, false)
        )

    override fun onBindViewHolder(holder: ShortsViewHolder, position: Int) {
        val item = dataList.getOrNull(position) ?: return
        holder.bind(item)
        holder.itemView.setOnClickListener { onClickItemListener(item) }
        holder.shareBtn?.setOnClickListener { onShareItemListener(item) }
        holder.saveBtn?.setOnClickListener { onSaveItemListener(item) }
        statsTracker.add(item.resourceInfo.id.toString())
        if (position == dataList.size - 1 && loadMoreRequestedAt != dataList.size) {
            loadMoreRequestedAt = dataList.size
            loadHealthyFeed()
        }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        if (reportPageView) {
            reportPageView()
        }
    }

    class ShortsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val ivCover: ImageView? = itemView.findViewById(R.id.ivCover)
        private val tvTitle: TextView? = itemView.findViewById(R.id.tv_title)
        private val tvViewCount: TextView? = itemView.findViewById(R.id.tvViewCount)
        val shareBtn: View? = itemView.findViewById(R.id.share_button)
        val saveBtn: View? = itemView.findViewById(R.id.download_button)

        fun bind(item: ShareResourceDataItem) {
            ivCover?.setImageResource(0)
            item.shareInfo.shareThumbs?.thumbUrl3?.takeIf { it.isNotEmpty() }?.let {
                ivCover?.loadImage(it, R.drawable.bg_video_placeholder)
            }
            tvTitle?.text = if (item.from == 3) {
                item.resourceInfo.name
            } else {
                ShareResourceUtils.getFileNameWithoutExtension(item.shareInfo)
            }
            tvViewCount?.text = item.youtubeInfo?.viewCountText
        }
    }
}
