package com.jaldevel.drive.shareresource.ui

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AlphaAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders

import com.jaldevel.drive.BaseActivity
import com.jaldevel.drive.BaseApplication
import com.jaldevel.drive.R
import com.jaldevel.drive.ads.AdManager
import com.jaldevel.drive.base.network.NetworkUtils
import com.jaldevel.drive.base.utils.PerformanceTracker
import com.jaldevel.drive.base.utils.SizeUtils
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.cloudfile.service.CloudFileService
import com.jaldevel.drive.dynamic.business.db.shareresource.model.GuideType
import com.jaldevel.drive.viewmodel.ViewModelFactories
import com.jaldevel.drive.embedded.player.playback.BannerUrls
import com.jaldevel.drive.embedded.player.ui.video.IVideoPlayController
import com.jaldevel.drive.embedded.player.viewmodel.PlayerViewModel
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils
import com.jaldevel.drive.kernel.util.ToastUtils
import com.jaldevel.drive.network.search.ui.NetSearchDialogFragment
import com.jaldevel.drive.network.search.ui.model.ParseResult2
import com.jaldevel.drive.network.search.ui.viewmodel.ParseViewModel
import com.jaldevel.drive.shareresource.ShareResourceLiveDataProvider
import com.jaldevel.drive.shareresource.ShareResourceReporter
import com.jaldevel.drive.shareresource.isSeries
import com.jaldevel.drive.shareresource.model.EventTrace
import com.jaldevel.drive.shareresource.model.ShareResourceDataItem
import com.jaldevel.drive.shareresource.module.ShareResourceSaveModule
import com.jaldevel.drive.shareresource.ui.adapter.VideoFeedAdapter
import com.jaldevel.drive.shareresource.ui.state.SeriesUiItemState
import com.jaldevel.drive.shareresource.ui.view.DetailsSeriesListView
import com.jaldevel.drive.shareresource.ui.view.OnSeriesListFakeDialogListener
import com.jaldevel.drive.shareresource.ui.view.SeriesListDialog
import com.jaldevel.drive.shareresource.ui.view.ShareResourceFeedView
import com.jaldevel.drive.shareresource.ui.view.ShareResourceSaveDialog
import com.jaldevel.drive.shareresource.util.ShareReportHelper
import com.jaldevel.drive.shareresource.viewmodel.DetailViewModel
import com.jaldevel.drive.shareresource.viewmodel.SeriesFeedViewModel
import com.jaldevel.drive.shareresource.viewmodel.ShareResourceGuideViewModel
import com.jaldevel.drive.shareresource.viewmodel.SortVideoOfflineDownloadParams
import com.jaldevel.drive.shareresource.viewmodel.VideoResourcesViewModel
import com.jaldevel.drive.statistics.StatisticsLogger
import com.jaldevel.drive.ui.widget.BaseFragment
import com.jaldevel.drive.util.FeatureSwitch
import com.google.gson.JsonObject
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.torsavio.united.core.os.livedata.observeResult
import com.torsavio.united.core.os.livedata.observeValue
import com.torsavio.united.widget.ViewVisibilityUtils

import java.io.Serializable

import rubik.generate.context.jaldevel_com_jaldevel_drive_files.FilesContext
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext

/**
 * Views are looked up by id each time they are needed rather than kept in fields, so each access
 * goes through requireView() and needs the fragment's view to exist.
 */
@Tag("DetailContentFragment")
open class DetailContentFragment : BaseFragment() {

    /**
     * Scoped to the host activity, so it is shared with the activity and any sibling fragment.
     * lazy keeps the first result, so if the first read happens while the fragment has no
     * activity, the value stays null for this instance.
     */
    private val detailViewModel: DetailViewModel? by lazy {
        activity?.let { ViewModelProviders.of(it).get(DetailViewModel::class.java) }
    }

    /**
     * Scoped to this fragment, so it is cleared with the fragment and is not shared with the
     * activity. It is handed to the feed view in showFeedView.
     */
    private val videoResourcesViewModel: VideoResourcesViewModel by lazy {
        ViewModelProviders.of(this).get(VideoResourcesViewModel::class.java)
    }

    /**
     * Fragment-scoped. Its seriesList value is the list source for both the "more" series dialog
     * and the series save dialog.
     */
    private val seriesFeedViewModel: SeriesFeedViewModel by lazy {
        ViewModelProviders.of(this).get(SeriesFeedViewModel::class.java)
    }

    /**
     * Deserialized from the arguments in onCreateView. onLikeClick later changes likeNum and
     * likeState on this same object.
     */
    private var resourceData: ShareResourceDataItem? = null
    /**
     * A requested action from the arguments. performClickPanel carries it out once and then sets
     * it to -1, so later detail emissions do not repeat it.
     */
    private var action: Int? = null

    private val videoFeedAdapter: VideoFeedAdapter by lazy {
        VideoFeedAdapter(this)
    }

    /**
     * Created on the first "more" click and reused after that. It is dismissed in onStop, on back
     * press, and when seriesVisible turns false.
     */
    private var seriesListDialog: SeriesListDialog? = null
    /**
     * Set when the series save dialog is shown. While it is non-null, onActivityResult passes the
     * path-picker result to it instead of saving directly.
     */
    private var saveDialog: SaveDialog? = null
    /**
     * Dismissed and cleared in saveFile when the save result arrives for a resource whose from is
     * 3.
     */
    var saveToDialog: DialogFragment? = null

    /**
     * 系列列表 Dialog 的高度
     */
    private var seriesDialogHeight: Int = 0

    /**
     * Target folder for cloud saves. It starts at the root "/" and is replaced by the folder
     * picked in the path picker, so later saves reuse the last choice.
     */
    private var rootSelectFilePath = CloudFile("/")

    /**
     * Private and never set to false in this class, so onLikeClick always returns before
     * recordEvent(5052, ...) while it stays true.
     */
    private var isFromLocalData = true

    /**
     * Takes the title shown by initLabelAndPanel, or "" when there is no title.
     */
    private var videoTitle: String = ""

    /**
     * 上次的播放进度
     */
    private var lastSeekProgress: Long = 0L

    /**
     * Single layout. Every findViewById in this class resolves against the view inflated from it.
     */
    private fun getLayoutId() = R.layout.fragment_share_resource_details_content

    /**
     * Arguments are read before inflation. If the stored object is not a ShareResourceDataItem,
     * the safe cast leaves resourceData null rather than throwing.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val data = arguments?.getSerializable("param_share_resource_detail_object")
        resourceData = data as? ShareResourceDataItem
        // newInstance always writes this key. A Bundle without it would give 0, which
        // performClickPanel treats as a save request.
        action = arguments?.getInt("param_share_resource_detail_action")
        return inflater.inflate(getLayoutId(), container, false)
    }

    /**
     * init runs here rather than in onCreateView because it needs requireView() and
     * viewLifecycleOwner.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    /**
     * Bundle.getLong returns 0L when the key is missing, so the also block below runs whenever
     * arguments exist, with shareResId as 0 in that case.
     */
    private fun init() {
        arguments?.getInt("param_share_resource_kind")
        // Observed with viewLifecycleOwner, so every emission runs the label, feed and progress
        // setup again while the view is alive. This is why performClickPanel resets action.
        arguments?.getLong("param_share_resource_id")?.also { shareResId ->
            detailViewModel?.loadDetail(requireContext(), shareResId)?.observeValue(viewLifecycleOwner) {
                // 上报进入视频播放页事件(落地页)
                ShareResourceReporter.report(it)
                // The panel listeners are wired before showFeedView, because initLabelAndPanel
                // ends by carrying out the requested action, which clicks those views.
                initLabelAndPanel(shareResId)
                showFeedView(it, shareResId)
                seekProgressIfNeed()
            }

            // panel_container has height 0 until its first layout. A one-shot global-layout
            // listener reads the height once the panel has been measured.
            requireView().findViewById<ConstraintLayout>(R.id.panel_container)
                ?.viewTreeObserver?.addOnGlobalLayoutListener(
                    object : ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            // 系列列表 Dialog 覆盖在面板上，高度取面板的高度
                            seriesDialogHeight =
                                requireView().findViewById<ConstraintLayout>(R.id.panel_container)?.height ?: 0
                            // Removed after the first callback, so the height is captured once.
                            // Later resizes of the panel do not change seriesDialogHeight.
                            view?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                        }
                    }
                )
            // initListener and initBanner run once per view, not on each detail emission.
            initListener(shareResId)
            initBanner()
        }
    }

    /**
     * Only for non-series resources. A stored progress of null is kept as 0.
     */
    private fun seekProgressIfNeed() {
        // isSeries() == false is also false when resourceData is null, so nothing is observed
        // without data.
        if (resourceData?.isSeries() == false) {
            val data = resourceData ?: return
            detailViewModel?.getSeekProgress(data.resourceInfo.id)?.observeValue(viewLifecycleOwner) { progress ->
                lastSeekProgress = progress ?: 0L
            }
        }
    }

    /**
     * The banner shows only when ads are enabled and a banner view is ready. Otherwise the
     * container is hidden or left as it is.
     */
    private fun initBanner() {
        // Returns without any change if the layout has no banner container.
        requireView().findViewById<FrameLayout>(R.id.fl_resource_video_detail_banner_container) ?: return
        if (!AdManager.banner.isEnabled()) {
            ViewVisibilityUtils.hide(requireView().findViewById<FrameLayout>(R.id.fl_resource_video_detail_banner_container))
            return
        }
        val activity = this.activity ?: return
        // The width in dp is the screen width less 20. For example, if px2dp gives 360, the banner
        // is requested at 340 dp.
        AdManager.banner.loadBanner(
            activity,
            SizeUtils.px2dp(DeviceInfoUtils.getScreenWidth()) - 20
        ) { }
        // Returns here when no banner view is available yet, so the container keeps its current
        // visibility.
        val bannerView = AdManager.banner.getBannerView() ?: return
        // Clears the container before adding, so running init again leaves a single banner in it.
        requireView().findViewById<FrameLayout>(R.id.fl_resource_video_detail_banner_container).removeAllViews()
        requireView().findViewById<FrameLayout>(R.id.fl_resource_video_detail_banner_container).addView(bannerView)
        ViewVisibilityUtils.show(requireView().findViewById<FrameLayout>(R.id.fl_resource_video_detail_banner_container))
    }

    /**
     * For series, the episode strip is set up first and shadow_top gets a 13 dp top margin. Other
     * resources get 24 dp.
     */
    private fun showFeedView(dataItem: ShareResourceDataItem, shareResId: Long) {

        val topMargin = if (dataItem.isSeries()) {
            showSeriesDataFeedView(dataItem, shareResId)
            SizeUtils.dp2px(13F)
        } else {
            SizeUtils.dp2px(24F)
        }

        // The resource id is passed as a string, the origin_res_id falls back to "", and the crack
        // flag is true only when youtubeInfo is present and reports it.
        requireView().findViewById<ShareResourceFeedView>(R.id.feed_view_share_resource_detail)?.let { feedView ->
            feedView.initData(
                videoFeedAdapter, dataItem.resourceInfo.id.toString(),
                shareResId, dataItem.youtubeInfo?.origin_res_id ?: "",
                dataItem.youtubeInfo?.isFromYoutubeCrack() == true,
                videoResourcesViewModel,
                this
            )
        }

        val feedView = requireView().findViewById<ShareResourceFeedView>(R.id.feed_view_share_resource_detail)
        // Forces the feed's first child to MATCH_PARENT height. Assigning layoutParams back makes
        // the view request a new layout.
        feedView?.getChildAt(0)?.layoutParams = feedView?.getChildAt(0)?.layoutParams?.also { param ->
            param.height = ViewGroup.LayoutParams.MATCH_PARENT
        }

        // shadow_top stays hidden until the feed reports that loading has finished.
        feedView?.setOnDataLoadFinishListener {
            requireView().findViewById<LinearLayout>(R.id.shadow_top)?.let {
                ViewVisibilityUtils.show(it)
            }
        }

        // Tapping a feed item resets playback on the activity-scoped PlayerViewModel before
        // whatever the feed itself does on the tap.
        feedView?.setOnItemClickListener {
            activity?.let { listener ->
                ViewModelProviders.of(listener).get(PlayerViewModel::class.java)
            }?.resetPlaybackState()
        }

        // The cast requires shadow_top to sit in a ConstraintLayout. With any other parent it
        // throws ClassCastException.
        requireView().findViewById<LinearLayout>(R.id.shadow_top)?.let { view ->
            val params = view.layoutParams as ConstraintLayout.LayoutParams
            params.topMargin = topMargin
            // Assigning the params back is what applies the new margin.
            view.layoutParams = params
        }
    }

    private fun showSeriesDataFeedView(dataItem: ShareResourceDataItem, shareResId: Long) {
        requireView().findViewById<TextView>(R.id.shareInfoTitle)?.also {
            ViewVisibilityUtils.show(it)
        }
        requireView().findViewById<TextView>(R.id.shareInfoTitle)?.apply {
            text = EventTrace.getShareTitle(dataItem.shareInfo)
        }
        // The index of the episode being played, from newInstance. Without the key it is 0.
        val clickIndex = arguments?.getInt("index") ?: 0

        requireView().findViewById<DetailsSeriesListView>(R.id.detail_series_list)?.also {
            // Taps in this strip and in SeriesListDialog both end in onSeriesItemClick.
            it.setOnItemClickListener { seriesItemData: SeriesUiItemState, position: Int ->
                onSeriesItemClick(dataItem, seriesItemData, position)
            }
            // When loading completes, the callback scrolls to clickIndex and selects it through
            // refreshBottomInfoData.
            it.loadData(
                dataItem,
                seriesFeedViewModel,
                this, clickIndex
            ) { _, _ ->
                refreshBottomInfoData(dataItem.resourceInfo.id, dataItem, clickIndex)
            }
            it.setOnMoreBtnClickListener { onMoreSeriesBtnClick() }

        }
    }

    private fun onMoreSeriesBtnClick() {
        showSeriesListView()
    }

    /**
     * The dialog is built only when an activity exists, using the height captured at first layout,
     * which is 0 if layout has not happened yet. With no activity the dialog stays null and
     * nothing is shown.
     */
    private fun showSeriesListView() {
        if (seriesListDialog == null) {
            activity?.also {
                seriesListDialog = SeriesListDialog(it, seriesDialogHeight)
                seriesListDialog?.setDialogListener(object : OnSeriesListFakeDialogListener {
                    override fun onItemClick(
                        seriesItemData: SeriesUiItemState,
                        position: Int
                    ) {
                        // Reads the current resourceData field rather than a captured item, so the
                        // dialog always uses the latest data.
                        resourceData?.let { data ->
                            onSeriesItemClick(data, seriesItemData, position)
                        }
                    }
                })
            }
        }

        // Does nothing until seriesFeedViewModel has published a series list.
        seriesFeedViewModel.seriesList.value?.let {
            seriesListDialog?.showSeriesListDialog(it)
        }
    }

    private fun isSeriesListDialogShowing() = seriesListDialog?.isShowing ?: false

    /**
     * Switching episodes first resets the shared player's playback, guide and series state. It
     * then logs the click, moves the dialog selection and restarts banner auto-refresh. Finally it
     * opens a new detail activity for the chosen episode, with a share URL built from the
     * episode's path and fsId.
     */
    private fun onSeriesItemClick(
        dataItem: ShareResourceDataItem,
        seriesItemData: SeriesUiItemState, position: Int
    ) {

        activity?.let {
            ViewModelProviders.of(it).get(PlayerViewModel::class.java)
        }?.also { playerViewModel ->
            playerViewModel.resetPlaybackState()
            playerViewModel.resetGuideState()
            playerViewModel.resetSeriesState()
        }
        StatisticsLogger.logTrace(
            if (dataItem.youtubeInfo?.isFromYoutubeCrack() == true) "ytb_resource_click" else "resource_click",
            "detail",
            "episode"
        ) {
            // The trace always records the parent share link, not the episode URL.
            it.addProperty("url", dataItem.shareInfo.link)
        }
        seriesListDialog?.selectItem(position)
        AdManager.banner.startAutoRefresh()
        val shareUrl = ShareResourceLiveDataProvider.buildShareUrl(
            seriesItemData.path, dataItem.shareInfo.uk,
            dataItem.shareInfo.shareId, seriesItemData.fsId
        )
        activity?.let { listener ->
            val intent = ShareResourceDetailVideoActivity.buildIntent(
                listener,
                shareUrl,
                dataItem,
                2,
                position,
                seriesItemData.title,
                seriesItemData.md5,
                seriesItemData.fsId,
                fromRelatedResource = false
            )
            // startActivityForResult is called on the activity with request code 1, so any result
            // goes to the activity. This fragment's onActivityResult handles only 10001.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                listener.startActivity(intent)
            } else {
                listener.startActivityForResult(intent, 1)
            }
        }
    }

    private fun initLabelAndPanel(shareResId: Long) {
        val application = activity?.let { fragment ->
            fragment.application
        }
        // Also throws when the fragment has no activity, because a null value is not a
        // BaseApplication.
        if (application !is BaseApplication) {
            throw IllegalStateException("curApplication($application) is not BaseApplication")
        }
        // Unlike the other lookups in this class, this PlayerViewModel is scoped to the fragment
        // through a factory, so it is a separate instance from the activity-scoped one. It is used
        // only to record a timestamp.
        ViewModelProvider(
            this,
            ViewModelFactories.create(application)
        ).get(PlayerViewModel::class.java)?.also { playViewModel ->
            playViewModel.videoStatsRecorder?.record("get_video_info_end", System.currentTimeMillis())
        }
        // Title rules: a series uses the share title. A non-series resource uses the resource name
        // when from is 3, and the share title otherwise.
        val shareTitle: String? = if (resourceData?.isSeries() == true) {
            resourceData?.shareInfo?.let {
                EventTrace.getShareTitle(it)
            }
        } else {
            if (resourceData?.from == 3) {
                resourceData?.resourceInfo?.name
            } else {
                resourceData?.shareInfo?.let {
                    EventTrace.getShareTitle(it)
                }
            }
        }
        requireView().findViewById<TextView>(R.id.shareInfoTitle)?.let {
            it.text = shareTitle
        }
        requireView().findViewById<TextView>(R.id.shareInfoTitle)?.also {
            ViewVisibilityUtils.show(it)
        }

        videoTitle = shareTitle ?: ""
        // A negative likeNum is shown as 1 if the item is liked and 0 if not. For example, likeNum
        // -1 with LIKE state shows "1".
        val likeCount = (resourceData?.resourceInfo?.likeNum ?: 0).let {
            if (it < 0) {
                if (resourceData?.resourceInfo?.likeState
                    == ShareResourceDataItem.LikeStatus.LIKE.status
                ) {
                    1
                } else {
                    0
                }
            } else {
                resourceData?.resourceInfo?.likeNum ?: 0
            }
        }
        requireView().findViewById<TextView>(R.id.like_count)?.let {
            // Counts above 999 are capped. For example, 1200 shows as "999+".
            it.text = if (likeCount > 999) "999+" else likeCount.toString()
        }

        requireView().findViewById<TextView>(R.id.netErrorTips)?.apply {
            ViewVisibilityUtils.hide(this)
        }

        // The selected state mirrors the like state. onLikeClick reads it back as the current
        // state before toggling.
        requireView().findViewById<TextView>(R.id.like_count)?.let {
            it.isSelected = (
                resourceData?.resourceInfo?.likeState
                    == ShareResourceDataItem.LikeStatus.LIKE.status
                )
        }

        // The save button is hidden only for YouTube resources while the feature switch is off. In
        // every other case it is shown.
        if (resourceData?.isYoutubeResource() == true && !FeatureSwitch.isEnabled()) {
            requireView().findViewById<FrameLayout>(R.id.save_container)?.also {
                ViewVisibilityUtils.hide(it)
            }
        } else {
            requireView().findViewById<FrameLayout>(R.id.save_container)?.also {
                ViewVisibilityUtils.show(it)
            }
        }

        requireView().findViewById<FrameLayout>(R.id.save_container)?.also {
            it.setOnClickListener {
                // Series resources open the episode save dialog. In that case the guide panel and
                // panelShowing updates below do not run.
                if (resourceData?.isSeries() == true) {
                    resourceData?.also { rdi ->
                        showSaveSeriesDialog(rdi)
                    }
                } else {
                    // Returning here also skips the resource_save_click log at the end of the
                    // listener.
                    val fragment = activity ?: return@setOnClickListener
                    if (resourceData?.from == 3) {
                        // A new ParseViewModel is created on each click rather than taken from a
                        // provider, so no parse state carries over between clicks.
                        val viewModel = ParseViewModel(fragment.application)
                        val youtubeResId = resourceData?.youtubeInfo?.origin_res_id
                        if (youtubeResId != null) {
                            // Maps the (first, second) pair to a save type: both true gives
                            // "both", first only gives "cloud", second only gives "local". Two
                            // false values log nothing.
                            val saveClickObserver = Observer<Pair<Boolean, Boolean>?> { data ->
                                data ?: return@Observer
                                val saveType = if (data.first && data.second) {
                                    "both"
                                } else if (data.first) {
                                    "cloud"
                                } else if (data.second) {
                                    "local"
                                } else {
                                    return@Observer
                                }
                                StatisticsLogger.logTrace(
                                    "resource_save_result_click", "detail",
                                    "detail", "null"
                                ) { json ->
                                    json.addProperty("url", resourceData?.shareInfo?.link)
                                    json.addProperty("save_type", saveType)
                                }
                            }
                            // The same lambda runs the first parse and any retry requested from
                            // NetSearchDialogFragment.
                            val startParse = {
                                viewModel.parse(fragment, youtubeResId, saveClickObserver)
                            }
                            startParse()
                            NetSearchDialogFragment.show(fragment, viewModel) {
                                startParse()
                            }
                        } else {
                            // 2131560264: 解析失败的图标
                            ToastUtils.showToast(R.string.parse_failed)
                            viewModel.parseResultLiveData.postValue(
                                ParseResult2(2, fragment.getString(R.string.parse_failed), 2131560264)
                            )
                        }
                    } else {
                        // In this branch from is already not 3 and the series case was handled
                        // above, so this is true whenever resourceData is non-null.
                        val support1GShareResource = resourceData?.from != 3 &&
                                resourceData?.isSeries() == false
                        // The first callback opens the path picker. The second saves directly,
                        // passing the download flag, unless the activity is finishing.
                        DriveContext.showShareResourceSave(support1GShareResource,
                            { _, _ ->
                                startActivityForSelectSavePath()
                            },
                            { download ->
                                if (!fragment.isFinishing) {
                                    saveFile(download)
                                }
                            })
                    }
                    // After any non-series save click, the save guide fades out and the shared
                    // player is told the panel is no longer showing.
                    requireView().findViewById<LinearLayout>(R.id.save_guide_panel)?.also {
                        ViewVisibilityUtils.hideWithAnimation(it)
                    }

                    activity?.let { listener ->
                        ViewModelProviders.of(listener).get(PlayerViewModel::class.java)
                    }?.also {
                        it.panelShowing?.postValue(false)
                    }
                }
                // Logged for series clicks and for non-series clicks that got past the activity
                // check.
                StatisticsLogger.logTrace(
                    "resource_save_click", "detail", "detail", "null"
                ) { json ->
                    json.addProperty("url", resourceData?.shareInfo?.link)
                }

            }
        }

        requireView().findViewById<ImageView>(R.id.guide_panel_save_close)?.also { imageView ->
            imageView.setOnClickListener {
                requireView().findViewById<LinearLayout>(R.id.save_guide_panel)?.also {
                    ViewVisibilityUtils.hideWithAnimation(it)
                }
            }
        }
        requireView().findViewById<ImageView>(R.id.guide_panel_share_close)?.also { imageView ->
            imageView.setOnClickListener {
                requireView().findViewById<LinearLayout>(R.id.save_video_guide_center_fl)?.also {
                    // The close button fades out the share guide bubble that showShareGuide shows.
                    showWithAnimation(it, false)
                }
            }
        }

        requireView().findViewById<FrameLayout>(R.id.share_container)?.apply {
            setOnClickListener {
                // The second argument is the string form of isSeries(), so it is "true", "false"
                // or "null".
                StatisticsLogger.logEvent("share_resource_share_click", resourceData?.isSeries().toString())

                StatisticsLogger.logTrace(
                    if (resourceData?.youtubeInfo?.isFromYoutubeCrack() == true) "ytb_resource_share_click" else "resource_share_click",
                    "detail",
                    "detail",
                    "null"
                ) { json ->
                    json.addProperty("url", resourceData?.shareInfo?.link)
                }

                // Reporting and the share dialog need resourceData. The dialog opens only when the
                // activity implements IVideoPlayController.
                resourceData?.also { dataItem ->
                    ShareReportHelper().reportShare(dataItem.reportServerShortUrl)
                    (activity as? IVideoPlayController)?.showShareDialogFragment()
                }
            }
        }

        requireView().findViewById<FrameLayout>(R.id.detail_btn_like_container)?.apply {
            setOnClickListener {
                onLikeClick()
            }
        }
        // Runs last, so the save and share click listeners exist before performClick is called on
        // them.
        performClickPanel()
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode)
        // Leaving picture-in-picture hides the share guide bubble at once, without the fade.
        if (!isInPictureInPictureMode) {
            ViewVisibilityUtils.hide(requireView().findViewById<LinearLayout>(R.id.save_video_guide_center_fl))
        }
    }

    /**
     * Does nothing without a series list. It clears every item's selection, marks the episode at
     * clickIndex, and then opens the dialog.
     */
    private fun showSaveSeriesDialog(resourceDataItem: ShareResourceDataItem) {
        val listValue = seriesFeedViewModel.seriesList.value
        if (listValue.isNullOrEmpty()) {
            return
        }
        listValue.forEach {
            it.isSelected = false
        }
        val clickIndex = arguments?.getInt("index") ?: 0
        // clickIndex comes from the arguments and must be a valid index into the list.
        listValue[clickIndex].isSelected = true
        activity?.let {
            // Kept in saveDialog so a later path-picker result is passed to this dialog.
            saveDialog = SaveDialog(
                it, viewLifecycleOwner, resourceDataItem,
                listValue, clickIndex, "series_play")
            saveDialog?.show()
        }
    }

    /**
     * Runs on every detail emission. Resetting action to -1 makes the requested action happen only
     * once per fragment.
     */
    private fun performClickPanel() {
        // 0: 保存, 1: 分享, 2: 点赞, -1: 已处理
        when (action) {
            0 -> {
                requireView().findViewById<FrameLayout>(R.id.save_container)?.apply {
                    performClick()
                }
                action = -1
            }
            1 -> {
                requireView().findViewById<FrameLayout>(R.id.share_container)?.apply {
                    performClick()
                }
                action = -1
            }
            2 -> {
                // Like needs no view click and calls the handler directly.
                onLikeClick()
                action = -1
            }
        }

    }

    /**
     * calculationOnce stays false for the first 5000 ms, so a showGuideFlag of true during that
     * time is ignored. Only the first true after that queries the save guide.
     */
    private fun initListener(shareResId: Long) {
        var appearOnce = false
        var calculationOnce = false
        requireView().findViewById<LinearLayout>(R.id.save_video_guide_center_fl)?.run {
            // The delay is posted on save_video_guide_center_fl. If that view is missing, the
            // flags are never set and the save guide is never queried.
            postDelayed({ appearOnce = true; calculationOnce = true }, 5000)
        }
        // 小窗
        requireView().findViewById<FrameLayout>(R.id.detail_btn_fullscreen_container)?.apply {
            setOnClickListener {
                StatisticsLogger.logEvent("floating_bt_click", "detail")
                activity?.let {
                    if (it is IVideoPlayController) {
                        // Only an activity implementing IVideoPlayController can show the
                        // picture-in-picture fragment. Other activities ignore the tap.
                        it.disPlayVerticalPipVideoFragment()
                    }
                }
            }
        }

        // 显示引导气泡
        activity?.let {
            ViewModelProviders.of(it).get(PlayerViewModel::class.java)
        }?.also { playerViewModel ->
            playerViewModel.showGuideFlag?.observe(viewLifecycleOwner,
                Observer<Boolean> {
                    // Clearing calculationOnce limits the save-guide query to one per fragment
                    // view.
                    if (it && calculationOnce) {
                        calculationOnce = false
                        activity?.let { listener ->
                            ViewModelProviders.of(listener).get(ShareResourceGuideViewModel::class.java)
                        }?.also { shareResourceGuideViewModel ->
                            shareResourceGuideViewModel.queryGuide(
                                requireContext().applicationContext,
                                shareResId,
                                GuideType.SAVE.ordinal
                            )?.observeResult {}
                        }
                    }
                }
            )
        }

        // 选择保存路径
        activity?.let {
            ViewModelProviders.of(it).get(PlayerViewModel::class.java)
        }?.also { playerViewModel ->
            playerViewModel.selectPathFlag?.observe(viewLifecycleOwner,
                Observer<Boolean> { state ->
                    if (state) {
                        startActivityForSelectSavePath()
                        // Reset to false after handling. LiveData gives its latest value to new
                        // observers, so without the reset a recreated view would open the picker
                        // again.
                        playerViewModel.selectPathFlag?.value = !state
                    }
                }
            )
        }

        // 保存
        activity?.let {
            ViewModelProviders.of(it).get(PlayerViewModel::class.java)
        }?.also { playerViewModel ->
            playerViewModel.saveFlag?.observe(viewLifecycleOwner,
                Observer<Boolean> { state ->
                    if (state) {
                        // Reset before saving for the same reason, so a redelivered true does not
                        // start a second save.
                        playerViewModel.saveFlag?.value = !state
                        if (resourceData?.isSeries() == true) {
                            resourceData?.also { rdi ->
                                showSaveSeriesDialog(rdi)
                            }
                        } else {
                            // Passing false means a successful cloud save shows the share guide.
                            saveFile(false)
                        }
                    }
                }
            )
        }

        activity?.let {
            ViewModelProviders.of(it).get(PlayerViewModel::class.java)
        }?.also {
            it.eventLiveData?.observe(viewLifecycleOwner,
                Observer<Int> { event ->
                    val seriesIndex = arguments?.getInt("index") ?: 0
                    // 16: 显示面板, 19: 检查下一集, 21: 播放下一集
                    if (event == 16) {
                        // Acts like a tap on the save button, including its logging and guide
                        // hiding.
                        requireView().findViewById<FrameLayout>(R.id.save_container)?.performClick()
                    } else if (event == 19) {
                        "DetailContentFragment 收到 EVENT_PLAY_NEXT_CHECK  开始发送 EVENT_PLAY_NEXT_GUIDE".d()

                        // The next-episode guide is requested only when the strip has an episode
                        // after seriesIndex.
                        requireView().findViewById<DetailsSeriesListView>(R.id.detail_series_list)?.let { nextEp ->
                            if (nextEp.hasNextSeries(seriesIndex)) {
                                activity?.let {
                                    ViewModelProviders.of(it).get(PlayerViewModel::class.java)
                                }?.also { playerViewModel ->
                                    // 20: 下一集引导
                                    playerViewModel.postEvent(20)
                                }
                            }
                        }
                    } else if (event == 21) {
                        // Tries to play the episode at seriesIndex + 1. If the strip cannot play
                        // it, the player is told to reset.
                        requireView().findViewById<DetailsSeriesListView>(R.id.detail_series_list)?.also { nextEp ->
                            if (!nextEp.playSeriesByPosition(seriesIndex + 1)) {
                                activity?.let { listener ->
                                    ViewModelProviders.of(listener).get(PlayerViewModel::class.java)
                                }?.also { playerViewModel ->
                                    // 32: 重置播放
                                    playerViewModel.postEvent(32)
                                }
                            }
                        }

                    }
                }
            )
        }
        activity?.let {
            ViewModelProviders.of(it).get(PlayerViewModel::class.java)
        }?.also { playerViewModel ->
            playerViewModel.seriesVisible?.observe(viewLifecycleOwner, Observer {
                // Only a false or null value matters here: it closes the series dialog. A true
                // value changes nothing.
                if (it == true) {

                } else {
                    seriesListDialog?.dismiss()
                }
            })
        }
    }

    /**
     * Updates the like state optimistically. It sends the toggle to the server and flips the local
     * count, state and selected view right away without waiting for the result.
     */
    private fun onLikeClick() {

        val resourceData = this.resourceData ?: return
        val shareResId = resourceData.shareInfo.shareId
        context?.let {
            // When offline it shows a toast and changes nothing.
            if (!NetworkUtils.isConnectedToAnyNetwork(it)) {
                ToastUtils.showToast(getString(R.string.str_share_like_network_error))
                return
            }
            // Read before the toggle, so isLike is the state the tap is turning off.
            val isLike = requireView().findViewById<TextView>(R.id.like_count).isSelected
            detailViewModel?.toggleLike(it, resourceData)?.observe(viewLifecycleOwner,
                Observer<Boolean> { saveRes ->
                    if (saveRes) {
                        // Step 5028 is recorded only when a like, not an unlike, succeeds on the
                        // server.
                        if (!isLike) {
                            PerformanceTracker.recordStep(5028)
                        }
                        if (isFromLocalData) {
                            return@Observer
                        }
                        PerformanceTracker.recordEvent(
                                5052, -1, -1,
                                Bundle().apply {
                                    putSerializable("key_detail_liked_item_data", resourceData)
                                }
                        )
                    }
                })

            // 上报点赞事件(落地页)
            this.resourceData?.let { data ->
                ShareResourceReporter.report(data)
            }

            // The local val points to the same object as the field, so likeNum is the count before
            // the toggle. For example, 10 becomes 9 on unlike and 11 on like.
            val likeNum = resourceData.resourceInfo.likeNum
            if (isLike) {
                this.resourceData?.resourceInfo?.likeNum = likeNum - 1
                this.resourceData?.resourceInfo?.likeState =
                        ShareResourceDataItem.LikeStatus.UNLIKE.status
            } else {
                this.resourceData?.resourceInfo?.likeNum = likeNum + 1
                this.resourceData?.resourceInfo?.likeState =
                        ShareResourceDataItem.LikeStatus.LIKE.status
            }

            requireView().findViewById<TextView>(R.id.like_count).isSelected =
                !requireView().findViewById<TextView>(R.id.like_count).isSelected

            // Display rules after the toggle: 1000 shows "999+", and -1 from unliking a 0 count
            // shows "0".
            val text = (this.resourceData?.resourceInfo?.likeNum ?: 0).let { num ->
                if (num > 999) {
                    "999+"
                } else if (num < 0) {
                    "0"
                } else {
                    num.toString()
                }
            }
            requireView().findViewById<TextView>(R.id.like_count).let {
                it.text = text
            }
            // Analytics, the like report and the share-guide check run only when the tap adds a
            // like.
            if (!isLike) {
                //GA
                StatisticsLogger.logEvent(
                    "resource_circle_like_action",
                    resourceData.resourceInfo.id.toString()
                )
                //Trace
                val traceBody = JsonObject().apply { addProperty("url", resourceData.shareInfo.link) }

                StatisticsLogger.logTrace(
                    if (resourceData.youtubeInfo?.isFromYoutubeCrack() == true) "ytb_resource_like_click" else "resource_like_click",
                    "detail",
                    "detail",
                    "null"
                ) { json ->
                    json.addProperty("url", resourceData.shareInfo.link)
                }

                ShareReportHelper().reportLike(resourceData.reportServerShortUrl)

                // 检查是否需要显示分享的引导信息
                needShowNetInstableGuideUseCase(shareResId)
            }
        }
    }

    /**
     * Queries the share guide only when the save guide panel is not on screen. A missing panel
     * counts as not shown, so the query still runs.
     */
    private fun needShowNetInstableGuideUseCase(shareResId: Long) {
        // 正在显示保存的引导气泡时，不查询分享引导
        val shouldShowGuide = requireView().findViewById<LinearLayout>(R.id.save_guide_panel)?.isShown != true
        if (shouldShowGuide) {
            activity?.let {
                ViewModelProviders.of(it).get(ShareResourceGuideViewModel::class.java)
            }
                ?.queryGuide(
                    requireContext().applicationContext,
                    shareResId,
                    GuideType.SHARE.ordinal
                )?.observeResult {
                }
        }
    }

    /**
     * Fades the share guide in, then fades it out after 3000 ms.
     */
    private fun showShareGuide() {
        showWithAnimation(requireView().findViewById<LinearLayout>(R.id.save_video_guide_center_fl), true)
        requireView().findViewById<LinearLayout>(R.id.save_video_guide_center_fl)?.run {
            postDelayed({
                // The delayed step looks the view up again through view?, so nothing happens if
                // the fragment's view is gone by then.
                view?.findViewById<LinearLayout>(R.id.save_video_guide_center_fl)?.run {
                    showWithAnimation(this, false)
                }
            }, 3000)
        }
    }

    private fun startActivityForSelectSavePath() {
        activity?.also {
            // The request code 10001 must match the check in onActivityResult.
            FilesContext.startActivityForSelectPath(it, rootSelectFilePath, 10001)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only successful results for request code 10001 are handled. A save dialog, if one
        // exists, takes the result over completely.
        if (requestCode == 10001 && resultCode == Activity.RESULT_OK) {
            saveDialog?.let {
                it.onActivityResult(requestCode, resultCode, data)
            } ?: run {
                // Returning here leaves onActivityResult without saving when the picker sent no
                // data.
                data ?: return
                // If the extra is missing, the previous folder is kept and the save still runs.
                rootSelectFilePath =
                        data.getParcelableExtra(FilesContext.getSelectPathResultKey())
                        ?: rootSelectFilePath
                saveFile(false)
            }
        }
    }

    /**
     * Returns quietly if there is no data, context or activity. Each save covers a single file, so
     * the fsId and path lists each have one entry at the same index.
     */
    private fun saveFile(isDownloadBtn: Boolean) {
        val resourceData = this.resourceData ?: return
        val context = context ?: return
        val fragmentActivity = activity ?: return
        val fsIdList = listOf(resourceData.shareInfo.fsId.toString())
        val pathList = listOf(resourceData.shareInfo.path)
        val uk = resourceData.shareInfo.uk.toString()
        val shareId = resourceData.shareInfo.shareId.toString()
        if (resourceData.from == 3) {
            // The from == 3 route needs a BaseActivity and stops otherwise.
            if (activity !is BaseActivity) return
            val youtubeSingleDownloadParam =
                SortVideoOfflineDownloadParams(BannerUrls.buildResourceUrl(resourceData.youtubeInfo?.origin_res_id ?: ""))
            // The result is observed on the activity's lifecycle, so the handler can run after
            // this fragment's view is gone.
            ShareResourceSaveModule().saveResource(
                activity as BaseActivity,
                resourceData,
                youtubeSingleDownloadParam,
                rootSelectFilePath.filePath
            ).observe(
                activity as BaseActivity,
                Observer {
                    saveToDialog?.dismissAllowingStateLoss()
                    saveToDialog = null
                    // A first value of 0 or less shows the empty-selection toast.
                    if (it.first <= 0) {
                        ToastUtils.showToast(R.string.youtube_resource_select_empty)
                    }
                }
            )
        } else {
            val saveDialog = ShareResourceSaveDialog(fragmentActivity,
                    { startActivityForSelectSavePath() },
                    { })

            // The start time is used to log how long the save took. For example, a success 1530 ms
            // later logs "1530".
            val saveStartTime = System.currentTimeMillis()
            activity?.let {
                ViewModelProviders.of(it).get(PlayerViewModel::class.java)
            }?.also { playerViewModel ->
                playerViewModel.savePath = rootSelectFilePath
            }
            val saveFinishHandler = { bundle: Bundle? ->
                stopLoading()
                if (bundle != null) {
                    StatisticsLogger.logEvent("resource_circle_detail_save_success",
                        (System.currentTimeMillis() - saveStartTime).toString())
                    // The share guide follows a successful save, except one started from the
                    // download button.
                    if (!isDownloadBtn) {
                        showShareGuide()
                    }
                }
            }
            // On failure, loading only stops. Nothing is logged.
            val saveFinishFailHandler = {
                stopLoading()
            }
            val callback = ShareResourceSaveResultReceiver(
                fragmentActivity,
                saveDialog,
                saveFinishHandler,
                saveFinishFailHandler
            )
            // Event 22 is posted before the request, so the 23 from either handler always follows
            // it.
            startLoading()
            val params = mapOf("resource_id" to resourceData.resourceInfo.id.toString())
            // Only this else route posts 22 and 23.
            CloudFileService.saveFiles(
                context, callback, pathList, rootSelectFilePath.filePath, uk,
                shareId, null, fsIdList, 1,
                params, null
            )
            StatisticsLogger.logEvent(
                "resource_circle_detail_save_action",
                resourceData.resourceInfo.id.toString()
            )
        }
    }

    private fun startLoading() {
        activity?.let {
            ViewModelProviders.of(it).get(PlayerViewModel::class.java)
        }?.also { playerViewModel ->
            // 22: 开始保存
            playerViewModel.postEvent(22)
        }
    }

    /**
     * Public and posts the same end-of-save event that the save callbacks use.
     */
    fun stopLoading() {
        activity?.let {
            ViewModelProviders.of(it).get(PlayerViewModel::class.java)
        }?.also { playerViewModel ->
            // 23: 保存结束
            playerViewModel.postEvent(23)
        }
    }

    override fun onStop() {
        super.onStop()
        // Closes the series dialog whenever the fragment stops.
        seriesListDialog?.dismiss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the auto-refresh that onSeriesItemClick starts.
        AdManager.banner.stopAutoRefresh()
    }

    override fun onDestroy() {
        // The adapter is released before the fragment's own teardown.
        videoFeedAdapter.onDestroy()
        super.onDestroy()
    }

    override fun onBackKeyPressed(): Boolean {
        // Back press closes an open series dialog and is consumed. Otherwise the base class
        // handles it.
        return if (isSeriesListDialogShowing()) {
            seriesListDialog?.dismiss()
            true
        } else {
            super.onBackKeyPressed()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Only the dialog is closed. saveDialog keeps its reference, so onActivityResult still
            // passes results to it.
            saveDialog?.dismiss()
        }
    }

    /**
     * Does nothing for a null view or when the view is already in the requested state. Showing
     * also clamps x to 0 or more after layout and logs a show event.
     */
    private fun showWithAnimation(view: ViewGroup?, isShow: Boolean) {
        if (view == null) {
            return
        }
        if (isShow) {
            if (view.visibility == View.VISIBLE) { // 已经是显示状态
                return
            }
            view.visibility = View.VISIBLE
            view.post { // 与屏幕对齐
                view.x = view.x.coerceAtLeast(0f)
            }
            StatisticsLogger.logShow(
                "share_resource_share_guide_show"
            )
        } else {
            if (view.visibility != View.VISIBLE) { // 已经是隐藏状态
                return
            }
        }
        // The fade runs from alpha 0 to 1 to show, or 1 to 0 to hide, over 1000 ms. fillAfter
        // keeps the final alpha.
        val alphaAnimation = AlphaAnimation(
            if (isShow) 0f else 1f,
            if (isShow) 1f else 0f
        )
        alphaAnimation.duration = 1000
        alphaAnimation.fillAfter = true
        view.startAnimation(alphaAnimation)

        if (!isShow) {
            // Visibility becomes INVISIBLE as soon as the fade-out starts, so a later show call
            // passes the visibility check and fades the view in again.
            view.visibility = View.INVISIBLE
        }
    }

    /**
     * Only seriesIndex is used: the strip scrolls to that episode and then selects it.
     */
    fun refreshBottomInfoData(id: Long, resourceDataItem: ShareResourceDataItem, seriesIndex: Int) {
        requireView().findViewById<DetailsSeriesListView>(R.id.detail_series_list)?.scrollToPosition(seriesIndex)
        requireView().findViewById<DetailsSeriesListView>(R.id.detail_series_list)?.selectItemPosition(seriesIndex)
    }

    companion object {

        /**
         * Packs every input into the arguments that onCreateView, init and the series code read
         * back.
         */
        fun newInstance(
            shareResId: Long,
            kind: Int,
            dataItem: Serializable?,
            index: Int,
            title: String,
            action: Int
        ): DetailContentFragment {
            return DetailContentFragment().apply {
                arguments = Bundle().apply {
                    this.putLong("param_share_resource_id", shareResId)
                    this.putInt("param_share_resource_kind", kind)
                    this.putSerializable("param_share_resource_detail_object", dataItem)
                    // Portrait is forced only when kind is 2.
                    this.putBoolean(
                        "param_force_portrait",
                        kind == 2
                    )

                    // The episode index, read by the series strip, the save dialog and the
                    // next-episode events.
                    this.putInt("index", index)
                    this.putString(Intent.EXTRA_TITLE, title)
                    this.putInt("param_share_resource_detail_action", action)
                }
            }
        }
    }
}
