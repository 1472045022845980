/*
 * Shows a two-column staggered feed of shared video resources. It starts in a loading state, then
 * binds the adapter and view model passed to initData and observes the view model's feed LiveData,
 * switching between the empty view and the list. When the list settles while on Wi‑Fi, the visible
 * non-YouTube items are pre-saved through FileSaveUtils. Adapter callbacks send item, like, save,
 * share and user taps to navigation, dialogs and statistics reporting. The callbacks read the
 * adapter and view model fields that initData fills, and the adapter is released when the view
 * leaves the window.
 */
package com.jaldevel.drive.shareresource.ui.view

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.jaldevel.drive.ActivityLifecycleManager
import com.jaldevel.drive.DynamicSoLoadListener
import com.jaldevel.drive.DynamicSoLoader2
import com.jaldevel.drive.R
import com.jaldevel.drive.base.imageloader.SimpleFileInfo
import com.jaldevel.drive.base.network.NetworkUtils
import com.jaldevel.drive.files.save.FileSaveUtils
import com.jaldevel.drive.kernel.android.ext.WeakReferenceDelegate
import com.jaldevel.drive.kernel.architecture.debug.DebugLog
import com.jaldevel.drive.kernel.util.ToastUtils
import com.jaldevel.drive.module.sharelink.ShareLinkUtils
import com.jaldevel.drive.network.search.ui.NetSearchDialogFragment
import com.jaldevel.drive.network.search.ui.model.ParseResult2
import com.jaldevel.drive.network.search.ui.viewmodel.ParseViewModel
import com.jaldevel.drive.shareresource.ShareResourceHelper
import com.jaldevel.drive.shareresource.model.ShareResourceDataItem
import com.jaldevel.drive.shareresource.model.ShareResourceDataItem.LikeStatus
import com.jaldevel.drive.shareresource.model.fillParams
import com.jaldevel.drive.shareresource.ui.UserProfileActivity
import com.jaldevel.drive.shareresource.ui.YoutubeVideoActivity
import com.jaldevel.drive.shareresource.ui.adapter.VideoFeedAdapter
import com.jaldevel.drive.shareresource.util.ShareReportHelper
import com.jaldevel.drive.shareresource.util.ShareResourceNavigator
import com.jaldevel.drive.shareresource.viewmodel.AdConfigHelper
import com.jaldevel.drive.shareresource.viewmodel.VideoResourcesViewModel
import com.jaldevel.drive.statistics.StatisticsLogger
import com.jaldevel.drive.ui.share.ShareOption
import com.jaldevel.drive.ui.widget.EmptyView
import com.google.gson.JsonObject
import com.torsavio.kotlin.extension.Tag
import com.torsavio.united.core.os.network.WifiConnectivityUtils
import com.torsavio.united.core.util.collection.ArrayUtils
import com.torsavio.united.core.util.collection.toArrayList
import com.torsavio.united.widget.ViewVisibilityUtils
import java.net.URLDecoder
import kotlin.math.roundToInt
import rubik.generate.context.jaldevel_com_jaldevel_drive_sharelink.SharelinkContext
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext

/**
 * Builds its whole hierarchy in the constructor, so the two-argument constructor serves XML
 * inflation and the one-argument one serves code.
 */
@Tag("ShareResourceFeedView")
class ShareResourceFeedView(
    context: Context,
    attrs: AttributeSet?,
) : ConstraintLayout(context, attrs) {

    constructor(context: Context) : this(context, null)

    /**
     * Invoked first in onItemClick, before any reporting or navigation for that item.
     */
    var onItemClickListener: (() -> Unit)? = null

    /**
     * 数据加载完成监听函数
     * */
    var onDataLoadFinishListener: (() -> Unit)? = null

    /**
     * Null until initData runs, so like updates and the empty-view retry do nothing before that.
     */
    private var videoResourcesViewModel: VideoResourcesViewModel? = null

    private var videoFeedAdapter: VideoFeedAdapter? = null

    /**
     * Stays -1 until initData; filterRepeat drops every item whose resource id equals it.
     */
    private var currentShareId = -1L

    init {
        // Attaches the layout to this view, so the findViewById calls below resolve recycler_view
        // and empty_view as children.
        LayoutInflater.from(context).inflate(R.layout.share_layout_video_resources_feed, this, true)
        initView(context)
    }

    private fun initView(context: Context) {
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        // With no item animator, setData and refreshItem redraw items without change animations.
        recyclerView.itemAnimator = null
        // Converts 5dp to pixels for the item spacing; at density 3.0 this gives 15 px.
        val dpOffset = (context.resources.displayMetrics.density * 5f).roundToInt()
        recyclerView.addItemDecoration(SpacingItemDecoration(dpOffset))
        recyclerView.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        // The loading state stays until the feed observer swaps in the list or the empty view.
        showLoading()
        findViewById<RecyclerView>(R.id.recycler_view)
            .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // Preloading runs only once scrolling stops, not on every scroll frame.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        addVideoPreloadTask()
                    }
                }
            })
        // Keeps the list from dispatching nested scroll events to its parents.
        ViewCompat.setNestedScrollingEnabled(
            findViewById<RecyclerView>(R.id.recycler_view),
            false
        )
    }

    /**
     * Pre-saves the video files of the items currently on screen, and only on Wi‑Fi, by passing
     * each visible non-YouTube item to preloadVideo.
     */
    private fun addVideoPreloadTask() {
        val context = findViewById<RecyclerView>(R.id.recycler_view).context
        if (!WifiConnectivityUtils.isConnectedUsingWifi(context)) {
            return
        }
        val staggeredLayoutManager = (findViewById<RecyclerView>(R.id.recycler_view).layoutManager)
            as? StaggeredGridLayoutManager
        // The staggered manager returns one position per span; only the entry for the first column
        // is used as the range bound.
        val firstVisibleItemPositions = staggeredLayoutManager
            ?.findFirstVisibleItemPositions(null)
        val start = firstVisibleItemPositions?.get(0) ?: 0
        // Clamps the start at 0, because the first visible position can be negative when nothing
        // is laid out.
        val firstVisibleItemPosition = 0.coerceAtLeast(start)
        val visibleItemPositions = staggeredLayoutManager?.findLastVisibleItemPositions(null)
        val end = visibleItemPositions?.get(0) ?: 0
        // With nothing visible, or with only position 0 visible, nothing is preloaded. For
        // example, first 4 and last 9 select list indices 4 through 9.
        if (start < 0 || end <= 0) {
            return
        }
        val currentList = videoFeedAdapter?.currentList() ?: return
        // 筛选当前可见范围内的非 YouTube 资源 item
        val mergeItems = currentList.filterIndexed { index, shareResourceDataItem ->
            !ShareResourceHelper.isYoutube(shareResourceDataItem) && index in firstVisibleItemPosition..end
        }
        for (shareVideoItem in mergeItems) {
            // 预下载网盘的视频文件
            preloadVideo(shareVideoItem)
        }
    }

    /**
     * Decodes the item's share path, resolves a short URL from its link, and starts a save of that
     * single file. Any exception is caught and logged, so one bad item does not stop the rest of
     * the loop.
     */
    private fun preloadVideo(shareVideoItem: ShareResourceDataItem) {
        kotlin.runCatching {
            // URLDecoder throws on malformed percent escapes; runCatching turns that into the
            // onFailure log below.
            val path = URLDecoder.decode(shareVideoItem.shareInfo.path, "UTF-8")
            // 解码分享文件路径，构造分享文件信息。
            val simpleFileInfo = SimpleFileInfo(
                path,
                shareVideoItem.shareInfo.md5
            )
            // runCatching is inline, so this return leaves preloadVideo entirely when the link
            // does not parse.
            val parseInfo = ShareLinkUtils.parseUrl(shareVideoItem.shareInfo.link)
                ?: return
            var shortUrl: String? = null
            // With one part, that part is the short URL; with two, the second part is. Any other
            // size leaves shortUrl null, and nothing is saved.
            if (parseInfo.size == 1) {
                shortUrl = parseInfo.firstOrNull()
            } else if (parseInfo.size == 2) {
                shortUrl = ArrayUtils.getOrNull(parseInfo, 1)
            }
            // 触发预存到网盘
            if (shortUrl != null) {
                FileSaveUtils.saveShareFiles(
                    context,
                    arrayListOf(simpleFileInfo),
                    shortUrl
                )
            }
        }.onFailure {
            DebugLog.e(TAG, "preloadVideo decode error", it)
        }
    }

    /**
     * Binds the adapter and its callbacks, starts the feed load and observes the result with the
     * given owner.
     */
    fun initData(
        adapter: VideoFeedAdapter,
        resId: String,
        currentShareId: Long,
        youtubeVideoId: String,
        isFromYoutubeCrack: Boolean,
        viewModel: VideoResourcesViewModel,
        owner: LifecycleOwner
    ) {
        // If the adapter already holds items, a repeat call is ignored, so the feed is not
        // reloaded and the observer is not added twice.
        if (this.videoFeedAdapter?.isNotEmpty() == true) {
            return
        }
        this@ShareResourceFeedView.currentShareId = currentShareId
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        this.videoResourcesViewModel = viewModel
        // Function references send every adapter callback to this view's handlers, which rely on
        // the fields set here.
        adapter.setOnItemClick(::onItemClick)
        adapter.setOnItemLike(::onLikeClick)
        adapter.setOnItemSave(::onItemSaveClick)
        adapter.setOnItemShare(::onItemShareClick)
        adapter.setOnUserClick(::onUserClick)
        this@ShareResourceFeedView.videoFeedAdapter = adapter
        // The load is started before observing; the observation is tied to owner, so it ends when
        // that lifecycle is destroyed.
        viewModel.loadFeed(resId, youtubeVideoId, isFromYoutubeCrack)
        viewModel.feedLiveData(
            context
        ).observe(owner, feedObserver)
    }

    /**
     * Receives each feed result from the view model's LiveData. It shows the empty view for an
     * empty first result, and shows the filtered list and schedules preloading otherwise.
     */
    private val feedObserver = Observer<List<ShareResourceDataItem>> { data ->
        if (data == null) {
            return@Observer
        }
        if (data.isEmpty()) {
            // 数据为空时
            if (videoFeedAdapter == null || videoFeedAdapter?.isNotEmpty() == true) {
                return@Observer
            }
            findViewById<EmptyView>(R.id.empty_view).setEmptyImage(R.drawable.ic_file_empty_frame)
            findViewById<EmptyView>(R.id.empty_view).setEmptyText(R.string.empty_search_result)
            findViewById<EmptyView>(R.id.empty_view).setEmptyTextSize(14f)
            findViewById<EmptyView>(R.id.empty_view).setEmptyTextColor(resources.getColor(R.color.dbx_cell_summary_color))
            context?.let {
                findViewById<EmptyView>(R.id.empty_view)
                    .setEmptyTextMarginTop((it.resources.displayMetrics.density * 20f).roundToInt())
            }
            // Sizes the empty view's animation to 70dp square, for example 210 px at density 3.0.
            findViewById<EmptyView>(R.id.empty_view).getmLottieAnimationView()?.let { view ->
                view.layoutParams?.let { params ->
                    params.width = (context.resources.displayMetrics.density * 70f).roundToInt()
                    params.height = (context.resources.displayMetrics.density * 70f).roundToInt()
                    view.layoutParams = params
                }
            }
            findViewById<EmptyView>(R.id.empty_view).setRefreshVisibility(View.VISIBLE)
            // Retry asks the view model to reload; the new result comes back through this same
            // observer.
            findViewById<EmptyView>(R.id.empty_view).setRefreshListener {
                videoResourcesViewModel?.retryLoad(context)
            }
            ViewVisibilityUtils.show(findViewById<EmptyView>(R.id.empty_view))
            ViewVisibilityUtils.hide(findViewById<RecyclerView>(R.id.recycler_view))
            videoFeedAdapter?.setData(data)
        } else {
            ViewVisibilityUtils.hide(findViewById<EmptyView>(R.id.empty_view))
            ViewVisibilityUtils.show(findViewById<RecyclerView>(R.id.recycler_view))
            val fetchData =
                if (videoResourcesViewModel?.isFromYoutubeCrack == true) data else filterRepeat(data)
            videoFeedAdapter?.setData(fetchData)
            // 延迟处理预加载，优化界面加载体验。
            findViewById<RecyclerView>(R.id.recycler_view).postDelayed({
                addVideoPreloadTask()
            }, 500)
            // Fired only for non-empty results, after the adapter already holds the data.
            onDataLoadFinishListener?.invoke()
        }
    }

    override fun onDetachedFromWindow() {
        // 释放 Adapter 中的资源
        videoFeedAdapter?.release()
        super.onDetachedFromWindow()
    }

    /**
     * 过滤重复项
     * */
    private fun filterRepeat(newData: List<ShareResourceDataItem>): List<ShareResourceDataItem> {
        // Removes the item being viewed, caps the list at 10 and lets AdConfigHelper adjust the
        // result. For example, 14 items with one matching currentShareId become 13, then the first
        // 10.
        val filteredData = newData.filter { it.resourceInfo.id != currentShareId }
        var finalList = filteredData.toArrayList()
        if (finalList.size > 10) {
            finalList = finalList.subList(0, 10).toArrayList()
        }
        AdConfigHelper.applyAdConfig(finalList, "video_detail_page_ad_config")
        return finalList
    }

    /**
     * Reports the click, then opens the item. YouTube items open directly, items with from 3 open
     * YoutubeVideoActivity, and all others open only after the dynamic library load succeeds.
     */
    internal fun onItemClick(itemData: ShareResourceDataItem) {
        onItemClickListener?.invoke()
        // 埋点：上报点击分享视频页的事件
        StatisticsLogger.report(
            "share_resource_detail_action",
            itemData.resourceInfo.id.toString()
        )
        JsonObject().addProperty("url", itemData.shareInfo.link)
        StatisticsLogger.clickEventTrace(
            if (itemData.youtubeInfo?.isFromYoutubeCrack == true) {
                "ytb_resource_click"
            } else {
                "resource_click"
            },
            "detail",
            "related",
            "null",
        ) {
            fillParams(itemData)
        }
        // 上报媒体详情页已访问事件
        ShareReportHelper().reportDetailClick(itemData.reportServerShortUrl)
        // Falls back to the lifecycle manager's current activity when this view's context is not
        // an Activity.
        val activity = context as? Activity ?: ActivityLifecycleManager.currentActivity()

        if (ShareResourceHelper.isYoutube(itemData)) {
            ShareResourceNavigator.open(activity, itemData)
            return
        }
        val context = context ?: return
        // Items with from 3 need youtubeInfo; without it, the click ends after reporting.
        if (itemData.from == 3) {
            val youtubeInfo = itemData.youtubeInfo ?: return
            YoutubeVideoActivity.start(
                context,
                youtubeInfo.origin_res_id,
                itemData,
                2
            )
            return
        }
        // The dialog is held through WeakReferenceDelegate and cannot be cancelled, so it stays up
        // until a load callback dismisses it.
        val weakDialog: Dialog? by WeakReferenceDelegate { Dialog(context) }
        weakDialog?.setCancelable(false)
        weakDialog?.show()
        val object2 = object : DynamicSoLoadListener {
            override fun onSuccess(so: String) {
                weakDialog?.dismiss()
                ShareResourceNavigator.open(activity, itemData)
            }

            // The error is shown to the user only if the dialog is still showing, and the dialog
            // is dismissed at the same time.
            override fun onError(error: Throwable, soDir: String?) {
                DebugLog.e(TAG, "so load error", error)
                val dialog = weakDialog
                if (dialog?.isShowing == true) {
                    dialog.dismiss()
                    ToastUtils.show(context.getString(R.string.media_parse_failed))
                }
            }
        }
        // The navigation to the item happens in onSuccess, not here.
        DynamicSoLoader2.DynamicSoManager[context].load("javaClass", object2)
    }


    /**
     * Starts the save flow for an item. Items with from 3 are parsed through a ParseViewModel and
     * its dialog; others use the DriveContext save dialog. The save button click is reported in
     * both cases.
     */
    internal fun onItemSaveClick(itemData: ShareResourceDataItem) {
        val activity = (context as? FragmentActivity) ?: return
        var saveSelection: Pair<Boolean, Boolean>? = null
        if (itemData.from == 3) {
            val netSearchViewModel = ParseViewModel(activity.application)
            val itemId = itemData.youtubeInfo?.origin_res_id
            // Maps the parse outcome to both, cloud or local; when neither succeeded, no result
            // event is sent.
            val saveClickObserver = Observer<Pair<Boolean, Boolean>?> { parseResult ->
                val (cloudSuccess, localSuccess) = parseResult ?: return@Observer
                val resultType = when {
                    cloudSuccess && localSuccess -> "both"
                    cloudSuccess -> "cloud"
                    localSuccess -> "local"
                    else -> return@Observer
                }
                StatisticsLogger.clickEventTrace(
                    "resource_save_result_click", // 保存结果点击
                    "detail",
                    "related",
                    "null",
                ) {
                    fillParams(itemData)
                    to("result", resultType)
                }
            }

            if (itemId != null) {
                // The same lambda starts the first parse and serves as the dialog's retry; each
                // call observes the new LiveData that parse returns.
                val startParse: () -> Unit = {
                    netSearchViewModel.parse(itemId).observe(activity, saveClickObserver)
                }
                startParse.invoke()
                NetSearchDialogFragment.show(
                    activity,
                    netSearchViewModel
                ) {
                    startParse()
                }
            } else {
                // Without an origin id no parse runs; a toast is shown and a failed ParseResult2
                // with type 2 is posted.
                ToastUtils.showToast(R.string.parse_failed)
                netSearchViewModel.parseResult().postValue(
                    ParseResult2(
                        2,
                        activity.getString(R.string.parse_failed),
                        R.drawable.ic_parse_failed
                    )
                )
            }
        } else {
            // In this branch from is never 3, so the first argument comes down to whether the item
            // is not a YouTube resource.
            DriveContext.showShareResourceSave(
                !(itemData.from == 3 || ShareResourceHelper.isYoutube(itemData)),
                { saveToCloud: Boolean, saveToLocal: Boolean ->
                    saveSelection = saveToCloud to saveToLocal
                    DriveContext.saveShareResource(activity, itemData, saveToCloud, saveToLocal)
                },
                { isSuccess: Boolean ->
                    val selection = saveSelection
                    if (isSuccess && selection != null) {
                        StatisticsLogger.clickEventTrace(
                            "resource_save_result_click",
                            "detail",
                            "related",
                            "null",
                        ) {
                            fillParams(itemData)
                            to(
                                "result",
                                if (selection.first && selection.second) {
                                    "both"
                                } else if (selection.first) {
                                    "cloud"
                                } else {
                                    "local"
                                }
                            )
                        }
                    }
                },
            )
        }
        // Reported for every save tap, after the branch above has started its flow.
        StatisticsLogger.clickEventTrace(
            "resource_save_click", // 保存按钮点击
            "detail",
            "related",
            "null",
        ) {
            fillParams(itemData)
        }
    }

    /**
     * Toggles the like state without waiting for the server. It sends the new state to the view
     * model, then updates the item and redraws it. For example, a liked item with 5 likes becomes
     * unliked with 4. With no network, only a toast is shown.
     */
    internal fun onLikeClick(itemData: ShareResourceDataItem, pos: Int) {
        context?.let {
            if (!NetworkUtils.isConnectedToAnyNetwork(it)) {
                ToastUtils.show(it.getString(R.string.error_network_not_available))
                return@onLikeClick
            }
            val itemId = itemData.resourceInfo.id
            val isLike = itemData.resourceInfo.likeState == LikeStatus.LIKE.status
            val setLikeFlag = if (isLike) LikeStatus.UNLIKE.status else LikeStatus.LIKE.status
            val likeNum = if (isLike) itemData.resourceInfo.likeNum - 1 else itemData.resourceInfo.likeNum + 1
            videoResourcesViewModel?.updateLike(it, itemId, setLikeFlag, likeNum)
            itemData.resourceInfo.likeNum = likeNum
            itemData.resourceInfo.likeState = setLikeFlag
            videoFeedAdapter?.refreshItem(itemData)
        }
    }

    /**
     * Builds a share option with saving disabled, creates a share controller with type 3 and
     * notifies it at once. It then records the share click both in statistics and on the report
     * server.
     */
    internal fun onItemShareClick(shareData: ShareResourceDataItem) {
        val activity = (context as? FragmentActivity) ?: return
        val shareOptionBuilder = ShareOption.ShareOptionBuilder(activity)
        shareOptionBuilder.setLink(shareData.shareInfo.link)
        shareOptionBuilder.setResourceId(shareData.resourceInfo.id)
        shareOptionBuilder.setSupportSave(false)
        val shareOption = shareOptionBuilder.build()
        val shareController = SharelinkContext.createFileShareController(
            activity,
            shareOption,
            null,
            3
        )
        shareController?.onShareFinished()
        StatisticsLogger.clickEventTrace(
            if (shareData.youtubeInfo?.isFromYoutubeCrack == true) {
                "ytb_resource_share_click"
            } else {
                "resource_share_click"
            },
            "detail",
            "related",
            "null",
        ) {
            fillParams(shareData)
        }
        // 上报 【分享】按钮点击数
        ShareReportHelper().reportShareClick(shareData.reportServerShortUrl)
    }

    /**
     * Opens the user's profile only when the context is a FragmentActivity.
     */
    internal fun onUserClick(itemData: ShareResourceDataItem) {
        val activity = (context as? FragmentActivity)
        activity?.let {
            // 点击跳转到用户页面
            UserProfileActivity.launch(it, itemData)
        }
    }

    /**
     * Shows the loading text in the empty view until the first feed result replaces it.
     */
    private fun showLoading() {
        val emptyView = findViewById<EmptyView>(R.id.empty_view)
        emptyView.setLoading(R.string.loading)
    }

    companion object {
        private const val TAG = "ShareResourceFeedView"
    }
}
