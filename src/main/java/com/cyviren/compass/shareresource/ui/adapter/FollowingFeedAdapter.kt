/*
 * Feeds a RecyclerView with share-resource cards, with an optional header view first and a footer
 * row after the data whenever the list is not empty. updateData stores the list and picks a row
 * about halfway through the newly added range. When that row is bound, a watcher from the
 * auto-load-more helper is attached so that onLoadMore can fire from there. Binding a card wires
 * the click callbacks, records the resource id in a page-view reporter and registers the card for
 * exposure tracking; both helpers are hooked to the list's scroll events in
 * onAttachedToRecyclerView. Card holders remember the last bound item and skip rebinding when it
 * is equal.
 */
package com.cyviren.compass.shareresource.ui.adapter

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.valnetec.drive.R
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.RequestOptions
import com.torsavio.kotlin.extension.Tag
import com.torsavio.united.core.util.time.TimeUtils
import com.torsavio.united.widget.ViewUtils
import com.cyviren.compass.base.imageloader.ImageLoader
import com.cyviren.compass.base.imageloader.loadImage
import com.cyviren.compass.business.widget.BlurTransformation
import com.cyviren.compass.shareresource.SearchTypeFilter
import com.cyviren.compass.shareresource.model.ShareResourceDataItem
import com.cyviren.compass.shareresource.model.ShareResourceUtils
import com.cyviren.compass.shareresource.util.ResourceExposureEventTrace
import com.cyviren.compass.shareresource.util.ResourceListAutoLoadMoreDetectUtil
import com.cyviren.compass.shareresource.util.RvScrollChangeManager
import com.cyviren.compass.statistics.ViewClickStatistics
import com.cyviren.compass.ui.pager.BindingAdapters
import com.cyviren.compass.ui.widget.CircleImageView
import com.cyviren.compass.ui.widget.roundedimageview.RoundedImageView
import com.cyviren.compass.util.DeviceUtil

import kotlin.math.ceil

@Tag("ShareResourceVideoFeedAdapter")
class FollowingFeedAdapter(
    private val forcePortrait: Boolean = false,
    private val supportLoadMore: Boolean = false,
    private val darkMode: Boolean = true,
    private val showHeaderOnEmpty: Boolean = true,
    private val placement: String = "explore_tab_feed_native",
    val onLoadMore: () -> Unit = {},
    private val pageForReport: String? = null,
    private val moduleForReport: String = "",
    private val sourceForReport: String = ""
) : RecyclerView.Adapter<ViewHolder>() {
    // When set, the header occupies adapter position 0 and every data row shifts down by one,
    // which toDataPosition undoes.
    private var headerView: View? = null
    // Replaced wholesale by updateData and replaceItems; the JVM getter is renamed so it does not
    // clash with the getItems() function below.
    @get:JvmName("getItemsValue") var items: List<ShareResourceDataItem> = emptyList()

    // Maps an adapter position to an index in items, e.g. position 3 with a header becomes index
    // 2.
    private fun toDataPosition(position: Int): Int {
        return if (headerView != null) position - 1 else position
    }

    // All item listeners default to no-op lambdas, so clicks before a setter is called are ignored
    // rather than failing.
    private var onSaveItemListener: (shareItem: ShareResourceDataItem) -> Unit = {

    }
    private var onShareItemListener: (shareItem: ShareResourceDataItem) -> Unit = {

    }
    private var onUserClickListener: (shareItem: ShareResourceDataItem) -> Unit = {

    }

    private val autoLoadMoreDetectUtil by lazy {
        ResourceListAutoLoadMoreDetectUtil()
    }
    // Adapter position whose binding should arm the load-more watcher; -1 means nothing is
    // pending.
    private var pendingLoadMorePosition = -1
    private val exposureEventTrace = ResourceExposureEventTrace.create()
    private var onClickItemListener: (shareItem: ShareResourceDataItem) -> Unit = {

    }
    // Null leaves each download button's enabled state untouched during binding; a value is
    // applied through BindingAdapters.
    private var downloadEnabled: Boolean? = null
    private val scrollChangeManager by lazy { RvScrollChangeManager() }
    // Collects resource ids as cards are bound; resetReporter flushes them.
    private val pvReporter = ViewClickStatistics(
        "share_resource_item_pv"
    )

    companion object {
        const val ITEM_TYPE_CONTENT: Int = 0
        const val ITEM_TYPE_FOOTER: Int = 1
        const val ITEM_TYPE_HEADER: Int = 2
        const val ITEM_TYPE_AD: Int = 3
        const val ITEM_TYPE_SHORTS: Int = 4
    }

    fun resetReporter() {
        pvReporter.flush()
    }

    fun setHeaderView(headerView: View) {
        this.headerView = headerView
    }

    // Counts the non-data rows: the footer always, plus one when a header is set, so 1 without a
    // header and 2 with one.
    fun getHeaderCount(): Int {
        return if (headerView == null) 1 else 2
    }

    fun setOnClickItemListener(listener: (shareItem: ShareResourceDataItem) -> Unit) {
        this.onClickItemListener = listener
    }

    fun setOnSaveItemListener(listener: (shareItem: ShareResourceDataItem) -> Unit) {
        this.onSaveItemListener = listener
    }

    fun setOnShareItemListener(listener: (shareItem: ShareResourceDataItem) -> Unit) {
        this.onShareItemListener = listener
    }

    fun setOnUserClickListener(listener: (shareItem: ShareResourceDataItem) -> Unit) {
        this.onUserClickListener = listener
    }

    // Expects newData to keep the previously shown items as its first startInsertPos entries,
    // because only the tail beyond that index is announced as inserted.
    fun updateData(newData: List<ShareResourceDataItem>, startInsertPos: Int = 0) {
        // Clears any earlier watchers before a new load-more position is chosen.
        autoLoadMoreDetectUtil.reset()
        items = newData
        // 注意：这里记录的是最好预加载的位置
        if (newData.isNotEmpty()) {
            // Worked example: 20 items with startInsertPos 10 gives 11 here, then ceil(5.5) = 6,
            // plus 10, minus 1 = 15; a fresh list of 20 from 0 gives ceil(10.5) - 1 = 10.
            val newItemCount = (newData.size - startInsertPos + 1)
            val newReportPos = ceil(newItemCount / 2f).toInt() + startInsertPos - 1
            pendingLoadMorePosition = newReportPos
        }
        // A start of 0 is treated as a full reload; otherwise only the appended range is inserted,
        // shifted past the header when one exists.
        if (startInsertPos == 0) {
            notifyDataSetChanged()
        } else {
            notifyItemRangeInserted(
                startInsertPos + (if (headerView != null) 1 else 0),
                newData.size - startInsertPos
            )
        }
    }

    // Returns a new ArrayList on every call, so callers can change it without touching items; the
    // count and type lookups below build such a copy each time.
    fun getItems(): MutableList<ShareResourceDataItem> {
        return ArrayList(items)
    }

    // An empty list shows just the header (1 row) when showHeaderOnEmpty is set and a header
    // exists, otherwise 0 rows; a non-empty list adds the header and footer rows, e.g. 5 items
    // with a header gives 7.
    override fun getItemCount(): Int {
        return if (getItems().isEmpty()) {
            if (!showHeaderOnEmpty || headerView == null) {
                getItems().size
            } else {
                1
            }
        } else {
            getItems().size + getHeaderCount()
        }
    }

    override fun getItemViewType(position: Int) : Int {
        // The footer is the last row: with 5 items and a header it sits at 5 - 1 + 2 = 6, without
        // a header at 5.
        val footerPosition = getItems().size - 1 + getHeaderCount()
        return when {
            position == 0 && headerView != null -> ITEM_TYPE_HEADER

            // The header check runs first, so in the empty-with-header case position 0 is reported
            // as the header.
            position == footerPosition -> ITEM_TYPE_FOOTER

            else -> {
                // Special resources take priority over shorts, so an item that matches both is
                // shown with the ad layout.
                val item = getItems()[toDataPosition(position)]
                when {
                    ShareResourceUtils.isSpecialResource(item) -> ITEM_TYPE_AD
                    item.isShortsVideo() -> ITEM_TYPE_SHORTS
                    else -> ITEM_TYPE_CONTENT
                }
            }
        }
    }

    // Unlike updateData, this neither resets the load-more helper nor sets a new pending position.
    fun replaceItems(newData: List<ShareResourceDataItem>) {
        items = newData
        notifyDataSetChanged()
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        autoLoadMoreDetectUtil.bindRecyclerView(recyclerView)
        // Exposure tracking is set up only when a report page is given; the scroll callbacks are
        // registered either way.
        pageForReport?.let {
            exposureEventTrace.initialize(recyclerView, it, moduleForReport, sourceForReport)
        }
        scrollChangeManager.apply {
            bindScrollContainer(recyclerView)
            addCallback(autoLoadMoreDetectUtil.detectedLoadMoreCallback)
            addCallback(exposureEventTrace.onLayoutChangeCallback)
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The watcher is armed once, and resetting to -1 keeps later rebinds of the same row from
        // adding more watchers until the next updateData.
        if (pendingLoadMorePosition == position) {
            autoLoadMoreDetectUtil.addWatcher(holder.itemView, 0f) {
                onLoadMore()
            }
            pendingLoadMorePosition = -1
        }

        if (holder is ShortViewHolder) {
            // An index outside the list returns without binding, leaving the holder as it was.
            val shareItem = getItems().getOrNull(toDataPosition(position)) ?: return

            holder.bindData(shareItem, toDataPosition(position), downloadEnabled)

            // Listeners are set on every bind because holders are recycled and must capture the
            // item now at this position.
            holder.itemView.setOnClickListener {
                onClickItemListener(shareItem)
            }
            holder.downloadBtn.setOnClickListener {
                onSaveItemListener(shareItem)
            }

            // 上报PV
            pvReporter.add(shareItem.resourceInfo.id.toString())

            // 事件：资源卡片在列表正式曝光
            exposureEventTrace.trackView(holder.itemView, shareItem)

            // 下载按钮
            if (shareItem.isYoutubeResource() && !DeviceUtil.isYoutubeDownloadSupported()) {
                // youtube资源在不支持下载时隐藏下载按钮
                holder.downloadBtn?.let { ViewUtils.gone(it) }
            } else {
                // 否则正常展示
                holder.downloadBtn?.let { ViewUtils.show(it) }
            }
        } else if (holder is DataViewHolder) {
            // The same early exit as for shorts applies when the index has no item.
            val shareItem = getItems().getOrNull(toDataPosition(position)) ?: return

            holder.bindData(shareItem, toDataPosition(position), downloadEnabled)

            holder.itemView.setOnClickListener {
                onClickItemListener(shareItem)
            }
            holder.shareBtn.setOnClickListener {
                onShareItemListener(shareItem)
            }
            holder.downloadBtn.setOnClickListener {
                onSaveItemListener(shareItem)
            }
            holder.ivAvatar.setOnClickListener {
                onUserClickListener(shareItem)
            }
            holder.tvUserName.setOnClickListener {
                onUserClickListener(shareItem)
            }

            // 上报PV
            pvReporter.add(shareItem.resourceInfo.id.toString())

            // 事件：资源卡片在列表正式曝光
            exposureEventTrace.trackView(holder.itemView, shareItem)

            // 下载按钮
            if (shareItem.isYoutubeResource() && !DeviceUtil.isYoutubeDownloadSupported()) {
                // youtube资源在不支持下载时隐藏下载按钮
                holder.downloadBtn?.let { ViewUtils.gone(it) }
            } else {
                // 否则正常展示
                holder.downloadBtn?.let { ViewUtils.show(it) }
            }
        } else if (holder is FooterViewHolder) {
            // The load-more text appears only with load-more support and at least 12 items;
            // otherwise the footer is made invisible, which keeps its space in the layout.
            if (supportLoadMore && getItems().size >= 12) {
                holder.itemView.let { ViewUtils.show(it) }
                val s =
                    holder.itemView.context.resources.getString(R.string.push_to_load_more)
                holder.setText3(s)
            } else {
                holder.itemView.let { ViewUtils.invisible(it) }
            }

            val lp = holder.itemView.layoutParams
            // Only a staggered grid hands out these layout params, so with other layout managers
            // the footer keeps its default span.
            if (lp !is StaggeredGridLayoutManager.LayoutParams) {
                return
            }

            // Makes the footer stretch across all columns of the staggered grid.
            lp.isFullSpan = true
        } else if (holder is HeaderViewHolder) {
            // The header likewise spans every column when the list uses a staggered grid.
            val lp = holder.itemView.layoutParams
            if (lp !is StaggeredGridLayoutManager.LayoutParams) {
                return
            }
            lp.isFullSpan = true
        } else if (holder is AdViewHolder) {
            // Ad rows get only the dark or light style here; no item data is passed to them.
            holder.applyStyle(darkMode)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // 目前统一使用dark布局
        return when (viewType) {
            ITEM_TYPE_CONTENT -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.share_resource_item_feed_dark_rich, parent, false)
                DataViewHolder(view, forcePortrait)
            }

            ITEM_TYPE_FOOTER -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.share_resource_item_feed_footer, parent, false)
                FooterViewHolder(view)
            }

            ITEM_TYPE_HEADER -> {
                // A View can have only one parent, so the header is detached from any previous
                // parent before it is handed to a new holder.
                val actualHeaderView = headerView ?: parent
                (actualHeaderView.parent as? ViewGroup)?.removeView(actualHeaderView)
                HeaderViewHolder(actualHeaderView)
            }

            ITEM_TYPE_AD -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.share_resource_item_feed_ad, parent, false)
                AdViewHolder(view, placement)
            }

            ITEM_TYPE_SHORTS -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.following_feed_short_item, parent, false)
                ShortViewHolder(view, forcePortrait)
            }

            else -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.share_resource_item_feed_dark_rich, parent, false)
                DataViewHolder(view, forcePortrait)
            }
        }
    }

    // Binds a regular card: thumbnail with optional blurred backdrop, title, duration or episode
    // count, uploader avatar and name.
    @Tag("DataViewHolder")
    class DataViewHolder(itemView: View, forcePortrait: Boolean) :
        RecyclerView.ViewHolder(itemView) {
        /**
         * Last item bound to this holder; set only at the end of bindData, so the early return
         * happens only after a full bind.
         */
        private var currentItem: ShareResourceDataItem? = null
        /**
         * The three ratios are 1:1, 3:4 and 4:3 as width over height, compared by exact float
         * equality.
         */
        private val aspectRatios = floatArrayOf(1.0f, 0.75f, 1.3333334f)
        private val imgThumbnail: ImageView by lazy { itemView.findViewById<ImageView>(R.id.iv_image) }
        private val tvName: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_title) }
        private val durationTV: TextView by lazy { itemView.findViewById<TextView>(R.id.icon_video_play) }
        val ivAvatar: CircleImageView by lazy { itemView.findViewById<CircleImageView>(R.id.iv_avatar) }
        val tvUserName: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_user_name) }
        internal val shareBtn: ImageView by lazy { itemView.findViewById(R.id.share_button) }
        internal val downloadBtn: ImageView by lazy { itemView.findViewById(R.id.download_button) }
        private val ivThumbBg: RoundedImageView by lazy { itemView.findViewById(R.id.iv_thumbnail_bg) }

        fun bindData(itemData: ShareResourceDataItem, position: Int, downloadEnabled: Boolean?) {
            // Uses equality, so rebinding an equal item skips reloading images and resetting text.
            if (itemData == currentItem) {
                return
            }
            // A missing size falls back to 1 by 1, giving a ratio of 1.0, which matches the first
            // listed ratio.
            val width = itemData.resourceInfo.picSize?.width ?: 1
            val height = itemData.resourceInfo.picSize?.height ?: 1
            val ratio = width / height.toFloat()
            // This is true when the ratio matches none of the three listed values, e.g. 1080x1920
            // gives 0.5625, so it is true; 1080x810 gives 1.3333334, so it is false.
            val isCommonRatio = aspectRatios.none { it == ratio }

            itemView.run {
                imgThumbnail.setImageResource(0)

                tvName.text = ""
                durationTV.text = ""
                ViewUtils.show(imgThumbnail)

                // 显示缩略图
                val coverUrl = itemData.shareInfo.shareCover?.coverUrl3
                val blurRequestOptions: RequestOptions =
                    RequestOptions().transform(BlurTransformation(20))

                // When true, the image is fitted whole over a placeholder or blurred backdrop;
                // when false, the backdrop is cleared and the image crops to fill.
                if (isCommonRatio) {
                    ivThumbBg.setImageResource(R.drawable.bg_video_placeholder)
                    imgThumbnail.scaleType = ImageView.ScaleType.FIT_CENTER
                } else {
                    ivThumbBg.setImageResource(0)
                    imgThumbnail.scaleType = ImageView.ScaleType.CENTER_CROP
                }

                // The cover URL is preferred; without it the thumbnail URL is used, and with
                // neither only the placeholder drawable is shown.
                if (!coverUrl.isNullOrEmpty()) {
                    imgThumbnail.loadImage(
                        coverUrl,
                        R.drawable.bg_video_placeholder
                    )

                    // 非常见比例显示高斯模糊背景
                    if (isCommonRatio) {
                        // The same cover is loaded a second time through Glide with a blur
                        // transform into the backdrop view behind the thumbnail.
                        val blurGlideRequest: RequestBuilder<Drawable> =
                            Glide.with(itemView.context).load(coverUrl)

                        blurGlideRequest.apply(blurRequestOptions)
                        blurGlideRequest.into(ivThumbBg)
                    }
                } else {
                    itemData.shareInfo.shareThumbs?.let {
                        imgThumbnail.loadImage(
                            it.thumbUrl2,
                            R.drawable.bg_video_placeholder
                        )


                        if (isCommonRatio) {
                            val blurGlideRequest: RequestBuilder<Drawable> =
                                Glide.with(itemView.context).load(it.thumbUrl2)

                            blurGlideRequest.apply(blurRequestOptions)
                            blurGlideRequest.into(ivThumbBg)
                        }
                    } ?: run {
                        // 默认图
                        imgThumbnail.setImageResource(R.drawable.bg_video_placeholder)
                    }
                }

                // 海报宽高比
                ((imgThumbnail.layoutParams) as ConstraintLayout.LayoutParams).let {
                    // When true, the thumbnail box becomes square; otherwise it takes the source's
                    // own width to height, e.g. "H,1080:810".
                    if (isCommonRatio) {
                        it.dimensionRatio = "H,1:1"
                    } else {
                        it.dimensionRatio = "H,$width:$height"
                    }
                    imgThumbnail.layoutParams = it
                }

                // 资源时长
                if (itemData.shareInfo.duration > 0) {
                    // The duration is multiplied by 1000 before formatting and is left blank when
                    // it is zero or less.
                    durationTV.text =
                        TimeUtils.formatDuration(itemData.shareInfo.duration * 1000, true)
                }


                // 剧集数
                if (SearchTypeFilter.isPlayableResource(itemData)) {
                    // For playable resources the episode count replaces any duration written just
                    // above, into the same text view.
                    durationTV.text = if (itemData.resourceInfo.isRecentlyUpdate) {
                        resources.getString(
                            R.string.share_resource_play_episodes_recently,
                            itemData.resourceInfo.tvCnt
                        )
                    } else {
                        resources.getString(
                            R.string.share_resource_play_episodes,
                            itemData.resourceInfo.tvCnt
                        )
                    }
                }

                tvName.let { ViewUtils.show(it) }
                // When from equals 3 the resource name is used; any other value shows the shared
                // file name without its extension.
                tvName.text = if (itemData.from == 3) {
                    itemData.resourceInfo.name
                } else {
                    ShareResourceUtils.getFileNameWithoutExtension(itemData.shareInfo)
                }

                val url = itemData.shareUser.userHeadUrl
                // An empty or null avatar URL shows the default head icon directly instead of
                // starting a load.
                if (url.isNullOrEmpty()) {
                    ivAvatar.setImageResource(R.drawable.default_user_head_icon)
                } else {
                    ImageLoader.getInstance()
                        .displayImage(url, R.drawable.default_user_head_icon, ivAvatar)
                }
                ViewUtils.show(tvUserName)

                tvUserName.text = itemData.shareUser.userName

                // 下载按钮置灰
                downloadEnabled?.let { enabled ->
                    with(BindingAdapters) { downloadBtn.setEnableStatus(enabled) }
                }
            }

            currentItem = itemData
        }
    }

    // Binds a shorts card: cover, title, view count and download button state, skipping rebinds of
    // an equal item.
    @Tag("ShortViewHolder")
    class ShortViewHolder(itemView: View, forcePortrait: Boolean) :
        RecyclerView.ViewHolder(itemView) {
        private var currentItem: ShareResourceDataItem? = null
        private val aspectRatios = floatArrayOf(1.0f, 0.75f, 1.3333334f)
        private val ivCover: ImageView by lazy { itemView.findViewById<ImageView>(R.id.ivCover) }
        private val tvName: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_title) }
        internal val downloadBtn: ImageView by lazy { itemView.findViewById(R.id.download_button) }
        val tvViewCount: TextView? by lazy { itemView.findViewById<TextView>(R.id.tvViewCount) }

        fun bindData(itemData: ShareResourceDataItem, position: Int, downloadEnabled: Boolean?) {
            if (itemData == currentItem) {
                return
            }
            // Computed the same way as in DataViewHolder, including the 1 by 1 fallback.
            val width = itemData.resourceInfo.picSize?.width ?: 1
            val height = itemData.resourceInfo.picSize?.height ?: 1
            val ratio = width / height.toFloat()
            val isCommonRatio = aspectRatios.none { it == ratio }

            itemView.run {
                // The cover is cleared first, so it stays empty when no usable thumbnail URL is
                // found below.
                ivCover.setImageResource(0)

                tvName.text = ""
                ViewUtils.show(ivCover)

                // 显示缩略图
                itemData.shareInfo.shareThumbs?.thumbUrl3?.takeIf { it.isNotEmpty() }?.run {
                    ivCover.loadImage(
                        this,
                        R.drawable.bg_video_placeholder
                    )
                }
                ViewUtils.show(tvName)

                tvName.text = if (itemData.from == 3) {
                    itemData.resourceInfo.name
                } else {
                    ShareResourceUtils.getFileNameWithoutExtension(itemData.shareInfo)
                }

                // 下载按钮置灰
                downloadEnabled?.let { enabled ->
                    with(BindingAdapters) { downloadBtn.setEnableStatus(enabled) }
                }

                // The view may be absent from the layout, in which case the safe call skips it; a
                // null view-count text also clears the field.
                tvViewCount?.text = itemData.youtubeInfo?.viewCountText
            }

            currentItem = itemData
        }
    }

    @Tag("HeaderViewHolder")
    class HeaderViewHolder(itemView: View) : ViewHolder(itemView)

    // Footer row whose single label shows the load-more prompt set from onBindViewHolder.
    @Tag("FooterViewHolder")
    class FooterViewHolder(itemView: View) : ViewHolder(itemView) {
        private val label: TextView by lazy { itemView.findViewById(R.id.tv_footer) }

        fun setText3(text: String) {
            label.text = text
        }
    }
}
