/*
 * Binds one shared-resource card in a slide's RecyclerView: a thumbnail sized to the resource's
 * aspect ratio, episode or duration text, title, sharer avatar and name, and share, download and
 * profile click handlers. Each holder reports its laid-out height once into a shared
 * MutableLiveData that keeps only the largest height seen. Download takes one of two routes: items
 * with from == 3 run a ParseWorker that feeds a ParseViewModel shown in a NetSearchDialogFragment,
 * while other items open the save dialog through DriveContext and pass the chosen folder to
 * ShareResourceSaveModule. Each bind call resets text and images, clears the previous Glide target
 * and replaces every click listener.
 */
package com.jaldevel.drive.shareresource.ui.adapter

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
import com.jaldevel.drive.BaseActivity
import com.jaldevel.drive.base.imageloader.ImageLoader
import com.jaldevel.drive.base.imageloader.ImageViewLoader
import com.jaldevel.drive.business.widget.CornerTransformation
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.config.FirebaseConfigHolder
import com.jaldevel.drive.embedded.player.playback.BannerUrls
import com.jaldevel.drive.kernel.util.ToastUtils
import com.jaldevel.drive.network.search.ui.NetSearchDialogFragment
import com.jaldevel.drive.network.search.ui.model.MediaOption
import com.jaldevel.drive.network.search.ui.model.ParseItem
import com.jaldevel.drive.network.search.ui.model.ParseResult
import com.jaldevel.drive.network.search.ui.model.ParseResult2
import com.jaldevel.drive.network.search.ui.viewmodel.ParseViewModel
import com.jaldevel.drive.shareresource.ShareResourceHelper
import com.jaldevel.drive.shareresource.model.ShareResourceDataItem
import com.jaldevel.drive.shareresource.model.ShareResourceEventTrace
import com.jaldevel.drive.shareresource.module.ShareResourceSaveModule
import com.jaldevel.drive.shareresource.ui.UserProfileActivity
import com.jaldevel.drive.shareresource.util.ShareReportHelper
import com.jaldevel.drive.shareresource.viewmodel.SortVideoOfflineDownloadParams
import com.jaldevel.drive.statistics.clickEventTrace
import com.jaldevel.drive.ui.share.ShareOption
import com.jaldevel.drive.ui.widget.CircleImageView
import com.jaldevel.drive.ui.widget.roundedimageview.RoundedImageView
import com.jaldevel.drive.util.FeatureSwitch
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.gson.JsonObject
import com.torsavio.kotlin.extension.Tag
import com.torsavio.united.core.util.TextUtils2
import com.torsavio.united.international.webplayer.parser.work.ParseWorker
import com.torsavio.united.widget.ViewVisibilityUtils
import rubik.generate.context.jaldevel_com_jaldevel_drive_sharelink.SharelinkContext
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext

/**
 * Holder for one resource card; slideId picks the shorts thumbnail path and tags every trace
 * event, and maxHeightLiveData is shared with other holders so they can agree on the tallest card.
 */
@Tag("DataViewHolder")
class AggregationViewHolder(
    private val slideId: String,
    itemView: View,
    private val maxHeightLiveData: MutableLiveData<Int>
) : RecyclerView.ViewHolder(itemView), ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Views are looked up lazily, once per holder on first access, and then reused across rebinds.
     */
    private val imgThumbnail: ImageView by lazy { itemView.findViewById(R.id.img_thumbnail) }
    private val tvName: TextView by lazy { itemView.findViewById(R.id.tv_name) }
    private val tvSecondInfo: TextView by lazy { itemView.findViewById(R.id.tv_second_info) }
    private val ivAvatar: CircleImageView by lazy { itemView.findViewById(R.id.imgGlobalHistoryHeadImg) }
    private val tvUserName: TextView by lazy { itemView.findViewById(R.id.tv_user_name) }
    /**
     * The share and download buttons are internal rather than private, so other code in the module
     * can reach them.
     */
    internal val shareBtn: ImageView by lazy { itemView.findViewById(R.id.img_share) }
    internal val downloadBtn: ImageView by lazy { itemView.findViewById(R.id.img_download) }
    private val ivThumbBg: RoundedImageView by lazy { itemView.findViewById(R.id.iv_thumb_bg) }

    /**
     * Height-reporting state: 0 means no layout listener has been registered yet, -1 means it has
     * been registered, and a positive value is the height this holder last published as the new
     * maximum.
     */
    private var mHeight: Int = 0

    /**
     * Kept so the next bind can clear a still-running shorts bitmap load before starting another.
     */
    private var shortsTarget: SimpleTarget<Bitmap>? = null

    fun bind(itemData: ShareResourceDataItem) {
        // Only the first bind registers the layout listener; setting -1 prevents later binds from
        // adding it again.
        if (mHeight == 0) {
            mHeight = -1
            itemView.viewTreeObserver.addOnGlobalLayoutListener(this)
        }
        // A missing picSize falls back to 1 for both sides, giving a 1:1 ratio.
        val width = itemData.resourceInfo.picSize?.width ?: 1
        val height = itemData.resourceInfo.picSize?.height ?: 1
        // Clearing the old target cancels its load, so a bitmap requested for the previous item
        // cannot arrive in this rebound card.
        shortsTarget?.let { Glide.with(itemView.context).clear(it) }
        shortsTarget = null
        imgThumbnail.setImageResource(0)
        tvName.text = ""
        tvSecondInfo.text = ""
        ViewVisibilityUtils.hide(imgThumbnail)
        // The cover URL is preferred; the thumbnail URL is used only when the cover URL is null or
        // empty.
        var thumbnailUrl = itemData.shareInfo.shareCover?.coverUrl3
        if (thumbnailUrl.isNullOrEmpty()) {
            thumbnailUrl = itemData.shareInfo.shareThumbs?.thumbUrl3
        }
        val isShortsSlide = slideId == "2001"

        val options = RequestOptions().transform(
            CornerTransformation(4)
        )

        // With no URL at all, both image views stay as they were reset above and no load starts.
        if (!thumbnailUrl.isNullOrEmpty()) {
            if (isShortsSlide) {
                // Shorts slides load a raw bitmap and crop it themselves instead of letting Glide
                // fit the image into the view.
                shortsTarget = Glide.with(itemView.context).asBitmap()
                    .load(thumbnailUrl)
                    .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.czF))
                    .into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            // For picSize 1080x1920 the ratio passed is 1920/1080 ≈ 1.78, so the
                            // crop keeps the card's portrait shape.
                            val bitmap = crop2ShortsBitmap(resource, height.toFloat() / width)
                            ivThumbBg.setImageBitmap(bitmap)
                            imgThumbnail.setImageBitmap(bitmap)
                        }
                    })
            } else {
                // The foreground gets a placeholder through ImageViewLoader, while the background
                // view is loaded separately with rounded corners.
                ImageViewLoader.showImage(imgThumbnail, thumbnailUrl, R.drawable.icon_placeholder_resource)

                Glide.with(itemView.context).load(thumbnailUrl)
                    .apply(options.aId())
                    .into(ivThumbBg)
            }
        }
        val lp = imgThumbnail.layoutParams as ConstraintLayout.LayoutParams
        // With picSize 1080x1920 this becomes "H,1080:1920", so the thumbnail's height is derived
        // from its width in that ratio.
        lp.dimensionRatio = "H,${width}:${height}"
        imgThumbnail.layoutParams = lp
        // Series show either "updated to" or "total" episodes using tvCnt; other items show a
        // duration only when it is positive, otherwise the text stays empty.
        if (ShareResourceHelper.isSeriesResource(itemData)) {
            tvSecondInfo.text = if (itemData.resourceInfo.isRecentlyUpdate) {
                itemView.resources.getString(R.string.video_set_profile_update_to_episode, itemData.resourceInfo.tvCnt)
            } else {
                itemView.resources.getString(R.string.video_set_profile_total_episode, itemData.resourceInfo.tvCnt)
            }
        } else if (itemData.shareInfo.duration > 0) {
            // The duration is multiplied by 1000 before it is formatted.
            tvSecondInfo.text = TextUtils2.TimeFormatter.formatDuration(itemData.shareInfo.duration * 1000, true)
        }
        ViewVisibilityUtils.hide(tvName)
        // from == 3: resource parsed from YouTube
        tvName.text = if (itemData.from == 3) {
            itemData.resourceInfo.name
        } else {
            ShareResourceEventTrace.buildShareTitle(itemData.shareInfo)
        }
        // The default head is set first, so an empty avatar URL leaves the default rather than the
        // previous item's image.
        ivAvatar.setImageResource(R.drawable.def_head_portrait_new)
        itemData.shareUser.userHeadUrl.takeIf { !it.isNullOrEmpty() }?.let {
            ImageLoader.instance().loadWithPlaceholder(
                it,
                R.drawable.def_head_portrait_new,
                ivAvatar
            )
        }
        ViewVisibilityUtils.hide(tvUserName)
        tvUserName.text = itemData.shareUser.userName
        JsonObject().addProperty("url", itemData.shareInfo.link)
        // The listener captures this bind's itemData, and each rebind replaces it.
        downloadBtn.setOnClickListener {
            var dialog: DialogFragment? = null
            val context = downloadBtn.context
            // Clicks from a context that is not a FragmentActivity do nothing, and no trace event
            // is sent.
            if (context !is FragmentActivity) {
                return@setOnClickListener
            }
            val activity = context
            if (itemData.from == 3) {
                // A new ParseViewModel is created for every click, so parse state is never shared
                // between clicks.
                val viewModel = ParseViewModel(activity.application)
                val originResId = itemData.youtubeInfo?.origin_res_id
                // Sends a save-result trace only when at least one of the two flags in the pair is
                // true; a null pair or two false flags send nothing.
                val onResultByTracker =
                    Observer<Pair<Boolean, Boolean>?> { statusCode ->
                        if (statusCode != null) {
                            val localDownloaded = statusCode.first
                            val shareResourceDownloaded = statusCode.second
                            if (localDownloaded || shareResourceDownloaded) {
                                val resultStr = when {
                                    localDownloaded && shareResourceDownloaded -> "both"
                                    localDownloaded -> "cloud"
                                    shareResourceDownloaded -> "local"
                                    else -> ""
                                }
                                clickEventTrace(
                                    "resource_save_result_click",
                                    "home",
                                    "slide",
                                    slideId
                                ) {
                                    ShareResourceEventTrace.fillCommonParams(this, itemData)
                                    to("result", resultStr)
                                }
                            }
                        }
                    }

                if (originResId != null) {
                    // Posts state 1 before the worker starts, then posts either state 0 with the
                    // parsed result or state 2 with the failure text and icon; postValue is used
                    // because LiveData allows it from any thread.
                    fun startParse() {
                        viewModel.stateLiveData().postValue(
                            ParseResult2(1)
                        )
                        // 创建 ParseWorker 并开始解析
                        ParseWorker(originResId) { _, info ->
                            // 根据解析结果更新 viewModel
                            if (info != null) {
                                // 将 YoutubeVideoInfo 转换为 ParseItem
                                val videoResolutions = info.videoList?.map { video ->
                                    MediaOption(
                                        url = video.url ?: "",
                                        label = video.resolution,
                                        size = video.size,
                                        extension = "mp4"
                                    )
                                } ?: emptyList()
                                // In each converted list the last option is the one marked
                                // selected; an empty list marks none.
                                videoResolutions.lastOrNull()?.selected = true
                                val audioResolutions = info.audioList?.map { video ->
                                    MediaOption(
                                        url = video.url ?: "",
                                        label = video.resolution,
                                        size = video.size,
                                        extension = "m4a"
                                    )
                                } ?: emptyList()
                                audioResolutions.lastOrNull()?.selected = true
                                val list = listOf(
                                    ParseItem(
                                        info.detailInfo?.title ?: "",
                                        "",
                                        "",
                                        info.detailInfo?.thumbnail?.thumbnails?.getOrNull(0)?.url ?: "",
                                        R.drawable.ic_web_player_video_default_icon,
                                        info.videoList?.getOrNull(0)?.duration ?: "",
                                        1,
                                        "",
                                        false,
                                        videoResolutions = videoResolutions,
                                        audioResolutions = audioResolutions,
                                    )
                                )
                                // The list holds exactly one ParseItem, and it is marked selected.
                                list.lastOrNull()?.selected = true

                                val parseResult = ParseResult(
                                    1, list
                                )
                                viewModel.stateLiveData().postValue(
                                    ParseResult2(
                                        0,
                                        parseResult = parseResult
                                    )
                                )
                            } else {
                                // 解析失败
                                viewModel.stateLiveData().postValue(
                                    ParseResult2(
                                        2,
                                        activity.getString(R.string.parse_failed),
                                        R.drawable.youtube_base_all_parse_failed
                                    )
                                )
                            }
                        }.start()

                        // startParse runs once here and again from the dialog callback, so the
                        // observer is removed before it is re-added to avoid duplicate trace
                        // events; it is bound to the activity's lifecycle.
                        viewModel.resultLiveData().removeObserver(onResultByTracker)
                        viewModel.resultLiveData().observe(activity, onResultByTracker)
                    }

                    // Parsing starts before the dialog is shown, and the lambda passed to the
                    // dialog runs startParse again.
                    startParse()
                    NetSearchDialogFragment.show(activity, viewModel) {
                        startParse()
                    }
                } else {
                    // Without an origin id no worker starts, the failure state is posted at once
                    // and a toast tells the user.
                    ToastUtils.showToast(R.string.parse_failed)
                    viewModel.stateLiveData().postValue(
                        ParseResult2(
                            2,
                            activity.getString(R.string.parse_failed),
                            R.drawable.youtube_base_all_parse_failed
                        )
                    )
                }
            } else {
                // The second lambda receives the folder the user chose and whether to save only
                // local shorts; the third receives the dialog before it is shown.
                DriveContext.showShareResourceSave(
                    itemData.from != 3 && !ShareResourceHelper.isSeriesResource(itemData),
                    { dir: CloudFile, onlySaveLocalShorts: Boolean ->
                        clickEventTrace(
                            "resource_save_result_click",
                            "home",
                            "slide",
                            slideId
                        ) {
                            ShareResourceEventTrace.fillCommonParams(this, itemData)
                            // A local-only save is traced as "both", and every other save as
                            // "cloud".
                            to("result", if (onlySaveLocalShorts) "both" else "cloud")
                        }
                        if (itemData.from == 3) {
                            when (activity) {
                                is BaseActivity -> {
                                    SortVideoOfflineDownloadParams(
                                        BannerUrls.toPlayerId(
                                            (itemData.youtubeInfo?.origin_res_id ?: "")
                                        )
                                    ).let { params ->
                                        ShareResourceSaveModule().saveResource(
                                            activity as BaseActivity,
                                            itemData,
                                            params,
                                            dir.filePath
                                        ).observe(activity) { pair ->
                                            dialog?.dismissAllowingStateLoss()
                                            // A first value of zero or below in the save result
                                            // shows the create-file-failed toast; the dialog is
                                            // dismissed in either case.
                                            if (pair.first <= 0) {
                                                ToastUtils.showToast(R.string.youtube_cloud_create_file_failed)
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            // The non-parsed path hands the chosen folder and the local-only flag
                            // to ShareResourceSaveModule.save.
                            ShareResourceSaveModule().save(activity, dir, itemData, onlySaveLocalShorts)
                        }
                    },
                    {
                        // The dialog is stored so the save-result observer above can dismiss it.
                        dialog = it
                        it.apply {
                            // If the dialog has no arguments bundle, neither flag is set.
                            arguments?.putBoolean(
                                "extra_auto_close_tag",
                                itemData.from != 3
                            )
                            arguments?.putBoolean("extra_need_set_dark_mode", false)
                            // showNow adds the dialog at once, using an empty tag.
                            showNow(activity.supportFragmentManager, "")
                        }
                    }
                )
            }
            // The save-click trace fires on every download click from a FragmentActivity, after
            // either branch has started.
            clickEventTrace(
                "resource_save_click",
                "home",
                "slide",
                slideId
            ) {
                ShareResourceEventTrace.fillCommonParams(this, itemData)
            }
        }
        // YouTube resources hide the download button while the feature switch is off; every other
        // item shows it.
        if (itemData.isYoutubeResource && !FeatureSwitch.isYoutubeDownloadEnabled()) {
            ViewVisibilityUtils.hide(downloadBtn)
        } else {
            ViewVisibilityUtils.show(downloadBtn)
        }
        // The button is hidden or shown before the listener is set, and the listener is replaced
        // on every bind like the download one.
        shareBtn.setOnClickListener {
            val context = downloadBtn.context
            if (context !is FragmentActivity) {
                return@setOnClickListener
            }
            val activity = context
            // The share option carries the share link and resource id, with direct share turned
            // off.
            ShareOption.Builder(activity).apply {
                setLink(itemData.shareInfo.link)
                setFileId(itemData.resourceInfo.id)
                setDirectShare(false)
            }.build().let {
                // If no controller is returned, no share starts, but the trace and the report
                // below still run.
                SharelinkContext.createFileShareController(
                    activity,
                    it,
                    null,
                    3
                )?.startShare()
            }
            // Items from the YouTube crack path are traced under a separate share event name.
            clickEventTrace(
                if (itemData.youtubeInfo?.isFromYoutubeCrack == true) {
                    "ytb_resource_share_click"
                } else {
                    "resource_share_click"
                },
                "home",
                "slide",
                slideId
            ) { ShareResourceEventTrace.fillCommonParams(this, itemData) }
            // The share is also reported using the item's report short URL.
            ShareReportHelper().report(itemData.reportServerShortUrl)
        }
        // The avatar and the user name both open the same profile page for this item's sharer.
        ivAvatar.setOnClickListener {
            goUserProfilePage(ivAvatar.context, itemData)
        }
        tvUserName.setOnClickListener {
            goUserProfilePage(tvUserName.context, itemData)
        }
    }

    /**
     * Contexts that are not a FragmentActivity are ignored, so no profile page opens.
     */
    private fun goUserProfilePage(context: Context, itemData: ShareResourceDataItem) {
        if (context !is FragmentActivity) {
            return
        }
        val activity = context
        UserProfileActivity.start(activity, itemData)
    }

    /**
     * Keeps a centred window whose width is the configured fraction of the source. With width
     * 1000, ratio 0.3 and hwRatio 1.78, that is 300 by 534 pixels starting at x = 350. If the
     * source is shorter than the target height, createBitmap throws, and null is returned, which
     * leaves both image views empty.
     */
    private fun crop2ShortsBitmap(bitmap: Bitmap, hwRatio: Float): Bitmap? {
        return kotlin.runCatching {
            val targetWidth = (bitmap.width * shortsHorizontalCropRatio).toInt()
            val targetHeight = (targetWidth * hwRatio).toInt()
            Bitmap.createBitmap(
                bitmap,
                (bitmap.width - targetWidth) / 2,
                (bitmap.height - targetHeight) / 2,
                targetWidth, targetHeight
            )
        }.getOrNull()
    }

    /**
     * Runs after the first layout. It publishes this item's height only when it is larger than the
     * stored maximum, then removes itself so each holder reports at most once.
     */
    override fun onGlobalLayout() {
        // A null maximum counts as 0, so the first holder to lay out always publishes its height.
        if ((maxHeightLiveData.value ?: 0) < itemView.measuredHeight) {
            mHeight = itemView.measuredHeight
            maxHeightLiveData.value = mHeight
        }
        itemView.viewTreeObserver.removeOnGlobalLayoutListener(this)
    }

    /**
     * The crop ratio is read from remote config once, when the companion is first used.
     */
    companion object {
        /**
         * If reading the config throws, the ratio falls back to 0.3, and every crop then keeps 30%
         * of the source width.
         */
        val shortsHorizontalCropRatio: Float = kotlin.runCatching {
            FirebaseConfigHolder.getDouble("horizontal_resource_image_crop_ratio")
        }.getOrNull()?.toFloat() ?: 0.3f
    }
}
