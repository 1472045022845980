/*
 * Shows a two-column staggered feed of shared resources, either as a page of an explore pager or
 * inside ShareResourceFeedRichActivity, backed by a ShareResourceRichFeedViewModel keyed by
 * resource type. Arguments written by newInstance are read lazily, and onLoad then configures the
 * view model, list, header and observers before the first request, so it needs a created view.
 * Every request goes through fetchRemoteShareResources, and the view model's feed and
 * request-state LiveData close the SmartRefreshLayout refresh and load-more states and switch the
 * empty view. Scroll offsets and refreshing flags are published per pageIndex to a shared
 * ExplorePagerViewModel. Item taps lead to a play detail page, a Youtube page, or a detail page
 * opened once a dynamic player library has loaded.
 */
package com.cyviren.compass.shareresource.ui

import android.app.Dialog
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.android.ext.WeakReferenceProperty
import com.torsavio.united.widget.hide
import com.torsavio.united.widget.show
import com.torsavio.united.widget.smartrefresh.SmartRefreshLayout
import com.torsavio.united.widget.smartrefresh.constant.RefreshState
import com.torsavio.united.widget.smartrefresh.impl.RefreshFooterWrapper
import com.torsavio.united.widget.smartrefresh.impl.RefreshHeaderWrapper
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.DynamicPlayerSoManager
import com.cyviren.compass.DynamicSoLoadListener
import com.cyviren.compass.business.widget.dragselect.singledragselect.DragSelectRecyclerView
import com.cyviren.compass.extension.findViewModel
import com.cyviren.compass.remoteconfig.RemoteConfigHolder
import com.cyviren.compass.server.HotOrderType
import com.cyviren.compass.shareresource.isPlayableResource
import com.jaldevel.drive.shareresource.model.LabelExt
import com.cyviren.compass.shareresource.model.NewResTagsAggregation
import com.cyviren.compass.shareresource.model.ShareResourceDataItem
import com.cyviren.compass.shareresource.model.ShareResourceUtils
import com.cyviren.compass.shareresource.ui.adapter.ShareResourceVideoFeedAdapter
import com.cyviren.compass.shareresource.ui.view.ShortCutsHeaderView
import com.cyviren.compass.shareresource.util.ResourceActionUtil
import com.cyviren.compass.shareresource.util.startTvPlayDetailPage
import com.cyviren.compass.shareresource.viewmodel.ExplorePagerViewModel
import com.cyviren.compass.shareresource.viewmodel.SelectionState
import com.cyviren.compass.shareresource.viewmodel.ShareResourceRichFeedViewModel
import com.cyviren.compass.shareresource.widget.IResourceFetcher
import com.cyviren.compass.statistics.EventTraceReporter
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.ui.lottie.DynamicHostLottieView
import com.cyviren.compass.ui.widget.EmptyView
import com.cyviren.compass.ui.widget.LoadingDialog
import com.cyviren.compass.util.DensityUtils
import com.cyviren.compass.util.StatusBarUtils
import com.cyviren.compass.viewmodel.AppViewModelFactory
import com.cyviren.compass.viewmodel.MainTabViewModel
import kotlin.math.roundToInt

/**
 * Acts as an explore tab, so the pager drives it through onRefresh, onFirstBack and scrollToTop,
 * and as a resource fetcher that reports its resType.
 */
class ShareResourceFeedFragmentRich : BaseRichFragment(), IExploreTab, IResourceFetcher {
    /**
     * Falls back to -1 when the fragment has no arguments; being lazy, the value is read once, so
     * arguments replaced after the first access are not seen.
     */
    val pageIndex by lazy {
        arguments?.getInt("param_page_index") ?: -1
    }
    val resType by lazy {
        arguments?.getInt("param_res_type") ?: -1
    }
    val hotOrderType by lazy {
        // Defaults to the PLAYS_PV order value when no order type was passed.
        arguments?.getString("param_hot_order_type") ?: HotOrderType.PLAYS_PV.hotOrderType
    }
    val labelsAggregation by lazy {
        // A null aggregation is what isPagerFragment tests, so it selects the ad placement, the
        // report fields and the ad config key.
        arguments?.getParcelable<NewResTagsAggregation>("param_rescycle_label_aggregation")
    }

    /**
     * The key includes resType so that each resource type gets its own instance in this fragment's
     * ViewModel store. Throws if the application is not a BaseApplication, so first access must
     * happen while the fragment is attached to an activity.
     */
    private val videoResourcesViewModel: ShareResourceRichFeedViewModel by lazy {
        val key = "${ShareResourceRichFeedViewModel::class.java.name}_$resType"
        val application = activity?.application
        if (application !is BaseApplication) {
            throw IllegalStateException("curApplication($application) is not BaseApplication")
        }
        ViewModelProvider(this, AppViewModelFactory.getInstance(application))
            .get(key, ShareResourceRichFeedViewModel::class.java)
    }

    // 是否由点击 Tab 触发刷新，拉取后重置
    private var byTabClickRefresh = false

    /**
     * The adapter's load-more callback makes the same non-pull, no-loading, non-initial request as
     * the SmartRefreshLayout footer. Placement and report fields are computed once, on first
     * access, from the arguments.
     */
    internal val videoFeedAdapter: ShareResourceVideoFeedAdapter by lazy {
        ShareResourceVideoFeedAdapter(
            supportLoadMore = true,
            darkMode = true,
            placement = getPlacement(),
            onLoadMore = {
                fetchRemoteShareResources(false, false, false)
                StatisticsReporter.reportEvent("share_resource_feed_refresh")
            },
            pageForReport = getPageForReport(),
            moduleForReport = getModuleForReport(),
            sourceForReport = getSourceForReport()
        )
    }

    private val headerContainer: LinearLayout by lazy {
        createHeaderContainerView()
    }
    /**
     * Inflated without attaching, using headerContainer's context. Selecting a label opens a new
     * ShareResourceFeedRichActivity for that label with the same resType and order, passing an
     * empty name or -1 when the label lacks them.
     */
    private val categoryHeader by lazy {
        (LayoutInflater.from(headerContainer.context).inflate(
            R.layout.share_resource_shortcuts_header, headerContainer, false
        ) as ShortCutsHeaderView).apply {
            setOnItemSelectedListener { labelExt: LabelExt ->
                val intent = ShareResourceFeedRichActivity.getIntent(
                    requireContext(),
                    labelExt.name ?: "",
                    labelExt.extId ?: -1,
                    resType,
                    hotOrderType
                )
                activity?.startActivity(intent)
            }
        }
    }

    /**
     * Returns "slide" in pager mode; otherwise the name of the aggregation label whose channelId
     * equals resType, or an empty string when that name is null.
     */
    private fun getModuleForReport(): String {
        return if (isPagerFragment()) "slide" else labelsAggregation?.labels?.first { it.channelId == resType }?.labelName
            ?: ""
    }

    private fun getPageForReport() = if (isPagerFragment()) "listpage" else "explore"
    /**
     * In pager mode the source is the view model's tagId as text, except that a tagId of 4 reports
     * resType instead; outside pager mode it is empty.
     */
    private fun getSourceForReport() = if (isPagerFragment()) videoResourcesViewModel?.let {
        if (it.tagId == 4) "${resType()}" else "${it.tagId}"
    } ?: "" else ""

    /**
     * Chooses the native ad placement name passed to the adapter, which differs between pager mode
     * and the explore tab.
     */
    private fun getPlacement(): String = if (isPagerFragment()) {
        "ad_second_feed_native"
    } else {
        "explore_tab_feed_native"
    }

    /**
     * May be null, which is why every call on it is null-safe.
     */
    private val pagerViewModel by lazy {
        findViewModel(ExplorePagerViewModel::class.java)
    }

    private val contentScrollListener: DragSelectRecyclerView.OnScrollChangeListener by lazy {
        ContentScrollListener(this)
    }

    /**
     * Must run before any request so the view model fetches with this fragment's type, order and
     * ext id. newInstance always writes the ext id, defaulting to -1.
     */
    private fun initVM() {
        videoResourcesViewModel?.apply {
            resourceType = resType
            channelId = hotOrderType
            tagId = arguments?.getInt("rich_feed_page_ext_id") ?: -1
        }
    }

    private fun initHeader() {
        val labels = labelsAggregation?.labels?.first { it.channelId == resType }?.ext
        if (labels.isNullOrEmpty()) {
            return
        }
        headerContainer.removeAllViews()
        videoFeedAdapter.headerView = headerContainer
        if (headerContainer.indexOfChild(categoryHeader) != -1) {
            return
        }
        categoryHeader.setData(labels)
        categoryHeader.refresh()
        headerContainer.addView(categoryHeader, 0)
        videoFeedAdapter.notifyItemChanged(0)
    }

    /**
     * A vertical container with StaggeredGridLayoutManager layout params, so it can be laid out as
     * an item of the staggered list. Its height also sets the empty view's top margin.
     */
    private fun createHeaderContainerView(): LinearLayout {
        return LinearLayout(context).apply {
            id = View.generateViewId()
            orientation = LinearLayout.VERTICAL
            layoutParams = StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    /**
     * Puts the shortcut header into the layout's own header container rather than into the
     * adapter. It returns early when the label matching resType has no ext entries, and it clears
     * the container first. The header is added only if it has no parent, because a view can belong
     * to just one parent.
     */
    private fun initHeader2() {
        val labels = labelsAggregation?.labels?.first { it.channelId == resType }?.ext
        if (labels.isNullOrEmpty()) {
            return
        }
        requireView().findViewById<ConstraintLayout>(R.id.layout_header_container).removeAllViews()
        val headerContainer = requireView().findViewById<ConstraintLayout>(R.id.layout_header_container)
        if (headerContainer.indexOfChild(categoryHeader) == -1 && categoryHeader.parent == null) {
            categoryHeader.setData(labels)
            categoryHeader.refresh()
            requireView().findViewById<ConstraintLayout>(R.id.layout_header_container).addView(categoryHeader, 0)
            requireView().findViewById<ConstraintLayout>(R.id.layout_header_container).show()
        }
    }

    /**
     * Two vertical columns. This runs after initView has already set the adapter.
     */
    private fun initLayoutManager() {
        requireView().findViewById<DragSelectRecyclerView>(R.id.recycler_view).layoutManager =
            StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
    }

    /**
     * First request: not a pull refresh, with the loading state shown, flagged as the initial
     * query.
     */
    private fun initLoadData() {
        this.fetchRemoteShareResources(false, true, true)
    }

    /**
     * Re-applied each time an empty feed arrives. Sizes are dp values scaled by display density,
     * so at density 3 the 20dp text margin becomes 60px and the 70dp animation becomes 210×210px.
     */
    private fun initEmptyView() {
        requireView().findViewById<EmptyView>(R.id.empty_view).apply {
            setEmptyImage(R.drawable.img_empty_content)

            setEmptyText(R.string.empty_text_resource_list)
            setEmptyTextSize(14f)
            setEmptyTextColor(this@ShareResourceFeedFragmentRich.resources.getColor(R.color.color_818999))
            this@ShareResourceFeedFragmentRich.context?.let {
                setEmptyTextMarginTop((it.resources.displayMetrics.density * 20f).roundToInt())
            }
            getmLottieAnimationView()?.let { animationView ->
                val fragmentContext = this@ShareResourceFeedFragmentRich.context ?: return@let
                val params = animationView.layoutParams ?: return@let
                params.width = (fragmentContext.resources.displayMetrics.density * 70f).roundToInt()
                params.height = (fragmentContext.resources.displayMetrics.density * 70f).roundToInt()
                animationView.layoutParams = params
            }
            (layoutParams as? ViewGroup.MarginLayoutParams)?.let {
                // Offsets the empty view by headerContainer's height, which stays 0 until that
                // container has been laid out.
                it.topMargin = headerContainer.height
            }
            setRefreshVisibility(View.VISIBLE)
            // The empty view's refresh button makes a pull refresh that also shows loading and
            // counts as an initial query.
            setRefreshListener {
                fetchRemoteShareResources(true, true, true)
            }
        }
    }

    /**
     * Sets the ad config key for the mode, routes adapter callbacks to the click handlers, and
     * binds observers to viewLifecycleOwner so they stop when the view is destroyed.
     */
    private fun initData() {
        videoResourcesViewModel?.searchWord = if (isPagerFragment()) {
            "two_level_pager_feed_ad_config"
        } else {
            "explore_tab_ad_config"
        }

        videoFeedAdapter.setOnClickItemListener { resItem ->
            onItemClick(resItem)
        }
        videoFeedAdapter.setOnShareItemListener { resItem ->
            this.onItemShareClick(resItem)
        }
        videoFeedAdapter.setOnSaveItemListener { resItem ->
            this.onItemSaveClick(resItem)
        }
        videoFeedAdapter.setOnUserClickListener { item ->
            this.onUserClick(item)
        }
        // A Selected state marks this page as refreshing only when its selected flag is set. An
        // Unselected state ends both refresh and load-more and clears the flag. Every other state
        // is ignored.
        videoResourcesViewModel?.requestStateLiveData?.observe(viewLifecycleOwner) {
            it ?: return@observe
            if (it == SelectionState.Selected) {
                if (it.selected) {
                    pagerViewModel?.setTabRefreshing(pageIndex, true)
                }
                return@observe
            }

            if (it != SelectionState.Unselected) return@observe
            requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh)?.finishLoadMore()
            requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh)?.finishRefresh()
            pagerViewModel?.setTabRefreshing(pageIndex, false)
        }
        // The pair's second value holds the items, and its first value goes to setItems as a
        // second argument. A null or empty list clears the adapter, using setItems if it was
        // already empty and replaceData otherwise, and shows the empty view. Either way the
        // refresh and load-more states are closed.
        videoResourcesViewModel?.feedLiveData?.observe(viewLifecycleOwner) {
            if (it.second.isNullOrEmpty()) {
                if (videoFeedAdapter.dataList.isEmpty()) {
                    videoFeedAdapter.setItems(emptyList())
                } else {
                    videoFeedAdapter.replaceData(emptyList())
                }
                initEmptyView()
                requireView().findViewById<EmptyView>(R.id.empty_view).show()
            } else {
                requireView().findViewById<EmptyView>(R.id.empty_view).hide()
                requireView().findViewById<DragSelectRecyclerView>(R.id.recycler_view).show()
                videoFeedAdapter.setItems(it.second, it.first)
            }
            requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh)?.finishLoadMore()
            requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh)?.finishRefresh()
        }

        // 拉取一次配置
        val remoteConfig = RemoteConfigHolder.ConfigStore.get()
        // Runs only when the config store returns an instance.
        remoteConfig?.fetchAndActivate()
    }

    /**
     * Turns off item animations, adds the spacing decoration, publishes scroll offsets and
     * disables nested scrolling. At density 2 the spacing comes to 9px horizontal and 16px
     * vertical.
     */
    private fun initView() {
        requireView().findViewById<DragSelectRecyclerView>(R.id.recycler_view).apply {
            itemAnimator = null
            this@ShareResourceFeedFragmentRich.context?.run {
                val horizontalSpacing = (resources.displayMetrics.density * 4.5f).roundToInt()
                val verticalSpacing = (resources.displayMetrics.density * 8f).roundToInt()

                addItemDecoration(SpacingItemDecoration(verticalSpacing, horizontalSpacing, fragment = this@ShareResourceFeedFragmentRich))
                setOnScrollChangeListener(contentScrollListener)
            }
        }
        requireView().findViewById<DragSelectRecyclerView>(R.id.recycler_view).adapter = videoFeedAdapter
        ViewCompat.setNestedScrollingEnabled(requireView().findViewById<DragSelectRecyclerView>(R.id.recycler_view), false)
        requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh)?.run {
            setEnableRefresh(true)
            // getRefreshView inflates a new view on every call, so the header and the footer each
            // get their own loading animation.
            setRefreshHeader(RefreshHeaderWrapper(getRefreshView()))
            setRefreshFooter(RefreshFooterWrapper(getRefreshView()))
            // A pull refresh skips the empty view's loading state but counts as an initial query.
            setOnRefreshListener {
                fetchRemoteShareResources(true, false, true)
                StatisticsReporter.reportEvent("share_resource_feed_refresh")
            }
            setOnLoadMoreListener {
                fetchRemoteShareResources(false, false, false)
                StatisticsReporter.reportEvent("share_resource_feed_refresh")
            }
        }

    }

    /**
     * Stops when no activity can be obtained, or when it is finishing or destroyed.
     * byTabClickRefresh goes along as isCurrentPage and is then cleared, so only the first request
     * after onRefresh(true) carries it.
     */
    fun fetchRemoteShareResources(isPullRefresh: Boolean, showLoading: Boolean, isInitQuery: Boolean) {
        if (!checkActivityValid()) return

        val curActivity = activity ?: return
        if (curActivity.run { isDestroyed || isFinishing }) return

        videoResourcesViewModel.requestFeed(isPullRefresh, showLoading, isInitQuery, isCurrentPage = byTabClickRefresh)
        byTabClickRefresh = false
    }

    private fun isVideoTabSelected(): Boolean {
        return findViewModel(MainTabViewModel::class.java)?.secondaryTab?.value == "TAB_VIDEO"
    }

    private fun showLoading() {
        requireView().findViewById<EmptyView>(R.id.empty_view).setLoading(R.string.loading)
    }

    /**
     * Stores the flag before autoRefresh, because the refresh listener's fetch reads the flag and
     * then clears it.
     */
    override fun onRefresh(byTabClickRefresh: Boolean) {
        this.byTabClickRefresh = byTabClickRefresh
        requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh)?.autoRefresh()
    }

    /**
     * The view is stored in mLayoutView, which onViewCreated pads.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mLayoutView = inflater.inflate(R.layout.share_resource_feed_fragment_dark_rich, container, false)
        return mLayoutView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Outside ShareResourceFeedRichActivity, the content is pushed down by 107dp, converted
        // with DensityUtils, plus the status bar height.
        if (activity !is ShareResourceFeedRichActivity) {
            mLayoutView.setPadding(
                0,
                DensityUtils.dp2px(107f) + StatusBarUtils.getStatusBarHeight(context),
                0,
                0
            )
        }
        // Resets this page's recorded scroll offset to 0 each time a view is created.
        pagerViewModel?.setTabScrollY(pageIndex, 0)
    }

    /**
     * The order matters: the view model is configured first, the adapter is set before the layout
     * manager, and observers are registered before initLoadData sends the first request. Loading
     * is shown just before that request.
     */
    override fun onLoad() {
        super.onLoad()

        initVM()
        initView()
        initHeader2()
        initLayoutManager()
        initData()
        showLoading()
        initLoadData()
    }

    /**
     * Playable items open the play detail page. Items whose from equals 3 open the Youtube
     * activity only when youtubeInfo is present. Any other item shows a non-cancelable loading
     * dialog, held weakly, while the dynamic player library loads. The statistics and trace
     * reports below run in every branch.
     */
    private fun onItemClick(itemData: ShareResourceDataItem) {
        val actRef = activity ?: return
        val isPlayVideo = itemData.isPlayableResource()
        if (isPlayVideo) {
            startTvPlayDetailPage(actRef, itemData)
        } else {
            if (itemData.from == 3) {
                itemData.youtubeInfo?.let {
                    YoutubeVideoActivity.start2(
                        actRef,
                        it.origin_res_id,
                        itemData,
                        2,
                        openType = 1,
                    )
                }
            } else {
                val weakDialog by WeakReferenceProperty {
                    LoadingDialog.build(activity, activity?.getString(R.string.loading))
                }
                weakDialog?.setCancelable(false)
                weakDialog?.show()

                activity?.let {
                    DynamicPlayerSoManager.forActivity(it).load(
                        "javaClass",
                        DynamicLoadCallback(
                            itemData,
                            actRef
                        ) { weakDialog })
                }
            }
        }
        StatisticsReporter.reportEventWithValue("share_resource_detail_action", itemData.resourceInfo.id.toString())
        StatisticsReporter.reportEventWithValue("share_resource_feed_page_click_item", itemData.resourceInfo.id.toString())
        // The event name switches to ytb_resource_click when youtubeInfo reports
        // isFromYoutubeCrack; trace parameters are filled from the item.
        EventTraceReporter.clickEventTrace(
            if (itemData.youtubeInfo?.isFromYoutubeCrack() == true) {
                "ytb_resource_click"
            } else {
                "resource_click"
            },
            page = getPageForReport(),
            module = resType.toString(),
            source = ""
        ) {
            ShareResourceUtils.fillTraceParams(this, itemData)
        }
        ResourceActionUtil().trackClick(itemData.reportServerShortUrl)
    }

    /**
     * runCatching turns the exception that requireActivity throws when the fragment is detached
     * into false.
     */
    private fun checkActivityValid(): Boolean {
        return runCatching { requireActivity() }.getOrNull()?.isFinishing == false
    }

    private fun onUserClick(itemData: ShareResourceDataItem) {
        activity?.let {
            UserProfileActivity.startFromShareData(it, itemData)
        }
    }

    /**
     * Reads the dialog through the provider at callback time, so a dialog whose weak reference has
     * been cleared is skipped. The dialog is dismissed on success and on error alike.
     */
    private class DynamicLoadCallback(
        private val item: ShareResourceDataItem,
        private val activity: FragmentActivity,
        private val dialogProvider: () -> Dialog?
    ) : DynamicSoLoadListener {
        override fun onLoaded() {
            dialogProvider()?.dismiss()
            // The URL comes from getShareVideoUrlOrEmpty, and the detail activity is started for a
            // result with request code 1.
            val finalUrl = ShareResourceUtils.getShareVideoUrlOrEmpty(item)
            activity.startActivityForResult(
                ShareResourceDetailVideoActivity.buildIntent(
                    activity,
                    finalUrl,
                    item,
                    2,
                ), 1
            )
        }

        override fun onError(error: Throwable) {
            dialogProvider()?.dismiss()
        }
    }

    /**
     * Does nothing while the empty view is shown or a refresh is running; otherwise it scrolls to
     * the top and starts a refresh. runCatching absorbs the exception requireView throws when
     * there is no view.
     */
    override fun onFirstBack() {
        runCatching {
            if (requireView().findViewById<EmptyView>(R.id.empty_view).isShown ||
                requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh).state == RefreshState.Refreshing
            ) {
                return@runCatching
            }
            scrollToTop()
            requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh).autoRefresh()
        }
    }

    override fun scrollToTop() {
        requireView().findViewById<DragSelectRecyclerView>(R.id.recycler_view)?.scrollToPosition(0)
    }

    /**
     * Inflated with no parent, and its animation is started at creation.
     */
    private fun getRefreshView(): View {
        // 使用loading作为刷新的头和脚
        val inflate = LayoutInflater.from(context).inflate(R.layout.loading_lottie, null)
        inflate.findViewById<DynamicHostLottieView>(R.id.loading_lottie)?.playAnimation()
        return inflate
    }

    /**
     * Resets the adapter's page view before the base class is destroyed.
     */
    override fun onDestroy() {
        videoFeedAdapter.resetPageView()
        super.onDestroy()
    }

    /**
     * Pager mode means no label aggregation was passed in the arguments.
     */
    override fun isPagerFragment(): Boolean {
        return labelsAggregation == null
    }

    override fun resType() = resType

    /**
     * item之间的间距
     */
    class SpacingItemDecoration(
        private val verticalSpacing: Int,
        private val horizontalSpacing: Int,
        private val fragment: ShareResourceFeedFragmentRich
    ) :
        RecyclerView.ItemDecoration() {
        /**
         * spanCount falls back to 2. With one header, positions below spanCount get no top
         * spacing; with two headers, positions up to and including spanCount get none. For
         * example, with spanCount 2 and two headers, positions 0, 1 and 2 get 0 and position 3
         * gets verticalSpacing. With any other header count every item gets verticalSpacing. Left
         * and right use horizontalSpacing, and the bottom is 0.
         */
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val layoutManager = parent.layoutManager as? StaggeredGridLayoutManager
            val spanCount = layoutManager?.spanCount ?: 2
            var verticalSpacing = verticalSpacing
            if (fragment.videoFeedAdapter.getHeaderCount() == 1) {
                verticalSpacing = if (parent.getChildAdapterPosition(view) >= spanCount) this.verticalSpacing else 0
            } else if (fragment.videoFeedAdapter.getHeaderCount() == 2) {
                verticalSpacing = if (parent.getChildAdapterPosition(view) > spanCount) this.verticalSpacing else 0
            }
            outRect[horizontalSpacing, verticalSpacing, horizontalSpacing] = 0
        }
    }

    class ContentScrollListener(private val fragment: ShareResourceFeedFragmentRich) :
        DragSelectRecyclerView.OnScrollChangeListener {
        /**
         * Ignores the values passed in and publishes the list's computed vertical scroll offset
         * for this pageIndex.
         */
        override fun onScrolled(scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
            fragment.pagerViewModel?.setTabScrollY(fragment.pageIndex, fragment.requireView().findViewById<DragSelectRecyclerView>(R.id.recycler_view).computeVerticalScrollOffset())
        }
    }

    /**
     * 创建新实例
     * @param resType 资源类型
     * @param hotOrderType 排序类型
     * @param aggregation 资源分类Tag聚合信息
     * @param extId 资源分类Tag参数透传
     * @param pageIndex 当前fragment索引
     */
    companion object {
        /**
         * Writes all five values into the arguments. Leaving aggregation null puts the fragment in
         * pager mode.
         */
        fun newInstance(
            resType: Int,
            hotOrderType: String,
            aggregation: NewResTagsAggregation? = null,
            extId: Int = -1,
            pageIndex: Int = -1
        ): ShareResourceFeedFragmentRich {
            val fragment = ShareResourceFeedFragmentRich()
            val bundle = Bundle().apply {
                this.putInt("param_page_index", pageIndex)
                this.putInt("param_res_type", resType)
                this.putInt("rich_feed_page_ext_id", extId)
                this.putString("param_hot_order_type", hotOrderType)
                this.putParcelable("param_rescycle_label_aggregation", aggregation)
            }
            fragment.arguments = bundle
            return fragment
        }
    }
}
