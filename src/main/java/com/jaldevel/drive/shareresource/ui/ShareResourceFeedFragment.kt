/*
 * Shows a two-column staggered feed of shared video resources, with a category header at the top
 * of the list, a floating category bar, pull-to-refresh and load-more. Every user action that
 * needs data (refresh, load more, category switch, retry, empty-view refresh) goes through
 * fetchRemoteShareResources, which checks the activity and then asks ShareResourceViewModel2 to
 * fetch. The view model's load-state, paged-data and category LiveData then drive the refresh
 * indicators, the adapter, the empty view and the header. onViewCreated runs a fixed order: views
 * and adapter, then header, then callbacks and observers, then the loading state and the first
 * fetch. The view getters call requireView on every access, so they work only while the fragment's
 * view exists.
 */
package com.jaldevel.drive.shareresource.ui

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.view.ViewCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.jaldevel.drive.BaseApplication
import com.jaldevel.drive.DynamicSoManager
import com.jaldevel.drive.R
import com.jaldevel.drive.firebase.FirebaseConfigHolder
import com.jaldevel.drive.base.utils.PerformanceTracker
import com.jaldevel.drive.viewmodel.ViewModelFactories
import com.jaldevel.drive.files.ui.cloudfile.SearchActivity
import com.jaldevel.drive.business.widget.dragselect.singledragselect.DragSelectRecyclerView
import com.jaldevel.drive.kernel.android.ext.WeakReferenceDelegate
import com.jaldevel.drive.shareresource.ShareResourceHelper
import com.jaldevel.drive.shareresource.model.ShareResourceDataItem
import com.jaldevel.drive.shareresource.ui.adapter.VideoFeedAdapter
import com.jaldevel.drive.shareresource.ui.view.ShareResourceCategoryStrictView
import com.jaldevel.drive.shareresource.ui.view.ShareResourceCategoryView
import com.jaldevel.drive.shareresource.util.ShareResourceNavigator
import com.jaldevel.drive.shareresource.viewmodel.LoadState
import com.jaldevel.drive.shareresource.viewmodel.ShareResourceViewModel2
import com.jaldevel.drive.statistics.StatisticsLogger
import com.jaldevel.drive.ui.lottie.DynamicHostLottieView
import com.jaldevel.drive.ui.widget.EmptyView
import com.jaldevel.drive.ui.widget.LoadingDialog
import com.torsavio.united.widget.hide
import com.torsavio.united.widget.show
import com.torsavio.united.widget.smartrefresh.SmartRefreshLayout
import com.torsavio.united.widget.smartrefresh.impl.RefreshFooterWrapper
import com.torsavio.united.widget.smartrefresh.impl.RefreshHeaderWrapper
import kotlin.math.roundToInt

/**
 * 描述：分享视频资源的列表页
 */
class ShareResourceFeedFragment : AbsShareResourceFeedFragment() {

    /**
     * Builds the fragment's arguments bundle; the two keys written here are read back by
     * isFromDiamondPosition and by videoFeedAdapter.
     */
    companion object {
        private const val PARAM_FROM_DIAMOND_POSITION = "PARAM_FROM_DIAMOND_POSITION"
        /**
         * richFeedPageExtId is stored in every case but is only read when fromDiamond is true.
         */
        fun newInstance(fromDiamond: Boolean = false, richFeedPageExtId: Int = -1): ShareResourceFeedFragment {
            val fragment = ShareResourceFeedFragment()
            val bundle = Bundle()
            bundle.putBoolean(PARAM_FROM_DIAMOND_POSITION, fromDiamond)
            bundle.putInt("rich_feed_page_ext_id", richFeedPageExtId)
            fragment.arguments = bundle
            return fragment
        }
    }

    // 是否从钻石菜单进入分享页面
    private val isFromDiamondPosition: Boolean by lazy {
        // A fragment with no arguments at all counts as a diamond entry, while newInstance() with
        // its defaults stores false, so the two ways of creating it behave differently.
        arguments?.getBoolean(PARAM_FROM_DIAMOND_POSITION) ?: true
    }
    /**
     * Must first be read after the fragment is attached; with no activity, or an application that
     * is not BaseApplication, it throws IllegalStateException. It is scoped to this fragment
     * through ViewModelProvider(this).
     */
    private val videoResourcesViewModel: ShareResourceViewModel2 by lazy {
        val app = activity?.application
        if (app !is BaseApplication) {
            throw IllegalStateException("curApplication($app) is not BaseApplication")
        }
        ViewModelProvider(this, ViewModelFactories.getFactory(app)).get(
            ShareResourceViewModel2::class.java
        )
    }
    /**
     * Created once per fragment instance. It reads activity and arguments on first access, which
     * happens in initView during onViewCreated.
     */
    private val videoFeedAdapter: VideoFeedAdapter by lazy {
        // 搜索页面中关闭 native ad 缓存
        val enableNativeAdManagerCache = activity !is NewSearchActivity && activity !is SearchActivity
        // Example: fromDiamond true with ext id 5 gives "listpage", "slide" and "5"; otherwise all
        // three values are empty strings.
        val pageId = if (isFromDiamondPosition) {
            "listpage"
        } else {
            ""
        }
        val slotId = if (isFromDiamondPosition) {
            "slide"
        } else {
            ""
        }
        val richFeedItemId = if (isFromDiamondPosition) {
            (arguments?.getInt("rich_feed_page_ext_id") ?: -1).toString()
        } else {
            ""
        }

        VideoFeedAdapter(
            isShowUserInfo = true,
            enableNativeAdManagerCache = enableNativeAdManagerCache,
            enableRichFeed = true,
            adSlotId = "ad_second_feed_native",
            videoFeedAdapterListener = { activity },
            richFeedPageId = pageId,
            richFeedPageSlotId = slotId,
            richFeedPageExtId = richFeedItemId
        )
    }

    /**
     * Lives as long as the fragment, not the view, so initHeader clears it before adding it to the
     * adapter again.
     */
    private val headerContainer: LinearLayout by lazy {
        createHeaderContainerView()
    }
    /**
     * Inflated once with headerContainer as the layout parent but not attached; initHeader adds it
     * later.
     */
    private val categoryHeader: ShareResourceCategoryView by lazy {
        (LayoutInflater.from(headerContainer.context)
            .inflate(R.layout.share_resource_video_grid_fragment_header, headerContainer, false)
            as ShareResourceCategoryView).apply {
            // A category switch triggers a pull refresh with a changed query and the loading view,
            // then jumps back to the top.
            setOnItemSelectedListener { _, _ ->
                // 切换分类后刷新列表
                fetchRemoteShareResources(true, true)
                scrollToTop()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mLayoutView = inflater.inflate(
            R.layout.share_resource_video_grid_fragment, container, false
        )
        return mLayoutView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView attaches the adapter before initHeader adds the header view to it. Observers
        // are registered in initData before the first fetch is started.
        initView()
        initHeader()
        initData()
        showLoading()
        initLoadData()
    }

    private fun initLoadData() {
        // First load: not a pull refresh, changed query, loading shown.
        fetchRemoteShareResources(false, true, true)
    }

    override fun onDestroy() {
        // The adapter is released before the base class tears down.
        videoFeedAdapter.onDestroy()
        super.onDestroy()
    }

    private fun initView() {
        // Removing the item animator means header updates through notifyItemChanged(0) and data
        // swaps do not animate.
        videoListView?.itemAnimator = null
        // If the fragment is not attached, requireContext throws and the decoration and layout
        // manager are skipped.
        runCatching { requireContext() }.getOrNull()?.let { context ->
            val verticalSpace = (context.resources.displayMetrics.density * 4.5f).roundToInt()
            val horizontalSpace = (context.resources.displayMetrics.density * 8F).roundToInt()
            val decoration = ItemSpacingDecoration(horizontalSpace, verticalSpace)
            videoListView.addItemDecoration(decoration)

            val layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
            videoListView.layoutManager = layoutManager
        }
        videoListView
            .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // 判断页面有没有滚动到顶部
                    val canUpScroll = recyclerView.canScrollVertically(-1)
                    // At the top, the header is fully visible, so the floating bar is hidden and
                    // the header's selection is scrolled into view.
                    if (!canUpScroll) {
                        categoryStrictView.hide()
                        categoryHeader.scrollToSelected()
                    } else if (dx != 0 || dy != 0) {
                        categoryStrictView.fold()
                        // When the view model says the floating bar should be hidden, it stays
                        // hidden whatever the scroll position.
                        if (videoResourcesViewModel.shouldHideCategoryStrict()) {
                            categoryStrictView.hide()
                            return
                        }
                        // 第一个可见元素不是头部时显示悬浮的分类信息，否则隐藏
                        recyclerView.layoutManager?.let { layoutManager ->
                            when (layoutManager) {
                                is StaggeredGridLayoutManager -> {
                                    // Returns one position per span; only the first span's value
                                    // is used, and an empty array gives -1.
                                    val firstVisibleIndexArray = layoutManager.findFirstVisibleItemPositions(null)
                                        ?: return
                                    val firstVisibleIndex = firstVisibleIndexArray.run {
                                        if (isNotEmpty()) {
                                            get(0)
                                        } else {
                                            -1
                                        }
                                    }
                                    // The header container sits at position 0. An index above 0
                                    // means it has scrolled off, so the floating bar takes its
                                    // place. An index of 0 or -1 hides the bar.
                                    if (firstVisibleIndex > 0) {
                                        categoryStrictView.show()
                                        categoryStrictView.scrollToSelected()
                                    } else {
                                        categoryStrictView.hide()
                                        categoryHeader.scrollToSelected()
                                    }
                                }
                                else -> return
                            }
                        }
                    }
                }
            })
        videoListView.adapter = videoFeedAdapter
        // Turns off nested scrolling for the list.
        ViewCompat.setNestedScrollingEnabled(videoListView, false)
        // 下拉刷新和加载更多
        mRefreshLayout?.run {
            // Each read of refreshView inflates a new view, so the header and the footer get
            // separate instances.
            setRefreshHeader(RefreshHeaderWrapper(refreshView))
            setRefreshFooter(RefreshFooterWrapper(refreshView))
            setOnRefreshListener {
                // Pull refresh keeps the current query and skips the loading view. Load more uses
                // isPullRefresh false and logs the same event name.
                fetchRemoteShareResources(true, false, false)
                StatisticsLogger.logEvent("share_resource_feed_refresh")
            }
            setOnLoadMoreListener {
                fetchRemoteShareResources(false, false, false)
                StatisticsLogger.logEvent("share_resource_feed_refresh")
            }
        }
    }

    private val refreshView: View
        get() {
            // Inflated without a parent, and the loading animation starts straight away.
            val view = LayoutInflater.from(context).inflate(R.layout.basesdk_layout_common_swipe_refresh_footer, null)
            val imageView = view.findViewById<DynamicHostLottieView>(R.id.iv_refresh_loading)
            imageView?.playAnimation()
            return view
        }

    /**
     * showLoading defaults to true, so category switches and empty-view refreshes show the loading
     * state.
     */
    internal fun fetchRemoteShareResources(isPullRefresh: Boolean, isChangeQuery: Boolean, showLoading: Boolean = true) {
        if (!checkActivityValid()) {
            return
        }
        // Also rejects an activity that is already destroyed, which checkActivityValid does not
        // test.
        if (activity == null || activity!!.isDestroyed || activity!!.isFinishing) {
            return
        }
        videoResourcesViewModel.fetchRemoteShareResources(isPullRefresh, isChangeQuery, showLoading)
    }

    /**
     * 初始化item点击回调等数据
     */
    private fun initData() {
        // Share taps are given an empty handler.
        with(videoFeedAdapter) {
            // item 点击回调
            setOnItemClick(this@ShareResourceFeedFragment::onItemClick)
            // user 点击回调
            setOnUserClick(this@ShareResourceFeedFragment::onUserClick)
            // 列表分享按钮点击回调
            setOnShareClick { }
            // Retry asks for the next page (not a pull refresh) without showing loading.
            setOnRetry {
                fetchRemoteShareResources(false, false, false)
            }
        }
        // observe加载完成
        videoResourcesViewModel.loadStateLiveData().observe(viewLifecycleOwner, { loadState ->
            if (loadState == LoadState.Idle) {
                if (activity != null && !isDestroying && !isDetached) {
                    // 此状态下无需处理
                }
            } else if (loadState == LoadState.Done) {
                // 结束刷新和加载更多
                mRefreshLayout?.finishLoadMore()
                mRefreshLayout?.finishRefresh()
            }
        })
        // The pair's second value is the item list. Its first value is converted with toInt and
        // passed to setData together with the list.
        videoResourcesViewModel.pagedDataLiveData().observe(viewLifecycleOwner, { items ->
            if (items.second.isEmpty()) {
                videoFeedAdapter.setData(emptyList())
                // 显示空页面
                initEmptyView()
                emptyView.show()
            } else {
                emptyView.hide()
                videoListView.show()
                // 更新 adapter 数据
                videoFeedAdapter.setData(items.second, items.first.toInt())
            }
            // The indicators are also stopped whenever a page arrives, not only on LoadState.Done.
            mRefreshLayout?.finishLoadMore()
            mRefreshLayout?.finishRefresh()
        })
        // 拉取远端的配置文件
        FirebaseConfigHolder.getRemoteConfig()?.fetchAndActivate()
    }

    // 以下是空页面处理
    private fun initEmptyView() {
        emptyView.setEmptyImage(R.drawable.commonui_icon_empty)
        emptyView.setEmptyText(R.string.empty_no_content)
        emptyView.setEmptyTextSize(14f)
        emptyView.setEmptyTextColor(resources.getColor(R.color.color_949494))
        context?.let { ctx ->
            emptyView.setEmptyTextMarginTop(
                (ctx.resources.displayMetrics.density * 20F).roundToInt()
            )
        }
        val animationView = emptyView.getmLottieAnimationView()
        if (animationView != null) {
            context?.let { ctx ->
                animationView.layoutParams?.let { lp ->
                    lp.width = (ctx.resources.displayMetrics.density * 70F).roundToInt()
                    lp.height = (ctx.resources.displayMetrics.density * 70F).roundToInt()
                    animationView.layoutParams = lp
                }
            }
        }
        emptyView.layoutParams?.let {
            if (it is ViewGroup.MarginLayoutParams) {
                // Uses the header's height at this moment, so the empty content sits below the
                // header; before layout this is 0.
                it.topMargin = headerContainer.height
            }
        }
        emptyView.setRefreshVisibility(View.VISIBLE)
        // The empty view's refresh button runs a full refresh with a changed query and the loading
        // view.
        emptyView.setRefreshListener {
            fetchRemoteShareResources(true, true)
        }
    }

    private fun initHeader() {
        // Removing all views also detaches categoryHeader, so the category observer adds it again
        // after the view is recreated.
        headerContainer.removeAllViews()
        videoFeedAdapter.addHeaderView(headerContainer)
        videoResourcesViewModel.categoryGroupsLiveData().observe(viewLifecycleOwner) { groupList ->
            val isHeaderAlready = headerContainer.indexOfChild(categoryHeader) != -1
            // 进行了保护，如果已经加载进来了，就不再去更新了
            if (!isHeaderAlready && groupList != null) {
                val years = groupList.years
                val categories = groupList.categories
                // At least one year or one category is needed to show the header.
                if (years.isNotEmpty() || categories.isNotEmpty()) {
                    categoryHeader.setData(groupList)
                    // Index 0 keeps the category header at the top of the container.
                    headerContainer.addView(categoryHeader, 0)
                    // 设置分类筛选信息
                    categoryStrictView.setData(groupList)
                    // 设置item点击监听器
                    categoryStrictView.setOnItemSelectedListener { selected, unSelected ->
                        categoryHeader.notifySelectedChanged(selected, unSelected)
                        // 切换tab需要刷新
                        fetchRemoteShareResources(true, true)
                        scrollToTop()
                        StatisticsLogger.logEventValue("share_resource_tag_click", selected.category().name)
                        PerformanceTracker.onPerformanceStart(3000)
                    }
                    // Rebinds adapter position 0, the header row, so the new content gets
                    // measured.
                    videoFeedAdapter.notifyItemChanged(0)
                }
            }
        }
    }

    /**
     * 滚动到顶部
     */
    override fun scrollToTop() {
        // Position 0 is the header, so the whole header comes back into view.
        videoListView?.scrollToPosition(0)
    }

    /**
     * 创建一个空的 LinearLayout 作为头部容器，需要设置宽高，否则在 RecyclerView 中会挤在一起
     */
    private fun createHeaderContainerView(): LinearLayout = LinearLayout(context).apply {
        // Width is MATCH_PARENT and height WRAP_CONTENT, as the comment above requires.
        id = View.generateViewId()
        orientation = LinearLayout.VERTICAL
        layoutParams = GridLayoutManager.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    /**
     * These getters look up the view on each access and throw IllegalStateException when the
     * fragment has no view.
     */
    private val videoListView: DragSelectRecyclerView
        get() = requireView().findViewById(R.id.recycler_view)

    private val mRefreshLayout: SmartRefreshLayout?
        get() = requireView().findViewById(R.id.srl_video_grid_layout)

    private val emptyView: EmptyView
        get() = requireView().findViewById(R.id.empty_view)

    private val categoryStrictView: ShareResourceCategoryStrictView
        get() = requireView().findViewById(R.id.categoryStrictView)

    /**
     * 点击列表 item 回调
     */
    internal fun onItemClick(itemData: ShareResourceDataItem) {
        // A detached fragment returns here, before any navigation or logging.
        val activity = this.activity ?: return

        when {
            // Special items go to the navigator. Items with from == 3 open the YouTube player. All
            // others load a dynamic library first.
            ShareResourceHelper.isSpecialItem(itemData) -> {
                ShareResourceNavigator.open(activity, itemData)
            }
            itemData.from == 3 -> {
                // If youtubeInfo is null, nothing opens, but both events below are still logged.
                itemData.youtubeInfo?.run {
                    YoutubeVideoActivity.start4(
                        activity,
                        origin_res_id,
                        itemData,
                        2,
                        sourceType = 1
                    )
                }
            }
            else -> {
                this.activity?.let {
                    // 动态库加载期间展示 loading
                    val weakDialog: Dialog? by WeakReferenceDelegate {
                        LoadingDialog.build(
                            this@ShareResourceFeedFragment.activity,
                            this@ShareResourceFeedFragment.activity?.getString(R.string.common_loading)
                        )
                    }
                    // A non-cancelable dialog stays up until ItemClickLoadListener, which receives
                    // it, deals with it.
                    weakDialog?.setCancelable(false)
                    weakDialog?.show()
                    DynamicSoManager.getInstance(it).load("javaClass", ItemClickLoadListener(itemData, activity, weakDialog))
                }
            }
        }

        // Both events log the resource id on every branch once an activity exists.
        StatisticsLogger.logEventValue(
            "share_resource_detail_action",
            itemData.resourceInfo.id.toString()
        )
        StatisticsLogger.logEventValue("share_resource_feed_page_click_item", itemData.resourceInfo.id.toString())
    }

    /**
     * 点击用户信息回调
     */
    internal fun onUserClick(itemData: ShareResourceDataItem) {
        // Nothing opens if the fragment is detached.
        activity?.let { activity ->
            UserProfileActivity.start(activity, itemData)
        }
    }

    /**
     * 加载 loading
     */
    private fun showLoading() {
        // The empty view shows the loading state until the first page-data emission.
        emptyView.setLoading(R.string.common_loading)
    }

    private fun checkActivityValid(): Boolean {
        // requireActivity throws when detached; runCatching turns that into null, which counts as
        // invalid.
        val act = runCatching {
            requireActivity()
        }.getOrNull()
        return act != null && !act.isFinishing
    }
}
