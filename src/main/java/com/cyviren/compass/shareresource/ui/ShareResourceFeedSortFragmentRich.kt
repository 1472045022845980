/*
 * A vertically paged feed of share resources that can be fetched before its view exists. It can
 * also show a feed that it pages, refreshes and extends. The companion's launch prefetches data
 * through a ShareResourceRichFeedViewModel scoped to the activity. While the fragment is not yet
 * created, the feed observer only keeps the first batch and a first item fragment, and
 * getSortVideoAdapter later hands both to the adapter. Once loaded, feed emissions either replace
 * or append adapter data, depending on the currIsRefresh and currIsInitRefresh flags that
 * fetchRemoteShareResources sets. pageChanger then enables pull-to-refresh only on the first page
 * and load-more only on the last page.
 */
package com.cyviren.compass.shareresource.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import com.valnetec.drive.R
import com.google.gson.Gson
import com.torsavio.united.core.os.livedata.LiveDataUtils
import com.torsavio.united.widget.beGone
import com.torsavio.united.widget.show
import com.torsavio.united.widget.smartrefresh.SmartRefreshLayout
import com.torsavio.united.widget.smartrefresh.constant.RefreshState
import com.torsavio.united.widget.smartrefresh.impl.RefreshFooterWrapper
import com.torsavio.united.widget.smartrefresh.impl.RefreshHeaderWrapper
import com.cyviren.compass.ActivityLifecycleManager
import com.cyviren.compass.AppVisibilityListener
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.extension.findViewModel
import com.cyviren.compass.remoteconfig.RemoteConfigHolder
import com.cyviren.compass.server.HotOrderType
import com.cyviren.compass.shareresource.model.ShareResourceDataItem
import com.cyviren.compass.shareresource.ui.adapter.ShareResourceFeedPagerAdapter
import com.cyviren.compass.shareresource.ui.view.VerticalViewPager
import com.cyviren.compass.shareresource.viewmodel.ExplorePagerViewModel
import com.cyviren.compass.shareresource.viewmodel.SelectionState
import com.cyviren.compass.shareresource.viewmodel.ShareResourceRichFeedViewModel
import com.cyviren.compass.shareresource.widget.IResourceFetcher
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.ui.lottie.DynamicHostLottieView
import com.cyviren.compass.ui.widget.EmptyView
import com.cyviren.compass.viewmodel.AppViewModelFactory
import com.cyviren.compass.viewmodel.MainTabViewModel
import java.lang.ref.WeakReference
import kotlin.math.roundToInt

/**
 * Playback of the current item follows three signals: whether this tab is selected, whether the
 * main secondary tab is "TAB_VIDEO", and the fragment's own visibility and lifecycle.
 */
class ShareResourceFeedSortFragmentRich : BaseRichFragment(), IExploreTab, IResourceFetcher {
    private var act: FragmentActivity? = null

    private var _sortVideoAdapter: ShareResourceFeedPagerAdapter? = null
    /**
     * Set by onRefresh and consumed by the next fetch as isCurrentPage, then reset, so it affects
     * one request only.
     */
    private var byTabClickRefresh = false
    /**
     * True only for a user load-more gesture; the feed observer uses it to jump to the first
     * appended item, then clears it.
     */
    private var isLoadingMore: Boolean = false
    /**
     * True for a preload that is triggered when paging nears the end; unlike isLoadingMore, it
     * never moves the current page.
     */
    private var isPreLoadingMore: Boolean = false

    private var isSelectedState = false
    private val hotOrderType = HotOrderType.PLAYS_PV.hotOrderType
    /**
     * The first feed batch captured before the fragment is created; it is passed to the adapter
     * when getSortVideoAdapter builds it.
     */
    private var preloadData: List<ShareResourceDataItem>? = null
    /**
     * Weakly held, so the item fragment built during prefetch can be collected; onLoad treats a
     * non-null reference as "already prefetched".
     */
    private var preLoadItemFragment: WeakReference<ShareResourceFeedSortViewPagerItemFragment>? = null

    private val resType = 2001

    /**
     * Lazy, so the first access decides the scope: the activity if act is already set, otherwise
     * this fragment.
     */
    private val videoResourcesViewModel: ShareResourceRichFeedViewModel by lazy {
        createVideoResourcesViewModel()
    }

    private val pagerViewModel by lazy {
        findViewModel<ExplorePagerViewModel>()
    }

    internal fun getPagerViewModel() = pagerViewModel

    /**
     * Read from the arguments that newInstance sets; -1 when no arguments exist.
     */
    val pageIndex by lazy {
        arguments?.getInt(PARAM_PAGE_INDEX) ?: -1
    }

    /**
     * Resumes the current item when the secondary tab becomes "TAB_VIDEO" and pauses it for any
     * other value, but only while this tab is selected.
     */
    private val mainTabListener by lazy {
        Observer<String> { secondTab ->
            if (secondTab == "TAB_VIDEO") {
                if (isSelectedState) {
                    getSortVideoAdapter()?.resumeCurrentFragment()
                }
            } else {
                if (isSelectedState) {
                    getSortVideoAdapter()?.pauseCurrentFragment()
                }
            }
        }
    }
    /**
     * Reports the current play record when the app becomes invisible (the callback value is
     * false).
     */
    private val appVisibilityListener = AppVisibilityListener {
        if (!it) {
            getSortVideoAdapter()?.reportCurrentPlayRecord()
        }
    }
    private val contentScrollListener by lazy {
        ContentScrollListener(this)
    }

    companion object {
        private const val PARAM_PAGE_INDEX = "param_page_index"

        /**
         * A single cached fragment, so that the one launch prefetches into is the one later shown.
         */
        private var instance: ShareResourceFeedSortFragmentRich? = null


        /**
         * A cached instance that is already added is dropped and a new one is built. In both cases
         * the arguments are replaced, so the page index is always the one passed here.
         */
        fun newInstance(index: Int = -1): ShareResourceFeedSortFragmentRich {
            if (instance?.isAdded == true) {
                instance = null
            }
            return (instance ?: ShareResourceFeedSortFragmentRich().also {
                instance = it
            }).apply {
                arguments = Bundle().apply {
                    putInt(PARAM_PAGE_INDEX, index)
                }
            }
        }

        /**
         * Prefetches before any view exists: act must be set first, because
         * createVideoResourcesViewModel and fetchRemoteShareResources depend on it.
         */
        fun launch(act: FragmentActivity?) {
            newInstance().apply {
                this.act = act
                initVM()
                initData()
                initLoadData()
            }
        }
    }

    /**
     * The key joins the class name and the resource type, e.g.
     * "com.cyviren.compass.shareresource.ui.ShareResourceFeedSortFragmentRich_2001". A prefetch
     * from launch and a later onLoad therefore get the same activity-scoped instance.
     */
    private fun createVideoResourcesViewModel(): ShareResourceRichFeedViewModel {
        act?.let { activity ->
            val viewModelKey = this::class.java.name + "_" + resType()
            val application = activity.application
            if (application !is BaseApplication) {
                throw IllegalStateException("curApplication($application) is not BaseApplication")
            }
            return ViewModelProvider(activity, AppViewModelFactory.getInstance(application)).get(
                viewModelKey, ShareResourceRichFeedViewModel::class.java
            )
        }
        // Reached only when act is null. Then activity?.application is null, it fails the
        // BaseApplication check, and the method throws.
        val viewModelKey = this::class.java.name + "_" + resType()
        val application = activity?.application
        if (application !is BaseApplication) {
            throw IllegalStateException("curApplication($application) is not BaseApplication")
        }
        return ViewModelProvider(this, AppViewModelFactory.getInstance(application)).get(
            viewModelKey, ShareResourceRichFeedViewModel::class.java
        )
    }

    /**
     * requireActivity throws when the fragment is not attached; that throw is caught and reported
     * as invalid.
     */
    private fun checkActivityValid(): Boolean {
        val activity = try {
            this.requireActivity()
        } catch (t: Throwable) {
            null
        }
        return activity != null && !activity.isFinishing
    }

    /**
     * Returns without doing anything when act is missing, destroyed or finishing, so a detached
     * prefetch issues no request.
     */
    private fun fetchRemoteShareResources(
        isPullRefresh: Boolean,
        showLoading: Boolean = true,
        isInitQuery: Boolean = false,
    ) {
        if (act == null || act!!.isDestroyed || act!!.isFinishing) return

        // Skips a request only while both a preload and a user load-more are in flight.
        if (isPreLoadingMore && isLoadingMore) {
            return
        }

        // Stored before requesting, so that the feed observer knows whether the answer replaces
        // the list or extends it.
        currIsRefresh = isPullRefresh
        currIsInitRefresh = isInitQuery
        videoResourcesViewModel.requestFeed(
            isPullRefresh,
            showLoading,
            isInitQuery,
            isCurrentPage = byTabClickRefresh,
        )
        // Reset after every issued request, so a tab-click refresh marks only its own fetch.
        byTabClickRefresh = false
    }

    /**
     * Inflates a new loading view on each call, so the refresh header and footer each get their
     * own view instance.
     */
    private fun getRefreshView(): View {
        return LayoutInflater.from(requireContext()).inflate(R.layout.loading_lottie, null).apply {
            findViewById<DynamicHostLottieView>(R.id.loading_lottie)?.playAnimation()
        }
    }

    /**
     * Built lazily once the pager view exists and returns null before that. Preloaded data and the
     * preloaded fragment reach the adapter only at this first construction.
     */
    fun getSortVideoAdapter(): ShareResourceFeedPagerAdapter? {
        if (_sortVideoAdapter != null) {
            return _sortVideoAdapter
        }
        val pager = view?.findViewById<VerticalViewPager>(R.id.view_pager)
        if (pager == null) {
            return null
        }
        return (_sortVideoAdapter ?: ShareResourceFeedPagerAdapter(
            childFragmentManager,
            pager,
            preLoadItemFragment,
            preloadData,
            activity
        ).also { _sortVideoAdapter = it })
    }


    /**
     * Snapshot of the last fetch's kind; the asynchronous feed observer reads it to choose between
     * replacing and appending.
     */
    private var currIsRefresh = false
    private var currIsInitRefresh = false
    /**
     * Undo actions for observeForever registrations, since those are not tied to any lifecycle and
     * must be removed by hand.
     */
    private val foreverObserverRemovals = mutableListOf<() -> Unit>()

    /**
     * Pairs each forever observer with its removal, so that removeForeverObservers can detach all
     * of them together.
     */
    private fun <T> LiveData<T>.observeForeverUntilDestroy(observer: Observer<in T>) {
        observeForever(observer)
        foreverObserverRemovals.add { removeObserver(observer) }
    }

    private fun removeForeverObservers() {
        foreverObserverRemovals.forEach { it() }
        foreverObserverRemovals.clear()
    }

    /**
     * Can run twice, once from launch and again from onLoad. Clearing earlier observers first
     * keeps every emission from being handled more than once.
     */
    private fun initData() {
        removeForeverObservers()
        videoResourcesViewModel.searchWord = "youtube_shorts_fill_ad_config"
        videoResourcesViewModel.requestStateLiveData.observeForeverUntilDestroy(Observer {
            it?.let {
                // Deferred until the fragment is resumed, because the block touches requireView.
                lifecycleScope.launchWhenResumed {
                    if (it == SelectionState.Selected) {
                        if (it.selected) {
                            pagerViewModel?.setTabRefreshing(pageIndex, true)
                        }
                    } else if (it == SelectionState.Unselected) {
                        requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh)?.finishLoadMore()
                        requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh)?.finishRefresh()
                        pageChanger(requireView().findViewById<VerticalViewPager>(R.id.view_pager).currentItem)
                        pagerViewModel?.setTabRefreshing(pageIndex, false)
                    }
                }
            }
        })
        videoResourcesViewModel.feedLiveData.observeForeverUntilDestroy(Observer {
            // False only before onCreate, which is the case for an instance fed by launch that has
            // not been attached yet.
            val isActive = this.lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)
            if (!isActive) {
                // Keeps only a non-empty batch; the first item becomes a prebuilt item fragment at
                // position 0.
                if (it != null && it.second.isNotEmpty()) {
                    preloadData = it.second
                    preLoadItemFragment = WeakReference(
                        ShareResourceFeedSortViewPagerItemFragment.create(
                            it.second[0],
                            0,
                            false,
                            act
                        )
                    )
                }
            } else {
                // UI updates wait until the fragment is resumed, so the view exists when
                // requireView is called.
                lifecycleScope.launchWhenResumed {
                    if (it == null || it.second.isNullOrEmpty()) {
                        initEmptyView()
                        requireView().findViewById<EmptyView>(R.id.empty_view).show()
                        // On an empty result, a refresh hides the pager. A load-more keeps the
                        // pager visible, so the items already loaded remain on screen.
                        if (currIsRefresh) {
                            requireView().findViewById<VerticalViewPager>(R.id.view_pager).beGone()
                        } else {
                            requireView().findViewById<VerticalViewPager>(R.id.view_pager).show()
                        }
                    } else {
                        requireView().findViewById<EmptyView>(R.id.empty_view).beGone()
                        requireView().findViewById<VerticalViewPager>(R.id.view_pager).show()
                    }
                    requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh)?.finishLoadMore()
                    requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh)?.finishRefresh()
                    // The pair's second element is the full list. A refresh replaces the adapter
                    // data and returns to item 0 when anything was loaded.
                    if (currIsRefresh || currIsInitRefresh) {
                        // 正常刷新数据
                        getSortVideoAdapter()?.updateData(it.second)
                        if ((getSortVideoAdapter()?.count ?: 0) > 0) {
                            requireView().findViewById<VerticalViewPager>(R.id.view_pager).setCurrentItem(0)
                        }
                    } else {
                        // 加载更多数据或预加载
                        if (it.second.size > it.first) {
                            // Appends only the tail past the pair's first element. For example,
                            // first = 10 with 15 items appends items 10 to 14, and a user
                            // load-more then jumps to index 10, the old size.
                            val lastSize = getSortVideoAdapter()?.dataList?.size
                            getSortVideoAdapter()?.appendData(it.second.subList(it.first, it.second.size))
                            // 如果是接近底部时滑动了加载更多，需要跳转到下一页播放
                            if (isLoadingMore && lastSize != null) {
                                requireView().findViewById<VerticalViewPager>(R.id.view_pager).setCurrentItem(lastSize, true)
                            }
                        } else {
                            // No new items: an empty append still goes to the adapter.
                            getSortVideoAdapter()?.appendData(arrayListOf())
                        }
                        // Both in-flight flags clear only on the append path, which is the path
                        // that load-more and preload results take.
                        isLoadingMore = false
                        isPreLoadingMore = false
                    }

                    // The current item may now be or no longer be the last page, so the refresh
                    // and load-more switches are computed again.
                    pageChanger(requireView().findViewById<VerticalViewPager>(R.id.view_pager).currentItem)
                }
            }
            // Every feed emission, including those before the fragment is created, also triggers a
            // remote config fetch and activation.
            val remoteConfig = RemoteConfigHolder.getRemoteConfig()
            remoteConfig?.fetchAndActivate()
        })
    }

    /**
     * Styles the empty view for the "no content" case and wires its retry to a full initial
     * reload.
     */
    private fun initEmptyView() {
        // 设置图标
        requireView().findViewById<EmptyView>(R.id.empty_view).setEmptyImage(R.drawable.img_empty_content)
        // 空数据文字设置
        requireView().findViewById<EmptyView>(R.id.empty_view).setEmptyText(R.string.public_no_content)
        // 文字大小
        requireView().findViewById<EmptyView>(R.id.empty_view).setEmptyTextSize(14f)
        // 字体颜色
        requireView().findViewById<EmptyView>(R.id.empty_view).setEmptyTextColor(
            resources.getColor(R.color.color_818999)
        )
        // 图标和文字之间距离
        context?.let {
            // Converts 20 dp to pixels; at a density of 3.0 that is 60 px.
            requireView().findViewById<EmptyView>(R.id.empty_view).setEmptyTextMarginTop(
                (it.resources.displayMetrics.density * 20f).roundToInt()
            )
        }
        // 图标大小设置
        val lottieView = requireView().findViewById<EmptyView>(R.id.empty_view).getmLottieAnimationView()
        if (lottieView != null) {
            context?.apply {
                // 通过ViewGroup的布局参数来设置图片大小
                lottieView.layoutParams?.apply {
                    // 70 dp square; at a density of 3.0 that is 210 by 210 px. The params are
                    // assigned again so the view applies the new size.
                    width = (70f * resources.displayMetrics.density).roundToInt()
                    height = (70f * resources.displayMetrics.density).roundToInt()
                    lottieView.layoutParams = this
                }
            }

        }
        (requireView().findViewById<EmptyView>(R.id.empty_view).layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin =
            0

        requireView().findViewById<EmptyView>(R.id.empty_view).setRefreshVisibility(View.VISIBLE)
        // The retry button issues a visible-loading initial query, the same request that the first
        // load makes.
        requireView().findViewById<EmptyView>(R.id.empty_view).setRefreshListener {
            fetchRemoteShareResources(
                isPullRefresh = true,
                showLoading = true,
                isInitQuery = true,
            )
        }
    }

    /**
     * The view is kept in mLayoutView, and the empty view gets its initial styling here, before
     * onLoad runs.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mLayoutView = inflater.inflate(R.layout.share_resource_feed_sort_fragment_rich, container, false)
        initNoResultView(mLayoutView)
        return mLayoutView
    }

    /**
     * Acts only when content is shown and no refresh is already running; otherwise a back press
     * here does nothing.
     */
    override fun onFirstBack() {
        if (!requireView().findViewById<EmptyView>(R.id.empty_view).isShown &&
            requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh).state != RefreshState.Refreshing
        ) {
            this.scrollToTop()
            requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh)?.autoRefresh()
        }
    }

    /**
     * Pauses or resumes only while this tab is selected, so a hidden unselected tab never starts
     * playback.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (isSelectedState) {
            if (hidden) {
                getSortVideoAdapter()?.pauseCurrentFragment()
            } else {
                getSortVideoAdapter()?.resumeCurrentFragment()
            }
        }
    }

    /**
     * Pauses only when selected under "TAB_VIDEO", but reports the play record on every pause.
     */
    override fun onPause() {
        super.onPause()
        val secondTab = findViewModel<MainTabViewModel>()?.secondaryTab?.value
        if (isSelectedState && secondTab == "TAB_VIDEO") {
            getSortVideoAdapter()?.pauseCurrentFragment()
        }
        getSortVideoAdapter()?.reportCurrentPlayRecord()
    }

    /**
     * Resumes under the same condition that onPause uses to pause.
     */
    override fun onResume() {
        super.onResume()
        val secondTab = findViewModel<MainTabViewModel>()?.secondaryTab?.value
        if (isSelectedState && secondTab == "TAB_VIDEO") {
            getSortVideoAdapter()?.resumeCurrentFragment()
        }
    }

    /**
     * Clearing the cached instance makes the next newInstance build a fresh fragment instead of
     * reusing one whose view is gone.
     */
    override fun onDestroyView() {
        instance = null
        alreadyLoaded = false
        super.onDestroyView()
    }

    override fun scrollToTop() {
        requireView().findViewById<VerticalViewPager>(R.id.view_pager).setCurrentItem(0)
    }

    fun setSelectedState(isSelectedState: Boolean) {
        this.isSelectedState = isSelectedState
    }

    fun isSelectedState(): Boolean {
        return isSelectedState
    }

    /**
     * Acts only on real state changes. This keeps the secondary tab observer from being added
     * twice, and stops pause or resume from repeating.
     */
    override fun onTabPageSelect(select: Boolean) {
        if (select) {
            if (!isSelectedState) {
                getSortVideoAdapter()?.resumeCurrentFragment()
                findViewModel<MainTabViewModel>()?.secondaryTab?.observe(viewLifecycleOwner, mainTabListener)
            }
        } else {
            if (isSelectedState) {
                getSortVideoAdapter()?.pauseCurrentFragment()
                findViewModel<MainTabViewModel>()?.secondaryTab?.removeObserver(mainTabListener)
            }
        }
        setSelectedState(select)
    }



    /**
     * Needs initView to have run first and the view to exist, because the adapter is built from
     * the pager here.
     */
    private fun initLayoutManager() {
        requireView().findViewById<VerticalViewPager>(R.id.view_pager).adapter = getSortVideoAdapter()
        // Keeps two pages built on each side of the current one.
        requireView().findViewById<VerticalViewPager>(R.id.view_pager).offscreenPageLimit = 2
        requireView().findViewById<VerticalViewPager>(R.id.view_pager).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // A user load-more on the last page shows the footer, while this preload starts before
            // the last page; isNearEnd decides how early.
            override fun onPageSelected(position: Int) {
                getSortVideoAdapter()?.onPageChanged(position)
                pageChanger(position)
                if (getSortVideoAdapter()?.isNearEnd(position) == true) {
                    isPreLoadingMore = true
                    fetchRemoteShareResources(
                        isPullRefresh = false,
                        showLoading = false,
                        isInitQuery = false,
                    )
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
                // no-op
            }

        })
        requireView().findViewById<VerticalViewPager>(R.id.view_pager)?.setOnScrollChangeListener(
            contentScrollListener
        )
    }

    /**
     * Example: with 5 items, position 4 enables load-more, and position 0 enables refresh. With no
     * items the last index is -1, so only refresh can be enabled.
     */
    private fun pageChanger(it: Int) {
        if (it == (getSortVideoAdapter()?.count ?: 0) - 1) {
            requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh)?.setEnableLoadMore(true)
        } else {
            requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh)?.setEnableLoadMore(false)
        }
        if (it == 0) {
            requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh)?.setEnableRefresh(true)
        } else {
            requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh)?.setEnableRefresh(false)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Resets the tab's recorded scroll for this page whenever a view is created.
        pagerViewModel?.setTabScrollY(pageIndex, 0)
    }

    /**
     * Sets up the refresh gestures and registers the app-visibility listener, which onDestroy
     * removes again.
     */
    private fun initView() {
        ViewCompat.setNestedScrollingEnabled(requireView().findViewById<VerticalViewPager>(R.id.view_pager), false)
        requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh)?.apply {
            setEnableRefresh(true)
            // Header and footer each get a newly inflated loading view.
            setRefreshHeader(RefreshHeaderWrapper(getRefreshView()))
            setRefreshFooter(RefreshFooterWrapper(getRefreshView()))
            // A pull refresh is an initial query without a loading overlay, so the feed observer
            // replaces the list.
            setOnRefreshListener {
                fetchRemoteShareResources(
                    isPullRefresh = true,
                    showLoading = false,
                    isInitQuery = true,
                )
                StatisticsReporter.reportEvent("share_resource_feed_refresh")
            }
            // Marks the request as a user load-more, so that the result jumps to the first new
            // item.
            setOnLoadMoreListener {
                isLoadingMore = true

                fetchRemoteShareResources(
                    isPullRefresh = false,
                    showLoading = false,
                    isInitQuery = false,
                )
                StatisticsReporter.reportEvent("share_resource_feed_refresh")
            }
        }
        ActivityLifecycleManager.addAppVisibilityListener(appVisibilityListener)
    }

    /**
     * The view setup always runs. The data setup is skipped when launch already prefetched a first
     * item, and playback simply resumes.
     */
    override fun onLoad() {
        super.onLoad()
        initView()
        initLayoutManager()
        if (preLoadItemFragment == null) {
            act = activity
            initVM()
            initData()
            initLoadData()
            showLoading()
        } else {
            getSortVideoAdapter()?.resumeCurrentFragment()
            requireView().findViewById<EmptyView>(R.id.empty_view).beGone()
            requireView().findViewById<VerticalViewPager>(R.id.view_pager).show()
        }
    }

    /**
     * The adapter and both listeners are released here because they were registered outside the
     * view lifecycle.
     */
    override fun onDestroy() {
        super.onDestroy()
        getSortVideoAdapter()?.release()
        removeForeverObservers()
        ActivityLifecycleManager.removeAppVisibilityListener(appVisibilityListener)
    }

    private fun showLoading() {
        requireView().findViewById<EmptyView>(R.id.empty_view).setLoading(R.string.public_loading)
    }

    /**
     * The first request: an initial query with a loading overlay, which the feed observer treats
     * as a replace.
     */
    private fun initLoadData() {
        fetchRemoteShareResources(
            isPullRefresh = false,
            showLoading = true,
            isInitQuery = true,
        )
    }

    /**
     * Styling for the "no result" case, applied once after inflation. initEmptyView overrides it
     * with the "no content" text and image.
     */
    private fun initNoResultView(layoutView: View?) {
        layoutView?.findViewById<EmptyView>(R.id.empty_view)?.apply {
            setEmptyText(R.string.empty_search)
            setEmptyTextSize(14f)
            setEmptyTextColor(resources.getColor(R.color.color_818999))
            setEmptyImageVisibility(View.GONE)
            // 图标和文字之间距离
            context?.let {
                setEmptyTextMarginTop((it.resources.displayMetrics.density * 20f).roundToInt())
            }
        }
    }

    /**
     * Must run before the first fetch so the view model has the resource type, channel and tag the
     * request relies on.
     */
    private fun initVM() {
        videoResourcesViewModel.resourceType = resType()
        videoResourcesViewModel.channelId = hotOrderType
        videoResourcesViewModel.tagId = -1
        videoResourcesViewModel.needsReload = true
    }

    override fun resType(): Int {
        return resType
    }

    override fun isPagerFragment(): Boolean {
        return true
    }

    /**
     * autoRefresh triggers the pull-refresh listener, which performs the fetch; the stored flag
     * then rides on that request.
     */
    override fun onRefresh(byTabClickRefresh: Boolean) {
        this.byTabClickRefresh = byTabClickRefresh
        requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh)?.autoRefresh()
        pagerViewModel?.setTabRefreshing(pageIndex, true)
    }

    fun go2ResourcePage(resInfo: String, progress: Long? = null) {
        // Waits until the feed has items, and acts once: later feed updates (load more, refresh)
        // leave the page where the user is. A resInfo that Gson cannot parse is dropped without any
        // navigation.
        var shown = false
        LiveDataUtils.observe(videoResourcesViewModel.feedLiveData, this@ShareResourceFeedSortFragmentRich) {
            if (it == null || shown) return@observe
            if (it.second.isEmpty()) return@observe
            val item = try {
                Gson().fromJson(resInfo, ShareResourceDataItem::class.java)
            } catch (ignore: Throwable) {
                null
            } ?: return@observe
            shown = true
            // Waits 100 ms before acting, presumably so that an adapter update from the same
            // emission settles first.
            requireView().findViewById<VerticalViewPager>(R.id.view_pager).postDelayed({
                // When the item is already in the feed, the pager scrolls to it. Otherwise it is
                // inserted at the current position together with the given playback progress.
                val index = getSortVideoAdapter()?.indexOfOriginResId( item) ?: -1
                if (index >= 0) {
                    requireView().findViewById<VerticalViewPager>(R.id.view_pager).setCurrentItem(index, true)
                } else {
                    val tabIndex = requireView().findViewById<VerticalViewPager>(R.id.view_pager).currentItem
                    getSortVideoAdapter()?.insertData(item, tabIndex, progress)
                }
            }, 100)
        }

    }

}
