/*
 * Shows a two-column staggered feed of related shared resources, with items supplied through
 * LiveData from ShareResourceFeedViewModel. initData must be called with an adapter, view model
 * and lifecycle owner. It wires the adapter's callbacks to this view's handlers, sets the source
 * and observes loadFeed, and every emission lands in onFeedChanged. onFeedChanged switches between
 * the empty view and the list, trims and ad-fills feeds whose view model is not isYoutube, and
 * schedules preloading of visible non-playable items, which also runs each time scrolling stops.
 * Taps, saves, shares, likes and profile clicks are handled here, and detaching clears the
 * adapter's listeners.
 */
package com.cyviren.compass.shareresource.ui.view

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.cloudfile.CloudFileActions
import com.valnetec.drive.R
import com.jaldevel.drive.base.imageloader.SimpleFileInfo
import com.jaldevel.drive.base.network.NetworkUtils
import com.jaldevel.drive.kernel.android.ext.WeakReferenceProperty
import com.jaldevel.drive.kernel.util.ToastUtils
import com.google.gson.JsonObject
import com.torsavio.kotlin.extension.Tag
import com.torsavio.united.core.os.network.isNetworkConnected
import com.torsavio.united.core.util.collection.getSafely
import com.torsavio.united.core.util.collection.toArrayList
import com.torsavio.united.international.webplayer.parser.work.FetchVideoInfoWork
import com.torsavio.united.widget.ViewUtils
import com.cyviren.compass.ActivityLifecycleManager
import com.cyviren.compass.DynamicPlayerSoManager
import com.cyviren.compass.DynamicSoLoadListener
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
import com.cyviren.compass.shareresource.ui.ShareResourceDetailVideoActivity
import com.cyviren.compass.shareresource.ui.UserProfileActivity
import com.cyviren.compass.shareresource.ui.YoutubeVideoActivity
import com.cyviren.compass.shareresource.ui.adapter.ShareResourceVideoFeedAdapter
import com.cyviren.compass.shareresource.util.ResourceActionUtil
import com.cyviren.compass.shareresource.util.startTvPlayDetailPage
import com.cyviren.compass.shareresource.util.toShareEmailInfo
import com.cyviren.compass.shareresource.viewmodel.ShareResourceAdInserter
import com.cyviren.compass.shareresource.viewmodel.ShareResourceFeedViewModel
import com.cyviren.compass.sharelink.ShareLinkParser
import com.cyviren.compass.statistics.EventTraceReporter
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.ui.share.ShareOption
import com.cyviren.compass.ui.widget.LoadingDialog
import java.net.URLDecoder
import kotlin.math.roundToInt
import kotlinx.android.synthetic.main.share_resource_feed_view.view.empty_view
import kotlinx.android.synthetic.main.share_resource_feed_view.view.recycler_view
import rubik.generate.context.jaldevel_com_jaldevel_drive_sharelink.SharelinkContext
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext

@Tag("ShareResourceFeedView")
class ShareResourceFeedView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {

    companion object {
        private const val TAG = "ShareResourceFeedView"
    }

    /**
     * Set only by initData; while it is non-null, later initData calls return early once the
     * adapter holds items.
     */
    private var videoFeedAdapter: ShareResourceVideoFeedAdapter? = null
    private var videoResourcesViewModel: ShareResourceFeedViewModel? = null
    /**
     * Stays -1 until initData runs; filterRepeat drops any feed item whose resource id equals it.
     */
    private var currentShareId: Long = -1L

    /**
     * Invoked on every item tap, before statistics are reported and before any navigation.
     */
    var onItemClickListener: (() -> Unit)? = null
    /**
     * Fired only when a non-empty list arrives, not when the feed comes back empty.
     */
    var onDataLoadFinishListener: (() -> Unit)? = null

    /**
     * Held as a field so each initData call registers the same observer instance with the feed
     * LiveData.
     */
    private val feedObserver = Observer<List<ShareResourceDataItem>> { videos ->
        onFeedChanged(videos)
    }

    init {
        // Inflation must run before initView, because the synthetic empty_view and recycler_view
        // accessors look up children of this view.
        LayoutInflater.from(context).inflate(R.layout.share_resource_feed_view, this, true)
        initView(context)
    }

    /**
     * A null emission is ignored and leaves whatever is on screen unchanged.
     */
    private fun onFeedChanged(videos: List<ShareResourceDataItem>?) {
        if (videos == null) {
            return
        }

        if (videos.isEmpty()) {
            // An empty list swaps in the empty view only when the adapter has nothing yet; if
            // items are already shown, an empty emission changes nothing.
            if (videoFeedAdapter?.hasItems() == false) {
                with(empty_view) {
                    setEmptyImage(R.drawable.img_empty_content)
                    setEmptyText(R.string.empty_content_failed)
                    setEmptyTextSize(14f)
                    setEmptyTextColor(this@ShareResourceFeedView.resources.getColor(R.color.color_818999))
                    this@ShareResourceFeedView.context?.let {
                        // Margins and sizes are given in dp and converted with density, e.g. at
                        // density 2.625, 20dp rounds to 53px.
                        setEmptyTextMarginTop((it.resources.displayMetrics.density * 20f).roundToInt())
                    }
                    getmLottieAnimationView()?.let {
                        val ctx = this@ShareResourceFeedView.context
                        val params = it.layoutParams
                        if (params != null) {
                            // 70dp at density 2.625 is 183.75, which rounds to 184px for both
                            // width and height.
                            params.width = (ctx.resources.displayMetrics.density * 70f).roundToInt()
                            params.height = (ctx.resources.displayMetrics.density * 70f).roundToInt()
                            it.layoutParams = params
                        }
                    }
                    setRefreshVisibility(View.VISIBLE)
                    // The refresh button asks the view model to reload; the result arrives through
                    // the same observer and comes back into this method.
                    setRefreshListener {
                        videoResourcesViewModel?.refresh(this@ShareResourceFeedView.context)
                    }
                    ViewUtils.show(this)
                }
                ViewUtils.hide(recycler_view)
                videoFeedAdapter?.setItems(videos)
            }
        } else {
            ViewUtils.hide(empty_view)
            ViewUtils.show(recycler_view)
            // Feeds from an isYoutube view model are shown as delivered; all others go through
            // filterRepeat first.
            videoFeedAdapter?.setItems(
                if (videoResourcesViewModel?.isYoutube == true) {
                    videos
                } else {
                    filterRepeat(videos)
                }
            )
            // Runs the preload 500 ms after the new items are set, so the positions it reads
            // reflect the updated list.
            recycler_view.postDelayed(
                { addVideoPreloadTask() }, 500
            )
            onDataLoadFinishListener?.invoke()
        }
    }

    /**
     * For example, 14 items with one matching currentShareId leave 13, which are cut to the first
     * 10 before ads are inserted under the "video_detail_page_ad_config" key.
     */
    private fun filterRepeat(newData: List<ShareResourceDataItem>): List<ShareResourceDataItem> {
        var items = newData.filter {
            it.resourceInfo.id != currentShareId
        }.toArrayList()
        if (items.size > 10) {
            items = items.subList(0, 10).toArrayList()
        }
        ShareResourceAdInserter.insertAds(items, "video_detail_page_ad_config")
        return items
    }

    private fun initView(context: Context) {
        recycler_view.apply {
            // With the item animator off, refreshItem after a like updates the cell without a
            // change animation.
            this.itemAnimator = null
            // Every item gets 5dp on all four sides, so neighbouring cells end up 10dp apart.
            addItemDecoration(SpacingItemDecoration((context.resources.displayMetrics.density * 5f).roundToInt()))
            layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        }
        // The empty view shows a loading state until the first non-empty or empty feed arrives.
        showLoading()
        recycler_view.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Preloading is retried only when a scroll comes to rest, not on every scroll
                // frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    addVideoPreloadTask()
                }
            }
        })
        // With nested scrolling off, the list does not pass its scroll to an enclosing
        // nested-scrolling parent.
        ViewCompat.setNestedScrollingEnabled(recycler_view, false)
    }

    /**
     * Preloads only items in the visible range, computed from the first span of the staggered
     * grid.
     */
    private fun addVideoPreloadTask() {
        // Nothing is preloaded while the device has no network connection.
        if (!recycler_view.context.isNetworkConnected) return
        val mayBeManager = recycler_view.layoutManager
        val layoutManager: StaggeredGridLayoutManager?
        val firstVisibleItem: Int
        val lastVisibleItem: Int
        when (mayBeManager) {
            is StaggeredGridLayoutManager -> {
                layoutManager = mayBeManager
                // Only index 0 of the per-span arrays is read, so the range follows the first
                // column.
                firstVisibleItem = mayBeManager.findFirstVisibleItemPositions(
                    null
                )?.get(0) ?: 0
                lastVisibleItem = layoutManager.findLastVisibleItemPositions(null)?.get(0) ?: 0
            }

            else -> {
                layoutManager = null
                firstVisibleItem = 0
                lastVisibleItem = 0
            }
        }
        // Clamps the start to 0, since the layout manager can report a negative position when
        // nothing is visible.
        val start = 0.coerceAtLeast(firstVisibleItem)
        // lastVisibleItem must be above 0, so nothing is preloaded when only position 0 is visible
        // or no staggered grid layout manager is set.
        if (firstVisibleItem >= 0 && lastVisibleItem > 0) {
            videoFeedAdapter?.dataList?.let { data ->
                data.filterIndexed { index, it ->
                    !SearchTypeFilter.isPlayableResource(it) && index in start..lastVisibleItem
                }.forEach {
                    preloadVideo(it)
                }
            }
        }
    }

    private fun onItemClick(itemData: ShareResourceDataItem) {
        // 通知上层：已点击 feed 中的某条视频
        onItemClickListener?.invoke()
        StatisticsReporter.reportAction(
            "share_resource_detail_action",
            itemData.resourceInfo.id.toString()
        )
        JsonObject().addProperty("url", itemData.shareInfo.link)
        val reportServerUrl = itemData.reportServerShortUrl
        // Items with isFromYoutubeCrack are reported under a separate event name, while the scope
        // and trace parameters stay the same.
        val eventActName = if (itemData.youtubeInfo?.isFromYoutubeCrack == true) "ytb_resource_click" else "resource_click"
        EventTraceReporter.logActionWithScope(eventActName, "detail", "related", "") {
            ShareResourceUtils.fillTraceParams(this, itemData)
        }
        ResourceActionUtil().trackClick(reportServerUrl)

        // Falls back to the top activity when this view's context is not an Activity, and does
        // nothing if neither is available.
        val activity = (context as? Activity ?: ActivityLifecycleManager.getTopActivity()) ?: return

        // Navigation is chosen in order: playable resources open the TV play detail page, items
        // with from == 3 open YoutubeVideoActivity, and all others load the player library first.
        if (SearchTypeFilter.isPlayableResource(itemData)) {
            activity.startTvPlayDetailPage(itemData)
        } else if (itemData.from == 3) {
            // Returns without opening anything when origin_res_id is missing.
            YoutubeVideoActivity.start2(context ?: return, itemData.youtubeInfo?.origin_res_id ?: return, itemData, 2)
        } else {
            val ctx = context ?: return
            // The loading dialog is reached only through WeakReferenceProperty, so each access is
            // null-safe and may skip the call.
            val weakDialog by WeakReferenceProperty<Dialog> { LoadingDialog.build(ctx, ctx.getString(R.string.dub_common_loading)) }
            weakDialog?.setCancelable(false)
            weakDialog?.show()
            val callback = object : DynamicSoLoadListener {
                override fun onLoaded() {
                    weakDialog?.dismiss()
                    val intent = ShareResourceDetailVideoActivity.buildIntent(
                        ctx,
                        ShareResourceUtils.getShareVideoUrlOrEmpty(itemData),
                        itemData,
                        2
                    )
                    // Up to API 28 the detail page is started plainly, and above that it is
                    // started for a result with request code 1.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                        activity.startActivity(intent)
                    } else {
                        activity.startActivityForResult(intent, 1)
                    }
                }

                // On a load failure the dialog is dismissed and no page is opened.
                override fun onError(error: Throwable) {
                    weakDialog?.dismiss()
                }
            }
            // The detail activity is started only from onLoaded, after the loader reports the
            // dynamic player library is ready.
            DynamicPlayerSoManager.getLoader(ctx).loadSo(
                ShareResourceDetailVideoActivity::javaClass.name,
                callback
            )
        }

    }

    private fun onItemSaveClick(itemData: ShareResourceDataItem) {
        // Save needs a FragmentActivity for the dialogs and the LiveData owner; with any other
        // context the click is ignored.
        val context = context as? FragmentActivity ?: return
        if (itemData.from == 3) {
            val vm = NetSearchViewModel(context.application)
            val parseUrl = itemData.youtubeInfo?.origin_res_id
            // Maps the (cloud, local) pair to "both", "cloud" or "local"; when both are false
            // nothing is reported.
            val observer = Observer<Pair<Boolean, Boolean>> { result ->
                if (result != null) {
                    val (fromCloud, fromLocal) = result
                    val type = when {
                        fromCloud && fromLocal -> "both"
                        fromCloud -> "cloud"
                        fromLocal -> "local"
                        else -> return@Observer
                    }
                    EventTraceReporter.logActionWithScope("resource_save_result_click", "detail", "related", "") {
                        ShareResourceUtils.fillTraceParams(this, itemData)
                        to("result", type)
                    }
                }
            }
            if (parseUrl != null) {
                // Each run posts a loading state (status 1), starts FetchVideoInfoWork, and then
                // removes and re-adds the observer so it stays registered only once.
                val parser = {
                    vm.results.postValue(ResultUiState(status = 1))
                    FetchVideoInfoWork(
                        parseUrl
                    ) { _, videoInfo ->
                        if (videoInfo != null) {
                            // A successful fetch posts status 0 with one item built from the first
                            // thumbnail URL, the first video's duration and the mapped video and
                            // audio options.
                            vm.results.postValue(
                                ResultUiState(
                                    status = 0,
                                    data = ResultDataUiState(
                                        1, listOf(
                                            NetResourceItemUiState(
                                                videoInfo.detailInfo?.title ?: "",
                                                "",
                                                "",
                                                videoInfo.detailInfo?.thumbnail?.thumbnails?.getOrNull(
                                                    0
                                                )?.url ?: "",
                                                R.drawable.ic_net_video,
                                                videoInfo.videoList?.getOrNull(0)?.duration ?: "",
                                                1,
                                                "",
                                                false,
                                                videoOptionsList = (videoInfo.videoList?.map {
                                                    ResolutionOptionUiState(
                                                        it.url ?: "",
                                                        it.resolution,
                                                        it.size,
                                                        "mp4"
                                                    )
                                                } ?: listOf()).apply {
                                                    // The last video option in the list starts out
                                                    // selected, and likewise for the audio options
                                                    // below.
                                                    lastOrNull()?.setSelected(true)
                                                },
                                                audioOptionsList = (videoInfo.audioList?.map {
                                                    ResolutionOptionUiState(
                                                        it.url ?: "",
                                                        it.resolution,
                                                        it.size,
                                                        "m4a"
                                                    )
                                                } ?: listOf()).apply {
                                                    lastOrNull()?.setSelected(true)
                                                }
                                            )
                                        ).apply {
                                            lastOrNull()?.setSelected(true)
                                        }
                                    )
                                )

                            )
                        } else {
                            // A null videoInfo is treated as a parse failure and posted as status
                            // 2 with the parse error icon.
                            vm.results.postValue(
                                ResultUiState(
                                    status = 2,
                                    errorMsg = context.getString(R.string.parse_failed),
                                    errorIconRes = R.drawable.net_search_parse_error
                                )
                            )
                        }
                    }.start()
                    vm.buttonStates.removeObserver(observer)
                    vm.buttonStates.observe(context, observer)
                }
                // Runs the fetch once right away; the dialog receives the same lambda so it can
                // run it again.
                parser()

                NetSearchDialogFragment.show(context, vm) { parser() }
            } else {
                // Without origin_res_id, nothing is fetched; an error state is posted and a toast
                // is shown.
                vm.results.postValue(
                    ResultUiState(
                        status = 2,
                        errorMsg = context.getString(R.string.parse_failed),
                        errorIconRes = R.drawable.net_search_parse_error
                    )
                )
                ToastUtils.showToast(R.string.parse_failed)
            }
        } else {
            // Filled in by the show callback, so saveFileFromDialog receives the dialog that was
            // actually shown.
            var resultDialog: DialogFragment? = null
            DriveContext.showShareResourceSave(
                itemData.from != 3 && !SearchTypeFilter.isPlayableResource(itemData), { targetPath, isSaveToHome ->
                    ShareResourceSaveHelper().saveFileFromDialog(
                        context,
                        targetPath,
                        itemData,
                        isSaveToHome,
                        resultDialog
                    )
                    EventTraceReporter.logActionWithScope("resource_save_result_click", "detail", "related", "") {
                        ShareResourceUtils.fillTraceParams(this, itemData)
                        // isSaveToHome is reported as "both", otherwise "cloud".
                        to("result", if (isSaveToHome) "both" else "cloud")
                    }
                },
                {
                    resultDialog = it
                    // The auto-close flag is put into the dialog's arguments before it is shown.
                    it.arguments?.putBoolean("extra_auto_close_tag", itemData.from != 3)
                    it.showNow(context.supportFragmentManager, "")
                }
            )
        }

        // The save click is logged for both branches, whatever the save's outcome.
        EventTraceReporter.logActionWithScope("resource_save_click", "detail", "related", "") {
            ShareResourceUtils.fillTraceParams(this, itemData)
        }
    }

    private fun onItemShareClick(shareData: ShareResourceDataItem) {
        val context = context as? FragmentActivity ?: return
        // The share sheet is built with copy-link disabled, and its email content comes from the
        // item.
        val option = ShareOption.Builder(context).apply {
            setLink(shareData.shareInfo.link)
            setId(shareData.resourceInfo.id)
            setEmailInfo(toShareEmailInfo(shareData))
            setCopyLinkEnabled(false)
        }.build()
        SharelinkContext.createFileShareController(
            context, option,
            null,
            3
        )?.onShareCancelled()

        // As with item clicks, isFromYoutubeCrack switches the event name, and the short URL is
        // tracked as a share.
        val eventActName = if (shareData.youtubeInfo?.isFromYoutubeCrack == true) "ytb_resource_share_click" else "resource_share_click"
        EventTraceReporter.logActionWithScope(eventActName, "detail", "related", "") {
            ShareResourceUtils.fillTraceParams(this, shareData)
        }
        ResourceActionUtil().trackShare(shareData.reportServerShortUrl)
    }

    /**
     * Toggles the like locally, e.g. a liked item with likeNum 7 becomes unliked with likeNum 6,
     * and an unliked one with 7 becomes liked with 8.
     */
    private fun onLikeClick(itemData: ShareResourceDataItem, pos: Int) {
        val context = context ?: return
        // Offline taps only show a toast; the item and its count are left unchanged.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils.show(context.getString(R.string.no_internet_connection))
        } else {
            val likeState =
                if (itemData.resourceInfo.likeState == ShareResourceDataItem.LikeStatus.LIKE.status) {
                    ShareResourceDataItem.LikeStatus.UNLIKE.status
                } else {
                    ShareResourceDataItem.LikeStatus.LIKE.status
                }
            // The new count is taken from the state before the toggle, so the count and the state
            // always move together.
            val likeNum =
                if (itemData.resourceInfo.likeState == ShareResourceDataItem.LikeStatus.LIKE.status) {
                    itemData.resourceInfo.likeNum - 1
                } else {
                    itemData.resourceInfo.likeNum + 1
                }

            videoResourcesViewModel?.likeResource(
                context,
                itemData.resourceInfo.id,
                likeState,
                likeNum
            )

            // The item is changed in place and redrawn right after the request is issued, without
            // waiting for the view model's result.
            itemData.resourceInfo.likeNum = likeNum
            itemData.resourceInfo.likeState = likeState
            videoFeedAdapter?.refreshItem(itemData)
        }
    }

    private fun onUserClick(itemData: ShareResourceDataItem) {
        (context as? FragmentActivity)?.let {
            UserProfileActivity.startFromShareData(it, itemData)
        }
    }

    /**
     * Any exception, such as a malformed URL-encoded path, is caught by runCatching and the
     * preload is skipped.
     */
    private fun preloadVideo(item: ShareResourceDataItem) {
        runCatching {
            val fileInfo = SimpleFileInfo(
                URLDecoder.decode(
                    item.shareInfo.path,
                    "UTF-8"
                ), item.shareInfo.md5
            )
            val list =
                ShareLinkParser.parseUrl(item.shareInfo.link) ?: return
            // A two-part parse result uses the second element as the share index and a one-part
            // result uses the first; any other size gives no preload.
            val shareIndex: String? = when (list.size) {
                2 -> list.getSafely(1)
                1 -> list.firstOrNull()
                else -> null
            }

            if (shareIndex != null) {
                CloudFileActions.playM3u8(
                    context,
                    arrayListOf(fileInfo),
                    shareIndex
                )
            }
        }
    }

    /**
     * Applies the same inset on all four sides of every item, regardless of its position.
     */
    private class SpacingItemDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(
            outRect: Rect,
            position: Int,
            parent: RecyclerView
        ) {
            outRect.set(spacing, spacing, spacing, spacing)
        }
    }

    /**
     * Returns at once if an adapter was already set and has items, so a repeated call does not
     * rebind or reload a feed that is already populated.
     */
    fun initData(
        adapter: ShareResourceVideoFeedAdapter,
        resId: String,
        shareId: Long,
        youtubeVideoId: String,
        isFromYoutubeCrack: Boolean,
        viewModel: ShareResourceFeedViewModel,
        owner: LifecycleOwner
    ) {
        videoFeedAdapter?.let { v ->
            if (v.hasItems()) {
                return
            }
        }
        // Stored before the feed loads, so filterRepeat in the first emission already excludes the
        // current item.
        currentShareId = shareId
        recycler_view.adapter = adapter
        videoResourcesViewModel = viewModel
        // All adapter callbacks are routed to this view's handlers; onDetachedFromWindow clears
        // them through resetListeners.
        adapter.onClickItemListener = { onItemClick(it) }
        adapter.onLikeBtnClickListener = { item, pos -> onLikeClick(item, pos) }
        adapter.onSaveItemListener = { itemData -> onItemSaveClick(itemData) }
        adapter.onShareItemListener = { itemData -> onItemShareClick(itemData) }
        adapter.onUserClickListener = { itemData -> onUserClick(itemData) }
        videoFeedAdapter = adapter
        // The source must be set before loadFeed, and the LiveData it returns is observed for the
        // owner's lifecycle.
        viewModel.setSource(resId, youtubeVideoId, isFromYoutubeCrack)
        viewModel.loadFeed(context)
            .observe(owner, feedObserver)
    }

    /**
     * Reuses the empty view to show the loading text until onFeedChanged replaces it.
     */
    private fun showLoading() {
        empty_view.setLoading(R.string.dub_common_loading)
    }

    override fun onDetachedFromWindow() {
        // Clears the adapter's listeners before detaching, so the adapter stops holding callbacks
        // into this view.
        videoFeedAdapter?.resetListeners()
        super.onDetachedFromWindow()
    }
}
