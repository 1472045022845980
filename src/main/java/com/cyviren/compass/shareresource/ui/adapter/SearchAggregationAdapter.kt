package com.cyviren.compass.shareresource.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.cyviren.compass.base.imageloader.ImageLoader
import com.cyviren.compass.shareresource.model.SearchResult
import com.cyviren.compass.shareresource.model.SearchResultDSite
import com.cyviren.compass.shareresource.model.SearchResultSeed
import com.cyviren.compass.shareresource.model.SearchResultSection
import com.cyviren.compass.shareresource.model.ShareResourceDataItem
import com.cyviren.compass.shareresource.util.highlight
import com.cyviren.compass.shareresource.widget.MultiSectionAdapter
import com.cyviren.compass.shareresource.widget.SectionWrapper
import com.cyviren.compass.util.FileSizeFormatter

/**
 * The aggregated search result list: share resources (section 0), seeds (1) and download sites
 * (2), each section with its title and, when it was cut off, a "load more" row that asks the
 * page for more of that section. The top footer asks for feedback, and the empty item is bound
 * by the page.
 */
class SearchAggregationAdapter(
    topHeader: SectionWrapper<SearchResultSection, SearchResult>?,
    sectionItemList: List<SearchResultSection>,
    topFooter: SectionWrapper<SearchResultSection, SearchResult>?,
    emptyListItem: SectionWrapper<SearchResultSection, SearchResult>?,
    private var keyword: String,
) : MultiSectionAdapter<SearchResultSection, SearchResult>(topHeader, sectionItemList, topFooter, emptyListItem) {

    private var onResourceLoadMore: (() -> Unit)? = null
    private var onSeedLoadMore: (() -> Unit)? = null
    private var onDSiteLoadMore: (() -> Unit)? = null
    private var onItemClick: ((ShareResourceDataItem?) -> Unit)? = null
    private var onSeedItemClick: ((SearchResultSeed?) -> Unit)? = null
    private var onDSiteItemClick: ((SearchResultDSite?) -> Unit)? = null
    private var onMoreInfoFeedbackClick: (() -> Unit)? = null
    private var onLabelClick: ((String) -> Unit)? = null
    private var onEmptyViewBind: ((View) -> Unit)? = null

    fun setOnResourceLoadMore(listener: () -> Unit) { onResourceLoadMore = listener }
    fun setOnSeedLoadMore(listener: () -> Unit) { onSeedLoadMore = listener }
    fun setOnDSiteLoadMore(listener: () -> Unit) { onDSiteLoadMore = listener }
    fun setOnItemClickListener(listener: (ShareResourceDataItem?) -> Unit) { onItemClick = listener }
    fun setOnSeedItemClickListener(listener: (SearchResultSeed?) -> Unit) { onSeedItemClick = listener }
    fun setOnDSiteItemClickListener(listener: (SearchResultDSite?) -> Unit) { onDSiteItemClick = listener }
    fun setOnMoreInfoFeedbackClickListener(listener: () -> Unit) { onMoreInfoFeedbackClick = listener }
    fun setOnLabelClickListener(listener: (String) -> Unit) { onLabelClick = listener }
    fun setOnEmptyViewBindListener(listener: (View) -> Unit) { onEmptyViewBind = listener }

    /** The searched words, highlighted in the titles bound from now on. */
    fun setKeyword(keyword: String) {
        this.keyword = keyword
    }

    /** Drops the page's listeners, so the adapter holds no reference to it any more. */
    fun release() {
        onResourceLoadMore = null
        onSeedLoadMore = null
        onDSiteLoadMore = null
        onItemClick = null
        onSeedItemClick = null
        onDSiteItemClick = null
        onMoreInfoFeedbackClick = null
        onLabelClick = null
        onEmptyViewBind = null
    }

    private class Holder(view: View) : RecyclerView.ViewHolder(view)

    private fun inflate(parent: ViewGroup, layout: Int): RecyclerView.ViewHolder =
        Holder(LayoutInflater.from(parent.context).inflate(layout, parent, false))

    override fun createTopHeaderViewHolder(viewGroup: ViewGroup, viewType: Int) =
        inflate(viewGroup, R.layout.share_resource_search_section_header)

    override fun createSectionHeaderViewHolder(viewGroup: ViewGroup, viewType: Int) =
        inflate(viewGroup, R.layout.share_resource_search_section_header)

    override fun createSectionChild1ViewHolder(viewGroup: ViewGroup, viewType: Int) =
        inflate(viewGroup, R.layout.share_resource_search_aggregation_item)

    override fun createSectionChild2ViewHolder(viewGroup: ViewGroup, viewType: Int) =
        inflate(viewGroup, R.layout.share_resource_search_aggregation_item)

    override fun createSectionChild3ViewHolder(viewGroup: ViewGroup, viewType: Int) =
        inflate(viewGroup, R.layout.share_resource_search_aggregation_item)

    override fun createSectionFooterViewHolder(viewGroup: ViewGroup, viewType: Int) =
        inflate(viewGroup, R.layout.share_resource_search_section_footer)

    override fun createTopFooterViewHolder(viewGroup: ViewGroup, viewType: Int) =
        inflate(viewGroup, R.layout.share_resource_search_section_footer)

    override fun createEmptyListViewHolder(viewGroup: ViewGroup, viewType: Int) =
        inflate(viewGroup, R.layout.share_resource_search_empty_item)

    override fun bindTopHeader(position: Int, holder: RecyclerView.ViewHolder?) {
        holder?.itemView?.findViewById<TextView>(R.id.sectionTitle)?.text = keyword
    }

    override fun bindSectionHeader(
        position: Int,
        holder: RecyclerView.ViewHolder,
        sectionPosition: Int,
        section: SearchResultSection?
    ) {
        holder.itemView.findViewById<TextView>(R.id.sectionTitle).text = section?.sectionName ?: ""
    }

    // Share resources
    override fun bindSectionChild1(
        position: Int, holder: RecyclerView.ViewHolder, sectionPosition: Int, childPosition: Int, child: SearchResult?
    ) {
        val item = child?.shareResource
        val thumbs = item?.shareInfo?.shareThumbs
        bindItem(holder, item?.resourceInfo?.name ?: "", item?.shareInfo?.fileName ?: "", thumbs?.thumbUrl1)
        holder.itemView.setOnClickListener { onItemClick?.invoke(item) }
    }

    // Seeds
    override fun bindSectionChild2(
        position: Int, holder: RecyclerView.ViewHolder, sectionPosition: Int, childPosition: Int, child: SearchResult?
    ) {
        val seed = child?.seedBean
        bindItem(holder, seed?.serverFilename ?: "", FileSizeFormatter.format(seed?.size ?: 0), null)
        holder.itemView.setOnClickListener { onSeedItemClick?.invoke(seed) }
    }

    // Download sites
    override fun bindSectionChild3(
        position: Int, holder: RecyclerView.ViewHolder, sectionPosition: Int, childPosition: Int, child: SearchResult?
    ) {
        val site = child?.dSiteBean
        bindItem(holder, site?.name ?: "", site?.resUrl ?: "", site?.thumbnail?.thumbUrl1)
        holder.itemView.setOnClickListener { onDSiteItemClick?.invoke(site) }
    }

    private fun bindItem(holder: RecyclerView.ViewHolder, title: String, subtitle: String, cover: String?) {
        val view = holder.itemView
        view.findViewById<TextView>(R.id.tv_title).text = title.highlight(keyword)
        view.findViewById<TextView>(R.id.tvSubtitle).text = subtitle
        val image = view.findViewById<ImageView>(R.id.ivImage)
        image.visibility = if (cover.isNullOrEmpty()) View.GONE else View.VISIBLE
        if (!cover.isNullOrEmpty()) {
            ImageLoader.getInstance().displayImage(cover, R.drawable.bg_video_placeholder, image)
        }
    }

    // The footer of a section that was cut off loads more of that section; others show nothing.
    override fun bindSectionFooter(position: Int, holder: RecyclerView.ViewHolder) {
        val row = getItems()[position]
        val section = row.section
        val text = holder.itemView.findViewById<TextView>(R.id.tvFooter)
        val loadMore = when (section?.businessPosition()) {
            0 -> onResourceLoadMore
            1 -> onSeedLoadMore
            2 -> onDSiteLoadMore
            else -> null
        }
        if (section?.hasLoadMore() == true && loadMore != null) {
            text.visibility = View.VISIBLE
            text.setText(R.string.share_resource_search_load_more)
            holder.itemView.setOnClickListener { loadMore() }
        } else {
            text.visibility = View.GONE
            holder.itemView.setOnClickListener(null)
        }
    }

    override fun bindTopFooter(position: Int, holder: RecyclerView.ViewHolder?) {
        holder ?: return
        val text = holder.itemView.findViewById<TextView>(R.id.tvFooter)
        text.visibility = View.VISIBLE
        text.setText(R.string.share_resource_search_more_info_feedback)
        holder.itemView.setOnClickListener { onMoreInfoFeedbackClick?.invoke() }
    }

    override fun bindEmptyList(position: Int, holder: RecyclerView.ViewHolder?) {
        holder ?: return
        onEmptyViewBind?.invoke(holder.itemView)
    }
}
