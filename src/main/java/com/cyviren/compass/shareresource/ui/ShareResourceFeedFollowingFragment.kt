/*
 * Shows a two-column staggered feed of shared resources for the "following" tab, with the
 * followed-users list as the adapter header and a recommendation panel for users who follow
 * nobody. onLoad builds the views, registers the observers and then asks for the first feed page.
 * Feed pages come from a per-resType ShareResourceRichFeedViewModel, and the following and
 * recommendation lists come from a FollowViewModel held in a shared VMStore. A follow or unfollow
 * result reloads the feed and, through ResumeSlotMap, reloads the following list once the fragment
 * is resumed. Pull-to-refresh, load-more, the empty-view retry and tab-click refresh all go
 * through fetchRemoteShareResources, which uses the one-shot byTabClickRefresh flag and then
 * clears it.
 */
package com.cyviren.compass.shareresource.ui

import android.annotation.SuppressLint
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
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.BaseShellApplication
import com.jaldevel.drive.kernel.android.ext.WeakReferenceProperty
import com.jaldevel.drive.shareresource.component.openShortsDetail
import com.torsavio.united.international.webplayer.account.repo.AccountRepo
import com.torsavio.united.widget.gone
import com.torsavio.united.widget.show
import com.torsavio.united.widget.smartrefresh.SmartRefreshLayout
import com.torsavio.united.widget.smartrefresh.constant.RefreshState
import com.torsavio.united.widget.smartrefresh.impl.RefreshFooterWrapper
import com.torsavio.united.widget.smartrefresh.impl.RefreshHeaderWrapper
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.DynamicPlayerSoManager
import com.cyviren.compass.DynamicSoLoadListener
import com.cyviren.compass.business.widget.dialog.DialogFragmentBuilder
import com.cyviren.compass.business.widget.dragselect.singledragselect.DragSelectRecyclerView
import com.cyviren.compass.extension.VMStore
import com.cyviren.compass.extension.findViewModel
import com.cyviren.compass.extension.vmStores
import com.cyviren.compass.files.ui.cloudfile.SearchActivity
import com.cyviren.compass.remoteconfig.RemoteConfigProvider
import com.cyviren.compass.server.HotOrderType
import com.cyviren.compass.shareresource.isPlayableResource
import com.cyviren.compass.shareresource.model.FollowInfoItem
import com.cyviren.compass.shareresource.model.NewResTagsAggregation
import com.cyviren.compass.shareresource.model.ShareResourceDataItem
import com.cyviren.compass.shareresource.model.fillTraceParams
import com.cyviren.compass.shareresource.model.getShareVideoUrlOrEmpty
import com.cyviren.compass.shareresource.ui.adapter.FollowingFeedAdapter
import com.cyviren.compass.shareresource.ui.adapter.viewholder.FollowRecViewHolder
import com.cyviren.compass.shareresource.ui.adapter.viewholder.FollowingViewHolder
import com.cyviren.compass.shareresource.util.ResourceActionUtil
import com.cyviren.compass.shareresource.util.startTvPlayDetailPage
import com.cyviren.compass.shareresource.viewmodel.ExplorePagerViewModel
import com.cyviren.compass.shareresource.viewmodel.FollowViewModel
import com.cyviren.compass.shareresource.viewmodel.SelectionState
import com.cyviren.compass.shareresource.viewmodel.ShareResourceRichFeedViewModel
import com.cyviren.compass.shareresource.widget.IResourceFetcher
import com.cyviren.compass.statistics.clickEventTrace
import com.cyviren.compass.statistics.reportEvent
import com.cyviren.compass.ui.lottie.DynamicHostLottieView
import com.cyviren.compass.ui.widget.EmptyView
import com.cyviren.compass.ui.widget.LoadingDialog
import com.cyviren.compass.ui.widget.dialog.Loading
import com.cyviren.compass.viewmodel.AppViewModelFactory
import com.cyviren.compass.viewmodel.MainTabViewModel
import kotlin.math.roundToInt

class ShareResourceFeedFollowingFragment : BaseRichFragment(), IExploreTab, IResourceFetcher {
    /**
     * Bundle.getInt returns 0 for a missing key, so -1 appears only when there are no arguments at
     * all; newInstance always writes this key, with a default of -1.
     */
    val pageIndex: Int by lazy { arguments?.getInt("param_page_index") ?: -1 }
    override fun isPagerFragment(): Boolean = true
    val resType: Int by lazy { arguments?.getInt("param_res_type") ?: -1 }
    override fun getModuleName(): String = "following"
    override fun resType(): Int = resType
    /**
     * Falls back to PLAYS_PV when there are no arguments or the string key is absent; initVM
     * copies this into the view model's channelId.
     */
    val hotOrderType: String by lazy {
        (arguments?.getString("param_hot_order_type") ?: HotOrderType.PLAYS_PV.hotOrderType)
    }

    // 添加标签数据
    val labelsAggregation: NewResTagsAggregation? by lazy {
        // Null when the key is absent or newInstance was given no aggregation.
        arguments?.getParcelable("param_rescycle_label_aggregation")
    }

    // 页面处于 resumed 时立即执行，否则暂存到 onResume 时再执行
    inner class ResumeSlotMap {
        /**
         * Keyed by Int, so a later block under the same key replaces the earlier one. Two follow
         * changes before resume, both under key 0, run one reload instead of two.
         */
        private val pendingSlots = HashMap<Int, () -> Unit>()

        /**
         * isResumed is checked at call time, so a block queued while paused runs only in the next
         * runPending call from onResume.
         */
        fun runOrDefer(key: Int, block: () -> Unit) {
            if (isResumed) {
                block()
            } else {
                pendingSlots[key] = block
            }
        }

        /**
         * HashMap iteration gives no order between different keys. The map is cleared afterwards,
         * so each deferred block runs at most once.
         */
        fun runPending() {
            for ((_, block) in pendingSlots) {
                block()
            }
            pendingSlots.clear()
        }
    }

    /**
     * Lazy because the inner class needs the enclosing fragment instance.
     */
    private val resumeSlotMap: ResumeSlotMap by lazy { ResumeSlotMap() }
    /**
     * Built with the application context and set as the adapter header in initHeader. It starts
     * INVISIBLE and is shown when the feed request state becomes Unselected. followingViewHolder
     * renders into it.
     */
    private val flFollowing: FrameLayout by lazy {
        FrameLayout(BaseShellApplication.getInstance()).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            visibility = View.INVISIBLE
        }
    }

    /**
     * The key adds resType so that fragments with different resource types get separate instances
     * from the same store; for example, resType 5 gives "<class name>_5". First access needs an
     * attached activity, because a null application fails the BaseApplication check and throws
     * IllegalStateException.
     */
    private val videoResourcesViewModel: ShareResourceRichFeedViewModel by lazy {
        val key = ShareResourceRichFeedViewModel::class.java.name + "_" + resType
        val currentApplication = activity?.application
        if (currentApplication !is BaseApplication) {
            throw IllegalStateException("curApplication($currentApplication) is not BaseApplication")
        }

        ViewModelProvider(
            this,
            AppViewModelFactory.getInstance(currentApplication)
        )[key, ShareResourceRichFeedViewModel::class.java]
    }
    /**
     * Null when findViewModel finds nothing; only isVideoTabSelected reads it.
     */
    private val mainTabViewModel: MainTabViewModel? by lazy {
        findViewModel(
            this,
            MainTabViewModel::class.java
        )
    }

    /**
     * The item whose follow state the user last tried to change. observeFollowState ignores
     * results whose id differs from it.
     */
    private var followInfoItem: FollowInfoItem? = null

    // 关注 ViewModel 在共享的 VMStore 中创建，多个页面共用同一实例
    internal val followViewModel: FollowViewModel by run {
        // run executes once at construction. It reuses or creates the shared VMStore for
        // FollowViewModel and registers this fragment with it. It returns a ViewModelLazy, so the
        // model is created on first access from that store's ViewModelStore with
        // NewInstanceFactory, which needs a no-argument constructor.
        val storeKey = FollowViewModel::class.java.name
        val followStore: VMStore
        if (vmStores.keys.contains(storeKey)) {
            followStore = vmStores[storeKey]!!
        } else {
            followStore = VMStore()
            vmStores[storeKey] = followStore
        }
        followStore.register(this)
        ViewModelLazy(
            FollowViewModel::class,
            { followStore.viewModelStore },
            { ViewModelProvider.NewInstanceFactory() }
        )
    }

    /**
     * Null when the fragment has no activity at first access; the value is then cached, so it
     * stays null.
     */
    private val fetchShortsInfoLoading: Loading? by lazy {
        activity?.let { Loading(it, false) }
    }

    /**
     * Set only by onRefresh and reset at the end of fetchRemoteShareResources, so it affects a
     * single fetch.
     */
    private var byTabClickRefresh = false

    @SuppressLint("InflateParams")
    private fun getRefreshView(): View {
        // Inflated with a null parent, which drops the root's layout params. A fresh view is made
        // per call because the refresh header and footer each need their own view.
        val view = LayoutInflater.from(context).inflate(R.layout.loading_lottie, null)
        view.findViewById<DynamicHostLottieView>(R.id.loading_lottie)?.playAnimation()
        return view
    }

    /**
     * onLoadMore asks for the next page exactly as the SmartRefreshLayout load-more listener does.
     * Placement comes from getPlacement at first access.
     */
    internal val videoFeedAdapter by lazy {
        FollowingFeedAdapter(
            placement = getPlacement(),
            onLoadMore = {
                fetchRemoteShareResources(
                    isPullRefresh = false,
                    showLoading = false,
                    isInitQuery = false
                )
                reportEvent(
                    "share_resource_feed_refresh"
                )
            },
            pageForReport = "explore",
            moduleForReport = "following",
            sourceForReport = ""
        )
    }

    /**
     * Tags follow changes with this class name. observeFollowState logs the success trace only
     * when the result carries the same tag, so changes made from other screens that share the
     * FollowViewModel are not logged here.
     */
    internal val fromPage: String by lazy {
        javaClass.name
    }

    /**
     * loadEmptyView uses this view's current height as the empty view's top margin; initHeader
     * empties it.
     */
    private val headerContainer: LinearLayout by lazy { createHeaderContainerView() }

    private val followingViewHolder: FollowingViewHolder by lazy { FollowingViewHolder(fragment = this) }
    /**
     * Stores the tapped item before changing state so the result can be matched by id. A follow is
     * sent at once. An unfollow is sent only after the confirm dialog returns true. The second
     * callback argument is ignored.
     */
    private val followListener: (FollowInfoItem, (Boolean) -> Unit) -> Unit by lazy {
        { info: FollowInfoItem, _: (Boolean) -> Unit ->
            followInfoItem = info
            if (!info.isFollowing) {
                followViewModel.changeFollowState(info, fromPage, didFollow = true)
            } else {
                showUnfollowConfirmDialog { confirm ->
                    if (confirm) {
                        followViewModel.changeFollowState(info, fromPage, didFollow = false)
                    }
                }
            }
        }
    }

    /**
     * Does nothing when the fragment is detached.
     */
    private val onUserClickListener: (FollowInfoItem) -> Unit by lazy {
        { followItem: FollowInfoItem ->
            activity?.let {
                UserProfileActivity.startFromFollowInfo(it, followItem)
            }
        }
    }

    /**
     * Built eagerly during construction and reads the two lazy listeners above. Those delegates
     * must be declared before this line, or their backing fields would still be null here.
     */
    private val followRecViewHolder =
        FollowRecViewHolder(followListener = followListener, onUserClick = onUserClickListener)

    /**
     * Null when findViewModel finds nothing; every use goes through ?. so tab state updates are
     * then skipped.
     */
    internal val pagerViewModel: ExplorePagerViewModel? by lazy {
        findViewModel(
            this,
            ExplorePagerViewModel::class.java
        )
    }
    private val contentScrollListener by lazy {
        object : DragSelectRecyclerView.OnScrollChangeListener {
            /**
             * Ignores the passed offsets and reads computeVerticalScrollOffset from the list,
             * storing it for this pageIndex. requireView throws if the callback arrives after the
             * view is destroyed.
             */
            override fun onScrolled(l: Int, y: Int, oldl: Int, oldt: Int) {
                pagerViewModel?.setTabScrollY(
                    pageIndex,
                    requireView().findViewById<DragSelectRecyclerView>(R.id.recycler_view).computeVerticalScrollOffset()
                )
            }
        }
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.share_resource_feed_fragment_following, container, false)
    }

    /**
     * Gets a generated id and staggered-grid layout params so it can sit in the feed list.
     */
    private fun createHeaderContainerView(): LinearLayout {
        return LinearLayout(context).apply {
            id = View.generateViewId()
            orientation = LinearLayout.VERTICAL
            layoutParams = StaggeredGridLayoutManager.LayoutParams(
                StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT,
                StaggeredGridLayoutManager.LayoutParams.WRAP_CONTENT
            )
        }
    }

    /**
     * isPagerFragment always returns true in this class, so the placement is always
     * "ad_second_feed_native".
     */
    private fun getPlacement() = if (isPagerFragment()) {
        "ad_second_feed_native"
    } else {
        "explore_tab_feed_native"
    }

    /**
     * Must run before the first requestFeed in initLoadData. tagId comes from the pageId passed to
     * newInstance, -1 by default.
     */
    private fun initVM() {
        videoResourcesViewModel.resourceType = resType
        videoResourcesViewModel.channelId = hotOrderType
        videoResourcesViewModel.tagId = arguments?.getInt("rich_feed_page_ext_id") ?: -1
    }

    /**
     * Makes flFollowing the adapter header, so the decoration in initView sees a header count.
     */
    private fun initHeader() {
        headerContainer.removeAllViews()
        videoFeedAdapter.setHeaderView(flFollowing)
    }

    /**
     * Two vertical columns. It runs after initView has set the adapter, and the item decoration
     * falls back to 2 spans if no StaggeredGridLayoutManager is attached.
     */
    private fun initLayoutManager() {
        view?.findViewById<DragSelectRecyclerView>(R.id.recycler_view)?.layoutManager =
            StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
    }

    private fun initLoadData() {
        fetchRemoteShareResources(isPullRefresh = false, showLoading = true, isInitQuery = true)
    }

    private fun initData() {
        // isPagerFragment is always true here, so this is always the pager ad config key.
        videoResourcesViewModel.searchWord = if (isPagerFragment()) "two_level_pager_feed_ad_config" else "explore_tab_ad_config"
        videoFeedAdapter.also { adapter ->
            adapter.setOnClickItemListener(this::onItemClick)
            adapter.setOnShareItemListener(this::onItemShareClick)
            adapter.setOnSaveItemListener(this::onItemSaveClick)
            adapter.setOnUserClickListener(this::onUserClick)
        }
        // Selected with its selected flag marks this tab as refreshing. Unselected reveals the
        // header, finishes both refresh and load-more animations, and clears the tab's refreshing
        // flag.
        videoResourcesViewModel.requestStateLiveData.observe(viewLifecycleOwner) {
            when (it) {
                SelectionState.Selected -> {
                    if (it.selected) {
                        pagerViewModel?.setTabRefreshing(pageIndex, true)
                    }
                }

                SelectionState.Unselected -> {
                    flFollowing.show()
                    view?.findViewById<SmartRefreshLayout>(R.id.smart_refresh)?.finishLoadMore()
                    view?.findViewById<SmartRefreshLayout>(R.id.smart_refresh)?.finishRefresh()
                    pagerViewModel?.setTabRefreshing(pageIndex, false)
                }
            }
        }
        observeVideoShareResource()
        observeFollowingList()
        observeFollowRecList()
        observeFollowState()
        observeLinkedYoutubeAccountState()
        // Starts the first following-list load, which observeFollowingList handles.
        followViewModel.postDefaultRequest(true)

        // The result of the remote config fetch is not awaited or used here.
        RemoteConfigProvider.getRemoteConfig()?.fetchAndActivate()
    }

    /**
     * Null until the first login-state value arrives, so the first value can be told apart from a
     * real change.
     */
    private var isLinkedYoutubeAccount: Boolean? = null
    private fun observeLinkedYoutubeAccountState() {
        // LiveData delivers its current value on observe, and that first value is only recorded.
        // Later values reload the first page only when the login flag flips: true then true is
        // ignored, and true then false reloads.
        AccountRepo.getLoginStateLiveData().observe(viewLifecycleOwner) { newInfo ->
            if (isLinkedYoutubeAccount == null) {
                isLinkedYoutubeAccount = newInfo.isLogin()
                return@observe
            }
            if (isLinkedYoutubeAccount == newInfo.isLogin()) {
                return@observe
            }
            isLinkedYoutubeAccount = newInfo.isLogin()
            // 已关联 YouTube 账号状态变化时，刷新资源列表
            fetchRemoteShareResources(isPullRefresh = false, showLoading = true, isInitQuery = true)
        }
    }

    private fun observeVideoShareResource() {
        // The pair's second element is the item list. An empty list clears the adapter: updateData
        // when it is already empty, replaceItems otherwise. hideRecFollowView gets false for an
        // empty list and true for a non-empty one. Every value hides the empty view and ends both
        // refresh animations.
        videoResourcesViewModel.feedLiveData.observe(viewLifecycleOwner) {
            view?.findViewById<EmptyView>(R.id.emptyView)?.gone()
            if (it.second.isEmpty()) {
                if (videoFeedAdapter.items.isEmpty()) {
                    videoFeedAdapter.updateData(emptyList())
                } else {
                    videoFeedAdapter.replaceItems(emptyList())
                }
                hideRecFollowView(false)
            } else {
                view?.findViewById<DragSelectRecyclerView>(R.id.recycler_view)
                    ?.show()
                hideRecFollowView(true)
                videoFeedAdapter.updateData(it.second, it.first)
            }
            view?.findViewById<SmartRefreshLayout>(R.id.smart_refresh)?.apply {
                finishLoadMore()
                finishRefresh()
            }
        }
    }

    private fun observeFollowingList() {
        // Observes with the fragment as owner, not viewLifecycleOwner, so the observer stays
        // across view re-creation; view lookups use view?. and do nothing when the view is gone.
        followViewModel.defaultResult.observe(this) { result ->
            result ?: return@observe
            val list = result.response?.data?.list ?: emptyList()
            // Only page 1 replaces the header's following items. An empty page 1 shows the
            // recommendation panel, requests recommendations only if none are loaded, and clears
            // the feed.
            if (result.page == 1) {
                followingViewHolder.setFollowingItems(list)
                if (list.isEmpty()) {
                    showFollowRecView()
                    if (followRecViewHolder.hasRecItems.not()) {
                        followViewModel.refreshRecommend()
                    }
                    videoFeedAdapter.replaceItems(emptyList())
                }
            }

            // Every result, of any page, scrolls the feed back to the top.
            this.scrollToTop()

            view?.findViewById<SmartRefreshLayout>(R.id.smart_refresh)?.apply {
                //当前页并且列表为空，隐藏上拉加载
                this.setEnableLoadMore(!(result.page == 1 && list.isEmpty()))
            }
        }
    }

    private fun observeFollowState() {
        // On success, the trace fires only for a follow (isFollowing true after the change)
        // started from this class. The feed then reloads page 1, and the following-list reload is
        // deferred under key 0 until resumed. updateFollowInfo runs for failed results as well.
        followViewModel.changeStateResult.observe(viewLifecycleOwner) { stateResult ->
            stateResult ?: return@observe
            val targetInfo = followInfoItem ?: return@observe
            if (stateResult.info.id != targetInfo.id) {
                return@observe
            }
            if (stateResult.isSuccess) {
                // 点击关注埋点
                if (stateResult.info.isFollowing && stateResult.fromPage == fromPage) {
                    clickEventTrace(
                        "follow_success",
                        getPageName()
                    ) {
                        "uid" to stateResult.info.id
                    }
                }

                fetchRemoteShareResources(
                    isPullRefresh = true,
                    showLoading = true,
                    isInitQuery = true
                )
                resumeSlotMap.runOrDefer(0) {
                    followViewModel.postDefaultRequest(true)
                }
            }
            followRecViewHolder.updateFollowInfo(stateResult.info)
        }
    }

    private fun observeFollowRecList() {
        // A null list returns before any update. An empty first page switches the empty view to
        // its no-result state; anything else hides it.
        followViewModel.recommendResult.observe(this) { result ->
            result ?: return@observe
            val list = result.response?.data?.list ?: return@observe
            followRecViewHolder.setRecFollowData(list)
            val viewEmpty = view?.findViewById<EmptyView>(R.id.emptyView)
            if (result.page == 1 && list.isEmpty()) {
                loadEmptyView()
                viewEmpty?.setLoadError(R.string.nas_no_result)
            } else {
                viewEmpty?.gone()
            }
        }
    }

    private fun initView() {
        view?.findViewById<DragSelectRecyclerView>(R.id.recycler_view)?.apply {
            // Item animations are turned off; for example, feed replacements then redraw without
            // change animations.
            itemAnimator = null
            val context = runCatching { requireContext() }.getOrNull()
            if (context != null) {
                // dp to px: at density 3, 4.5dp gives 13.5, rounded to 14 px, and 8dp gives 24 px.
                val density = context.resources.displayMetrics.density
                val leftRightPadding = (4.5f * density).roundToInt()     // 左右边距 4.5dp
                val topBottomPadding = (8f * density).roundToInt()    // 上下边距 8dp

                // 头部所在行不加顶部间距，其余条目加顶部间距
                addItemDecoration(object : RecyclerView.ItemDecoration() {
                    override fun getItemOffsets(
                        outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State
                    ) {
                        // With one header and 2 spans, positions 0 and 1 get no top gap and
                        // position 2 onward gets 8dp. With two headers, positions 0 to 2 get none.
                        // Any other header count gives every item the gap. Side padding applies to
                        // all items, and bottom is always 0.
                        val layoutManager = parent.layoutManager as? StaggeredGridLayoutManager
                        val spanCount = layoutManager?.spanCount ?: 2
                        val prepositionSize = if (videoFeedAdapter.getHeaderCount() == 1) {
                            if (parent.getChildAdapterPosition(view) >= spanCount) topBottomPadding else 0
                        } else if (videoFeedAdapter.getHeaderCount() == 2) {
                            if (parent.getChildAdapterPosition(view) > spanCount) topBottomPadding else 0
                        } else {
                            topBottomPadding
                        }
                        outRect.set(leftRightPadding, prepositionSize, leftRightPadding, 0)
                    }
                })
                adapter = videoFeedAdapter
                // Nested scrolling is disabled so the list does not pass its scroll to a
                // nested-scrolling parent.
                ViewCompat.setNestedScrollingEnabled(this, false)
                // Posted so the scroll happens after the adapter has been attached and laid out.
                post {
                    scrollToTop()
                }
                setOnScrollChangeListener(contentScrollListener)
            }
        }
        view?.findViewById<SmartRefreshLayout>(R.id.smart_refresh)?.apply {
            setEnableRefresh(true)
            // 设置下拉刷新
            setRefreshHeader(RefreshHeaderWrapper(getRefreshView()))
            setRefreshFooter(RefreshFooterWrapper(getRefreshView()))

            // Pull-to-refresh reloads the following list and the first feed page without the
            // loading UI. Load-more fetches the next page.
            setOnRefreshListener {
                followViewModel.postDefaultRequest(true)
                fetchRemoteShareResources(
                    isPullRefresh = true, showLoading = false, isInitQuery = true
                )
                reportEvent(
                    "share_resource_feed_refresh"
                )
            }
            setOnLoadMoreListener {
                fetchRemoteShareResources(
                    isPullRefresh = false, showLoading = false, isInitQuery = false
                )
                reportEvent(
                    "share_resource_feed_refresh"
                )
            }
        }
        // Binds the header holder only after the adapter is set, so notifyItemChanged(0) reaches
        // the header row.
        showFollowingView()
    }

    override fun onFirstBack() {
        // Runs only when the empty view exists and is not shown and no refresh is running. A
        // missing view gives null, which fails the == false check. autoRefresh then fires the
        // refresh listener set in initView.
        if (view?.findViewById<EmptyView>(R.id.emptyView)?.isShown == false &&
            view?.findViewById<SmartRefreshLayout>(R.id.smart_refresh)?.state != RefreshState.Refreshing
        ) {
            scrollToTop()
            view?.findViewById<SmartRefreshLayout>(R.id.smart_refresh)?.autoRefresh()
        }
    }

    /**
     * Order matters. initVM sets the request parameters, initView attaches the adapter before the
     * layout manager, and initData registers observers before initLoadData sends the first
     * request. showLoading shows the loading state until the first feed value hides it.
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

    override fun scrollToTop() {
        view?.findViewById<DragSelectRecyclerView>(R.id.recycler_view)?.scrollToPosition(0)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Resets this page's stored scroll position whenever the view is created again.
        pagerViewModel?.setTabScrollY(pageIndex, 0)
    }

    override fun onRefresh(byTabClickRefresh: Boolean) {
        // The flag stays set until the next fetchRemoteShareResources call, normally the one
        // reached through autoRefresh and the refresh listener.
        this.byTabClickRefresh = byTabClickRefresh
        view?.findViewById<SmartRefreshLayout>(R.id.smart_refresh)?.autoRefresh()
    }

    private fun isVideoTabSelected(): Boolean {
        // False when the main tab view model is missing or holds any other value.
        return mainTabViewModel?.secondaryTab?.value == "TAB_VIDEO"
    }

    private fun isActivityActive(): Boolean {
        // True only when attached to an activity that is neither finishing nor destroyed.
        val activityNotFinish =
            activity != null && activity?.isFinishing == false && activity?.isDestroyed == false
        return activityNotFinish
    }

    private fun loadEmptyView() {
        view?.findViewById<EmptyView>(R.id.emptyView)?.let { emptyView ->
            emptyView.setEmptyImage(R.drawable.img_empty_content)
            emptyView.setEmptyText(R.string.nas_no_result)
            emptyView.setEmptyTextSize(14f)
            emptyView.setEmptyTextColor(
                ContextCompat.getColor(
                    emptyView.context,
                    R.color.color_818999
                )
            )
            // 设置 emptyText 的 topMargin 为 20dp
            val density = emptyView.context.resources.displayMetrics.density
            // 20dp to px; at density 2.75 this is 55 px.
            emptyView.setEmptyTextMarginTop((20f * density).roundToInt())
            //修改 empty view 其中animation 的 layoutParams
            emptyView.getmLottieAnimationView()?.let { animationView ->
                val layoutParams = animationView.layoutParams
                if (layoutParams != null) {
                    // Sets the animation to 70dp square; at density 2.75, 192.5 rounds to 193 px.
                    // Skipped when the view has no layout params.
                    layoutParams.width = (70f * animationView.context.resources.displayMetrics.density).roundToInt()
                    layoutParams.height = (70f * animationView.context.resources.displayMetrics.density).roundToInt()
                    animationView.layoutParams = layoutParams
                }
            }
            // 设置 EmptyView 的 topMargin 为 headerContainer 的高度
            val emptyViewParams = emptyView.layoutParams
            if (emptyViewParams is ViewGroup.MarginLayoutParams) {
                // Uses headerContainer's current height, which is 0 until that view has been laid
                // out.
                emptyViewParams.topMargin = headerContainer.height
            }
            emptyView.setRefreshVisibility(View.VISIBLE)
            // Retry reloads the first page with the loading state.
            emptyView.setRefreshListener {
                fetchRemoteShareResources(
                    isPullRefresh = true,
                    showLoading = true,
                    isInitQuery = true
                )
            }
        }
    }

    private fun showLoading() {
        // Shows the empty view in its loading state; the first feed value hides it again.
        view?.findViewById<EmptyView>(R.id.emptyView)?.let { emptyView ->
            emptyView.setLoading(R.string.loading)
            emptyView.show()
        }
    }

    internal fun onItemClick(itemData: ShareResourceDataItem) {
        val fragmentActivity = activity ?: return
        // There are three routes. A playable resource opens the play detail page. from == 3 needs
        // a non-blank origin id, opening the shorts detail or the video activity, and does nothing
        // otherwise. Every other item loads the player library first. The reports below are sent
        // on every route, including the one that opens nothing.
        if (itemData.isPlayableResource()) {
            startTvPlayDetailPage(fragmentActivity, itemData)
        } else if (itemData.from == 3) {
            val youtubeId =
                itemData.youtubeInfo?.origin_res_id ?: ""
            if (itemData.youtubeInfo != null && youtubeId.isNotBlank()) {
                if (itemData.isShortsVideo()) {
                    // 跳转短视频的视频详情页
                    fragmentActivity.openShortsDetail(
                        itemData,
                        0,
                        null,
                        isShowShare = true
                    )
                } else {
                    YoutubeVideoActivity.start(
                        context = fragmentActivity,
                        youtubeVideoId = youtubeId,
                        dataItem = itemData,
                        from = 2,
                        index = 1,
                    )
                }
            }
        } else {
            //否则跳转到视频详情页
            val dialog: Dialog? by WeakReferenceProperty {
                LoadingDialog.build(fragmentActivity, fragmentActivity.getString(R.string.loading))
            }
            dialog?.setCancelable(false)
            dialog?.show()

            // The loading dialog is dismissed on both outcomes. On error nothing opens.
            val callback = DynamicPlayerSoManager.getInstance(fragmentActivity)
            callback.loadPlayerSo("javaClass", object : DynamicSoLoadListener {
                override fun onLoaded() {
                    dialog?.dismiss()
                    //播放视频
                    val videoUrl = itemData.getShareVideoUrlOrEmpty()
                    // Started from the activity with request code 1, so the result goes to the
                    // activity's onActivityResult, not this fragment's.
                    fragmentActivity.startActivityForResult(
                        ShareResourceDetailVideoActivity.buildIntent(
                            context = fragmentActivity,
                            videoUrl = videoUrl,
                            shareResourceDataItem = itemData,
                            from = 2
                        ),
                        1
                    )
                }

                override fun onError(throwable: Throwable) {
                    dialog?.dismiss()
                }
            })
        }

        reportEvent(
            "share_resource_detail_action",
            itemData.resourceInfo.id.toString()
        )
        reportEvent(
            "share_resource_feed_page_click_item",
            itemData.resourceInfo.id.toString()
        )
        // isPagerFragment always returns true, so the trace here is always tagged "following".
        if (isPagerFragment()) {
            clickEventTrace(
                if (itemData.youtubeInfo?.isFromYoutubeCrack == true) "ytb_resource_click" else "resource_click",
                getPageName(),
                "following",
                ""
            ) {
                fillTraceParams(itemData)
            }
        } else {
            clickEventTrace(
                if (itemData.youtubeInfo?.isFromYoutubeCrack == true) "ytb_resource_click" else "resource_click",
                getPageName(),
                resType.toString(),
                ""
            ) {
                fillTraceParams(itemData)
            }
        }
        // Sends the item's server short URL to the click tracker after the events above.
        ResourceActionUtil().trackClick(itemData.reportServerShortUrl)
    }


    internal fun onUserClick(itemData: ShareResourceDataItem) {
        // Does nothing when the fragment is detached.
        activity?.let {
            UserProfileActivity.startFromShareData(it, itemData)
        }
    }

    private fun hideRecFollowView(all: Boolean) {
        // Binds the holder to flFollowRec on first use; requireView throws if the view is gone.
        // The flag is passed to setLoadingState unchanged.
        if (!followRecViewHolder.isBound) {
            followRecViewHolder.bind(requireView().findViewById(R.id.flFollowRec))
        }
        followRecViewHolder.setLoadingState(all)
    }

    private fun showFollowRecView() {
        // Does nothing without a view; binds at most once, then shows the panel.
        view?.findViewById<FrameLayout>(R.id.flFollowRec)?.let {
            if (!followRecViewHolder.isBound) {
                followRecViewHolder.bind(it)
            }
            it.show()
        }
    }

    private fun showFollowingView() {
        // Binds the header holder, then refreshes adapter position 0, where the header sits.
        followingViewHolder.bind(flFollowing)
        videoFeedAdapter.notifyItemChanged(0)
        scrollToTop()
    }

    internal fun showUnfollowConfirmDialog(onResult: (Boolean) -> Unit) {
        // Shows nothing when detached. Only the two buttons call onResult, each once, and then
        // dismiss.
        activity?.let {
            DialogFragmentBuilder(
                R.layout.dialog_unfollow_confirm, DialogFragmentBuilder.Theme.CENTER
            ) { view, dialog ->
                val cancelBtn = view.findViewById<TextView>(R.id.tvCancel)
                val confirmBtn = view.findViewById<TextView>(R.id.tvConfirm)
                cancelBtn.setOnClickListener {
                    onResult(false)
                    dialog.dismiss()
                }
                confirmBtn.setOnClickListener {
                    onResult(true)
                    dialog.dismiss()
                }
            }.show(it)
        }
    }

    /**
     * 刷新数据
     * @param isPullRefresh 下拉刷新时为 true，加载更多为 false
     * @param showLoading 是否显示加载状态
     * @param isInitQuery 初次进入或刷新时为 true，加载更多时为 false
     */
    fun fetchRemoteShareResources(
        isPullRefresh: Boolean, showLoading: Boolean, isInitQuery: Boolean
    ) {
        // Returns without clearing byTabClickRefresh, so the flag carries over to the next call.
        if (!isActivityActive()) {
            return
        }
        // 由点击 tab 触发的刷新，同时刷新关注列表
        if (byTabClickRefresh) {
            // Tab-click refreshes also reload the following list.
            followViewModel.postDefaultRequest(true)
        }
        // showLoading is sent as fromSystem, isInitQuery as isFirstPage, and the tab-click flag as
        // isCurrentPage.
        videoResourcesViewModel.requestFeed(
            isPullRefresh = isPullRefresh,
            fromSystem = showLoading,
            isFirstPage = isInitQuery,
            isLoadInBackground = true,
            isCurrentPage = byTabClickRefresh
        )
        byTabClickRefresh = false
    }

    override fun onResume() {
        super.onResume()
        // Deferred blocks, such as the key-0 reload after a follow change, run before the
        // following-list check below.
        resumeSlotMap.runPending()
        // Posts the default following request only when isFetchStale returns false.
        if (!followViewModel.isFetchStale()) {
            followViewModel.postDefaultRequest(true)
        }
    }

    override fun onDestroy() {
        // Resets the adapter's reporter before the fragment is destroyed.
        videoFeedAdapter.resetReporter()
        super.onDestroy()
    }

    companion object {
        /**
         * These keys must match the lazy readers above. pageId is stored under
         * "rich_feed_page_ext_id", which initVM reads as tagId.
         */
        fun newInstance(
            resType: Int,
            hotOrderType: String,
            labelsAggregation: NewResTagsAggregation? = null,
            pageId: Int = -1,
            pageIndex: Int = -1
        ): ShareResourceFeedFollowingFragment {
            val fragment = ShareResourceFeedFollowingFragment()
            val args = Bundle()
            args.putInt("param_page_index", pageIndex)
            args.putInt("param_res_type", resType)
            args.putInt("rich_feed_page_ext_id", pageId)
            args.putString("param_hot_order_type", hotOrderType)
            args.putParcelable("param_rescycle_label_aggregation", labelsAggregation)
            fragment.arguments = args
            return fragment
        }
    }
}
