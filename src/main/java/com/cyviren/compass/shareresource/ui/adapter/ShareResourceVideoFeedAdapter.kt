/*
 * Shows shared video resources in a RecyclerView as cards. There is an optional header at position
 * 0, then one row per item, and a footer after the last item; special resources become ad rows.
 * setItems stores the list and picks a row near the middle of the newly added range, and binding
 * that row attaches a watcher that calls onLoadMore. onAttachedToRecyclerView ties the load-more
 * detector, the scroll change manager and, when pageForReport is given, exposure tracing to the
 * list. DataViewHolder fills a card's cover, duration or episode text, title and uploader, and the
 * adapter then wires click callbacks and records stats.
 */
package com.cyviren.compass.shareresource.ui.adapter

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.valnetec.drive.R
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.RequestOptions
import com.torsavio.kotlin.extension.Tag
import com.torsavio.united.core.util.time.TimeUtils
import com.torsavio.united.widget.gone
import com.torsavio.united.widget.hide
import com.torsavio.united.widget.show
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
import com.cyviren.compass.ui.pager.binding.setVipBadge
import com.cyviren.compass.ui.widget.CircleImageView
import com.cyviren.compass.ui.widget.roundedimageview.RoundedImageView
import com.cyviren.compass.util.DeviceUtil
import kotlin.math.ceil

/**
 * 视频 feed流 Adapter
 */
@Tag("ShareResourceVideoFeedAdapter")
class ShareResourceVideoFeedAdapter(
    private val forcePortrait: Boolean = false,
    private val supportLoadMore: Boolean = false,
    private val darkMode: Boolean = true,
    private val showHeaderOnEmpty: Boolean = true,
    private val placement: String = "explore_tab_feed_native",
    private var onLoadMore: () -> Unit = {},
    private val pageForReport: String? = null,
    private val moduleForReport: String = "",
    private val sourceForReport: String = "",
    // The uploader's avatar and name are left out where the page itself is a search.
    private val showUploader: Boolean = true
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    // The click lambdas set in onBindViewHolder read these properties when the click happens, not
    // when the row is bound. Replacing a callback later therefore also affects rows already on
    // screen.
    var onClickItemListener: (item: ShareResourceDataItem) -> Unit = {}
    var onLikeBtnClickListener: (item: ShareResourceDataItem, position: Int) -> Unit = { _, _ -> }
    var onShareItemListener: (item: ShareResourceDataItem) -> Unit = {}
    var onSaveItemListener: (item: ShareResourceDataItem) -> Unit = {}
    var onUserClickListener: (item: ShareResourceDataItem) -> Unit = {}
    // Set only by markNoMoreData and never cleared in this class. While it is true, the footer
    // prompt stays hidden.
    private var noMoreData = false
    // The getter is renamed on the JVM so it does not clash with getDataList(), which returns a
    // copy. The adapter's own reads mostly go through that copy.
    @get:JvmName("getDataListValue") var dataList: List<ShareResourceDataItem> = listOf()
    // Receives the id of every bound data row, including repeat binds of the same row.
    // resetPageView flushes what has been collected.
    private val statsTracker = ViewClickStatistics("share_resource_item_pv")
    private val autoLoadMoreDetectUtil by lazy { ResourceListAutoLoadMoreDetectUtil() }
    // Turns an adapter position into a dataList index; with a header, position 1 is index 0. It is
    // only meaningful for data and ad rows.
    private fun toDataPosition(position: Int): Int =
        if (headerView != null) position - 1 else position
    private val scrollChangeManager by lazy { RvScrollChangeManager() }

    /** 自动加载更多的回调 */
    fun getOnLoadMore() = onLoadMore

    // The adapter position whose bind attaches the load-more watcher, and -1 means none is
    // pending. It goes back to -1 once used, so each setItems adds at most one watcher.
    private var scrollTargetPosition = -1
    // It is only initialized and hooked into scroll callbacks when pageForReport is non-null, but
    // trackView is still called for every bound data row.
    private val exposureTrace = ResourceExposureEventTrace.create()
    // When set, the header takes position 0 and every data row shifts down by one. Item count,
    // view types and toDataPosition read it on each call, so set it before data is shown.
    var headerView: View? = null
    // These setters are kept apart from the properties' own JVM setters of the same names.
    @JvmName("setHeaderViewTo")
    fun setHeaderView(headerView: View) {
        this.headerView = headerView
    }

    @JvmName("setOnShareItemListenerTo")
    fun setOnShareItemListener(m: (ShareResourceDataItem) -> Unit) {
        onShareItemListener = m
    }

    // When null, bind leaves the download badge untouched; true or false is passed to setVipBadge.
    private var downloadVisible: Boolean? = null

    @JvmName("setOnUserClickListenerTo")
    fun setOnUserClickListener(o: (ShareResourceDataItem) -> Unit) {
        onUserClickListener = o
    }

    fun setDownloadVisible(p: Boolean?) {
        downloadVisible = p
    }

    /** 只刷新指定的单个 Item */
    fun refreshItem(item: ShareResourceDataItem) {
        val headerCount = headerView?.let { 1 } ?: 0
        // Finds the item by equality and does nothing when it is absent. Example: with a header,
        // the item at index 3 refreshes position 4. If the holder already shows an equal item,
        // bind returns early, so only the adapter-level steps are redone.
        val index = getDataList().indexOf(item)
        if (index != -1) {
            notifyItemChanged(index + headerCount)
        }
    }

    fun getDataList(): List<ShareResourceDataItem> = ArrayList(dataList)

    // Counts the non-data rows: the header, if any, plus the footer that always follows the data.
    fun getHeaderCount() = if (headerView != null) 2 else 1

    // Example: a header and 10 items give 12 rows (header, 10 data, footer); without a header, 10
    // items give 11. An empty list shows only the header when showHeaderOnEmpty is set and a
    // header exists, else nothing, so the footer never shows on an empty list.
    override fun getItemCount(): Int {
        return if (getDataList().isNotEmpty()) {
            getHeaderCount() + getDataList().size
        } else {
            if (showHeaderOnEmpty && headerView != null) {
                1
            } else {
                getDataList().size
            }
        }
    }

    // 0: 数据, 1: footer, 2: header, 3: 广告
    override fun getItemViewType(position: Int): Int {
        // The last adapter position, where the footer sits. Example: a header and 10 items put the
        // footer at 11.
        val reminderFooterPosition = getDataList().size + getHeaderCount() - 1
        // Position 0 is checked first, so with a header it is always the header. Without a header
        // the footer is at size, which is at least 1 whenever rows exist, so it cannot collide
        // with 0.
        var viewType = when (position) {
            0 -> if (headerView != null) 2 else 0
            reminderFooterPosition -> 1
            else -> 0
        }
        // Only rows that would be data are checked, and a special resource turns into the ad type
        // 3.
        if (viewType == 0 && ShareResourceUtils.isSpecialResource(getDataList()[toDataPosition(position)])) {
            viewType = 3
        }
        return viewType
    }

    // This also counts header and footer rows, so an empty list that shows only its header returns
    // true.
    fun hasItems() = itemCount > 0

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(newData: List<ShareResourceDataItem>, insertPosition: Int = 0) {
        autoLoadMoreDetectUtil.reset()
        dataList = newData
        if (newData.isNotEmpty()) {
            // Picks the middle of the newly added range. Example: 20 items at insertPosition 0
            // give ceil(21/2)+0-1 = 10, and 30 items with insertPosition 20 give ceil(11/2)+20-1 =
            // 25. onBindViewHolder compares this with raw adapter positions. An empty list keeps
            // the previous target.
            scrollTargetPosition = ceil(
                (newData.size - insertPosition + 1).toFloat().div(2)
            ).toInt() + insertPosition - 1
        }
        // insertPosition 0 is a full redraw. Otherwise newData must begin with the insertPosition
        // items already shown, and only the tail is reported as inserted, shifted past the header.
        // Example: a header, 20 shown items and 30 new ones give 10 inserted at 21.
        if (insertPosition == 0) {
            notifyDataSetChanged()
        } else {
            notifyItemRangeInserted(
                insertPosition + (if (headerView != null) 1 else 0),
                newData.size - insertPosition
            )
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // The detector's callback is registered with the scroll manager, so scroll and layout
        // changes of this list drive load-more detection.
        autoLoadMoreDetectUtil.bindRecyclerView(recyclerView)
        scrollChangeManager.bindScrollContainer(recyclerView)
        scrollChangeManager.addCallback(autoLoadMoreDetectUtil.detectedLoadMoreCallback)
        pageForReport?.let {
            exposureTrace.initialize(recyclerView, it, moduleForReport, sourceForReport)
            scrollChangeManager.addCallback(exposureTrace.onLayoutChangeCallback)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The watcher is added when the target row is bound; clearing the target means rebinding
        // that row later adds no second watcher.
        if (scrollTargetPosition == position) {
            autoLoadMoreDetectUtil.addWatcher(holder.itemView, 0f) {
                onLoadMore()
            }
            scrollTargetPosition = -1
        }
        if (holder is DataViewHolder) {
            // getOrNull skips the bind when the position falls outside dataList.
            val item = getDataList().getOrNull(toDataPosition(position))
            item ?: return
            holder.bind(item, toDataPosition(position), downloadVisible)
            // bind shows the avatar and name every time it runs, so hiding them has to happen
            // after it.
            if (!showUploader) {
                holder.ivAvatar.hide()
                holder.tvUserName.hide()
            }
            // Holders are recycled, so the listeners are set again on every bind, each capturing
            // this row's item.
            holder.itemView.setOnClickListener {
                onClickItemListener.invoke(item)
            }
            holder.shareBtn.setOnClickListener {
                onShareItemListener.invoke(item)
            }
            holder.downloadBtn.setOnClickListener {
                onSaveItemListener.invoke(item)
            }
            holder.ivAvatar.setOnClickListener {
                onUserClickListener.invoke(item)
            }
            holder.tvUserName.setOnClickListener {
                onUserClickListener.invoke(item)
            }
            statsTracker.add(item.resourceInfo.id.toString())
            exposureTrace.trackView(holder.itemView, item)

            // YouTube resources lose the download button when the device check disables YouTube
            // downloads. Every other case shows it again, which a recycled holder needs.
            if (item.isYoutubeResource() && DeviceUtil.isYoutubeDownloadEnabled().not()) {
                holder.downloadBtn?.gone()
            } else {
                holder.downloadBtn?.show()
            }
        } else if (holder is FooterViewHolder) {
            // The prompt shows only with load-more support, at least 12 loaded items and no
            // markNoMoreData call.
            if (supportLoadMore && dataList.size >= 12 && !noMoreData) {
                holder.itemView.show()
                val text = holder.itemView.context.resources.getString(R.string.push_to_load_more)
                holder.setText(text)
            } else {
                holder.itemView.hide()
            }
            // In a staggered grid the footer spans all columns. With other layout managers the
            // cast yields null and the method returns here.
            val p = holder.itemView.layoutParams as? StaggeredGridLayoutManager.LayoutParams ?: return
            p.isFullSpan = true
        } else if (holder is HeaderViewHolder) {
            val p = holder.itemView.layoutParams as? StaggeredGridLayoutManager.LayoutParams ?: return
            p.isFullSpan = true
        } else if (holder is AdViewHolder) {
            // Ad rows only get the dark-mode style here; placement was handed to them at creation.
            holder.applyStyle(darkMode)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            2 -> {
                // The single header view is reused and is removed from any previous parent, since
                // a View can have only one parent and RecyclerView will attach it.
                val view = headerView ?: parent
                val viewParent = view.parent
                (viewParent as? ViewGroup)?.removeView(view)
                HeaderViewHolder(view)
            }

            1 -> {
                FooterViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.share_resource_item_feed_footer,
                        parent,
                        false
                    )
                )
            }

            3 -> {
                AdViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.share_resource_item_feed_ad, parent, false).apply {
                            setTag(0)
                        },
                    placement
                )
            }

            else -> {
                // Every other type, including 0, gets the data card layout.
                DataViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(
                            R.layout.share_resource_item_feed_dark_rich,
                            parent,
                            false
                        ), forcePortrait
                )
            }
        }
    }

    fun resetPageView() {
        // Ids recorded since the last flush are sent together.
        statsTracker.flush()
    }

    fun resetListeners() {
        // Restores the click, like, share and save callbacks to no-ops; onUserClickListener keeps
        // its value.
        onClickItemListener = {}
        onLikeBtnClickListener = { _, _ -> }
        onShareItemListener = {}
        onSaveItemListener = {}
    }

    @SuppressLint("NotifyDataSetChanged")
    fun replaceData(newData: List<ShareResourceDataItem>) {
        // Unlike setItems, this leaves the load-more detector and scrollTargetPosition unchanged,
        // so no new watcher is planned.
        dataList = newData
        notifyDataSetChanged()
    }

    fun markNoMoreData() {
        noMoreData = true
        // Rebinds the last row, which is the footer when data exists, so its prompt is hidden.
        notifyItemChanged(itemCount - 1)
    }

    @JvmName("setOnClickItemListenerTo")
    fun setOnClickItemListener(l: (ShareResourceDataItem) -> Unit) {
        onClickItemListener = l
    }

    @JvmName("setOnLikeBtnClickListenerTo")
    fun setOnLikeBtnClickListener(l: (item: ShareResourceDataItem, position: Int) -> Unit) {
        onLikeBtnClickListener = l
    }

    @JvmName("setOnSaveItemListenerTo")
    fun setOnSaveItemListener(n: (ShareResourceDataItem) -> Unit) {
        onSaveItemListener = n
    }

    @Tag("HeaderViewHolder")
    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    @Tag("DataViewHolder")
    class DataViewHolder(
        itemView: View,
        forcePortrait: Boolean
    ) : RecyclerView.ViewHolder(itemView) {
        /**
         * Width-over-height ratios that are shown cropped at their own shape: square, 3:4 and 4:3.
         */
        private val aspectRatios = floatArrayOf(1f, 3 / 4f, 4 / 3f)
        private val imgThumbnail: ImageView by lazy { itemView.findViewById(R.id.iv_image) }
        private val tvName: TextView by lazy { itemView.findViewById(R.id.tv_title) }
        private val durationTV: TextView by lazy { itemView.findViewById(R.id.icon_video_play) }
        val ivAvatar: CircleImageView by lazy { itemView.findViewById(R.id.iv_avatar) }
        val tvUserName: TextView by lazy { itemView.findViewById(R.id.tv_user_name) }
        internal val shareBtn: ImageView by lazy { itemView.findViewById(R.id.share_button) }
        internal val downloadBtn: ImageView by lazy { itemView.findViewById(R.id.download_button) }
        private val ivThumbBg: RoundedImageView by lazy { itemView.findViewById(R.id.iv_thumbnail_bg) }
        /**
         * The item from the last complete bind, which lets bind skip work when an equal item comes
         * back.
         */
        private var boundItem: ShareResourceDataItem? = null

        fun bind(itemData: ShareResourceDataItem, pos: Int, downloadInfo: Boolean?) {
            // For an equal item nothing is reset, images and texts included.
            if (itemData == boundItem) {
                return
            }
            // A missing size counts as 1×1, ratio 1, so the cover is cropped square.
            val width = itemData.resourceInfo.picSize?.width ?: 1
            val height = itemData.resourceInfo.picSize?.height ?: 1
            // The comparison is exact. 720×960 gives 0.75 and matches 3/4, while 1080×1920 gives
            // 0.5625 and gets the blurred background. A zero height gives infinity or NaN, which
            // never matches.
            val inCommon = aspectRatios.firstOrNull { it == width / height.toFloat() } != null
            val useBg = !inCommon

            // clear before binding
            imgThumbnail.setImageResource(0)
            tvName.text = ""
            durationTV.text = ""

            imgThumbnail.show()
            // Cover sources are tried in order: coverUrl3, then shareThumbs.thumbUrl2, then the
            // placeholder.
            val cover = itemData.shareInfo.shareCover?.coverUrl3

            // 模糊填充
            val blur = RequestOptions().transform(BlurTransformation(20))

            // An uncommon ratio fits the whole image inside the frame over a placeholder. A common
            // ratio crops the image to fill the frame and clears the background.
            if (useBg) {
                ivThumbBg.setImageResource(R.drawable.bg_video_placeholder)
                imgThumbnail.scaleType = ImageView.ScaleType.FIT_CENTER
            } else {
                ivThumbBg.setImageResource(0)
                imgThumbnail.scaleType = ImageView.ScaleType.CENTER_CROP
            }
            if (!cover.isNullOrEmpty()) {
                imgThumbnail.loadImage(cover, placeHolderRes = R.drawable.bg_video_placeholder)
                if (useBg) {
                    // The same URL is loaded twice, once plainly into the thumbnail and once
                    // through the blur transformation into the background view.
                    val request: RequestBuilder<Drawable> = Glide.with(itemView.context).load(cover)
                    request.apply(blur)
                    request.into(ivThumbBg)
                }
            } else {
                itemData.shareInfo.shareThumbs?.let { shareThumbs ->
                    imgThumbnail
                        .loadImage(
                            shareThumbs.thumbUrl2, placeHolderRes = R.drawable.bg_video_placeholder
                        )
                    if (useBg) {
                        val request: RequestBuilder<Drawable> =
                            Glide.with(itemView.context).load(shareThumbs.thumbUrl2)
                        request.apply(blur)
                        request.into(ivThumbBg)
                    }
                } ?: imgThumbnail.setImageResource(R.drawable.bg_video_placeholder)
            }
            // In a ConstraintLayout ratio with the "H," prefix, height follows width. Example:
            // 720×960 gives "H,720:960", while any uncommon size gets a square frame.
            val layoutParams = imgThumbnail.layoutParams as ConstraintLayout.LayoutParams
            if (useBg) {
                layoutParams.dimensionRatio = "H,1:1"
            } else {
                layoutParams.dimensionRatio = "H,${width}:${height}"
            }
            imgThumbnail.layoutParams = layoutParams

            // duration ui
            if (itemData.shareInfo.duration > 0) {
                // The duration is multiplied by 1000 before formatting, so it is held in seconds;
                // zero or less leaves the text empty.
                durationTV.text =
                    TimeUtils.formatDuration(itemData.shareInfo.duration * 1000, true)
            }
            // Playable resources replace the duration with an episode count from tvCnt. Recently
            // updated ones use the "to episode" string, the rest use the total count.
            if (SearchTypeFilter.isPlayableResource(itemData)) {
                durationTV.text = if (itemData.resourceInfo.isRecentlyUpdate) {
                    itemView.resources.getString(
                        R.string.skit_video_to_episode, itemData.resourceInfo.tvCnt
                    )
                } else {
                    itemView.resources.getString(R.string.skit_playlet_total_episode, itemData.resourceInfo.tvCnt)
                }
            }
            // title
            tvName.show()
            // from == 3 uses the resource name unchanged. Other items use the shared file name
            // without extension, falling back to the resource name without extension when that is
            // blank.
            tvName.text = if (itemData.from == 3) {
                itemData.resourceInfo.name
            } else {
                // 去掉文件名后缀
                ShareResourceUtils.getFileNameWithoutExtension(itemData.shareInfo)
                    .ifBlank {
                        ShareResourceUtils.getNameWithoutExtension(itemData.resourceInfo)
                    }
            }
            // user avatar
            val avatarUrl: String? =
                if (itemData.shareUser.userHeadUrl.isNullOrEmpty()) null else itemData.shareUser.userHeadUrl
            // The default head is set first so a recycled holder never keeps the previous avatar;
            // an empty URL counts as absent.
            ivAvatar.setImageResource(R.drawable.default_user_head_icon)
            avatarUrl?.let {
                ImageLoader.getInstance().displayImage(
                    it, R.drawable.default_user_head_icon, ivAvatar
                )
            }
            // user name
            tvUserName.show()
            // Shown again on each bind; the adapter hides it afterwards when showUploader is
            // false.
            tvUserName.text = itemData.shareUser.userName

            // A null value leaves whatever badge an earlier bind set.
            downloadInfo?.let {
                downloadBtn.setVipBadge(downloadInfo)
            }
            // Recorded last, so the early return only ever skips an item that was fully bound.
            boundItem = itemData
        }
    }

    @Tag("FooterViewHolder")
    class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The label is looked up on the first setText call.
         */
        private val label by lazy { itemView.findViewById<TextView>(R.id.tv_footer) }

        fun setText(text: String) {
            label.text = text
        }
    }
}
