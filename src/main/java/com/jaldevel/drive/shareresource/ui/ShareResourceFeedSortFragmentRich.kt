/*
 * Hosts a vertical, paged video feed that is filled from a shared ViewModel and driven by
 * pull-to-refresh, load-more and preloading as the user pages. A companion-held instance can be
 * preloaded before it is attached. Results that arrive while it is not yet created are kept as a
 * first item fragment and a list, and the pager adapter is later built from them. Once attached,
 * two forever observers on the ViewModel handle the results and load state. The stored refresh
 * flags decide whether a new result replaces or extends the adapter list. Tab, resume, pause and
 * hidden changes switch the adapter between active and inactive, but only while the video tab is
 * selected.
 */
package com.jaldevel.drive.shareresource.ui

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
import com.jaldevel.drive.ActivityLifecycleManager
import com.jaldevel.drive.AppVisibilityListener
import com.jaldevel.drive.BaseApplication
import com.jaldevel.drive.R
import com.jaldevel.drive.remoteconfig.FirebaseConfigHolder
import com.jaldevel.drive.viewmodel.FileFragmentViewModel
import com.jaldevel.drive.viewmodel.ViewModelFactories
import com.jaldevel.drive.extension.viewModelOf
import com.jaldevel.drive.server.HotOrderType
import com.jaldevel.drive.shareresource.model.ShareResourceDataItem
import com.jaldevel.drive.shareresource.ui.adapter.ShareResourceSortPagerAdapter
import com.jaldevel.drive.shareresource.ui.view.VerticalViewPager
import com.jaldevel.drive.shareresource.viewmodel.LoadState
import com.jaldevel.drive.shareresource.viewmodel.ShareResourceViewModel3
import com.jaldevel.drive.statistics.StatisticsLogger
import com.jaldevel.drive.ui.lottie.DynamicHostLottieView
import com.jaldevel.drive.ui.widget.EmptyView
import com.google.gson.Gson
import com.torsavio.united.core.os.livedata.LiveDataUtils
import com.torsavio.united.widget.hide
import com.torsavio.united.widget.show
import com.torsavio.united.widget.smartrefresh.SmartRefreshLayout
import com.torsavio.united.widget.smartrefresh.impl.RefreshFooterWrapper
import com.torsavio.united.widget.smartrefresh.impl.RefreshHeaderWrapper
import java.lang.ref.WeakReference
import kotlin.math.roundToInt

/**
 * 视频信息流（按播放量排序）
 */
class ShareResourceFeedSortFragmentRich : BaseRichFragment() {

    /**
     * Keeps one reusable instance so that preloading and later display can share the same
     * ViewModel observers and preloaded page.
     */
    companion object {

        /**
         * Holds the instance until it is added to a screen or its view is destroyed; after either,
         * a fresh fragment is created on the next request.
         */
        private var instance: ShareResourceFeedSortFragmentRich? = null

        /**
         * Runs the same setup as onLoad, but before attachment, so the ViewModel is scoped to the
         * given activity. Results that arrive now fall into the not-yet-created branch of the
         * results observer and are stored for later.
         */
        fun preLoad(act: FragmentActivity) {
            getInstance().apply {
                this.act = act
                initVM()
                initData()
                initLoadData()
            }
        }

        /**
         * An instance already added to a container is discarded, so callers never receive a
         * fragment that is currently shown somewhere.
         */
        fun getInstance(): ShareResourceFeedSortFragmentRich {
            // 已添加到界面的实例不再复用
            if (instance != null && instance?.isAdded == true) {
                instance = null
            }
            return if (instance != null)
                instance!!
            else {
                instance = ShareResourceFeedSortFragmentRich()
                instance!!
            }
        }
    }

    private val hotOrderType by lazy {
        // 热播类型
        HotOrderType.PLAYS_PV.hotOrderType
    }

    private val resType by lazy {
        // 资源类型
        2001
    }

    /**
     * Built lazily from the view's pager. It captures preLoadItemFragment and preloadData at
     * creation time, so any preloading must finish before the first call.
     */
    private var _sortVideoAdapter: ShareResourceSortPagerAdapter? = null
    /**
     * Returns the cached adapter. On the first call, requireView() throws if the view does not
     * exist yet.
     */
    fun getSortVideoAdapter(): ShareResourceSortPagerAdapter? {
        if (_sortVideoAdapter != null)
            return _sortVideoAdapter

        _sortVideoAdapter = requireView().findViewById<VerticalViewPager>(R.id.view_pager)?.let {
            ShareResourceSortPagerAdapter(
                childFragmentManager,
                it,
                preLoadItemFragment,
                preloadData,
                activity
            )

        }
        return _sortVideoAdapter
    }

    /**
     * Set by each fetch. When either this or currIsRefresh is true, the next result replaces the
     * adapter list instead of appending to it.
     */
    private var currIsInitRefresh = false
    private var currIsRefresh = false
    /**
     * Set only by the user's load-more gesture; it makes the result handler scroll to the first
     * newly appended item.
     */
    private var isLoadingMore = false
    /**
     * Set when the adapter asks for a preload on page change. Together with isLoadingMore it
     * blocks a second concurrent fetch, and both flags are cleared when an append result arrives.
     */
    private var isPreLoadingMore = false

    /**
     * Scope owner for the ViewModel; when it is null, the ViewModel is scoped to this fragment
     * instead.
     */
    private var act: FragmentActivity? = null
    /**
     * True while this feed's page is the selected one; it gates every onActive/onInactive call.
     */
    var isSelectedState = false
    private var preLoadItemFragment: WeakReference<ShareResourceFeedSortViewPagerItemFragment>? = null
    private var preloadData: List<ShareResourceDataItem>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mLayoutView = inflater.inflate(R.layout.fragment_sort_video_layout, container, false)
        initNoResultView(mLayoutView)
        return mLayoutView
    }

    /**
     * Configures the error text with a 20dp top margin, converted to pixels (at density 3 this
     * gives 60px).
     */
    private fun initNoResultView(v: View?) {
        v?.let {
            it.findViewById<EmptyView>(R.id.empty_view)?.let { emptyView ->
                emptyView.setEmptyText(R.string.video_no_error_tip)
                emptyView.setEmptyTextSize(14f)
                emptyView.setEmptyTextColor(emptyView.resources.getColor(R.color.C25))
                emptyView.setEmptyImageVisibility(View.GONE)
                emptyView.context?.let { context ->
                    emptyView.setEmptyTextMarginTop(
                        (20 * context.resources.displayMetrics.density).roundToInt()
                    )
                }
            }
        }
    }

    /**
     * Reacts to main tab changes: it activates the adapter when the video tab becomes current and
     * deactivates it for any other tab, but only while this page is selected.
     */
    private val mainTabListener by lazy {
        { tabName: String ->
            val selectedTabName = "TAB_VIDEO"
            if (tabName == selectedTabName) {
                if (isSelectedState) {
                    getSortVideoAdapter()?.onActive()
                }
            } else {
                if (isSelectedState) {
                    getSortVideoAdapter()?.onInactive()
                }
            }
        }
    }

    // 同一个实例用于注册和移除
    private val mainTabObserver = Observer<String> {
        mainTabListener(it)
    }

    /**
     * 切换Tab
     * @param select 是否选中视频页
     */
    override fun onTabPageSelect(select: Boolean) {
        // Acts only on a change of selection, so the tab observer is added once when the page
        // becomes selected and removed once when it is deselected.
        if (select) {
            if (!isSelectedState) {
                getSortVideoAdapter()?.onActive()
                // 同步状态
                val model = viewModelOf(FileFragmentViewModel::class.java)
                model?.currentTab?.observe(
                    viewLifecycleOwner,
                    mainTabObserver
                )
            }
        } else {
            if (isSelectedState) {
                getSortVideoAdapter()?.onInactive()
                // 移除状态监听
                val model = viewModelOf(FileFragmentViewModel::class.java)
                model?.currentTab?.removeObserver(
                    mainTabObserver
                )
            }
        }
        isSelectedState = select
    }

    override fun resType() = resType

    override fun onResume() {
        super.onResume()
        val model = viewModelOf(FileFragmentViewModel::class.java)
        val curType = model?.currentTab?.value
        // Resumes playback only if this page is selected and the main tab is the video tab; both
        // are needed because the fragment can resume while another tab is showing.
        if (isSelectedState && curType == "TAB_VIDEO") {
            getSortVideoAdapter()?.onActive()
        }
    }

    override fun onPause() {
        super.onPause()
        val model = viewModelOf(FileFragmentViewModel::class.java)
        val curType = model?.currentTab?.value
        if (isSelectedState && curType == "TAB_VIDEO") {
            getSortVideoAdapter()?.onInactive()
        }
        // Playback progress is reported on every pause, whether or not the page is active.
        getSortVideoAdapter()?.reportPlayRecord()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Hiding or showing the fragment toggles the adapter only while this page is the selected
        // one.
        if (isSelectedState) {
            if (hidden) {
                getSortVideoAdapter()?.onInactive()
            } else {
                getSortVideoAdapter()?.onActive()
            }
        }
    }

    override fun scrollToTop() {
    }

    /**
     * initView must run before initLayoutManager, because the latter builds the adapter from the
     * view. When a preloaded item fragment exists, the fetch is skipped and the pager is shown
     * directly with the preloaded data.
     */
    override fun onLoad() {
        super.onLoad()
        initView()
        initLayoutManager()
        if (preLoadItemFragment == null) {
            // Scopes the ViewModel to the hosting activity, matching the preload path.
            act = activity
            initVM()
            initData()
            initLoadData()
            showLoading()
        } else {
            getSortVideoAdapter()?.onActive()
            requireView().findViewById<EmptyView>(R.id.empty_view).hide()
            requireView().findViewById<VerticalViewPager>(R.id.view_pager).show()
        }
    }

    /**
     * Configures the request before any fetch: resource and order type, a start index of -1, and
     * cache use enabled.
     */
    private fun initVM() {
        videoResourcesViewModel.apply {
            setResType(resType)
            setHotOrderType(hotOrderType)
            setRequestIndex(-1)
            setUseCache(true)
        }
    }

    private fun initLoadData() {
        fetchRemoteShareResources(isPullRefresh = false, showLoading = true, isInitQuery = true)
    }

    /**
     * The key combines the class name and resType, so preload and display resolve the same
     * ViewModel instance within one activity. Either branch throws if the application is not a
     * BaseApplication, because the factory requires one.
     */
    private val videoResourcesViewModel by lazy {
        val key = javaClass.name + "_$resType"
        act?.let { activity ->
            val application = activity.application
            if (application !is BaseApplication) {
                throw IllegalStateException("curApplication($application) is not BaseApplication")
            }
            ViewModelProvider(activity, ViewModelFactories.Companion.getFactory(application))
                .get(key, ShareResourceViewModel3::class.java)
        } ?: run {
            val application = activity?.application
            if (application !is BaseApplication) {
                throw IllegalStateException("curApplication($application) is not BaseApplication")
            }
            ViewModelProvider(this, ViewModelFactories.Companion.getFactory(application))
                .get(key, ShareResourceViewModel3::class.java)
        }
    }

    override fun onDestroyView() {
        // Clearing the static reference ensures a destroyed view's fragment is not handed out
        // again by getInstance.
        instance = null
        setAlreadyLoaded(false)
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        getSortVideoAdapter()?.onDestroy()
        // Removes the forever observers; otherwise the ViewModel would keep this fragment
        // reachable after it is destroyed.
        removeForeverObservers()
        // Pairs with the registration in initView.
        ActivityLifecycleManager.unregister(appVisibilityListener)
    }

    /**
     * app前后台切换监听，退到后台时上报播放进度
     */
    private val appVisibilityListener = AppVisibilityListener {
        // The listener receives false when the app goes to the background, which triggers a play
        // record report.
        if (!it) {
            getSortVideoAdapter()?.reportPlayRecord()
        }
    }

    private fun initView() {
        // Nested scrolling is disabled on the pager so that vertical swipes stay with the pager
        // and refresh layout.
        requireView().findViewById<VerticalViewPager>(R.id.view_pager).also { recyclerView ->
            ViewCompat.setNestedScrollingEnabled(recyclerView, false)
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.apply {
            setEnableRefresh(true)
            // Header and footer each get their own inflated view, because one view cannot have two
            // parents.
            setRefreshHeader(RefreshHeaderWrapper(getRefreshView()))
            setRefreshFooter(RefreshFooterWrapper(getRefreshView()))
            setOnRefreshListener {
                // A pull refresh counts as both a refresh and an initial query, so the result
                // replaces the whole list.
                fetchRemoteShareResources(true, false, true)
                StatisticsLogger.logEvent("share_resource_feed_refresh")
            }
            setOnLoadMoreListener {
                // The flag must be set before fetching so that the result handler scrolls to the
                // new items and the duplicate guard can see it.
                isLoadingMore = true
                fetchRemoteShareResources(false, false, false)
                StatisticsLogger.logEvent("share_resource_feed_refresh")
            }
        }
        ActivityLifecycleManager.register(appVisibilityListener)
    }

    private fun getRefreshView(): View {
        // Inflated without a parent so the refresh wrappers can attach it. The loading animation
        // starts playing right away.
        val view: View =
            LayoutInflater.from(requireContext()).inflate(
                R.layout.jaldevel_recommend_tab_refresh_header_layout,
                null
            )
        view.findViewById<DynamicHostLottieView>(R.id.refresh_loading_lottie)?.playAnimation()
        return view
    }

    private fun fetchRemoteShareResources(
        isPullRefresh: Boolean,
        showLoading: Boolean = true,
        isInitQuery: Boolean = false
    ) {
        // Does nothing without a live scope activity, which covers a preload whose activity has
        // since finished.
        if (act == null || act?.isDestroyed == true || act?.isFinishing == true) return
        // 重复调用
        if (isPreLoadingMore && isLoadingMore) {
            return
        }
        // Stored before the request so the result observer knows how to apply the answer, even if
        // that answer arrives later.
        currIsRefresh = isPullRefresh
        currIsInitRefresh = isInitQuery
        videoResourcesViewModel.fetchRemoteShareResources(
            isPullRefresh,
            showLoading,
            isInitQuery
        )
    }

    /**
     * Each entry undoes one observeForever registration. This lets initData and onDestroy remove
     * every forever observer without holding typed references.
     */
    private val foreverObserverRemovals = mutableListOf<() -> Unit>()

    private fun <T> LiveData<T>.observeForeverUntilDestroy(observer: Observer<in T>) {
        observeForever(observer)
        foreverObserverRemovals.add { removeObserver(observer) }
    }

    private fun removeForeverObservers() {
        foreverObserverRemovals.forEach { it() }
        foreverObserverRemovals.clear()
    }

    private fun initData() {
        // Clears earlier registrations first, so calling both preLoad and onLoad does not attach
        // duplicate observers.
        removeForeverObservers()
        videoResourcesViewModel.fetchConfig("youtube_shorts_fill_ad_config")
        videoResourcesViewModel.loadState.observeForeverUntilDestroy(object : Observer<LoadState?> {
            override fun onChanged(loadState: LoadState?) {
                // Defers UI work until the fragment is resumed, so view lookups inside run only
                // once a view exists.
                this@ShareResourceFeedSortFragmentRich.lifecycleScope.launchWhenResumed {
                    loadState?.let {
                        if (it == LoadState.Idle) {
                            if (activity == null || isDestroying() || isDetached) {
                                return@launchWhenResumed
                            }
                        } else if (it == LoadState.Done) {
                            // When loading finishes, the refresh indicators are stopped and
                            // refresh/load-more eligibility is recomputed for the current page.
                            requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishLoadMore()
                            requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishRefresh()
                            pageChanger(requireView().findViewById<VerticalViewPager>(R.id.view_pager).currentItem)
                        }
                    }
                }
            }
        })

        // pair.second is the full result list and pair.first is the count of items already shown.
        // The CREATED check separates normal display from preloading before attachment.
        videoResourcesViewModel.resultsLiveData.observeForeverUntilDestroy(Observer { pair ->
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) {
                lifecycleScope.launchWhenResumed {
                    val list = pair.second
                    // An empty result shows the empty view. The pager is hidden only for a pull
                    // refresh; otherwise it stays visible with its existing pages.
                    if (list.isNullOrEmpty()) {
                        initEmptyView()
                        requireView().findViewById<EmptyView>(R.id.empty_view).show()
                        if (currIsRefresh) {
                            requireView().findViewById<VerticalViewPager>(R.id.view_pager).hide()
                        } else {
                            requireView().findViewById<VerticalViewPager>(R.id.view_pager).show()
                        }
                    } else {
                        requireView().findViewById<EmptyView>(R.id.empty_view).hide()
                        requireView().findViewById<VerticalViewPager>(R.id.view_pager).show()
                    }
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishLoadMore()
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishRefresh()
                    // Refreshes replace the list and jump back to the first page when any items
                    // exist.
                    if (currIsRefresh || currIsInitRefresh) {
                        getSortVideoAdapter()?.replaceList(pair.second)
                        if ((getSortVideoAdapter()?.count ?: 0) > 0) {
                            requireView().findViewById<VerticalViewPager>(R.id.view_pager).currentItem = 0
                        }
                    } else {
                        // Appends only the new tail. For example, with first = 10 and size = 20,
                        // items 10 to 19 are appended.
                        if (pair.second.size > pair.first) {
                            val origLength = getSortVideoAdapter()?.list?.size
                            getSortVideoAdapter()?.appendList(
                                pair.second.subList(
                                    pair.first,
                                    pair.second.size
                                )
                            )
                            // origLength is the old adapter size, which is also the index of the
                            // first appended item; the pager scrolls there with animation.
                            if (isLoadingMore && origLength != null) {
                                // 加载更多滚动到新加载的点上
                                requireView().findViewById<VerticalViewPager>(R.id.view_pager).setCurrentItem(
                                    origLength,
                                    true
                                )
                            }
                        } else {
                            // 空的
                            getSortVideoAdapter()?.appendList(ArrayList())
                        }
                        isLoadingMore = false
                        isPreLoadingMore = false
                    }
                    pageChanger(requireView().findViewById<VerticalViewPager>(R.id.view_pager).currentItem)
                }
            } else {
                // Before attachment, the list and a first-item fragment are kept so the adapter
                // can start with them; the weak reference lets that fragment be collected if it is
                // never used.
                if (pair.second.isNotEmpty()) {
                    preloadData = pair.second
                    preLoadItemFragment = WeakReference(
                        ShareResourceFeedSortViewPagerItemFragment.create(
                            pair.second[0], 0, false, act
                        )
                    )
                }
            }
            // 更新config
            FirebaseConfigHolder.RemoteConfigHolder.getRemoteConfig()?.fetchAndActivate()
        })
    }

    /**
     * Load-more is enabled only on the last page and pull refresh only on the first. For example,
     * with 5 items and position 4, load-more is on and refresh is off. With 0 items, load-more
     * stays off and refresh stays on.
     */
    private fun pageChanger(position: Int) {
        if (position == (getSortVideoAdapter()?.count ?: 0) - 1) {
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.setEnableLoadMore(true)
        } else {
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.setEnableLoadMore(false)
        }

        if (position == 0) {
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.setEnableRefresh(true)
        } else {
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.setEnableRefresh(false)
        }
    }

    override fun isPagerFragment() = true

    /**
     * 无数据
     */
    private fun initEmptyView() {
        requireView().findViewById<EmptyView>(R.id.empty_view)
            .setEmptyImage(R.drawable.jaldevel_video_item_empty_loading_lottie_icon)
        requireView().findViewById<EmptyView>(R.id.empty_view).setEmptyText(R.string.video_no_data_tip)
        requireView().findViewById<EmptyView>(R.id.empty_view).setEmptyTextSize(14f)
        requireView().findViewById<EmptyView>(R.id.empty_view).setEmptyTextColor(resources.getColor(R.color.C25))
        this.context?.let {
            requireView().findViewById<EmptyView>(R.id.empty_view).setEmptyTextMarginTop(
                (20 * it.resources.displayMetrics.density).roundToInt()
            )
        }
        // Sizes the empty-state animation to 70dp square (140px at density 2); layoutParams is
        // reassigned so the view applies the new size.
        requireView().findViewById<EmptyView>(R.id.empty_view).getmLottieAnimationView()?.let {
            this.context?.let { context ->
                it.layoutParams?.apply {
                    width = (70 * context.resources.displayMetrics.density).roundToInt()
                    height = (70 * context.resources.displayMetrics.density).roundToInt()
                    it.layoutParams = this
                }
            }
        }
        (requireView().findViewById<EmptyView>(R.id.empty_view)?.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin =
            0

        requireView().findViewById<EmptyView>(R.id.empty_view).setRefreshVisibility(View.VISIBLE)
        requireView().findViewById<EmptyView>(R.id.empty_view).setRefreshListener {
            // Retry from the empty state does a full replacing refresh with the loading indicator
            // shown.
            fetchRemoteShareResources(true, true, true)
        }
    }

    private fun initLayoutManager() {
        requireView().findViewById<VerticalViewPager>(R.id.view_pager).setAdapter(getSortVideoAdapter())
        // Keeps two pages on each side of the current one alive.
        requireView().findViewById<VerticalViewPager>(R.id.view_pager).setOffscreenPageLimit(2)
        requireView().findViewById<VerticalViewPager>(R.id.view_pager).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Tells the adapter which page is current before refresh/load-more eligibility is
                // recomputed.
                getSortVideoAdapter()?.setCurrentPosition(position)
                pageChanger(position)
                // The adapter decides when the position is close enough to the end to fetch more
                // in the background.
                if (getSortVideoAdapter()?.shouldPreload(position) == true) {
                        isPreLoadingMore = true
                        fetchRemoteShareResources(false, false, false)
                    }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
    }

    private fun showLoading() {
        requireView().findViewById<EmptyView>(R.id.empty_view).setLoading(R.string.keynote_loading_text)
    }

    private fun checkActivityValid(): Boolean {
        // Returns false when the fragment is not attached, because requireActivity throws in that
        // case and the exception is caught here.
        val activity = runCatching { requireActivity() }.getOrNull() ?: return false
        if (activity.isFinishing) {
            return false
        }
        return true
    }

    private fun scrollToResource(res: ShareResourceDataItem, progress: Long?) {
        // 不存在feed列表中，立即插入，并跳转
        val index = getSortVideoAdapter()?.indexOf(res) ?: -1
        if (index >= 0) {
            // 直接跳转
            requireView().findViewById<VerticalViewPager>(R.id.view_pager).setCurrentItem(index, true)
        } else {
            // 插入并跳转
            val curIndex = requireView().findViewById<VerticalViewPager>(R.id.view_pager).currentItem
            getSortVideoAdapter()?.insertAndScroll(res, curIndex, progress)
        }
    }

    /**
     * resInfo is a JSON-serialized ShareResourceDataItem. The jump waits until the results list
     * holds at least one item.
     */
    fun go2ResourcePage(resInfo: String, progress: Long? = null) {
        var shown = false
        LiveDataUtils.observe(videoResourcesViewModel.resultsLiveData, this) { pair ->
            pair?.let {
                // Acts only once, when the results first hold at least one item.
                if (it.second.isNotEmpty() && !shown) {
                    // 解析资源信息后跳转到对应视频
                    val decodeInfo = runCatching {
                        // A parse failure yields null and leaves shown false, so later emissions
                        // try again.
                        Gson().fromJson(resInfo, ShareResourceDataItem::class.java)
                    }.getOrNull()
                    decodeInfo?.let { res ->
                        shown = true
                        // The 100ms delay gives the pager a moment to apply the new results before
                        // the scroll or insert.
                        requireView().findViewById<VerticalViewPager>(R.id.view_pager).postDelayed({
                            scrollToResource(res, progress)
                        }, 100L)
                    }
                }
            }
        }
    }
}
