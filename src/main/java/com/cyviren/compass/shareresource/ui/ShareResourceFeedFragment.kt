/*
 * Shows a two-column staggered feed of shared resources backed by ShareResourceLightFeedViewModel,
 * with pull-to-refresh, load-more and category filters. On view creation it wires the
 * RecyclerView, installs a header container in the adapter, observes the view model's LiveData and
 * then issues the first request. Every request goes through fetchRemoteShareResources, which drops
 * it when the activity is gone or finishing. Category selection lives in two views kept in sync:
 * categoryHeader scrolls inside the list, while the layout's categoryStrictView is shown over the
 * list once the header row scrolls away, and each one forwards a selection to the other before
 * refetching. Item taps open a detail page or a video page, or first load a player library, and
 * always report statistics.
 */
package com.cyviren.compass.shareresource.ui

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
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.android.ext.WeakReferenceProperty
import com.torsavio.united.widget.ViewUtils
import com.torsavio.united.widget.smartrefresh.impl.RefreshFooterWrapper
import com.torsavio.united.widget.smartrefresh.impl.RefreshHeaderWrapper
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.DynamicPlayerSoManager
import com.cyviren.compass.base.utils.MessageDispatcher
import com.cyviren.compass.config.RemoteConfigHolder
import com.cyviren.compass.files.ui.cloudfile.SearchActivity
import com.cyviren.compass.shareresource.SearchTypeFilter
import com.cyviren.compass.shareresource.model.ShareResourceDataItem
import com.cyviren.compass.shareresource.ui.adapter.ShareResourceVideoFeedAdapter
import com.cyviren.compass.shareresource.ui.view.ShareResourceCategoryView
import com.cyviren.compass.shareresource.util.startTvPlayDetailPage
import com.cyviren.compass.shareresource.viewmodel.SelectionState
import com.cyviren.compass.shareresource.viewmodel.ShareResourceLightFeedViewModel
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.ui.lottie.DynamicHostLottieView
import com.cyviren.compass.ui.widget.LoadingDialog
import com.cyviren.compass.viewmodel.AppViewModelFactory
import kotlinx.android.synthetic.main.share_resource_feed_fragment_dark.*
import kotlin.math.roundToInt

class ShareResourceFeedFragment : AbsShareResourceFeedFragment() {
    /** 是否从菱形位进入 */
    private val isFromDiamondPosition by lazy {
        // Falls back to true when the fragment has no arguments, while newInstance writes false by
        // default.
        arguments?.getBoolean(PARAM_FROM_DIAMOND_POSITION) ?: true
    }

    /**
     * Throws IllegalStateException when the fragment has no activity or its application is not a
     * BaseApplication, so the first access must happen while attached.
     */
    private val videoResourcesViewModel: ShareResourceLightFeedViewModel by lazy {
        val curApplication = activity?.application
        if (curApplication !is BaseApplication) {
            throw IllegalStateException("curApplication($curApplication) is not BaseApplication")
        } else {
            ViewModelProvider(
                this,
                AppViewModelFactory.getInstance(curApplication)
            ).get(ShareResourceLightFeedViewModel::class.java)
        }

    }

    private val videoFeedAdapter: ShareResourceVideoFeedAdapter by lazy {
        // The download control is hidden when the feed is hosted inside either search activity.
        val showCollect = activity !is NewSearchActivity && activity !is SearchActivity
        val statEntrance = if (isFromDiamondPosition) "listpage" else ""
        val statPosition = if (isFromDiamondPosition) "slide" else ""
        // Only in the diamond-position case is the ext id read, as a string: an argument of 12
        // gives "12", and missing arguments give "-1". Otherwise all three report fields are empty
        // strings.
        val statPexId =
            if (isFromDiamondPosition) arguments?.getInt("rich_feed_page_ext_id")
                ?.toString() ?: "-1"
            else ""
        ShareResourceVideoFeedAdapter(
            placement = "ad_second_feed_native",
            pageForReport = statEntrance,
            moduleForReport = statPosition,
            sourceForReport = statPexId
        ).also {
            it.setOnClickItemListener(::onItemClick)
            it.setDownloadVisible(showCollect)
        }
    }

    private val headerContainer: LinearLayout by lazy {
        createHeaderContainerView()
    }

    private val categoryHeader: ShareResourceCategoryView by lazy {
        (LayoutInflater.from(headerContainer.context).inflate(
            R.layout.share_resource_category_header_dark,
            headerContainer,
            false
        ) as ShareResourceCategoryView).apply {
            // A chip picked in the in-list header is mirrored to the sticky categoryStrictView,
            // then the list reloads from the first page with the new query and jumps to the top.
            setOnItemSelectedListener { selected, unSelected ->
                categoryStrictView.notifySelectedChanged(selected, unSelected)
                fetchRemoteShareResources(
                    isPullRefresh = true,
                    isChangeQuery = true
                )
                this@ShareResourceFeedFragment.scrollToTop()

                StatisticsReporter.reportEvent(
                    "share_resource_tag_click",
                    selected.category.name
                )
                MessageDispatcher.ActionTracker.dispatch(3000)
            }

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mLayoutView =
            inflater.inflate(R.layout.share_resource_feed_fragment_dark, container, false)
        return mLayoutView
    }

    /**
     * Returns false instead of throwing when the fragment is detached, because requireActivity
     * throws in that state and runCatching turns the failure into null.
     */
    private fun checkActivityValid(): Boolean {
        val fragmentActivity = runCatching {
            requireActivity()
        }.getOrNull() ?: return false
        return !fragmentActivity.isFinishing
    }

    override fun onDestroy() {
        videoFeedAdapter.resetPageView()
        super.onDestroy()
    }

    /**
     * The order matters: the adapter and layout manager are set first, the header container is
     * placed in the adapter next, the observers are registered, and only then does initLoadData
     * send the first request.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initHeader()
        initData()
        showLoading()
        initLoadData()
    }

    override fun scrollToTop() {
        recycler_view?.scrollToPosition(0)
    }

    /**
     * Full width and wrap-content height, so the header row grows as children such as the category
     * view are added.
     */
    private fun createHeaderContainerView(): LinearLayout {
        return LinearLayout(context).apply {
            id = View.generateViewId()
            orientation = LinearLayout.VERTICAL
            layoutParams =
                GridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    private fun fetchRemoteShareResources(
        isPullRefresh: Boolean,
        isChangeQuery: Boolean,
        showLoading: Boolean = true
    ) {
        if (!checkActivityValid()) {
            return
        }

        // A second guard that also rejects an activity that is already destroyed, which
        // checkActivityValid does not test.
        val fragmentActivity = activity
        if (fragmentActivity == null || fragmentActivity.isDestroyed || fragmentActivity.isFinishing) {
            return
        }

        // The showLoading argument reaches the view model as isLoad; refresh and load-more pass
        // false so only the refresh spinners show.
        videoResourcesViewModel.requestPage(
            isPullRefresh = isPullRefresh,
            isChangeQuery = isChangeQuery,
            isLoad = showLoading
        )
    }

    private fun getRefreshView(): View {
        // Inflates a new view on each call, so the refresh header and footer each get their own
        // instance; a single view cannot have two parents.
        val refreshView = LayoutInflater.from(context).inflate(R.layout.loading_lottie, null)
        refreshView.findViewById<DynamicHostLottieView>(R.id.loading_lottie)?.playAnimation()
        return refreshView
    }

    private fun initData() {
        videoFeedAdapter.setOnClickItemListener(::onItemClick)
        videoFeedAdapter.setOnShareItemListener(::onItemShareClick)
        videoFeedAdapter.setOnSaveItemListener { onItemSaveClick(it) }
        videoFeedAdapter.setOnUserClickListener(::onUserClick)
        // An Unselected state ends both spinners; the Selected branch only returns early when the
        // fragment is not usable.
        videoResourcesViewModel.requestState.observe(viewLifecycleOwner) {
            if (it == null) {
                return@observe
            }

            if (it == SelectionState.Selected) {
                if (activity == null || isDestroying || isDetached) {
                    return@observe
                }
            } else if (it == SelectionState.Unselected) {
                smart_refresh?.finishLoadMore()
                smart_refresh?.finishRefresh()
            }
        }
        // The pair's second value is the item list and its first is passed through to setItems. An
        // empty list clears the adapter and sets up and shows the empty view; both cases end both
        // spinners.
        videoResourcesViewModel.videoListLiveData.observe(viewLifecycleOwner) { pairValues ->
            if (pairValues.second.isEmpty()) {
                videoFeedAdapter.setItems(emptyList())
                initEmptyView()
                ViewUtils.show(empty_view)
            } else {
                ViewUtils.hide(empty_view)
                ViewUtils.show(recycler_view)
                videoFeedAdapter.setItems(pairValues.second, pairValues.first)
            }

            smart_refresh?.finishLoadMore()
            smart_refresh?.finishRefresh()
        }
        // The safe call skips the fetch when no remote config is held.
        RemoteConfigHolder.getRemoteConfig()?.fetchAndActivate()
    }

    private fun initEmptyView() {
        empty_view.setEmptyImage(R.drawable.img_empty_content)
        empty_view.setEmptyText(R.string.central_asia_no_search_result)
        empty_view.setEmptyTextSize(14f)
        empty_view.setEmptyTextColor(resources.getColor(R.color.color_818999))

        context?.let { context ->
            empty_view.setEmptyTextMarginTop(
                (context.resources.displayMetrics.density * 20).roundToInt()
            )
        }

        empty_view.getmLottieAnimationView()?.let { lottieView ->
            context?.let { context ->
                lottieView.layoutParams?.let { params ->
                    params.width =
                        (context.resources.displayMetrics.density * 70).roundToInt()
                    params.height =
                        (context.resources.displayMetrics.density * 70).roundToInt()
                    lottieView.layoutParams = params
                }
            }
        }

        (empty_view.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
            // Pushes the empty view below the header so the category chips stay visible. If the
            // header has not been laid out yet its height is 0.
            topMargin = headerContainer.height
        }

        empty_view.setRefreshVisibility(View.VISIBLE)
        // The retry button refetches from the first page with a query change, the same as choosing
        // a category.
        empty_view.setRefreshListener {
            fetchRemoteShareResources(
                isPullRefresh = true,
                isChangeQuery = true
            )
        }
    }

    private fun initHeader() {
        // headerContainer is a lazy field, so it outlives a recreated fragment view; clearing it
        // lets the observer below add categoryHeader again for the new view.
        headerContainer.removeAllViews()
        videoFeedAdapter.setHeaderView(headerContainer)

        // The category header is added only once: later tagStates emissions are ignored while it
        // is still a child of the container.
        videoResourcesViewModel.tagStates.observe(viewLifecycleOwner) { tagStates ->
            if (headerContainer.indexOfChild(categoryHeader) != -1) {
                // 已添加，不用再添加
                return@observe
            }
            if (tagStates == null) {
                return@observe
            }

            val years = tagStates.years
            val categories = tagStates.categories

            // With no years and no categories there is nothing to filter, so no header is added
            // and the sticky view gets no data.
            if (years.isEmpty() && categories.isEmpty()) {
                return@observe
            }
            categoryHeader.setData(tagStates)
            // Index 0 keeps the category chips above anything else in the container.
            headerContainer.addView(categoryHeader, 0)
            categoryStrictView.setData(tagStates)
            // Mirror of categoryHeader's listener: a pick in the sticky view updates the in-list
            // header before the same reload, scroll and reporting.
            categoryStrictView.setOnItemSelectedListener { selected, unSelected ->
                categoryHeader.notifySelectedChanged(selected, unSelected)
                fetchRemoteShareResources(
                    isPullRefresh = true,
                    isChangeQuery = true
                )
                scrollToTop()

                StatisticsReporter.reportEvent(
                    "share_resource_tag_click",
                    selected.category.name
                )
                MessageDispatcher.ActionTracker.dispatch(3000)
            }
            // Notifies the adapter that position 0 changed, so the first row is rebound and
            // remeasured after the header grew.
            videoFeedAdapter.notifyItemChanged(0)
        }
    }

    private fun initLoadData() {
        fetchRemoteShareResources(
            isPullRefresh = false,
            isChangeQuery = true,
            showLoading = true
        )
    }

    private fun initView() {
        // Without an item animator, rebinding the header row and replacing the items do not run
        // change animations.
        recycler_view.itemAnimator = null
        // 设置自定义分割线
        context?.let { context ->
            val spacingVertical =
                (context.resources.displayMetrics.density * 4.5f).roundToInt()
            val spacingHorizontal = (context.resources.displayMetrics.density * 8f).roundToInt()
            recycler_view.addItemDecoration(
                SpacingItemDecoration(
                    horizontalSpace = spacingHorizontal,
                    verticalSpace = spacingVertical
                )
            )
            // 设置两列的瀑布流布局
            recycler_view.layoutManager =
                StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        }
        // Chooses which category view is visible. At the very top the sticky view is hidden and
        // the in-list header scrolls to the selected chip. Callbacks with no movement are ignored,
        // and any real scroll folds the sticky view. Past that, the sticky view is hidden for an
        // empty feed and otherwise shown only once the first visible item in the first span is
        // past position 0. For example, first positions [3, 4] show it, while [0, 1] hide it.
        recycler_view.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // 不能向上滑动
                if (!recyclerView.canScrollVertically(-1)) {
                    ViewUtils.hide(categoryStrictView)
                    categoryHeader.scrollToSelected()
                    return
                } else {
                    if (dx == 0 && dy == 0) {
                        // 未发生滑动
                        return
                    } else {
                        categoryStrictView.fold()
                    }
                }

                if (videoResourcesViewModel.isEmpty2()) {
                    ViewUtils.hide(categoryStrictView)
                    return
                }

                val layoutManager = recyclerView.layoutManager
                if (layoutManager !is StaggeredGridLayoutManager) {
                    return
                }

                // Passing null lets the layout manager allocate an array with one entry per span,
                // which is two here.
                val firstVisibleItemPositions = layoutManager.findFirstVisibleItemPositions(null) ?: return
                val firstVisibleItemPosition = if (firstVisibleItemPositions.isNotEmpty()) {
                    firstVisibleItemPositions[0]
                } else {
                    -1
                }

                if (firstVisibleItemPosition <= 0) {
                    ViewUtils.hide(categoryStrictView)
                    categoryHeader.scrollToSelected()
                } else {
                    ViewUtils.show(categoryStrictView)
                    categoryStrictView.scrollToSelected()
                }
            }
        })

        recycler_view.adapter = videoFeedAdapter
        // The list handles its own scrolling instead of passing nested scroll events to a parent.
        ViewCompat.setNestedScrollingEnabled(recycler_view, false)

        smart_refresh?.let { smartRefresh ->
            smartRefresh.setRefreshHeader(RefreshHeaderWrapper(getRefreshView()))
            smartRefresh.setRefreshFooter(RefreshFooterWrapper(getRefreshView()))
            // Pull-to-refresh reloads the first page with the current query and no loading view;
            // load-more below uses isPullRefresh = false to fetch the next page. Both report the
            // same event name.
            smartRefresh.setOnRefreshListener {
                fetchRemoteShareResources(
                    isPullRefresh = true,
                    isChangeQuery = false,
                    showLoading = false
                )
                StatisticsReporter.reportSimpleEvent("share_resource_feed_refresh")
            }
            smartRefresh.setOnLoadMoreListener {
                fetchRemoteShareResources(
                    isPullRefresh = false,
                    isChangeQuery = false,
                    showLoading = false
                )
                StatisticsReporter.reportSimpleEvent("share_resource_feed_refresh")
            }
        }
    }

    private fun showLoading() {
        // The empty view doubles as the initial loading indicator until videoListLiveData first
        // emits.
        empty_view.setLoading(R.string.loading)
    }

    fun onItemClick(itemData: ShareResourceDataItem) {
        // Returns before any reporting when there is no activity; in every other case both
        // statistics events below are sent, even if no page opens.
        val fragmentActivity = activity ?: return
        if (SearchTypeFilter.isPlayableResource(itemData)) {
            startTvPlayDetailPage(
                context = fragmentActivity,
                shareResourceDataItem = itemData
            )
        } else if (itemData.from == 3) {
            itemData.youtubeInfo?.let { info ->
                YoutubeVideoActivity.start(
                    context = fragmentActivity,
                    youtubeVideoId = info.origin_res_id,
                    dataItem = itemData,
                    from = 2,
                    index = 1
                )
            }
        } else {
            // Any other item needs the dynamically loaded player first. A non-cancelable loading
            // dialog blocks input while it loads, and both outcomes dismiss it, but only success
            // opens the detail page.
            activity?.let { currentActivity ->
                val weakDialog: Dialog? by WeakReferenceProperty {
                    LoadingDialog.build(activity, activity?.getString(R.string.loading))
                }
                weakDialog?.setCancelable(false)
                weakDialog?.show()
                DynamicPlayerSoManager.getInstance(currentActivity).loadSo("javaClass",
                    object : DynamicPlayerSoManager.ILoadCallback {
                    override fun onStartLoad() {
                    }

                    override fun onLoadFailure(throwable: Throwable) {
                        weakDialog?.dismiss()
                    }

                    override fun onLoadSuccess() {
                        weakDialog?.dismiss()
                        startTvPlayDetailPage(
                            context = fragmentActivity,
                            shareResourceDataItem = itemData
                        )
                    }
                })
            }
        }

        StatisticsReporter.reportEvent(
            "share_resource_detail_action",
            itemData.resourceInfo.id.toString()
        )

        // 统计进入资源详情页
        StatisticsReporter.reportEvent(
            "share_resource_feed_page_click_item",
            itemData.resourceInfo.id.toString()
        )
    }

    fun onUserClick(itemData: ShareResourceDataItem) {
        activity?.let {
            // Does nothing when the fragment has no activity.
            UserProfileActivity.startFromShareData(it, itemData)
        }
    }

    companion object {
        private const val PARAM_FROM_DIAMOND_POSITION = "PARAM_FROM_DIAMOND_POSITION"

        /**
         * Defaults to a non-diamond entry with ext id -1. Both values are always written, so the
         * lazy readers above find both keys.
         */
        fun newInstance(
            fromDiamondPosition: Boolean = false,
            richFeedPageExtId: Int = -1
        ): ShareResourceFeedFragment {
            val fragment = ShareResourceFeedFragment()
            val arguments = Bundle()
            arguments.putBoolean(PARAM_FROM_DIAMOND_POSITION, fromDiamondPosition)
            arguments.putInt("rich_feed_page_ext_id", richFeedPageExtId)
            fragment.arguments = arguments
            return fragment
        }
    }
}
