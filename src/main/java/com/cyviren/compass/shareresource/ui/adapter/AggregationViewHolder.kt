/*
 * Binds one shared-resource card in a RecyclerView: thumbnail, title, an episode or duration
 * label, the sharer's avatar and name, and the download, share and profile actions. Each holder
 * measures itself once after its first bind and raises a shared LiveData to the largest item
 * height seen so far. For slide "2001" the cover is loaded as a full bitmap and centre-cropped;
 * other slides get a placeholder-backed thumbnail over a blurred copy. On download, items with
 * from == 3 open a net-search dialog fed by FetchVideoInfoWork; other items open the Drive save
 * dialog, whose callback leads to handleSave. Every listener is set again on each bind, so it
 * always captures the current item.
 */
package com.cyviren.compass.shareresource.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.kernel.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.gson.JsonObject
import com.torsavio.kotlin.extension.Tag
import com.torsavio.united.core.util.time.TimeUtils
import com.torsavio.united.international.webplayer.parser.work.FetchVideoInfoWork
import com.torsavio.united.widget.ViewUtils
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.base.imageloader.ImageLoader
import com.cyviren.compass.base.imageloader.ImageViewLoader
import com.cyviren.compass.business.widget.BlurTransformation
import com.cyviren.compass.config.RemoteConfigHolder
import com.cyviren.compass.embedded.player.banner.PlayerUrlUtils
import com.cyviren.compass.network.search.ui.NetSearchDialogFragment
import com.cyviren.compass.network.search.ui.result.NetResourceItemUiState
import com.cyviren.compass.network.search.ui.result.ResolutionOptionUiState
import com.cyviren.compass.network.search.ui.result.ResultDataUiState
import com.cyviren.compass.network.search.ui.result.ResultUiState
import com.cyviren.compass.network.search.ui.viewmodel.NetSearchViewModel
import com.cyviren.compass.shareresource.SearchTypeFilter
import com.cyviren.compass.shareresource.model.ShareResourceDataItem
import com.cyviren.compass.shareresource.model.ShareResourceUtils
import com.cyviren.compass.shareresource.module.ShareResourceSaveHelper
import com.cyviren.compass.shareresource.ui.UserProfileActivity
import com.cyviren.compass.shareresource.util.ResourceActionUtil
import com.cyviren.compass.shareresource.util.toShareEmailInfo
import com.cyviren.compass.shareresource.viewmodel.SortVideoOfflineDownloadParams
import com.cyviren.compass.statistics.EventTraceReporter
import com.cyviren.compass.ui.share.ShareOption
import com.cyviren.compass.ui.widget.CircleImageView
import com.cyviren.compass.ui.widget.roundedimageview.RoundedImageView
import com.cyviren.compass.util.DeviceUtil
import rubik.generate.context.jaldevel_com_jaldevel_drive_sharelink.SharelinkContext
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext

/**
 * The holder itself is the global-layout listener, so it can report the item height into
 * maxHeightLiveData, which other holders share.
 */
@Tag("DataViewHolder")
class AggregationViewHolder(
    private val slideId: String,
    itemView: View,
    private val maxHeightLiveData: MutableLiveData<Int>
) : RecyclerView.ViewHolder(itemView), ViewTreeObserver.OnGlobalLayoutListener {

    private val imgThumbnail: ImageView by lazy { itemView.findViewById(R.id.iv_image) }
    private val tvName: TextView by lazy { itemView.findViewById(R.id.tv_title) }
    private val tvSecondInfo: TextView by lazy { itemView.findViewById(R.id.icon_video_play) }

    private val ivAvatar: CircleImageView by lazy { itemView.findViewById(R.id.iv_avatar) }
    private val tvUserName: TextView by lazy { itemView.findViewById(R.id.tv_user_name) }


    internal val shareBtn: ImageView by lazy { itemView.findViewById(R.id.share_button) }
    internal val downloadBtn: ImageView by lazy { itemView.findViewById(R.id.download_button) }

    /**
     * Height state: 0 means no layout listener is registered yet, -1 means one is pending, and a
     * positive value is a measured height that raised the shared maximum. The listener is only
     * ever added on the first bind of a holder.
     */
    private var mHeight = 0

    /**
     * Kept so the next bind can clear a bitmap request that is still pending, before a recycled
     * holder shows the old item's cover.
     */
    private var shortsTarget: SimpleTarget<Bitmap>? = null

    private val ivThumbBg: RoundedImageView by lazy { itemView.findViewById(R.id.iv_thumbnail_bg) }

    @SuppressLint("CheckResult")
    fun bind(itemData: ShareResourceDataItem) {
        // Setting -1 before registering ensures later binds of this holder never add the listener
        // a second time.
        if (mHeight == 0) {
            mHeight = -1
            // 添加全局布局监听，用来监听 itemView 的实际高度
            itemView.viewTreeObserver.addOnGlobalLayoutListener(this)
        }
        // A missing picSize falls back to 1, which gives a 1:1 aspect ratio and a crop ratio of
        // 1.0.
        val w = itemData.resourceInfo.picSize?.width ?: 1
        val h = itemData.resourceInfo.picSize?.height ?: 1
        // The previous request is cleared and the views are blanked, so a recycled holder shows
        // nothing stale while the new cover loads.
        shortsTarget?.let { Glide.with(itemView.context).clear(it) }
        shortsTarget = null
        imgThumbnail.setImageResource(0)
        tvName.text = ""
        tvSecondInfo.text = ""
        ViewUtils.show(imgThumbnail)
        // The cover URL comes first, and the thumbnail URL is used only when the cover is null or
        // empty.
        var coverUrl = itemData.shareInfo.shareCover?.coverUrl3
        if (coverUrl.isNullOrEmpty()) {
            coverUrl = itemData.shareInfo.shareThumbs?.thumbUrl3
        }
        val isAggregationShorts = slideId == "2001"
        // A single blur setup is used; the non-shorts path applies a clone of it, so the blurred
        // load gets its own copy.
        val options = RequestOptions().transform(BlurTransformation(4)) // 设置通用
        coverUrl?.run {
            if (isNotEmpty()) {
                if (isAggregationShorts) {
                    // 加载完整图片，处理竖屏裁剪
                    shortsTarget = Glide.with(itemView.context)
                        .asBitmap()
                        .load(this)
                        .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                        .into(object : SimpleTarget<Bitmap>() {
                            // The image height-to-width ratio drives the crop. For example, a
                            // picSize of 1080x1920 gives about 1.78. If cropping fails, both views
                            // are set to null and show nothing.
                            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                // 裁剪成短剧视频竖屏
                                val shortsBitmap = crop2ShortsBitmap(resource, h / w.toFloat())
                                ivThumbBg.setImageBitmap(shortsBitmap)
                                imgThumbnail.setImageBitmap(shortsBitmap)
                            }
                        })
                } else {
                    // The sharp image goes into the foreground view with a placeholder, and the
                    // blurred copy of the same URL fills the background.
                    ImageViewLoader.loadImage(imgThumbnail, this, R.drawable.bg_video_placeholder)
                    Glide.with(itemView.context)
                        .load(this)
                        .apply(options.clone())
                        .into(ivThumbBg)
                }
            }
        }

        val params = imgThumbnail.layoutParams as ConstraintLayout.LayoutParams
        // The "H," prefix makes ConstraintLayout derive the height from the width. For example,
        // w=16 and h=9 gives "H,16:9".
        params.dimensionRatio = "H,$w:$h"
        imgThumbnail.layoutParams = params
        // Playable resources show an episode count, using the update wording when isRecentlyUpdate
        // is set. Otherwise a positive duration is shown, and a zero duration leaves the label
        // empty from the reset above.
        if (SearchTypeFilter.isPlayableResource(itemData)) {
            tvSecondInfo.text = if (itemData.resourceInfo.isRecentlyUpdate) {
                itemView.resources.getString(
                    R.string.youtube_video_thumbnail_update,
                    itemData.resourceInfo.tvCnt
                )
            } else {
                itemView.resources.getString(
                    R.string.youtube_video_thumbnail_episode,
                    itemData.resourceInfo.tvCnt
                )
            }
        } else if (itemData.shareInfo.duration > 0) {
            // The duration is in seconds and is converted to milliseconds for formatting. For
            // example, 90 becomes 90000.
            tvSecondInfo.text = TimeUtils.formatDuration(itemData.shareInfo.duration * 1000, true)
        }

        ViewUtils.show(tvName)
        // Items with from == 3 use the resource name; all others use the shared file name without
        // its extension.
        tvName.text = if(itemData.from == 3) {
            itemData.resourceInfo.name
        } else {
            ShareResourceUtils.getFileNameWithoutExtension(itemData.shareInfo)
        }


        // Only the default head icon is shown when the head URL is null or empty.
        ivAvatar.setImageResource(R.drawable.default_user_head_icon)
        itemData.shareUser.userHeadUrl?.takeIf { it.isNotEmpty() }?.let {
            ImageLoader.getInstance().displayImage(
                it,
                R.drawable.default_user_head_icon,
                ivAvatar
            )
        }

        ViewUtils.show(tvUserName)
        tvUserName.text = itemData.shareUser.userName

        val optionParams = JsonObject().apply {
            addProperty("url", itemData.shareInfo.link)
        }

        // The listener is replaced on every bind, so the closures below always work on this bind's
        // itemData.
        downloadBtn.setOnClickListener {
            val activity = downloadBtn.context as? FragmentActivity ?: return@setOnClickListener
            // Filled in later by the Drive dialog's show callback, so an asynchronous save result
            // can dismiss it.
            var dialog: DialogFragment? = null

            // Logs the save result and then starts the actual save. isTransfer maps to the trace
            // value "both" or "cloud".
            fun handleSave(isTransfer: Boolean, fileInfo: CloudFile) {
                EventTraceReporter.logActionWithScope(
                    "resource_save_result_click",
                    "home",
                    "slide",
                    slideId
                ) {
                    ShareResourceUtils.fillTraceParams(this, itemData)
                    to("result", if (isTransfer) "both" else "cloud")
                }
                if (itemData.from == 3) {
                    if (activity !is BaseActivity) return
                    val originResId = itemData.youtubeInfo?.origin_res_id ?: ""
                    val src = PlayerUrlUtils.getYoutubeEmbedUrl(originResId)
                    val params = SortVideoOfflineDownloadParams(src)
                    ShareResourceSaveHelper().addOfflineDownloadTask(
                        activity,
                        itemData,
                        params,
                        fileInfo.filePath,
                    ).observe(
                        activity
                    ) {
                        dialog?.dismissAllowingStateLoss()
                        if (it.first <= 0) {
                            ToastUtils.showToast(R.string.blend_text_download_failed)
                        }
                    }
                } else {
                    // Hands the chosen target folder path and the transfer flag to the save
                    // helper.
                    ShareResourceSaveHelper().saveShareResourceFile(
                        activity, fileInfo.filePath,
                        itemData, isTransfer,
                    )
                }
            }

            // Each click creates a new view model, so state from earlier dialogs is never reused.
            fun showNetSearchDialog() {
                val application = activity.application
                val viewModel =
                    NetSearchViewModel(
                        application
                    )
                val originResId = itemData.youtubeInfo?.origin_res_id
                // Turns the dialog's pair of transfer and download flags into a trace label. For
                // example, (true,false) becomes "cloud". A (false,false) pair logs nothing.
                val observer = Observer<Pair<Boolean, Boolean>?> {
                    it ?: return@Observer
                    val (clickTransfer, clickDownload) = it
                    val clickName = if (clickTransfer && clickDownload) {
                        "both"
                    } else if (clickTransfer) {
                        "cloud"
                    } else if (clickDownload) {
                        "local"
                    } else return@Observer
                    EventTraceReporter.logActionWithScope(
                        "resource_save_result_click",
                        "home",
                        "slide",
                        slideId,
                    ) {
                        ShareResourceUtils.fillTraceParams(this, itemData)
                        to("result", clickName)
                    }
                }
                if (originResId != null) {
                    // Posts a ResultUiState(1) state first, then asynchronously posts either a
                    // populated state 0 or a state 2 with the parse_failed tip. postValue is used
                    // because the fetch callback may arrive off the main thread.
                    fun doSearch() {
                        viewModel.results.postValue(ResultUiState(1))
                        FetchVideoInfoWork(originResId) { _, videoInfo ->
                            if (videoInfo != null) {
                                val title = videoInfo.detailInfo?.title ?: ""
                                val thumbUrl = videoInfo.detailInfo?.thumbnail?.thumbnails?.getOrNull(
                                    0
                                )?.url ?: ""
                                val duration = videoInfo.videoList?.getOrNull(
                                    0
                                )?.duration ?: ""
                                // Video and audio options are built the same way, differing only
                                // in format. Null URLs become empty strings and a null list
                                // becomes an empty list.
                                val videoOptions = videoInfo.videoList?.map {
                                    ResolutionOptionUiState(
                                        url = it.url ?: "",
                                        resolution = it.resolution,
                                        size = it.size,
                                        format = "mp4",
                                    )
                                } ?: emptyList()
                                // The last option in each list is preselected. For example, with
                                // three video entries, the third is marked selected.
                                videoOptions.lastOrNull()?.selected = true
                                val audioOptions = videoInfo.audioList?.map {
                                    ResolutionOptionUiState(
                                        url = it.url ?: "",
                                        resolution = it.resolution,
                                        size = it.size,
                                        format = "m4a",
                                    )
                                } ?: emptyList()
                                audioOptions.lastOrNull()?.selected = true
                                val items = listOf(
                                    NetResourceItemUiState(
                                        title,
                                        "",
                                        "",
                                        thumbUrl,
                                        R.drawable.ic_net_video,
                                        duration,
                                        1,
                                        "",
                                        false,
                                        videoInfo = videoOptions,
                                        audioInfo = audioOptions,
                                    )
                                )
                                items.lastOrNull()?.selected = true
                                viewModel.results.postValue(
                                    ResultUiState(
                                        0,
                                        data = ResultDataUiState(1, items)
                                    )
                                )
                            } else {
                                viewModel.results.postValue(
                                    ResultUiState(
                                        2,
                                        tips = activity.getString(R.string.parse_failed),
                                        defaultIcon = R.drawable.net_search_parse_error
                                    )
                                )
                            }
                        }.start()
                        // Removing before observing keeps the observer registered exactly once,
                        // even when the dialog's callback runs doSearch again.
                        viewModel.buttonStates.removeObserver(observer)
                        viewModel.buttonStates.observe(activity, observer)
                    }
                    // The search runs right away and is also handed to the dialog as its callback,
                    // so the dialog can trigger another run.
                    doSearch()
                    NetSearchDialogFragment.show(activity, viewModel) {
                        doSearch()
                    }
                } else {
                    // Without an origin id, the failure state is posted, a toast is shown and
                    // no dialog is shown.
                    ToastUtils.showToast(R.string.parse_failed)
                    viewModel.results.postValue(
                        ResultUiState(
                            2,
                            tips = activity.getString(R.string.parse_failed),
                            defaultIcon = R.drawable.net_search_parse_error
                        )
                    )
                }
            }

            if (itemData.from == 3) {
                showNetSearchDialog()
            } else {
                // The first argument is true only for non-playable resources. The second lambda
                // receives the chosen file info, and the third receives the dialog before it is
                // shown.
                DriveContext.showShareResourceSave(!SearchTypeFilter.isPlayableResource(itemData), { fileInfo, isTransfer ->
                    handleSave(isTransfer, fileInfo)
                }, {
                    dialog = it
                    // Inside this branch from is never 3, so the auto-close flag is always written
                    // as true.
                    it.arguments?.putBoolean("extra_auto_close_tag", itemData.from != 3)
                    it.arguments?.putBoolean("extra_need_set_dark_mode", false)
                    it.showNow(activity.supportFragmentManager, "")
                })
            }
            // Logged on every download click, after either dialog path has been started.
            EventTraceReporter.logActionWithScope(
                "resource_save_click",
                "home",
                "slide",
                slideId
            ) {
                ShareResourceUtils.fillTraceParams(this, itemData)
            }
        }
        // YouTube resources hide the download button unless the device allows YouTube downloads;
        // every other item shows it.
        if (itemData.isYoutubeResource() && !DeviceUtil.isYoutubeDownloadEnabled()) {
            ViewUtils.hide(downloadBtn)
        } else {
            ViewUtils.show(downloadBtn)
        }

        shareBtn.setOnClickListener {
            // The activity comes from the download button's context, which belongs to the same
            // itemView; non-FragmentActivity contexts do nothing.
            val activity = downloadBtn.context as? FragmentActivity ?: return@setOnClickListener
            SharelinkContext.createFileShareController(activity, ShareOption.Builder(activity).apply {
                setShareLink(itemData.shareInfo.link)
                setFlags(itemData.resourceInfo.id)
                setShareEmailInfo(itemData.toShareEmailInfo())
                setEnableBrandedLinkShare(false)
            }.build(), null, 3)?.onShareCancelled()
            // The event name depends on the isFromYoutubeCrack flag; scope and trace parameters
            // are the same for both names.
            EventTraceReporter.logActionWithScope(
                if (itemData.youtubeInfo?.isFromYoutubeCrack == true) {
                    "ytb_resource_share_click"
                } else {
                    "resource_share_click"
                }, "home", "slide", slideId
            ) {
                ShareResourceUtils.fillTraceParams(this, itemData)
            }
            // Reports the share against the item's server short URL.
            ResourceActionUtil().trackShare(itemData.reportServerShortUrl)
        }


        // 点击头像进入用户主页
        ivAvatar.setOnClickListener {
            goUserProfilePage(ivAvatar.context, itemData)
        }
        tvUserName.setOnClickListener {
            goUserProfilePage(tvUserName.context, itemData)
        }
    }

    /**
     * Only raises the shared maximum. For example, with a stored 400 and a measured 520 it becomes
     * 520, while a measured 300 leaves it unchanged. The listener removes itself after the first
     * callback, so each holder reports once.
     */
    override fun onGlobalLayout() {
        if ((maxHeightLiveData.value ?: 0) < itemView.measuredHeight) {
            mHeight = itemView.measuredHeight
            maxHeightLiveData.value = mHeight
        }
        itemView.viewTreeObserver.removeOnGlobalLayoutListener(this)
    }

    /**
     * The crop is centred and the width comes from the remote ratio. For example, with a 1000x600
     * bitmap, a ratio of 0.3 and hwRatio 1.78, the width is 300, the height 534, left 350 and top
     * 33.
     */
    private fun crop2ShortsBitmap(bitmap: Bitmap, hwRatio: Float): Bitmap? {
        try {
            val targetWidth = (bitmap.width * shortsHorizontalCropRatio).toInt()
            val targetHeight = (targetWidth * hwRatio).toInt()

            // 计算裁剪区域，使其处于图片中心
            val left = (bitmap.width - targetWidth) / 2
            val top = (bitmap.height - targetHeight) / 2
            // If the crop box goes outside the bitmap, createBitmap throws and null is returned.
            // For example, with hwRatio 2.5 the same bitmap needs height 750, which gives top -75.
            return Bitmap.createBitmap(bitmap, left, top, targetWidth, targetHeight)
        } catch (_: Throwable) {
        }
        return null
    }

    /**
     * Opens the sharer's profile; contexts that are not a FragmentActivity are ignored.
     */
    private fun goUserProfilePage(context: Context, itemData: ShareResourceDataItem) {
        val activity = context as? FragmentActivity ?: return
        UserProfileActivity.startFromShareData(activity, itemData)
    }

    /**
     * The crop ratio is read once, when the class is initialised, so changes to the remote config
     * after that point do not affect holders.
     */
    companion object {
        // 默认裁剪的 image
        private val shortsHorizontalCropRatio: Float =
            runCatching {
                // A read that throws, or a null result, falls back to 0.3.
                RemoteConfigHolder.ConfigStore.getDouble("horizontal_resource_image_crop_ratio")
            }.getOrNull()?.toFloat()
                ?: 0.3f
    }

}
