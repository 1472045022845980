/*
 * Shows the detail area under the player for a shared resource: title, save/share/like panels,
 * tags, an episode list for playable items, a related feed and an optional banner. onCreateView
 * reads the item and a pending panel action from the arguments, and onViewCreated calls init,
 * which observes the detail view model and rebuilds the panel, tags, feed and resume seek on each
 * emission. Player coordination goes mostly through the activity-scoped VideoPlayerViewModel: this
 * class observes its playing, buffering, error, seekProgress and full-screen LiveData and writes
 * integer codes back through setSeekProgress. Saving runs either as an offline download task or as
 * a batch cloud transfer into rootSelectFilePath, and the result is reported back to the player
 * model.
 */
package com.cyviren.compass.shareresource.ui

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Rect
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
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.valnetec.drive.R
import com.jaldevel.drive.base.network.NetworkUtils
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.cloudfile.service.CloudFileTaskLauncher
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils
import com.jaldevel.drive.kernel.util.ToastUtils
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.torsavio.kotlin.extension.e
import com.torsavio.united.core.os.livedata.observeOptionalOwner
import com.torsavio.united.core.os.livedata.observeWithOwner
import com.torsavio.united.international.webplayer.parser.work.FetchVideoInfoWork
import com.torsavio.united.widget.gone
import com.torsavio.united.widget.show
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.ads.AdManager
import com.cyviren.compass.base.utils.MessageDispatcher
import com.cyviren.compass.base.utils.SizeUtils
import com.cyviren.compass.dynamic.business.db.shareresource.model.GuideType
import com.cyviren.compass.embedded.player.ui.video.IVideoPlayController
import com.cyviren.compass.embedded.player.banner.PlayerUrlUtils
import com.cyviren.compass.embedded.player.viewmodel.VideoPlayerViewModel
import com.cyviren.compass.embedded.player.viewmodel.WebViewVideoPlayerViewModel
import com.cyviren.compass.files.ui.cloudfile.SearchActivity
import com.cyviren.compass.files.ui.cloudfile.viewmodel.CloudFileViewModel
import com.cyviren.compass.network.search.ui.NetSearchDialogFragment
import com.cyviren.compass.network.search.ui.result.ResultUiState
import com.cyviren.compass.network.search.ui.viewmodel.NetSearchViewModel
import com.cyviren.compass.shareresource.SearchRecommendCache
import com.cyviren.compass.shareresource.domain.getShareResourceVideoUrl
import com.cyviren.compass.shareresource.isPlayableResource
import com.cyviren.compass.shareresource.model.ShareResourceDataItem
import com.cyviren.compass.shareresource.model.fillTraceParams
import com.cyviren.compass.shareresource.model.getFileNameWithoutExtension
import com.cyviren.compass.shareresource.module.ShareResourceSaveHelper
import com.cyviren.compass.shareresource.module.handleSavedFile
import com.cyviren.compass.shareresource.module.runAfterMinimumDelay
import com.cyviren.compass.shareresource.ui.adapter.ShareResourceVideoFeedAdapter
import com.cyviren.compass.shareresource.ui.state.SeriesUiItemState
import com.cyviren.compass.shareresource.ui.view.DetailsSeriesListView
import com.cyviren.compass.shareresource.ui.view.ExpandableFlowLayout
import com.cyviren.compass.shareresource.ui.view.OnSeriesListFakeDialogListener
import com.cyviren.compass.shareresource.ui.view.SeriesListDialog
import com.cyviren.compass.shareresource.ui.view.ShareResourceFeedView
import com.cyviren.compass.shareresource.ui.view.TransferErrorReceiver
import com.cyviren.compass.shareresource.util.ResourceActionUtil
import com.cyviren.compass.shareresource.viewmodel.NeedShowNetInstableGuideViewModel
import com.cyviren.compass.shareresource.viewmodel.SerialListViewModel
import com.cyviren.compass.shareresource.viewmodel.ShareResourceDetailViewModel
import com.cyviren.compass.shareresource.viewmodel.ShareResourceFeedViewModel
import com.cyviren.compass.shareresource.viewmodel.SortVideoOfflineDownloadParams
import com.cyviren.compass.statistics.clickEventTrace
import com.cyviren.compass.statistics.eventTrace
import com.cyviren.compass.statistics.reportEvent
import com.cyviren.compass.statistics.reportSimpleEvent
import com.cyviren.compass.statistics.reportValue
import com.cyviren.compass.statistics.showEventTrace
import com.cyviren.compass.ui.widget.BaseFragment
import com.cyviren.compass.util.DeviceUtil
import com.cyviren.compass.viewmodel.AppViewModelFactory
import java.io.Serializable
import rubik.generate.context.jaldevel_com_jaldevel_drive_files.FilesContext
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext

@Tag("DetailContentFragment")
open class DetailContentFragment : BaseFragment() {
    /**
     * Seeded from the arguments in onCreateView and replaced by every non-null detail emission in
     * init. Handlers read it again each time they run, so they act on the latest item. onLikeClick
     * changes its likeNum and likeState in place.
     */
    var resourceData: ShareResourceDataItem? = null
    /**
     * Set in initLabelAndPanel from the displayed title, or to an empty string when that title is
     * null.
     */
    private var videoTitle = ""
    /**
     * Measured once, on the first global layout pass in init, as screen height minus the
     * container's top. For example, a 2400 px screen with the container at 900 px gives 1500. The
     * value is read only when the series dialog is first created, so a dialog built before that
     * pass gets 0.
     */
    internal var seriesDialogHeight = 0
    /**
     * Created lazily by showSeriesListView and then reused. It is dismissed on back press, in
     * onStop and when the player leaves full screen.
     */
    internal var seriesListDialog: SeriesListDialog? = null
    /**
     * Set only by showSaveSeriesDialog. Once it is set, onActivityResult forwards path-picker
     * results to it instead of saving directly.
     */
    private var saveDialog: ShareResourceSeriesSaveDialog? = null
    /**
     * Holds the dialog passed back by DriveContext.showShareResourceSave. The offline-download
     * branch of saveFile dismisses it and clears it when the task reports.
     */
    var saveToDialog: DialogFragment? = null

    /**
     * Pending panel action from the arguments: 0 is save, 1 is share, 2 is like. Bundle.getInt
     * returns 0 for a missing key, so arguments without this key act like 0. performClickPanel
     * sets it to -1 after use so that later rebuilds do not replay it.
     */
    private var action: Int? = null
    /**
     * Target folder for saveFile. It starts at the root path and is replaced by the save dialog's
     * onSaveFile callback or by the path picked under request 10001.
     */
    internal var rootSelectFilePath = CloudFile("/")

    // 是否来自本地的缓存
    internal var isFromLocalData = true

    /**
     * Last history position passed to seekTo2. It lets seekProgressIfNeed ignore repeated
     * emissions that carry the same position.
     */
    internal var lastSeekProgress = 0L

    /**
     * The owner is the activity, so this instance is shared with the host and with any sibling
     * fragment in it. It is null if the fragment is not attached on first access, and it throws if
     * the application is not a BaseApplication.
     */
    internal val detailViewModel by lazy {
        activity?.run {
            val curApplication = application as? BaseApplication
                ?: throw IllegalStateException("curApplication($application) is not BaseApplication")
            ViewModelProvider(this, AppViewModelFactory.getInstance(curApplication))
                .get(ShareResourceDetailViewModel::class.java)
        }
    }

    /**
     * The owner is this fragment, so the feed state lives only as long as this fragment. The lazy
     * block throws if first touched while detached, because the application is then null.
     */
    private val videoResourcesViewModel: ShareResourceFeedViewModel by lazy {
        val application = activity?.application
        val curApplication = application as? BaseApplication
            ?: throw IllegalStateException("curApplication($application) is not BaseApplication")
        ViewModelProvider(this, AppViewModelFactory.getInstance(curApplication))
            .get(ShareResourceFeedViewModel::class.java)
    }

    /**
     * Fragment-scoped store of the episode list. The inline list, the series dialog and the series
     * save dialog all read the list's current value from it.
     */
    internal val seriesFeedViewModel: SerialListViewModel by lazy {
        val application = activity?.application
        val curApplication = application as? BaseApplication
            ?: throw IllegalStateException("curApplication($application) is not BaseApplication")
        ViewModelProvider(this, AppViewModelFactory.getInstance(curApplication))
            .get(SerialListViewModel::class.java)
    }

    /**
     * Portrait mode comes from the arguments; newInstance sets it only for kind 2. The uploader is
     * hidden when the host is NewSearchActivity or SearchActivity. Because the adapter is lazy,
     * the resetPageView call in onDestroy creates it if showFeedView never ran.
     */
    private val videoFeedAdapter: ShareResourceVideoFeedAdapter by lazy {
        ShareResourceVideoFeedAdapter(
            arguments?.getBoolean("param_force_portrait") ?: false,
            showUploader = (activity is NewSearchActivity).not() && (activity is SearchActivity).not(),
            placement = "ad_resource_detail_native",
            pageForReport = "detail",
            moduleForReport = "related"
        )
    }

    /**
     * Bundle.getLong returns 0 for a missing key, so shareResId is null only when the arguments
     * themselves are null, and then nothing here runs.
     */
    private fun init() {
        // The kind is read and its value discarded.
        arguments?.getInt("param_share_resource_kind")
        val shareResId =
            arguments?.getLong("param_share_resource_id")
        shareResId?.let {
            // This LiveData can emit more than once. Each emission reruns the label, tag, feed and
            // seek setup, so click listeners are replaced rather than stacked, and the pending
            // action fires only on the first run.
            detailViewModel?.getShareResourceDetail(requireContext(), shareResId)?.observeWithOwner(viewLifecycleOwner) { item ->
                d("getShareResource observe 收到回调 ${item?.hashCode()}  ${item?.resourceInfo?.likeNum}  ${item?.resourceInfo?.id}")
                // A null emission keeps the item from the arguments and labels it with its own
                // resource id. If resourceData is also null, nothing is drawn.
                if (item == null) {
                    isFromLocalData = false
                    resourceData?.let { dataItem ->
                        initLabelAndPanel(dataItem.resourceInfo.id)

                        initTagsLayout()

                        showFeedView(dataItem, shareResId)

                        seekProgressIfNeed()
                    }
                } else {
                    isFromLocalData = true
                    resourceData = item
                    initLabelAndPanel(shareResId)

                    initTagsLayout()

                    showFeedView(item, shareResId)

                    seekProgressIfNeed()
                }
            }

            // A one-shot layout listener records how much screen remains below the container, so
            // the series dialog can cover that area.
            requireView().findViewById<ViewGroup>(R.id.share_resource_detail_fl_container)?.let { layout ->
                val observer = layout.viewTreeObserver
                if (observer != null) {
                    observer.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            // This is captured here because, inside apply below, this refers to
                            // the view and not to the listener.
                            val listener = this
                            requireView().findViewById<ViewGroup>(R.id.share_resource_detail_fl_container)
                                ?.apply {
                                    val outRect = Rect()
                                    getGlobalVisibleRect(outRect)
                                    seriesDialogHeight = DeviceInfoUtils.getScreenHeight() - outRect.top
                                    // The listener removes itself after the first pass, so later
                                    // layout changes such as a rotation do not update
                                    // seriesDialogHeight.
                                    viewTreeObserver.removeOnGlobalLayoutListener(listener)
                                }
                        }
                    })
                }
            }
            // Listeners and the banner are set up once, outside the LiveData callback, so repeated
            // detail emissions do not register the player observers twice.
            initListener(shareResId)
            initBanner()
        }
    }

    /**
     * Returns early when the layout has no banner container, and hides the container when the ad
     * is not available.
     */
    private fun initBanner() {
        requireView().findViewById<FrameLayout>(R.id.fl_resource_video_detail_banner_container)
            ?: return
        // 获取ad 没有直接返回
        if (!AdManager.getResourceVideoDetailsAd().isAvailable()) {
            requireView().findViewById<FrameLayout>(R.id.fl_resource_video_detail_banner_container).gone()
            return
        }
        activity?.apply {
            // The requested width is the screen width passed through px2dp, less 20. The
            // completion callback is empty.
            AdManager.getResourceVideoDetailsAd().loadAd(
                this,
                SizeUtils.px2dp(DeviceInfoUtils.getScreenWidth()) - 20
            ) { }

            // The banner view is read right after loadAd is called. If none is ready, the method
            // returns and the container keeps its current content and visibility.
            val bannerView = AdManager.getResourceVideoDetailsAd().getBannerView() ?: return

            requireView().findViewById<FrameLayout>(R.id.fl_resource_video_detail_banner_container)
                .removeAllViews()
            requireView().findViewById<FrameLayout>(R.id.fl_resource_video_detail_banner_container)
                .addView(bannerView)
            requireView().findViewById<FrameLayout>(R.id.fl_resource_video_detail_banner_container)
                .show()
        }
    }

    /**
     * The tag field holds a JSON string array that Gson parses through TagListType. Parse errors
     * are logged and leave the list empty, and a JSON null falls back to an empty list. The flow
     * layout is hidden when no tags remain.
     */
    private fun initTagsLayout() {

        val tags = mutableListOf<String>()
        kotlin.runCatching {
            if(resourceData?.resourceInfo?.tag?.isNotEmpty()==true){
                tags.addAll(
                    Gson().fromJson(resourceData?.resourceInfo?.tag, TagListType().type) ?: emptyList()
                )
            }
        }.onFailure {
            e(it)
        }

        requireView().findViewById<ExpandableFlowLayout>(R.id.tags_flow).setAdapter(TagAdapter(tags))
        val tagsFlowLayout = requireView().findViewById<ExpandableFlowLayout>(R.id.tags_flow)
        tagsFlowLayout.visibility = if (tags.isEmpty()) View.GONE else View.VISIBLE

        // An out-of-range position is ignored. The id and adult flag default to 0, and
        // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing TagDetailListActivity forward instead
        // of starting another one.
        requireView().findViewById<ExpandableFlowLayout>(R.id.tags_flow).setOnItemClickListener { position ->
            val context = context ?: return@setOnItemClickListener
            val tag = tags.getOrNull(position) ?: return@setOnItemClickListener
            val shareResId = resourceData?.resourceInfo?.id ?: 0L
            val adult = resourceData?.resourceInfo?.adult ?: 0
            context.startActivity(TagDetailListActivity.createIntent(context, tag, shareResId,adult)
                .setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT))
            eventTrace("tag_click", "detail") {
                to("tag_content", tag)
            }
        }
        requireView().findViewById<ExpandableFlowLayout>(R.id.tags_flow).setOnExpandStateChanged { _, _ -> }
    }

    /**
     * The like is optimistic: the counters and the selected state flip at once, and the server
     * result only decides whether messages are sent. When the network is down, a toast is shown
     * and nothing changes.
     */
    private fun onLikeClick() {

        val data = resourceData ?: return

        val shareId = data.shareInfo.shareId
        val context = context ?: return
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils.showToast(getString(R.string.no_internet))
            return
        }

        // The state is read before the toggle below, so selected means the item was already liked
        // and this click unlikes it.
        val selected = requireView().findViewById<TextView>(R.id.tv_liked_count).isSelected
        // A new observer is added on each click and stays bound to the view lifecycle. Nothing is
        // rolled back when the result is false.
        detailViewModel?.likeShareResource(context, data)?.observe(viewLifecycleOwner) { saveRes ->
            if (saveRes) {
                if (!selected) {
                    MessageDispatcher.sendEmptyMessage(5028)
                }
                if (!isFromLocalData) {
                    val bundle = Bundle().also { it.putSerializable("key_detail_liked_item_data", data) }
                    MessageDispatcher.sendMessage(5052, -1, -1, bundle)
                }
            }
        }
        resourceData?.let {
            SearchRecommendCache.syncLikeState(it)
        }

        // Example: likeNum 5 with selected true becomes 4 and UNLIKE. The label caps at 999+ and
        // shows 0 for negative counts, so 1000 shows 999+ and -1 shows 0.
        val likeNumber = data.resourceInfo.likeNum
        if (selected) {
            resourceData?.resourceInfo?.likeNum = likeNumber - 1
            resourceData?.resourceInfo?.likeState = ShareResourceDataItem.LikeStatus.UNLIKE.status
        } else {
            resourceData?.resourceInfo?.likeNum = likeNumber + 1
            resourceData?.resourceInfo?.likeState = ShareResourceDataItem.LikeStatus.LIKE.status
        }
        requireView().findViewById<TextView>(R.id.tv_liked_count).isSelected =
            requireView().findViewById<TextView>(R.id.tv_liked_count).isSelected.not()

        val likes = resourceData?.resourceInfo?.likeNum ?: 0
        requireView().findViewById<TextView>(R.id.tv_liked_count).text =
            if (likes > 999) "999+" else if (likes < 0) "0" else likes.toString()
        // Only a new like reports events, tracks the short URL and may show the share guide; an
        // unlike does none of these.
        if (!selected) {
            // 点赞
            reportEvent("resource_circle_like_action","${data.resourceInfo.id}")

            JsonObject().apply {
                addProperty("url", data.shareInfo.link)
            }

            clickEventTrace(if (data.youtubeInfo?.isFromYoutubeCrack() == true) "ytb_resource_like_click" else "resource_like_click", "detail", "detail", ""){
                fillTraceParams(data)
            }

            ResourceActionUtil().trackLike(data.reportServerShortUrl)

            needShowNetInstableGuideUseCase(shareId)
        }
    }

    /**
     * Skips the check when the save guide is already on screen. Otherwise it asks the
     * activity-scoped NeedShowNetInstableGuideViewModel with the SHARE guide type and shows the
     * share guide when the answer is true.
     */
    private fun needShowNetInstableGuideUseCase(shareId: Long) {
        if (requireView().findViewById<LinearLayout>(R.id.save_video_guide_fl)?.isShown == true) {
            return
        }
        val useCase = activity?.run { ViewModelProviders.of(this).get(NeedShowNetInstableGuideViewModel::class.java) }
        useCase?.apply {
            needShowNetInstableGuide(requireContext().applicationContext, shareId, GuideType.SHARE.ordinal)
                ?.observeOptionalOwner { result ->
                    result?.data?.apply {
                        if (this) {
                            showShareGuide()
                        }
                    }
                }
        }
    }

    internal fun onMoreSeriesBtnClick() {
        showSeriesListView()
    }

    /**
     * Stops the player timer, reports the elapsed play duration and restarts the timer, so time is
     * counted per episode. It then traces the click, selects the row in the dialog and resets the
     * detail ad before opening the episode.
     */
    internal fun onSeriesItemClick(
        dataItem: ShareResourceDataItem,
        seriesItemData: SeriesUiItemState,
        position: Int
    ) {
        activity?.run {
            val videoPlayerViewModel = ViewModelProviders.of(this).get(VideoPlayerViewModel::class.java)
            videoPlayerViewModel?.stopTimer()
            videoPlayerViewModel?.reportPlayDuration()
            videoPlayerViewModel?.startTimer()
        }

        eventTrace(if (dataItem.youtubeInfo?.isFromYoutubeCrack() == true) "ytb_resource_click" else "resource_click", "detail", "episode") {
            fillTraceParams(dataItem)
        }

        seriesListDialog?.selectItem(position)
        AdManager.getResourceVideoDetailsAd().resetAd()
        val activity = activity
        // The episode URL is built from the episode's path and fsId together with the share's uk
        // and shareId.
        val videoUrl =
            getShareResourceVideoUrl(
                seriesItemData.path,
                dataItem.shareInfo.uk,
                dataItem.shareInfo.shareId,
                seriesItemData.fsId,
            )
        // The URL is built before this check, but nothing is launched while the fragment is
        // detached.
        if (activity == null) return
        // Opens the episode with mode 2 and the tapped position. Its title, md5 and fsId come from
        // the row state, and fromPip is false.
        val intent = ShareResourceDetailVideoActivity.buildIntent(
            activity, videoUrl, dataItem, 2, position,
            title = seriesItemData.title,
            md5 = seriesItemData.md5,
            fsId = seriesItemData.fsId,
            fromPip = false
        )
        // Up to API 28 a plain start is used; later versions start for result with request 1.
        // onActivityResult in this class acts only on 10001.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            activity.startActivity(intent)
        } else {
            activity.startActivityForResult(intent,1)
        }
    }

    /**
     * For playable items the episode area is set up and the label panel gets a 13 dp top margin;
     * other items get 24 dp. The feed is bound after that.
     */
    internal fun showFeedView(dataItem: ShareResourceDataItem, shareResId: Long) {
        val isVideo = dataItem.isPlayableResource()
        val topMargin = if (isVideo) {
            showSeriesDataFeedView(dataItem, shareResId)
            SizeUtils.dp2px(13.0f)
        } else {
            SizeUtils.dp2px(24.0f)
        }
        requireView().findViewById<ShareResourceFeedView>(R.id.feed_view)
            ?.initData(
                videoFeedAdapter,
                dataItem.resourceInfo.id.toString(),
                shareResId,
                dataItem.youtubeInfo?.origin_res_id?:"",
                dataItem.youtubeInfo?.isFromYoutubeCrack() ?: false,
                videoResourcesViewModel,
                this
            )
        (requireView().findViewById<ViewGroup>(R.id.feed_view)?.getChildAt(0))?.layoutParams =
            requireView().findViewById<ViewGroup>(R.id.feed_view)?.getChildAt(0)?.layoutParams?.apply {
                height = ViewGroup.LayoutParams.MATCH_PARENT
            }
        // Once the data is loaded, the child wraps its content, the label row appears, and
        // feed_parent loses its bottom constraint so it can grow with its content.
        requireView().findViewById<ShareResourceFeedView>(R.id.feed_view)?.onDataLoadFinishListener = {
            (requireView().findViewById<ViewGroup>(R.id.feed_view)?.getChildAt(0))?.layoutParams =
                requireView().findViewById<ViewGroup>(R.id.feed_view)?.getChildAt(0)?.layoutParams?.apply {
                    height = ViewGroup.LayoutParams.WRAP_CONTENT
                }
            requireView().findViewById<LinearLayout>(R.id.label_layout)?.show()
            requireView().findViewById<LinearLayout>(R.id.feed_parent)?.apply {
                val layoutParams = this.layoutParams
                if (layoutParams is ConstraintLayout.LayoutParams) {
                    layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.UNSET
                }
                this.layoutParams = layoutParams
            }
        }

        // Tapping a related item resets playback on both player view models, native and web view,
        // because either one may be active.
        requireView().findViewById<ShareResourceFeedView>(R.id.feed_view)?.onItemClickListener = {
            (activity)?.run {
                val videoPlayerViewModel = ViewModelProviders.of(this).get(VideoPlayerViewModel::class.java)
                videoPlayerViewModel?.resetPlayback()
            }

            (activity)?.run {
                val videoPlayerViewModel = ViewModelProviders.of(this).get(WebViewVideoPlayerViewModel::class.java)
                videoPlayerViewModel?.resetPlayback()
            }
        }
        // The top margin computed above is applied only after the feed is bound.
        requireView().findViewById<LinearLayout>(R.id.label_layout)?.let { labelLayout ->
            (labelLayout.layoutParams as ConstraintLayout.LayoutParams).apply {
                this.topMargin = topMargin
                labelLayout.layoutParams = this
            }
        }
    }

    private fun isSeriesListDialogShowing(): Boolean = seriesListDialog?.isShowing ?: false

    /**
     * Back closes an open series dialog and consumes the key; otherwise the base handling decides.
     */
    override fun onBackKeyPressed(): Boolean {
        if (isSeriesListDialogShowing()) {
            seriesListDialog?.dismiss()
            return true
        }
        return super.onBackKeyPressed()
    }

    /**
     * calculationOnce becomes true 5 s after setup, and the first playing event after that runs
     * the SAVE guide check once. If the guide view is missing, the delayed post never runs and the
     * check never happens.
     */
    private fun initListener(shareResId: Long) {
        var appearOnce = false
        var calculationOnce = false
        requireView().findViewById<LinearLayout>(R.id.save_video_guide_center_fl)?.postDelayed({
            appearOnce = true
            calculationOnce = true
        }, 5000)

        // The floating button switches to the vertical picture-in-picture player, but only when
        // the host implements IVideoPlayController.
        requireView().findViewById<FrameLayout>(R.id.panel_floating)?.setOnClickListener {
            reportEvent("floating_bt_click", "detail")
            val activity = activity
            if (activity is IVideoPlayController) {
                activity.disPlayVerticalPipVideoFragment()
            }
        }

        activity?.run { ViewModelProviders.of(this).get(VideoPlayerViewModel::class.java) }?.apply {
            playingState.observe(viewLifecycleOwner) { isPlaying ->
                if (isPlaying && calculationOnce) {
                    // The flag is cleared before the async lookup, so later playing events cannot
                    // start it again.
                    calculationOnce = false
                    val useCase = activity?.run { ViewModelProviders.of(this).get(NeedShowNetInstableGuideViewModel::class.java) }
                    useCase?.apply {
                        needShowNetInstableGuide(requireContext().applicationContext, shareResId, GuideType.SAVE.ordinal)
                            ?.observeOptionalOwner { result ->
                                result?.data?.let { needShow ->
                                    activity?.run { ViewModelProviders.of(this).get(VideoPlayerViewModel::class.java) }?.apply {
                                        // The guide answer reaches the player through seekingState
                                        // on the activity-scoped model.
                                        seekingState.postValue(needShow)
                                    }
                                }
                            }
                    }
                }
            }
        }

        activity?.run { ViewModelProviders.of(this).get(VideoPlayerViewModel::class.java) }?.apply {
            // bufferingState acts as a one-shot request to open the folder picker. Resetting it to
            // false makes the observer fire again with false, which is ignored, so a later
            // re-observation does not reopen the picker.
            bufferingState.observe(viewLifecycleOwner) {
                if (it) {
                    startActivityForSelectSavePath()
                    bufferingState.value = it.not()
                }
            }
        }

        activity?.run { ViewModelProviders.of(this).get(VideoPlayerViewModel::class.java) }?.apply {
            errorState.observe(viewLifecycleOwner) {
                if (it) {
                    // The flag is reset before branching, so the early return on a null item still
                    // clears it. Playable items open the series save dialog; others save straight
                    // into rootSelectFilePath without a download.
                    errorState.value = it.not()
                    if (resourceData?.isPlayableResource() == true) {
                        showSaveSeriesDialog(resourceData ?: return@observe)
                    } else {
                        saveFile(false)
                    }
                }
            }
        }

        activity?.run { ViewModelProviders.of(this).get(VideoPlayerViewModel::class.java) }?.apply {
            // Codes 20 and 32 are answers sent back to the player. The index comes from the
            // arguments each time and does not follow episode switches made through this panel.
            seekProgress.observe(
                viewLifecycleOwner
            ) { value ->
                val currentIndex = arguments?.getInt("index") ?: 0
                when (value) {
                    // 点击收藏
                    16 -> {
                        requireView().findViewById<FrameLayout>(R.id.panel_left)?.performClick()
                    }
                    // 检查是否有下一集
                    19 -> {
                        d("DetailContentFragment 收到 EVENT_PLAY_NEXT_CHECK  开始发送 EVENT_PLAY_NEXT_GUIDE")
                        // Example: with index 2 this checks hasNextSeries(2). Only a true result
                        // sends 20; otherwise nothing is sent.
                        if (requireView().findViewById<DetailsSeriesListView>(R.id.cl_series_data_area)
                                ?.hasNextSeries(currentIndex) == true
                        ) {
                            activity?.run { ViewModelProviders.of(this).get(VideoPlayerViewModel::class.java) }
                                ?.setSeekProgress(20)
                        }
                    }
                    // 立即播放下一个
                    21 -> {
                        // With index 2 this plays position 3. Code 32 is sent only when
                        // playSeriesByPosition returns false; a missing view gives null and sends
                        // nothing.
                        val playNext = requireView().findViewById<DetailsSeriesListView>(R.id.cl_series_data_area)
                            ?.playSeriesByPosition(currentIndex + 1)
                        if (playNext?.not() == true) {
                            activity?.run { ViewModelProviders.of(this).get(VideoPlayerViewModel::class.java) }
                                ?.setSeekProgress(32)
                        }
                    }
                }
            }
        }
        activity?.run { ViewModelProviders.of(this).get(VideoPlayerViewModel::class.java) }?.apply {
            fullScreenLiveData.observe(viewLifecycleOwner) {
                // The series dialog closes whenever the value is false or null, that is, whenever
                // the player is not in full screen.
                if (it != true) {
                    seriesListDialog?.dismiss()
                }
            }
        }
    }

    /**
     * Dismissing the dialog when the fragment stops keeps it from staying open over another
     * screen.
     */
    override fun onStop() {
        super.onStop()
        seriesListDialog?.dismiss()
    }

    /**
     * Fades a guide in or out over 1 s, and fillAfter keeps the final alpha. Showing an already
     * visible layout, or hiding one that is not visible, does nothing.
     */
    private fun showWithAnimation(layout: ViewGroup?, show: Boolean) {
        layout ?: return
        if (show) {
            if (layout.visibility == View.VISIBLE) return
            layout.visibility = View.VISIBLE
            // After layout, x is clamped so a negative position puts the guide at the left edge.
            layout.post {
                layout.x = layout.x.coerceAtLeast(0f)
            }
            // The show event is reported only when the guide actually becomes visible.
            reportSimpleEvent("share_resource_share_guide_show")
        } else {
            if (layout.visibility != View.VISIBLE) {
                return
            }
        }
        val animation = AlphaAnimation(if (show) 0F else 1F, if (show) 1F else 0F).apply {
            duration = 1000
            fillAfter = true
        }
        layout.startAnimation(animation)
        if (show.not()) {
            layout.visibility = View.INVISIBLE
        }
    }

    /**
     * The guide hides itself 3 s after appearing. The delayed block uses view? and not
     * requireView, because the view may be gone by then.
     */
    internal fun showShareGuide() {
        showWithAnimation(requireView().findViewById<LinearLayout>(R.id.save_video_guide_center_fl), true)
        requireView().findViewById<LinearLayout>(R.id.save_video_guide_center_fl)?.postDelayed({
            showWithAnimation(view?.findViewById<LinearLayout>(R.id.save_video_guide_center_fl), false)
        }, 3 * 1000L)
    }

    /**
     * This VideoPlayerViewModel has this fragment as its owner, so it is not the activity-scoped
     * instance looked up elsewhere. It only stamps the video-info end time.
     */
    internal fun initLabelAndPanel(shareId: Long) {
        val application = activity?.application
        val curApplication = application as? BaseApplication
            ?: throw IllegalStateException("curApplication($application) is not BaseApplication")
        val videoPlayerViewModel = ViewModelProvider(this, AppViewModelFactory.getInstance(curApplication))
            .get(VideoPlayerViewModel::class.java)
        videoPlayerViewModel?.statsRecorder?.addClientTime("get_video_info_end", System.currentTimeMillis())

        // Playable items, and any item whose from is not 3, use the share's file name without its
        // extension. A non-playable item with from 3 uses the resource name.
        val title = if (resourceData?.isPlayableResource() == true) {
            resourceData?.shareInfo?.getFileNameWithoutExtension()
        } else if (resourceData?.from == 3) {
            // 来自youtube
            resourceData?.resourceInfo?.name
        } else {
            resourceData?.shareInfo?.getFileNameWithoutExtension()
        }
        requireView().findViewById<TextView>(R.id.file_name_tv)?.text = title
        requireView().findViewById<TextView>(R.id.file_name_tv)?.show()
        videoTitle = title ?: ""

        // A negative likeNum is shown as 1 when the item is liked and as 0 otherwise; any other
        // count is shown as is, capped at 999+. Example: -1 with LIKE shows 1, and 1500 shows
        // 999+.
        val likes =
            if (resourceData?.resourceInfo?.likeNum ?: 0 < 0) (if (resourceData?.resourceInfo?.likeState == ShareResourceDataItem.LikeStatus.LIKE.status) 1 else 0) else resourceData?.resourceInfo?.likeNum
                ?: 0
        requireView().findViewById<TextView>(R.id.tv_liked_count)?.text = if (likes > 999) "999+" else likes.toString()
        requireView().findViewById<TextView>(R.id.file_desc_tv)?.gone()
        requireView().findViewById<TextView>(R.id.tv_liked_count)?.isSelected =
            resourceData?.resourceInfo?.likeState == ShareResourceDataItem.LikeStatus.LIKE.status
        // The save panel is hidden only for items where isYoutubeResource is true while DeviceUtil
        // reports saving as disabled.
        if (resourceData?.isYoutubeResource() == true && DeviceUtil.isYoutubeSaveEnabled().not()) {
            requireView().findViewById<FrameLayout>(R.id.panel_left)?.gone()
        } else {
            requireView().findViewById<FrameLayout>(R.id.panel_left)?.show()
        }

        // Playable items open the series save dialog. Non-playable items with from 3 start the
        // parse flow, and all others open the save-to dialog.
        requireView().findViewById<FrameLayout>(R.id.panel_left)?.setOnClickListener {
            if (resourceData?.isPlayableResource() == true) {
                resourceData?.let { showSaveSeriesDialog(it) }
            } else {
                val activity = activity ?: return@setOnClickListener
                if (resourceData?.from == 3) {
                    // A new NetSearchViewModel is created directly for each click, without a
                    // provider, so its state lasts only as long as this click's dialog and work.
                    val searchViewModel = NetSearchViewModel(activity.application)
                    val originResId = resourceData?.youtubeInfo?.origin_res_id
                    if (originResId != null) {
                        // The button pair maps to both, cloud or local for the result trace; a
                        // pair with both flags false, or a null pair, is ignored.
                        val saveClickObserver = Observer<Pair<Boolean, Boolean>?> { pair ->
                            pair ?: return@Observer
                            val (cloud, local) = pair
                            val result = when {
                                cloud && local -> "both"
                                cloud -> "cloud"
                                local -> "local"
                                else -> return@Observer
                            }
                            clickEventTrace("resource_save_result_click", "detail", "detail", "") {
                                resourceData?.let { fillTraceParams(it) }
                                to("result", result)
                            }
                        }
                        // 开始解析 retry 可以复用
                        val startParse = {
                            // 结果页-进入解析态
                            searchViewModel.results.postValue(ResultUiState(1))
                            // 开始解析直链
                            FetchVideoInfoWork(
                                originResId,
                                callback = StartParseCallback(
                                    netSearchViewModel = searchViewModel,
                                    activity = activity
                                )
                            ).startRun()

                            // 按钮状态变更
                            searchViewModel.buttonStates.removeObserver(saveClickObserver)
                            searchViewModel.buttonStates.observe(viewLifecycleOwner, saveClickObserver)
                        }
                        // startParse posts state 1, starts FetchVideoInfoWork and registers the
                        // button observer again, removing it first so that retries do not stack
                        // copies. It runs once now and again on each retry from
                        // NetSearchDialogFragment.
                        startParse.invoke()
                        NetSearchDialogFragment.show(activity, searchViewModel) {
                            startParse.invoke()
                        }
                    } else {
                        // With no origin id, a toast is shown and error state 2 is posted to the
                        // new view model; no parse starts and no dialog opens.
                        ToastUtils.showToast(R.string.parse_failed)
                        searchViewModel.results.postValue(
                            ResultUiState(
                                2,
                                activity.getString(R.string.parse_failed),
                                R.drawable.net_search_parse_error
                            )
                        )
                    }
                } else {
                    // 收藏弹窗
                    DriveContext.showShareResourceSave(resourceData?.from != 3 && resourceData?.isPlayableResource()?.not() != false, onSaveFile = { paths, b ->
                        rootSelectFilePath = paths
                        saveFile(b)
                        clickEventTrace("resource_save_result_click", "detail", "detail", "") {
                            // onSaveFile stores the chosen folder in rootSelectFilePath before
                            // saveFile reads it. The flag b is passed on as downloadAfterSave, so
                            // the trace says both when it is set and cloud otherwise.
                            resourceData?.let { fillTraceParams(it) }
                            to("result", if (b) "both" else "cloud")
                        }
                    }, rubikReceiveResult0 = {
                        saveToDialog = it
                        saveToDialog?.arguments?.putBoolean(
                            "extra_auto_close_tag", resourceData?.from != 3
                        )
                        it.showNow(activity.supportFragmentManager, "")
                    })

                }
                // After any non-playable save click, the save guide is hidden and the player's
                // seekingState is set to false.
                requireView().findViewById<LinearLayout>(R.id.save_video_guide_fl)?.apply { gone() }

                activity?.run { ViewModelProviders.of(this).get(VideoPlayerViewModel::class.java) }?.apply {
                    seekingState.postValue(false)
                }
            }

            // The save click is traced for every item, playable or not, after the branch above has
            // run.
            clickEventTrace("resource_save_click", "detail", "detail", "") {
                resourceData?.let { fillTraceParams(it) }
            }

        }
        requireView().findViewById<ImageView>(R.id.close_save_video_guide_iv)?.setOnClickListener {
            requireView().findViewById<LinearLayout>(R.id.save_video_guide_fl)?.apply { gone() }
        }
        requireView().findViewById<ImageView>(R.id.close_save_video_guide_share_iv)?.setOnClickListener {
            requireView().findViewById<LinearLayout>(R.id.save_video_guide_center_fl)?.apply {
                showWithAnimation(requireView().findViewById<LinearLayout>(R.id.save_video_guide_center_fl), false)
            }
        }

        // The click is reported even when there is no item, but the share is tracked, and the
        // host's share dialog opened, only when resourceData is set.
        requireView().findViewById<FrameLayout>(R.id.panel_middle)?.setOnClickListener {
            val isFromYoutube = resourceData?.youtubeInfo?.isFromYoutubeCrack() == true
            reportEvent("share_resource_share_click", "${resourceData?.isPlayableResource()}")
            clickEventTrace(if (isFromYoutube) "ytb_resource_share_click" else "resource_share_click", "detail", "detail", ""){
                resourceData?.let { fillTraceParams(it) }
            }
            val dataItem = resourceData ?: return@setOnClickListener
            ResourceActionUtil().trackShare(dataItem.reportServerShortUrl)

            (activity as? IVideoPlayController)?.showShareDialogFragment()
        }

        requireView().findViewById<FrameLayout>(R.id.panel_right)?.setOnClickListener {
            onLikeClick()
        }
        // Runs last, so the simulated click finds every panel listener already set.
        performClickPanel()
    }

    /**
     * Only 0, 1 and 2 act; null, -1 and any other value leave the action unchanged.
     */
    private fun performClickPanel() {
        when (action) {
            0 -> {
                requireView().findViewById<FrameLayout>(R.id.panel_left)?.performClick()
                action = -1
            }
            1 -> {
                requireView().findViewById<FrameLayout>(R.id.panel_middle)?.performClick()
                action = -1
            }
            2 -> {
                onLikeClick()
                action = -1
            }
        }
    }

    private fun startActivityForSelectSavePath() {
        activity?.run {
            // Opens the folder picker from rootSelectFilePath. Request code 10001 is the code
            // onActivityResult checks for.
            FilesContext.startActivityForSelectPath(this, rootSelectFilePath, 10001)
        }
    }

    /**
     * Items with from 3 are saved by an offline download task; all others copy the single shared
     * fsId from its share path into rootSelectFilePath. Nothing happens without an item or an
     * attached activity.
     */
    internal fun saveFile(downloadAfterSave: Boolean) {
        val resourceDate = resourceData ?: return
        val context = context ?: return
        val activity = activity ?: return
        val path = rootSelectFilePath.filePath
        val fsIds = listOf(resourceDate.shareInfo.fsId.toString())
        val dir = listOf(resourceDate.shareInfo.path)
        val uk = resourceDate.shareInfo.uk.toString()
        val shareId = resourceDate.shareInfo.shareId.toString()

        if (resourceDate.from == 3 /* Youtube CRACK */) {
            // The offline path runs only under a BaseActivity. A missing origin id becomes an
            // empty string in the embed URL.
            if (activity !is BaseActivity) return
            val videoSourceUrl = PlayerUrlUtils.getYoutubeEmbedUrl(
                resourceDate.youtubeInfo?.origin_res_id ?: ""
            )
            ShareResourceSaveHelper().addOfflineDownloadTask(
                activity,
                resourceDate,
                SortVideoOfflineDownloadParams(videoSourceUrl),
                path
            ).observe(activity) { (code, _) ->
                saveToDialog?.dismissAllowingStateLoss()
                saveToDialog = null
                // 错误提示
                if (code <= 0) {
                    ToastUtils.showToastRes(R.string.error_server)
                }
            }
            return
        }

        // The first callback stops the loading state; the second one is empty.
        val transferErrorReceiver = TransferErrorReceiver(activity, {
            stopLoading()
        }) { }
        // The start time drives both the reported save duration and the minimum delay before the
        // result dialog.
        val beforeRequestTime = System.currentTimeMillis()
        activity.run {
            // The player model is told the target folder before the transfer starts.
            ViewModelProviders.of(this).get(VideoPlayerViewModel::class.java)
        }?.setCurrentFile(rootSelectFilePath)
        val resultReceiver = ShareResourceSaveResultReceiver(
            activity,
            transferErrorReceiver,
            { bundle ->
                stopLoading()
                val list =
                    bundle?.getParcelableArrayList<CloudFile>("com.jaldevel.drive.RESULT_SUCCESS")
                // Success needs a non-empty list of saved CloudFile entries. It sends message
                // 5026, hands the list to the player with code 17 and reports the elapsed time in
                // milliseconds. It downloads the files when asked, then shows the result dialog no
                // sooner than the minimum delay after the start.
                if (bundle != null && !list.isNullOrEmpty()) {
                    MessageDispatcher.sendEmptyMessage(5026)

                    val viewModel = this@DetailContentFragment.activity?.run {
                        ViewModelProviders.of(this).get(VideoPlayerViewModel::class.java)
                    }
                    if (viewModel != null) {
                        viewModel.setFileList(list)
                        viewModel.setSeekProgress(17)
                        reportSimpleEvent("resource_save_file_succeeded")
                    }

                    val currentTime = System.currentTimeMillis() - beforeRequestTime
                    reportValue("resuorce_video_play_save_duration", currentTime.toString())
                    // If the fragment is detached by now, the download and the result dialog are
                    // skipped, though the player updates above have already run.
                    val currentActivity = this@DetailContentFragment.activity ?: return@ShareResourceSaveResultReceiver
                    if (downloadAfterSave) {
                        this@DetailContentFragment.activity?.run {
                            ViewModelProviders.of(this).get(CloudFileViewModel::class.java)
                        }?.download(currentActivity, list) { }
                    }

                    runAfterMinimumDelay(beforeRequestTime) {
                        showResultDialog(activity, resourceDate, list)
                    }
                } else {
                    // A null bundle or an empty list counts as no result and sends code 24.
                    this@DetailContentFragment.activity?.run {
                        ViewModelProviders.of(this).get(VideoPlayerViewModel::class.java)
                    }?.setSeekProgress(24)
                }
            }
        ) {
            // The last callback is the failure path: it ends loading and shows a download error
            // toast.
            stopLoading()
            ToastUtils.showToastRes(R.string.DownloadError)
        }
        // Code 22 is sent before the request. The success, failure and transfer-error callbacks
        // each call stopLoading, which sends 23.
        startLoading()
        CloudFileTaskLauncher.startBatchTaskWithMap(
            context, resultReceiver, dir, path, uk, shareId, null, fsIds,
            1,
            mapOf("resource_id" to resourceDate.resourceInfo.id.toString()),
            null
        )
        // Reported as soon as the transfer is queued, whatever its outcome.
        reportEvent("resource_circle_detail_save_action", "${resourceDate.resourceInfo.id}")
    }

    /**
     * Only the first saved file goes to handleSavedFile. The dialog is titled with the share's
     * file name, and its action opens all saved files.
     */
    fun showResultDialog(
        fragmentActivity: FragmentActivity,
        itemData: ShareResourceDataItem,
        files: List<CloudFile>
    ) {
        if (files.isNotEmpty()) {
            handleSavedFile(fragmentActivity, files[0])
        }
        val helper = ShareResourceSaveHelper()
        showEventTrace("save_after_popup_show") {
            fillTraceParams(itemData)
        }
        helper.showSaveResultDialog(fragmentActivity, itemData.shareInfo.fileName) {
            helper.openSavedFiles(fragmentActivity, itemData, files)
        }
    }

    /**
     * Sends code 22 on the activity-scoped player model; saveFile calls it before queuing a
     * transfer.
     */
    private fun startLoading() {
        activity?.run {
            ViewModelProviders.of(this).get(VideoPlayerViewModel::class.java)
        }?.setSeekProgress(22)
    }

    /**
     * Sends code 23 on the activity-scoped player model to end the loading state started by
     * startLoading.
     */
    internal fun stopLoading() {
        activity?.run {
            ViewModelProviders.of(this).get(VideoPlayerViewModel::class.java)
        }?.setSeekProgress(23)
    }

    /**
     * The dialog is built once, with the height known at that moment. Its item click goes through
     * the inline list's playSeriesByPosition, so the dialog and the list take the same path.
     */
    private fun showSeriesListView() {
        if (seriesListDialog == null) {
            activity?.run {
                seriesListDialog = SeriesListDialog(this, seriesDialogHeight)
                seriesListDialog?.setDialogListener(object : OnSeriesListFakeDialogListener {
                    override fun onDismiss() {
                        seriesListDialog?.dismiss()
                    }

                    override fun onSeriesItemClick(seriesUiItemState: SeriesUiItemState, i: Int) {
                        requireView().findViewById<DetailsSeriesListView>(R.id.cl_series_data_area)?.apply {
                            playSeriesByPosition(i)
                        }
                    }
                })
            }
        }
        // The dialog opens only if the series list has already loaded; a null value leaves it
        // closed.
        getSeriesFeedViewModel().getSeriesList().value?.let { list ->
            seriesListDialog?.showSeriesListDialog(
                list
            )
        }
    }


    private fun getSeriesFeedViewModel() = seriesFeedViewModel

    /**
     * Called by showFeedView for playable items. It sets the title again and binds the inline
     * episode list to onSeriesItemClick.
     */
    private fun showSeriesDataFeedView(dataItem: ShareResourceDataItem, shareId: Long) {
        requireView().findViewById<TextView>(R.id.file_name_tv)?.show()
        requireView().findViewById<TextView>(R.id.file_name_tv)?.text =
            dataItem.shareInfo.getFileNameWithoutExtension()
        val currentIndex = arguments?.getInt("index") ?: 0
        requireView().findViewById<DetailsSeriesListView>(R.id.cl_series_data_area)
            ?.onItemClickListener = { seriesItemData: SeriesUiItemState, position: Int ->
                onSeriesItemClick(dataItem, seriesItemData, position)
            }
        // loadData uses the start index from the arguments. Its callback shows the area, marks the
        // player completed and lets the series view model open the chosen entry with the detail
        // and player view models.
        requireView().findViewById<DetailsSeriesListView>(R.id.cl_series_data_area)?.loadData(
            dataItem,
            getSeriesFeedViewModel(),
            this,
            currentIndex
        ) { it, seriesUiItemState ->
            requireView().findViewById<DetailsSeriesListView>(R.id.cl_series_data_area)?.show()

            val videoPlayerViewModel = activity?.run {
                ViewModelProviders.of(this).get(VideoPlayerViewModel::class.java)
            }
            videoPlayerViewModel?.completedState?.value = true

            val seriesModel = getSeriesFeedViewModel()
            seriesModel.openSeriesItem(
                activity,
                dataItem,
                it,
                seriesUiItemState,
                currentIndex,
                resourceData,
                detailViewModel,
                viewLifecycleOwner,
                videoPlayerViewModel
            )
        }
        requireView().findViewById<DetailsSeriesListView>(R.id.cl_series_data_area)
            ?.onMoreBtnClickListener = {
                onMoreSeriesBtnClick()
            }
    }

    /**
     * Needs a loaded, non-empty list. It clears every row's selected flag and then marks the
     * argument index, changing the shared list items in place.
     */
    private fun showSaveSeriesDialog(resourceDataItem: ShareResourceDataItem) {
        val data = getSeriesFeedViewModel().getSeriesList().value
        if (data.isNullOrEmpty()) return
        data.forEach { it.selected = false }
        val currentIndex = arguments?.getInt("index") ?: 0
        data[currentIndex].selected = true
        val dialog = ShareResourceSeriesSaveDialog(
            activity ?: return,
            viewLifecycleOwner,
            resourceDataItem,
            data,
            currentIndex,
            "series_play"
        )
        // The dialog is kept so onActivityResult can forward the folder picker result to it.
        saveDialog = dialog
        dialog.show()
    }

    /**
     * Acts only on request 10001 with RESULT_OK. Without a series save dialog, the picked folder
     * replaces rootSelectFilePath, or is kept if the extra is missing, and the save runs without a
     * download; a null intent is ignored. With the dialog, the result is forwarded unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 10001 && resultCode == Activity.RESULT_OK) {
            val saveDialog = saveDialog
            if (saveDialog == null) {
                val resultData = data ?: return
                rootSelectFilePath = resultData.getParcelableExtra(
                    FilesContext.getSelectPathResultKey()
                ) ?: rootSelectFilePath
                saveFile(false)
            } else {
                saveDialog.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The series save dialog closes on a switch to landscape; portrait changes leave it open.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            saveDialog?.dismiss()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The cast is a safe cast, so a missing or other Serializable leaves resourceData null.
        // The action key follows Bundle.getInt and falls back to 0.
        resourceData = arguments?.getSerializable("param_share_resource_detail_object") as? ShareResourceDataItem
        action = arguments?.getInt("param_share_resource_detail_action")
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // init runs only here because it needs requireView and viewLifecycleOwner, and neither
        // exists before the view is created.
        init()
    }

    override fun onDestroy() {
        // The adapter is reset before the base class is destroyed.
        videoFeedAdapter.resetPageView()
        super.onDestroy()
    }

    private fun getLayoutId(): Int = R.layout.share_resource_detail_content_fragment

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode)
        // Leaving picture-in-picture hides the share guide at once, without the fade.
        if (!isInPictureInPictureMode) {
            requireView().findViewById<LinearLayout>(R.id.save_video_guide_center_fl).gone()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Frees the banner loaded by initBanner when the view goes away.
        AdManager.getResourceVideoDetailsAd().destroyAd()
    }

    /**
     * Scrolls the inline episode list to the given index and selects it; the other arguments are
     * not read here.
     */
    fun refreshBottomInfoData(id: Long, resourceDataItem: ShareResourceDataItem, seriesIndex: Int) {
        requireView().findViewById<DetailsSeriesListView>(R.id.cl_series_data_area)?.scrollToPosition(seriesIndex)
        requireView().findViewById<DetailsSeriesListView>(R.id.cl_series_data_area)?.selectItemPosition(seriesIndex)
    }

    /**
     * Playable items return at once, so only other items resume from history. The last history
     * entry's packed value is decoded by getPlayProgress; a nonzero result different from
     * lastSeekProgress is sought to and sends code 25. Example: 42000 seeks once, and a repeat
     * emission of 42000 is ignored.
     */
    internal fun seekProgressIfNeed() {
        if (resourceData?.isPlayableResource() == true) return
        val videoId = resourceData?.resourceInfo?.id ?: return
        detailViewModel?.getWatchHistory(videoId)?.observeWithOwner(viewLifecycleOwner) {
            if (!it.isNullOrEmpty()) {
                val historyProgress =
                    detailViewModel?.getPlayProgress(it.last().progressAndSeriesItemPos) ?: 0L
                d("getWatchVideoHistoryByResId observe 收到回调 historyProgress=$historyProgress")
                if (historyProgress != 0L && lastSeekProgress != historyProgress) {
                    lastSeekProgress = historyProgress
                    d("跳转进度到 $historyProgress")
                    activity?.run {
                        ViewModelProviders.of(this).get(VideoPlayerViewModel::class.java)
                    }?.run {
                        seekTo2(historyProgress)
                        setSeekProgress(25)
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Packs every argument that onCreateView and init read. Portrait is forced only for kind
         * 2, the start index is stored under index, and the title under EXTRA_TITLE.
         */
        fun newInstance(
            shareResId: Long,
            kind: Int,
            shareResourceDetailInfo: Serializable?,
            index: Int,
            title: String,
            action: Int
        ): DetailContentFragment {

            return DetailContentFragment().apply {
                arguments = Bundle().apply {
                    putLong("param_share_resource_id", shareResId)
                    putInt("param_share_resource_kind", kind)
                    putSerializable(
                        "param_share_resource_detail_object",
                        shareResourceDetailInfo
                    )
                    putBoolean("param_force_portrait", kind == 2)
                    putInt("index", index)
                    putString(Intent.EXTRA_TITLE, title)
                    putInt("param_share_resource_detail_action", action)
                }
            }
        }
    }
}
