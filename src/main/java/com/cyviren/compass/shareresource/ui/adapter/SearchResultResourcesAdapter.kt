/*
 * Feeds search results into a RecyclerView held inside a NestedScrollView. Each item gets either
 * an ad holder or a resource holder, and resource holders draw with one of two data-binding
 * layouts chosen by renderWithFilesUI. setData replaces the list and appendData adds a page; each
 * records one position that, once bound, registers a one-shot watcher that calls onLoadMore.
 * Attaching to a RecyclerView wires the load-more detector and the exposure tracer into
 * RvScrollChangeManager, which is bound to the outer scroll container, so both are driven by its
 * callbacks. Resource holders turn a ShareResourceDataItem into title, subtitle, images and click
 * handlers.
 */
package com.cyviren.compass.shareresource.ui.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.valnetec.drive.R
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.RequestOptions
import com.torsavio.united.core.util.time.TimeUtils
import com.torsavio.united.widget.ViewUtils
import com.cyviren.compass.base.imageloader.ImageLoader
import com.cyviren.compass.base.imageloader.ImageViewLoader
import com.cyviren.compass.business.widget.BlurTransformation
import com.cyviren.compass.lib_business_share_resource.bindings.SearchResourceDefaultUiItemBinding
import com.cyviren.compass.lib_business_share_resource.bindings.SearchResourceFilesUiItemBinding
import com.cyviren.compass.shareresource.SearchTypeFilter
import com.cyviren.compass.shareresource.model.ShareResourceDataItem
import com.cyviren.compass.shareresource.model.ShareResourceUtils
import com.cyviren.compass.shareresource.ui.UserProfileActivity
import com.cyviren.compass.shareresource.util.RvScrollChangeManager
import com.cyviren.compass.shareresource.util.SearchAutoLoadMoreDetectUtil
import com.cyviren.compass.shareresource.util.SearchExposureEventTrace
import com.cyviren.compass.shareresource.util.highlight
import com.cyviren.compass.shareresource.viewmodel.SearchViewModel
import com.cyviren.compass.util.DeviceUtil
import com.cyviren.compass.util.FileSizeFormatter
import kotlin.math.ceil

/**
 * The callbacks are invoked with the bound item. adPlacement is passed only to ad holders, and
 * renderWithFilesUI fixes the layout and span behaviour of every resource row.
 */
class SearchResultResourcesAdapter(
    private val scrollContainer: NestedScrollView,
    private val scrollChangeManager: RvScrollChangeManager,
    private val vm: SearchViewModel,
    private val onClickContent: (ShareResourceDataItem) -> Unit,
    private val onClickShare: (ShareResourceDataItem) -> Unit,
    private val onClickDownload: (ShareResourceDataItem) -> Unit,
    private val adPlacement: String,
    private val onLoadMore: () -> Unit,
    private val renderWithFilesUI: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Kept from the last setData call and passed to each bind for highlighting; appendData leaves
     * it unchanged.
     */
    private var searchText: String = ""
    /**
     * Owned by the adapter: setData copies the caller's list into it rather than keeping a
     * reference.
     */
    private var dataList = ArrayList<ShareResourceDataItem>()

    /**
     * Created on first use, which is normally onAttachedToRecyclerView.
     */
    private val autoLoadMoreDetectUtil by lazy { SearchAutoLoadMoreDetectUtil(scrollContainer) }
    /**
     * Unlike the detector above, this is created as soon as the adapter is constructed.
     */
    private val exposureTrace: SearchExposureEventTrace = SearchExposureEventTrace.create(scrollContainer, vm)
    private var recyclerView: RecyclerView? = null
    /**
     * Adapter position whose bind should arm the load-more watcher; -1 means nothing is armed.
     */
    private var loadMorePosition = -1

    /**
     * Ad rows get their own layout; every other type, TYPE_NORMAL included, gets the wrapper
     * layout that ItemViewHolder fills through its binding.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == TYPE_AD) {
            AdViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.share_resource_item_search_feed_ad, parent, false),
                adPlacement
            )
        } else {
            ItemViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.search_resource_wrapper_item, parent, false)
            )
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Bound holders are not put back in the recycled pool, so each view keeps the content
        // inflated into it.
        holder.setIsRecyclable(false)
        // The watcher is attached to this row's view, so onLoadMore fires when the detector
        // reports this row, not when the list end is reached.
        if (loadMorePosition == position) {
            autoLoadMoreDetectUtil.addWatcher(holder.itemView, 0F) {
                onLoadMore()
            }
            // Reset right after arming, so rebinding the same position does not add a second
            // watcher until setData or appendData sets a new position.
            loadMorePosition = -1
        }
        handleOnBindNormal(holder, position)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * Items that ShareResourceUtils marks as special are rendered as ads; everything else is a
     * normal resource row.
     */
    override fun getItemViewType(position: Int): Int {
        return if (ShareResourceUtils.isSpecialResource(dataList[position])) {
            TYPE_AD
        } else {
            TYPE_NORMAL
        }
    }

    /**
     * Replaces the list wholesale and redraws everything with notifyDataSetChanged.
     */
    fun setData(newData: List<ShareResourceDataItem>, searchText: String) {
        this.searchText = searchText
        this.dataList.clear()
        if (newData.isNotEmpty()) {
            this.dataList.addAll(newData)
        }
        // Targets the middle item. With 10 items, ceil(11 / 2) - 1 = 5. With one item the result
        // is 0. With an empty list it is also 0, but nothing is ever bound there, so no watcher is
        // armed.
        loadMorePosition = ceil((1 + this.dataList.size) / 2F).toInt() - 1
        notifyDataSetChanged()
    }

    /**
     * oldDataCount and firstNewIndex are both the size before the append, so the inserted range
     * starts right after the old last item.
     */
    fun appendData(newData: List<ShareResourceDataItem>) {
        val oldDataCount = itemCount
        val firstNewIndex = itemCount
        val appendCount = newData.size
        // An empty page changes nothing, and any earlier loadMorePosition stays. Example: 10 old
        // items plus 7 new gives 10 + ceil(8 / 2) - 1 = 13, the middle of the new page.
        if (newData.isNotEmpty()) {
            this.dataList.addAll(newData)
            // Load more once roughly the middle of the appended items gets bound
            loadMorePosition = oldDataCount + ceil((1 + newData.size) / 2F).toInt() - 1
            notifyItemRangeInserted(firstNewIndex, appendCount)
        }
    }

    /**
     * Binds the detector to this list, starts exposure tracing under the "search_result" page key,
     * and binds the scroll manager to the outer container.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
        autoLoadMoreDetectUtil.bindRecyclerView(recyclerView)
        exposureTrace.attach(recyclerView, "search_result", "", "")
        scrollChangeManager.bindScrollContainer(scrollContainer)
        // Both callbacks go through the same manager, so a single change reported by the container
        // reaches exposure tracing and load-more detection together.
        scrollChangeManager.addCallback(exposureTrace.onLayoutChangeCallback)
        scrollChangeManager.addCallback(autoLoadMoreDetectUtil.detectedLoadMoreCallback)
    }

    /**
     * In the files layout, every row spans all columns of a staggered grid and so reads as a
     * single-column list. The cast is skipped under any other layout manager.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (renderWithFilesUI) {
            (holder.itemView.layoutParams as? StaggeredGridLayoutManager.LayoutParams)?.run { isFullSpan = true }
        }
    }

    /**
     * Only exposure observation is stopped here; the callbacks added in onAttachedToRecyclerView
     * are left in place.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        exposureTrace.stopObserving()
    }

    /**
     * Resource rows get their data, a content click handler and exposure tracking of their item
     * view. Ad rows only get applyStyle(false).
     */
    private fun handleOnBindNormal(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ItemViewHolder) {
            val item = dataList[position]
            holder.bind(item, searchText)
            holder.itemView.setOnClickListener { onClickContent(item) }
            holder.itemView.also { exposureTrace.trackResourceView(it, item) }
        } else if (holder is AdViewHolder) {
            holder.applyStyle(false)
        }
    }

    /**
     * Inner class so it can read renderWithFilesUI and the adapter's callbacks and view model.
     */
    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Width-to-height ratios compared against the picture size in bind to choose the cover
         * scale type.
         */
        private val ratios: FloatArray = floatArrayOf(
            1f,
            3f / 4f,
            4f / 3f
        )
        /**
         * Inflated lazily into the wrapper item view with attachToRoot true, so the first access
         * adds the item layout under itemView.
         */
        val binding: ViewDataBinding by lazy {
            if (renderWithFilesUI) SearchResourceFilesUiItemBinding.inflate(
                LayoutInflater.from(itemView.context),
                itemView as ViewGroup, true
            ) else SearchResourceDefaultUiItemBinding.inflate(
                LayoutInflater.from(itemView.context),
                itemView as ViewGroup, true
            )
        }

        /**
         * Files UI sets binding variables and returns early. The default UI sets share and
         * download listeners, then fills cover, title, subtitle, background, avatar, user name and
         * the download button.
         */
        fun bind(itemData: ShareResourceDataItem, searchText: String) {
            val title = getTitleText(itemData, searchText)
            val isPlayableRes = SearchTypeFilter.isPlayableResource(itemData)
            val tvCountText = getTvCountText(itemData)
            val fileSizeText = getFileSizeText(itemData)
            val username = itemData.shareUser.userName
            val duration = formatDuration(itemData)
            val coverUrl = getCoverUrl(itemData)
            val userHeadUrl = itemData.shareUser.userHeadUrl
            // If the item view is not a ViewGroup, nothing is bound at all.
            val itemGroup = itemView as? ViewGroup ?: return
            // A missing picSize counts as 1:1, which matches the first entry in ratios.
            val picWidth = itemData.resourceInfo.picSize?.width ?: 1
            val picHeight = itemData.resourceInfo.picSize?.height ?: 1

            // Exact float comparison: 300x400 gives 0.75 and matches 3f/4f, while 1920x1080 gives
            // about 1.78 and matches nothing.
            var isTypicalRatio = false
            for (ratio in ratios) {
                if (ratio == picWidth.toFloat() / picHeight) {
                    isTypicalRatio = true
                    break
                }
            }
            // Pictures with typical ratios are center-cropped; any other ratio is shown whole with
            // FIT_CENTER.
            val fitCenter = !isTypicalRatio
            // ConstraintLayout ratio string: "H," derives the height from the width, so 1920x1080
            // becomes "H,1920:1080".
            val dimensionRatio = "H,$picWidth:$picHeight"

            // binding is first read after this line, so on a first bind the lazy inflation adds
            // the item layout to the emptied wrapper.
            itemGroup.removeAllViews()

            // Files UI reads only title, playability, episode count, file size, user name and
            // avatar; cover, duration and click listeners for share and download are not used
            // there.
            if (renderWithFilesUI) {
                (this.binding as? SearchResourceFilesUiItemBinding)?.run {
                    this.setFileSize(title)
                    this.following = isPlayableRes
                    this.subtitle = tvCountText
                    this.setInfo(fileSizeText)
                    this.title = username
                    if (userHeadUrl.isNotBlank()) {
                        ImageLoader.getInstance().displayImage(
                            userHeadUrl,
                            R.drawable.default_user_head_icon,
                            avatar
                        )
                    }
                }
                return
            }
            (binding as? SearchResourceDefaultUiItemBinding)?.run {
                // Listeners capture this bind's item, so rebinding replaces them with the new
                // item.
                this.shareButton.setOnClickListener {
                    onClickShare(itemData)
                }
                this.downloadButton.setOnClickListener {
                    onClickDownload(itemData)
                }
            }
            bindCover(fitCenter, coverUrl, dimensionRatio)
            bindTitle(title)
            bindSubtitle(isPlayableRes, tvCountText, duration)
            bindThumbnail(fitCenter, coverUrl, dimensionRatio)
            bindAvatar(itemData, userHeadUrl)
            bindUserName(itemData, username)
            updateYoutubeBadge(itemData)
        }

        private fun updateYoutubeBadge(itemData: ShareResourceDataItem) {
            (binding as? SearchResourceDefaultUiItemBinding)?.run {
                // The download button is hidden only for YouTube resources when DeviceUtil
                // disallows YouTube download; in every other case it is shown again, so a reused
                // view does not keep a stale state.
                downloadButton.visibility =
                    if (itemData.isYoutubeResource() && !DeviceUtil.isYoutubeDownloadAllowed()) View.GONE else View.VISIBLE
            }
        }

        /**
         * Uses the resource name, or the file name without extension from shareInfo when the name
         * is blank.
         */
        private fun getTitleText(itemData: ShareResourceDataItem, searchText: String?): CharSequence {
            val name = itemData.resourceInfo.name.takeIf { it.isNotBlank() }
                ?: ShareResourceUtils.getFileNameWithoutExtension(itemData.shareInfo)
            // Highlighting applies only for a non-blank query that the view model does not treat
            // as just browsing.
            return if (searchText?.isNotBlank() == true && vm.isJustBrowse(searchText).not()) {
                name.highlight(searchText)
            } else name
        }

        /**
         * Only playable resources get an episode line, using the recently-updated string when that
         * flag is set. This and the file size text below are never both non-empty.
         */
        private fun getTvCountText(itemData: ShareResourceDataItem) =
            if (!SearchTypeFilter.isPlayableResource(itemData)) {
                ""
            } else {
                if (itemData.resourceInfo.isRecentlyUpdate) {
                    itemView.resources.getString(R.string.shipin_up_episodes, itemData.resourceInfo.tvCnt)
                } else {
                    itemView.resources.getString(R.string.episodes_count, itemData.resourceInfo.tvCnt)
                }
            }

        /**
         * File size is shown only for non-playable resources.
         */
        private fun getFileSizeText(itemData: ShareResourceDataItem) =
            if (SearchTypeFilter.isPlayableResource(itemData)) {
                ""
            } else {
                FileSizeFormatter.format(itemData.shareInfo.fileSize)
            }

        /**
         * shareInfo.duration is multiplied by 1000 before formatting; zero or negative gives an
         * empty string.
         */
        private fun formatDuration(itemData: ShareResourceDataItem) =
            if (itemData.shareInfo.duration > 0L) {
                TimeUtils.formatDuration(itemData.shareInfo.duration * 1000, true)
            } else {
                ""
            }

        /**
         * Order of preference: cover URLs 3, 2 and 1, then thumbnail URLs 3 and 2, each only if
         * non-blank. thumbUrl1 is returned as-is and may be blank or null.
         */
        private fun getCoverUrl(itemData: ShareResourceDataItem): String? =
            itemData.shareInfo.shareCover?.coverUrl3?.takeIf { it.isNotBlank() }
                ?: itemData.shareInfo.shareCover?.coverUrl2?.takeIf { it.isNotBlank() }
                ?: itemData.shareInfo.shareCover?.coverUrl1?.takeIf { it.isNotBlank() }
                ?: itemData.shareInfo.shareThumbs?.thumbUrl3?.takeIf { it.isNotBlank() }
                ?: itemData.shareInfo.shareThumbs?.thumbUrl2?.takeIf { it.isNotBlank() }
                ?: itemData.shareInfo.shareThumbs?.thumbUrl1

        /**
         * ivImage is nullable in the binding, so a layout without it is skipped silently.
         */
        private fun bindCover(fitCenter: Boolean, coverUrl: String?, dimensionRatio: String?) {
            (binding as? SearchResourceDefaultUiItemBinding)?.run cover@{
                this@cover.ivImage?.run {
                    // Clears the previous image before loading, so a slow or failed load never
                    // leaves an older cover showing.
                    setImageResource(0)
                    ViewUtils.show(this)
                    scaleType = if (fitCenter) ImageView.ScaleType.FIT_CENTER else ImageView.ScaleType.CENTER_CROP
                    if (coverUrl.isNullOrEmpty().not()) {
                        ImageViewLoader.loadImage(this, coverUrl, R.drawable.bg_video_placeholder)
                    } else {
                        setImageResource(R.drawable.bg_video_placeholder)
                    }
                    (layoutParams as? ConstraintLayout.LayoutParams)?.run run2@{
                        // Reassigning layoutParams makes the view request layout, so the new ratio
                        // takes effect.
                        this@run2.dimensionRatio = dimensionRatio
                        this@cover.ivImage?.layoutParams = this@run2
                    }
                }
            }
        }

        /**
         * An avatar image is loaded only for a non-blank URL, but the click handler opening the
         * profile is set either way.
         */
        private fun ItemViewHolder.bindAvatar(itemData: ShareResourceDataItem, userHeadUrl: String) {
            (binding as? SearchResourceDefaultUiItemBinding)?.run user@{
                this@user.ivAvatar?.run {
                    if (userHeadUrl.isNotBlank()) {
                        ImageLoader.getInstance().displayImage(
                            userHeadUrl,
                            R.drawable.default_user_head_icon,
                            this
                        )
                    }
                    // Clicks on the avatar and on the user name lead to the same profile screen.
                    setOnClickListener {
                        goUserProfilePage(context, itemData)
                    }
                }
            }
        }

        private fun ItemViewHolder.bindUserName(itemData: ShareResourceDataItem, username: String) {
            (binding as? SearchResourceDefaultUiItemBinding)?.run user@{
                this@user.tvUserName?.run {
                    ViewUtils.show(this)
                    text = username
                    setOnClickListener {
                        goUserProfilePage(context, itemData)
                    }
                }
            }
        }


        /**
         * Only a FragmentActivity context starts the profile screen; from any other context the
         * click does nothing.
         */
        private fun goUserProfilePage(context: Context, itemData: ShareResourceDataItem) {
            if (context is FragmentActivity) {
                UserProfileActivity.startFromShareData(context, itemData)
            }
        }

        /**
         * Playable items show the episode count, others the formatted duration, which may be
         * empty.
         */
        private fun bindSubtitle(isPlayableRes: Boolean, tvCountText: String?, duration: String?) {
            (binding as? SearchResourceDefaultUiItemBinding)?.run {
                this@run.iconVideoPlay?.text = if (isPlayableRes) tvCountText else duration
            }
        }

        private fun bindTitle(title: CharSequence?) {
            (binding as? SearchResourceDefaultUiItemBinding)?.run {
                this@run.tvTitle?.run {
                    ViewUtils.show(this)
                    text = title
                }
            }
        }

        /**
         * Background layer behind the cover, sized with the same ratio and loaded through Glide
         * with a BlurTransformation.
         */
        private fun bindThumbnail(fitCenter: Boolean, coverUrl: String?, dimensionRatio: String?) {
            (binding as? SearchResourceDefaultUiItemBinding)?.run coverBg@{
                this@coverBg.ivThumbnailBg?.run {
                    // The placeholder is shown only behind fit-center covers, where the cover may
                    // not fill the frame; otherwise the image is cleared.
                    if (fitCenter) {
                        setImageResource(R.drawable.bg_video_placeholder)
                    } else {
                        setImageResource(0)
                    }
                    // No request is made for a null or empty URL, so the background keeps whatever
                    // the branch above set.
                    if (coverUrl.isNullOrEmpty().not()) {
                        val requestBuilder: RequestBuilder<Drawable> = Glide.with(itemView.context).load(coverUrl)
                        requestBuilder.apply(
                            RequestOptions().transform(
                                BlurTransformation(0)
                            )
                        )
                        requestBuilder.into(this)
                    }
                    (layoutParams as? ConstraintLayout.LayoutParams)?.run run2@{
                        // Same ratio reassignment as bindCover, so the background and the cover
                        // keep matching sizes.
                        this@run2.dimensionRatio = dimensionRatio
                        this@coverBg.ivThumbnailBg?.layoutParams = this@run2
                    }
                }
            }
        }

    }

    /**
     * View type codes returned by getItemViewType; onCreateViewHolder checks only for TYPE_AD.
     */
    companion object {
        const val TYPE_NORMAL = 1

        const val TYPE_AD = 5
    }
}
