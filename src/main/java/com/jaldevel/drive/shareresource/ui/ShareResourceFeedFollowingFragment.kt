/*
 * Shows the following sub-tab of a share-resource feed: a two-column staggered grid of resources,
 * with the followed-users strip as its header and a recommended-users panel when the user follows
 * nobody. onLoad sets things up in order: it gives the view model its type and sort order,
 * installs the header and adapter, attaches the observers, then sends the first feed and
 * follow-list requests. Feed pages arrive through ShareResourceViewModel LiveData, and follow data
 * through a FollowViewModel kept in a store shared by class name. A follow or unfollow result
 * triggers a feed reload and a follow-list refresh that waits for resume. Item clicks open
 * different detail screens and also send tracking events.
 */
package com.jaldevel.drive.shareresource.ui

import android.app.Dialog
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.jaldevel.drive.BaseApplication
import com.jaldevel.drive.DynamicSoLoadListener
import com.jaldevel.drive.DynamicSoManager
import com.jaldevel.drive.R
import com.jaldevel.drive.business.widget.dialog.DialogFragmentBuilder
import com.jaldevel.drive.business.widget.dragselect.singledragselect.DragSelectRecyclerView
import com.jaldevel.drive.extension.SharedViewModelStoreOwner
import com.jaldevel.drive.extension.getSharedViewModelStoreOwners
import com.jaldevel.drive.extension.obtainViewModel
import com.jaldevel.drive.files.ui.cloudfile.SearchActivity
import com.jaldevel.drive.kernel.android.ext.WeakReferenceDelegate
import com.jaldevel.drive.remoteconfig.RemoteConfigHolder
import com.jaldevel.drive.server.HotOrderType
import com.jaldevel.drive.shareresource.ShareResourceTypeChecker
import com.jaldevel.drive.shareresource.model.FollowInfoItem
import com.jaldevel.drive.shareresource.model.NewResTagsAggregation
import com.jaldevel.drive.shareresource.model.ShareResourceDataItem
import com.jaldevel.drive.shareresource.model.ShareResourceEventTrace
import com.jaldevel.drive.shareresource.ui.adapter.VideoFeedAdapter
import com.jaldevel.drive.shareresource.ui.adapter.viewholder.FollowRecViewHolder
import com.jaldevel.drive.shareresource.ui.adapter.viewholder.FollowingViewHolder
import com.jaldevel.drive.shareresource.util.ShareReportHelper
import com.jaldevel.drive.shareresource.util.ShareResourceLauncher
import com.jaldevel.drive.shareresource.viewmodel.FollowViewModel
import com.jaldevel.drive.shareresource.viewmodel.LoadState
import com.jaldevel.drive.shareresource.viewmodel.ShareResourceViewModel
import com.jaldevel.drive.statistics.clickEventTrace
import com.jaldevel.drive.statistics.reportEvent
import com.jaldevel.drive.ui.lottie.DynamicHostLottieView
import com.jaldevel.drive.ui.widget.EmptyView
import com.jaldevel.drive.ui.widget.LoadingDialog
import com.jaldevel.drive.viewmodel.FileFragmentViewModel
import com.jaldevel.drive.viewmodel.ViewModelFactoryProvider
import com.torsavio.united.widget.gone
import com.torsavio.united.widget.show
import com.torsavio.united.widget.smartrefresh.SmartRefreshLayout
import com.torsavio.united.widget.smartrefresh.impl.RefreshFooterWrapper
import com.torsavio.united.widget.smartrefresh.impl.RefreshHeaderWrapper
import kotlin.math.roundToInt

class ShareResourceFeedFollowingFragment : BaseRichFragment() {
    companion object {
        /**
         * Packs the constructor inputs into the argument Bundle under fixed keys, which the lazy
         * properties below read back. extId defaults to -1 and the label aggregation to null, and
         * a null aggregation makes the instance a pager fragment.
         */
        fun newInstance(
            resType: Int,
            hotOrderType: String,
            labelsAggregation: NewResTagsAggregation? = null,
            extId: Int = -1,
        ) = ShareResourceFeedFollowingFragment().apply {
            arguments = Bundle().apply {
                putInt("param_res_type", resType)
                putInt("rich_feed_page_ext_id", extId)
                putString("param_hot_order_type", hotOrderType)
                putParcelable(
                    "param_rescycle_label_aggregation",
                    labelsAggregation
                )
            }
        }
    }

    /**
     * Bundle.getInt returns 0 for a missing key, so -1 is used only when the fragment has no
     * arguments at all.
     */
    val resType by lazy {
        arguments?.getInt("param_res_type") ?: -1
    }
    val hotOrderType by lazy {
        arguments?.getString("param_hot_order_type") ?: HotOrderType.PLAYS_PV.hotOrderType
    }
    val labelsAggregation by lazy {
        arguments?.getParcelable<NewResTagsAggregation>("param_rescycle_label_aggregation")
    }

    /**
     * True when no label aggregation was passed. This flag chooses the ad config key, the ad
     * placement and the page name sent with click events.
     */
    override val isPagerFragment: Boolean
        get() = labelsAggregation == null

    override fun resType() = resType
    override fun scrollToTop() {
        view?.findViewById<DragSelectRecyclerView>(R.id.recycler_view)?.scrollToPosition(0)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_share_resource_feed_jaldevel, container, false)
    }

    /**
     * Holds actions that must wait until the fragment is resumed. Each index keeps only its latest
     * action, so several calls with the same index while paused shrink to one run on resume.
     */
    private inner class ResumeSlotMap {
        private val slotMap = HashMap<Int, () -> Unit>()

        fun runOnResumed(index: Int, slot: () -> Unit) {
            // When already resumed the action runs at once and is never stored.
            if (isResumed) slot() else slotMap[index] = slot
        }

        /**
         * Runs every pending action once, then empties the map so the next resume does not repeat
         * them.
         */
        fun flush() {
            slotMap.entries.forEach { it.value() }
            slotMap.clear()
        }
    }

    private val resumeSlotMap by lazy { ResumeSlotMap() }

    /**
     * Header view built with the application context that hosts the following strip. It stays
     * INVISIBLE until the feed load state reports Finished.
     */
    private val flFollowing: FrameLayout by lazy {
        FrameLayout(BaseApplication.getInstance()).apply {
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            visibility = View.INVISIBLE
        }
    }

    /**
     * Keyed by class name plus resType, so each resource type gets its own instance in this
     * fragment's store; resType 3 gives the key "…ShareResourceViewModel_3". A null activity also
     * fails the BaseApplication check and throws, so it must first be touched while attached.
     */
    private val videoResourcesViewModel by lazy {
        val application = activity?.application
        if (application !is BaseApplication) {
            throw IllegalStateException("curApplication($application) is not BaseApplication")
        }
        ViewModelProvider(
            this,
            ViewModelFactoryProvider.getFactory(application)
        ).get(
            ShareResourceViewModel::class.java.name + "_$resType",
            ShareResourceViewModel::class.java
        )
    }

    private val mainTabViewModel: FileFragmentViewModel? by lazy {
        obtainViewModel(
            FileFragmentViewModel::class.java
        )
    }

    // 按类名共享的 ViewModelStore，与当前生命周期绑定
    private val followViewModel: FollowViewModel by run {
        val key = FollowViewModel::class.java.name
        val storeOwner = if (getSharedViewModelStoreOwners().keys.contains(key)) {
            getSharedViewModelStoreOwners()[key]!!
        } else {
            SharedViewModelStoreOwner().also { getSharedViewModelStoreOwners()[key] = it }
        }
        storeOwner.register(this)
        ViewModelLazy(
            FollowViewModel::class,
            { storeOwner.viewModelStore },
            { ViewModelProvider.NewInstanceFactory() }
        )
    }

    /**
     * isFeedFrom is false inside either search activity. Its real-refresh callback asks for the
     * next page (isInitQuery false) without a loading indicator.
     */
    private val videoFeedAdapter by lazy {
        VideoFeedAdapter(
            hasHeader = true,
            isFeedFrom = activity !is NewSearchActivity && activity !is SearchActivity,
            showUserInfo = true,
            placement = getPlacement(),
            onRealRefreshTriggered = {
                fetchRemoteShareResources(false, showLoading = false, isInitQuery = false)
                reportEvent("share_resource_feed_refresh")
            },
            tabName = "explore",
            subTabName = "following",
            onReachCategoryPosition = ""
        )
    }

    private val headerContainer by lazy {
        createHeaderContainerView()
    }

    private val followingViewHolder: FollowingViewHolder by lazy {
        FollowingViewHolder(this)
    }

    /**
     * Pending resume actions run before the freshness check, so a follow-list refresh queued by
     * observeFollowState is sent before isListFresh is asked.
     */
    override fun onResume() {
        super.onResume()
        resumeSlotMap.flush()
        if (!followViewModel.isListFresh()) {
            followViewModel.requestFollowList(true)
        }
    }

    /**
     * The order matters: the view model gets its type before any fetch, the header is added before
     * the item decoration reads the header count, and observers are attached before the first
     * requests whose results they handle.
     */
    override fun onLoad() {
        super.onLoad()
        initVM()
        initHeader()
        initView()
        initLayoutManager()
        initData()
        showLoading()
        initLoadData()
    }

    override fun onDestroy() {
        // The adapter is torn down before the base class runs its own destroy logic.
        videoFeedAdapter.onDestroy()
        super.onDestroy()
    }

    private fun initVM() {
        videoResourcesViewModel.setResType(resType)
        videoResourcesViewModel.setHotOrderType(hotOrderType)
        // Falls back to -1 only when there is no arguments bundle.
        videoResourcesViewModel.setPageExtId(
            arguments?.getInt("rich_feed_page_ext_id") ?: -1
        )
    }

    private fun initLoadData() {
        fetchRemoteShareResources(
            isPullRefresh = false,
            showLoading = true,
            isInitQuery = true
        )
    }

    private fun initView() {
        view?.findViewById<DragSelectRecyclerView>(R.id.recycler_view)?.let { recyclerView ->
            recyclerView.itemAnimator = null
            // If no context is available the whole block is skipped, and the adapter and
            // decoration are not installed.
            val context = try { requireContext() } catch (t: Throwable) { null } ?: return@let
            val densityFactor = context.resources.displayMetrics.density
            // Offsets in pixels from dp; at density 3, 4.5 dp becomes 13.5 and rounds to 14 px,
            // and 8 dp becomes 24 px.
            val sideSpace = (4.5f * densityFactor).roundToInt()
            val topSpace = (8f * densityFactor).roundToInt()
            recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    // Rows directly under the header get no top gap. With 2 spans and one header,
                    // positions 0 and 1 get 0 and position 2 onward get topSpace. With two
                    // headers, positions 0 through 2 get 0. Any other header count gives every
                    // item topSpace.
                    val pos = parent.getChildAdapterPosition(view)
                    // Falls back to 2 spans when the layout manager is not staggered, which
                    // matches the count set in initLayoutManager.
                    val laySpanCount = (
                            (
                                    parent.layoutManager as? StaggeredGridLayoutManager
                                    )?.spanCount
                                ?: 2)
                    outRect.set(
                        sideSpace,
                        when(videoFeedAdapter.getHeaderCount()) {
                            1 -> if (pos >= laySpanCount) topSpace else 0
                            2 -> if (pos > laySpanCount) topSpace else 0
                            else -> topSpace
                        },
                        sideSpace,
                        0
                    )
                }
            })
            recyclerView.adapter = videoFeedAdapter
            // Turning off nested scrolling leaves the refresh layout to handle drag gestures.
            ViewCompat.setNestedScrollingEnabled(recyclerView, false)
            // Posted so the scroll happens after the first layout pass.
            recyclerView.post {
                scrollToTop()
            }
        }

        view?.findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout)?.let { refreshLayout ->
            refreshLayout.setEnableRefresh(true)
            refreshLayout.setRefreshHeader(
                RefreshHeaderWrapper(getRefreshView())
            )
            refreshLayout.setRefreshFooter(
                RefreshFooterWrapper(getRefreshView())
            )
            // A pull refresh reloads both the following strip and the first feed page.
            refreshLayout.setOnRefreshListener {
                followViewModel.requestFollowList(true)
                fetchRemoteShareResources(
                    isPullRefresh = true,
                    showLoading = false,
                    isInitQuery = true
                )
                reportEvent("share_resource_feed_refresh")
            }
            // Load more asks for the next page (isInitQuery false) and sends the same refresh
            // event name as pull refresh.
            refreshLayout.setOnLoadMoreListener {
                fetchRemoteShareResources(
                    isPullRefresh = false,
                    showLoading = false,
                    isInitQuery = false
                )
                reportEvent("share_resource_feed_refresh")
            }
        }

        showFollowingView()
    }

    /**
     * Inflates a new view on each call, so the header and the footer each get their own instance
     * with the animation already playing.
     */
    private fun getRefreshView(): View {
        val mRefreshContent =
            LayoutInflater.from(context).inflate(R.layout.dynamic_layout_simple_share_resource_header, null)
        mRefreshContent.findViewById<DynamicHostLottieView>(R.id.iv_refresh_header)?.playAnimation()
        return mRefreshContent
    }

    fun fetchRemoteShareResources(isPullRefresh: Boolean, showLoading: Boolean = true, isInitQuery: Boolean = false) {
        // Skips the request when the activity is missing, finishing or destroyed.
        if (!isActivityActive()) return
        videoResourcesViewModel.fetchRemoteShareResources(isPullRefresh, showLoading, isInitQuery)
    }

    private fun initData() {
        // The ad config key follows isPagerFragment, in the same way as getPlacement.
        videoResourcesViewModel.setAdConfigKey(
            if (isPagerFragment) {
                "two_level_pager_feed_ad_config"
            } else {
                "explore_tab_ad_config"
            }
        )

        videoFeedAdapter.setOnItemClickListener {
            onItemClick(it)
        }

        videoFeedAdapter.setOnShareClickListener {
            onItemShareClick(it)
        }

        videoFeedAdapter.setOnSaveClickListener {
            onItemSaveClick(it)
        }

        videoFeedAdapter.setOnUserClickListener {
            onUserClick(it)
        }

        // Only a Finished state reveals the following header and stops both refresh and load-more
        // spinners.
        videoResourcesViewModel.getLoadStateLiveData().observe(viewLifecycleOwner) {
            if (it != null && it != LoadState.Loading && it == LoadState.Finished) {
                flFollowing.show()
                view?.findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout)?.finishLoadMore()
                view?.findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout)?.finishRefresh()
            }
        }

        observeVideoShareResource()
        observeFollowingList()
        observeFollowRecList()
        observeFollowState()

        // Asks for the first page of the follow list at once; onResume asks again only if the list
        // is not fresh.
        followViewModel.requestFollowList(true)
        RemoteConfigHolder.getRemoteConfig()?.fetchAndActivate()
    }

    private fun observeVideoShareResource() {
        // The payload's second element is the page of items and the first is passed to addDataList
        // with it. The empty view is hidden on every emission, and the refresh spinners are always
        // stopped at the end.
        videoResourcesViewModel.getShareResourcesLiveData().observe(viewLifecycleOwner) {
            view?.findViewById<EmptyView>(R.id.empty_view)?.gone()
            // An empty page leaves the adapter empty. Whether the adapter already had data decides
            // between setDataList and updateDataList, and the recommendation panel is then hidden
            // with all set to false.
            if (it.second.isEmpty()) {
                if (videoFeedAdapter.getDataList().isEmpty()) {
                    videoFeedAdapter.setDataList(emptyList())
                } else {
                    videoFeedAdapter.updateDataList(emptyList())
                }
                hideRecFollowView(false)
            } else {
                view?.findViewById<DragSelectRecyclerView>(R.id.recycler_view)?.show()
                hideRecFollowView(true)
                // A non-empty page shows the grid, fully hides the recommendation panel and
                // appends the items.
                videoFeedAdapter.addDataList(it.second, it.first)
            }
            view?.findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout)?.finishLoadMore()
            view?.findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout)?.finishRefresh()
        }
    }

    private fun observeFollowingList() {
        followViewModel.getFollowListLiveData().observe(this) {
            if (it == null) return@observe

            // A missing response or list counts as an empty list.
            val items = it.response?.data?.list ?: emptyList()
            // Only the first page replaces the following strip. When it is empty, the
            // recommendation panel appears and the feed is cleared. Recommendations are requested
            // only if the holder has none yet, so repeat refreshes do not ask again.
            if (it.page == 1) {
                followingViewHolder.setFollowingList(items)

                if (items.isEmpty()) {
                    showFollowRecView()
                    if (!followRecViewHolder.hasData()) {
                        followViewModel.requestRecommendList()
                    }
                    videoFeedAdapter.updateDataList(emptyList())
                }
            }
            scrollToTop()
            // Load more is turned off only for an empty first page. Page 1 with 0 items gives
            // false, while page 2 with 0 items still gives true.
            requireView()
                .findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout)
                ?.setEnableLoadMore(!(it.page == 1 && items.isEmpty()))
        }
    }

    private fun observeFollowRecList() {
        followViewModel.getRecommendListLiveData().observe(this) {
            if (it == null) return@observe
            // A null list leaves both the holder and the empty view untouched.
            val items = it.response?.data?.list
            if (items != null) {
                followRecViewHolder.setRecommendList(items)
                // An empty first page of recommendations shows the empty view with the
                // no-resources tip; any other page hides it.
                if (it.page == 1 && items.isEmpty()) {
                    if (view != null) loadEmptyView()
                    view?.findViewById<EmptyView>(R.id.empty_view)?.setLoadError(R.string.no_share_resource_list_tips)
                } else {
                    view?.findViewById<EmptyView>(R.id.empty_view)?.gone()
                }
            }
        }
    }

    /**
     * The item of the last follow action. observeFollowState reacts only to results whose id
     * matches it.
     */
    private var followInfoItem: FollowInfoItem? = null

    private val fromPage by lazy {
        ShareResourceFeedFollowingFragment::class.java.name
    }

    /**
     * The callback parameter is not called here; the result comes back through the follow-state
     * LiveData instead. Following happens at once, but unfollowing waits for the confirm dialog.
     */
    private val followListener: (FollowInfoItem, (success: Boolean) -> Unit) -> Unit by lazy {
        { item: FollowInfoItem, _: (success: Boolean) -> Unit ->
            followInfoItem = item
            if (!item.isFollowing) {
                // 关注
                followViewModel.changeFollowState(item, fromPage, true)

            } else {
                // 有二次确认弹窗
                showUnfollowConfirmDialog {
                    if (it) {
                        // 取关
                        followViewModel.changeFollowState(item, fromPage, false)
                    }
                }
            }
        }
    }

    private fun observeFollowState() {
        followViewModel.getFollowStateLiveData().observe(viewLifecycleOwner) { data ->
            if (data == null) return@observe
            // Results for other users, for example from another screen that shares
            // FollowViewModel, are ignored apart from this id match.
            if (data.info.id == followInfoItem?.id) {
                if (data.isSuccess) {
                    // The success event is sent only for a follow, not an unfollow, and only when
                    // this fragment started it.
                    if (data.info.isFollowing && data.fromPage == fromPage) {
                        clickEventTrace("follow_success", "explore") {
                            to("uid", data.info.id)
                        }
                    }
                    // After a successful change the feed reloads from the first page with a
                    // loading indicator. The follow-list refresh is queued under slot 0, so it
                    // runs now if resumed and otherwise once on the next resume.
                    fetchRemoteShareResources(
                        isPullRefresh = true,
                        showLoading = true,
                        isInitQuery = true
                    )
                    resumeSlotMap.runOnResumed(0) {
                        followViewModel.requestFollowList(true)
                    }
                }
                // The recommendation holder is updated whether or not the change succeeded.
                followRecViewHolder.updateFollowState(data.info)
            }
        }
    }

    private val onUserClickListener: (FollowInfoItem) -> Unit by lazy {
        { followItem: FollowInfoItem ->
            activity?.let { act ->
                UserProfileActivity.startWithFollowInfo(act, followItem)
            }
            // Returns Unit explicitly so the lambda matches the declared function type.
            Unit
        }
    }

    /**
     * Built eagerly during construction. Passing followListener forces its lazy value here, and
     * the holder outlives any single view, which is why isAttached is checked before attaching.
     */
    private val followRecViewHolder = FollowRecViewHolder(followListener, onUserClickListener)


    /**
     * Does nothing when the fragment is not attached to an activity.
     */
    fun onUserClick(itemData: ShareResourceDataItem) {
        activity?.let { act ->
            UserProfileActivity.startWithResource(act, itemData)
        }
    }

    private fun showUnfollowConfirmDialog(onResult: (confirm: Boolean) -> Unit ) {
        // No dialog is shown without an activity. Each button reports its choice before
        // dismissing, so onResult runs at most once per tap.
        activity?.let {
            DialogFragmentBuilder(R.layout.dialog_unfollow_confirm, DialogFragmentBuilder.Theme.CENTER) { view, fragment ->
                val confirm = view.findViewById<TextView>(R.id.tv_confirm)
                val cancel = view.findViewById<TextView>(R.id.tv_cancel)

                cancel.setOnClickListener {
                    onResult(false)
                    fragment.dismiss()
                }

                confirm.setOnClickListener {
                    onResult(true)
                    fragment.dismiss()
                }

            }.showInActivity(it)
        }
    }

    /**
     * 设置空视图的样式与刷新操作
     */
    private fun loadEmptyView() {
        // Styles the empty view: a 70 dp animation, text 20 dp below it, and a top margin equal to
        // the current measured height of headerContainer. Its refresh button reloads the feed from
        // the first page.
        requireView().findViewById<EmptyView>(R.id.empty_view)?.apply {
            setEmptyImage(R.drawable.child_search_default_empty)
            setEmptyText(R.string.no_share_resource_list_tips)
            setEmptyTextSize(14f)
            setEmptyTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.common_common_sub_title_color
                )
            )

            // At density 2 this gives a 40 px margin.
            setEmptyTextMarginTop((20f * context.resources.displayMetrics.density).roundToInt())

            getmLottieAnimationView()?.let {
                val param = it.layoutParams
                if (param != null) {
                    // Size is applied only when the animation view already has layout params; at
                    // density 3 it is 210 px square.
                    param.width = (70f * it.context.resources.displayMetrics.density).roundToInt()
                    param.height = (70f * it.context.resources.displayMetrics.density).roundToInt()
                    it.layoutParams = param
                }
            }

            (layoutParams as? ViewGroup.MarginLayoutParams)?.let {
                it.topMargin = headerContainer.height
            }

            setRefreshVisibility(View.VISIBLE)
            setRefreshListener {
                fetchRemoteShareResources(
                    isPullRefresh = true,
                    showLoading = true,
                    isInitQuery = true
                )
            }
        }
    }

    private fun showFollowingView() {
        // Binds the following strip into the header frame, then notifies position 0, the header
        // slot, so the adapter rebinds it.
        followingViewHolder.bindTo(flFollowing)
        videoFeedAdapter.notifyItemChanged(0)
        scrollToTop()
    }

    private fun showFollowRecView() {
        requireView().findViewById<FrameLayout>(R.id.fl_follow_rec)?.let {
            // Attaches only once, since the holder lives longer than one view hierarchy.
            if (!followRecViewHolder.isAttached()) {
                followRecViewHolder.attachTo(it)
            }
            it.show()
        }
    }

    private fun hideRecFollowView(all: Boolean) {
        // Attaches before hiding so hide always has a container to act on. all is true when feed
        // items exist and false when the feed is empty.
        if (!followRecViewHolder.isAttached()) {
            followRecViewHolder.attachTo(requireView().findViewById<FrameLayout>(R.id.fl_follow_rec))
        }
        followRecViewHolder.hide(all)
    }

    private fun initHeader() {
        // Clears headerContainer, then adds only the following frame as the adapter header; the
        // item decoration reads this header count.
        headerContainer.removeAllViews()
        videoFeedAdapter.addHeaderView(flFollowing)
    }

    private fun initLayoutManager() {
        view?.findViewById<DragSelectRecyclerView>(R.id.recycler_view)?.let {
            // Two vertical columns, which matches the decoration's fallback span count.
            it.setLayoutManager(
                StaggeredGridLayoutManager(
                    2, StaggeredGridLayoutManager.VERTICAL
                )
            )
        }
    }

    fun onItemClick(itemData: ShareResourceDataItem) {
        // Nothing opens and nothing is reported without an activity.
        val activity = activity ?: return
        val isCaptionFeed = ShareResourceTypeChecker.isCaptionFeed(itemData)
        // Caption feed items open through the launcher. Items whose from is 3 open the YouTube
        // screen, but only when youtubeInfo is present. All others load a dynamic library first
        // and open the detail screen once it is loaded.
        if (isCaptionFeed) {
            // 封面展示，点击跳转播放详情
            ShareResourceLauncher.launch(activity, itemData)
        } else {
            if (itemData.from == 3) {
                val youtubeInfo = itemData.youtubeInfo
                if (youtubeInfo != null) {
                    YoutubeVideoActivity.startWithDefaults(
                        activity,
                        youtubeInfo.origin_res_id,
                        itemData,
                        2,
                        sourceType = 1
                    )
                }
            } else {
                // The delegate holds the dialog weakly, so any read may return null, and every use
                // goes through a safe call.
                val weakDialog: Dialog? by WeakReferenceDelegate {
                    LoadingDialog.build(
                        activity,
                        activity.getString(R.string.share_resource_loading)
                    )
                }
                weakDialog?.setCancelable(false)
                weakDialog?.show()
                activity.let {
                    DynamicSoManager.Companion.getInstance(it).loadSo("javaClass", object : DynamicSoLoadListener {
                        // The loading dialog closes before the detail activity starts with request
                        // code 1. If the load never calls back, the non-cancelable dialog stays
                        // open.
                        override fun onSoLoaded() {
                            weakDialog?.dismiss()
                            val eventTraceParams = ShareResourceEventTrace.getEventTraceParams(itemData)
                            activity.startActivityForResult(
                                ShareResourceDetailVideoActivity.Companion.buildIntent(
                                    activity,
                                    eventTraceParams,
                                    itemData,
                                    2
                                ), 1
                            )
                        }
                    })
                }
            }
        }

        // Reporting runs after every branch, even when no screen opened, for example a from-3 item
        // without youtubeInfo.
        reportEvent("share_resource_detail_action", itemData.resourceInfo.id.toString())
        reportEvent("share_resource_feed_page_click_item", itemData.resourceInfo.id.toString())
        // The two branches differ only in page name: "explore" for pager fragments and "listpage"
        // otherwise. The event name switches to the ytb variant when isFromYoutubeCrack is true.
        if (isPagerFragment) {
            clickEventTrace(
                if (itemData.youtubeInfo?.isFromYoutubeCrack == true) "ytb_resource_click" else
                    "resource_click",
                "explore", // 流量池
                resType.toString(),
                "null"
            ) {
                ShareResourceEventTrace.appendResourceParams(this, itemData)
            }
        } else {
            clickEventTrace(
                if (itemData.youtubeInfo?.isFromYoutubeCrack == true) "ytb_resource_click" else
                    "resource_click",
                "listpage", // 列表页
                resType.toString(),
                "null"
            ) {
                ShareResourceEventTrace.appendResourceParams(this, itemData)
            }
        }
        ShareReportHelper().report(itemData.reportServerShortUrl)
    }

    private fun showLoading() {
        // Puts the empty view in its loading state until the first feed emission hides it.
        requireView().findViewById<EmptyView>(R.id.empty_view)?.apply {
            setLoading(R.string.share_resource_loading)
            show()
        }
    }

    private fun isActivityActive(): Boolean {
        // True only when an activity exists that is neither finishing nor destroyed.
        activity?.let {
            if (!it.isFinishing && !it.isDestroyed) {
                return true
            }
        }
        return false
    }

    private fun createHeaderContainerView(): LinearLayout {
        val headerContainerView = LinearLayout(context)
        // A generated id gives the container a unique id; its staggered-grid params make it fill
        // the width and wrap its height.
        headerContainerView.id = View.generateViewId()
        headerContainerView.orientation = LinearLayout.VERTICAL
        headerContainerView.layoutParams = StaggeredGridLayoutManager.LayoutParams(
            StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT,
            StaggeredGridLayoutManager.LayoutParams.WRAP_CONTENT
        )

        return headerContainerView
    }

    private fun getPlacement() = if (isPagerFragment) "ad_second_feed_native" else "explore_tab_feed_native"
    
    private fun isVideoTabSelected(): Boolean {
        // True only when the shared main-tab view model exists and its selected tab value equals
        // "TAB_VIDEO".
        return mainTabViewModel?.getSelectedTab()?.value == "TAB_VIDEO"
    }
}
