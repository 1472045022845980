/*
 * Shows one tab of search results in a two-column grid, driven by a page-wide SearchViewModel
 * shared through a VMStore and by a per-tab SearchInnerTabViewModel bound to it with the tab type.
 * Changes in the page state reset or reload the tab's search, and the tab's own state switches
 * between the loading, result and empty views. Result data replaces or extends the adapter's rows.
 * Taps on rows pass through small callback classes back into onResourceClick, which opens a share
 * page, a player, a video screen or a detail page, then reports statistics and trace events.
 * onViewCreated must run initObserver before initView, and the lazy vm binds to the view lifecycle
 * that exists when it is first read.
 */
package com.cyviren.compass.shareresource.ui

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.jaldevel.drive.kernel.BaseShellApplication
import com.jaldevel.drive.kernel.android.ext.WeakReferenceProperty
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils
import com.jaldevel.drive.kernel.architecture.config.ConfigManager2
import com.torsavio.united.widget.ViewUtils
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.DynamicPlayerSoManager
import com.cyviren.compass.extension.VMStore
import com.cyviren.compass.extension.VMStoreRegistry
import com.cyviren.compass.lib_business_share_resource.R
import com.cyviren.compass.lib_business_share_resource.bindings.SearchInnerTabFragmentBinding
import com.cyviren.compass.shareresource.isPlayableResource
import com.cyviren.compass.shareresource.model.ShareResourceDataItem
import com.cyviren.compass.shareresource.ui.adapter.SearchResultResourcesAdapter
import com.cyviren.compass.shareresource.ui.search.state.SearchInnerPageState
import com.cyviren.compass.shareresource.ui.search.state.SearchPageState
import com.cyviren.compass.shareresource.util.ResourceActionUtil
import com.cyviren.compass.shareresource.util.startTvPlayDetailPage
import com.cyviren.compass.shareresource.viewmodel.SearchInnerTabViewModel
import com.cyviren.compass.shareresource.viewmodel.SearchViewModel
import com.cyviren.compass.statistics.EventTraceReporter
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.util.DensityUtils
import com.cyviren.compass.util.DeviceUtil
import com.cyviren.compass.viewmodel.AppViewModelFactory
import kotlin.math.roundToInt
import android.app.Activity
import android.app.Dialog
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.cyviren.compass.DynamicSoLoadListener
import com.cyviren.compass.shareresource.model.ShareResourceUtils
import com.cyviren.compass.shareresource.model.fillTraceParams
import com.cyviren.compass.statistics.EventTraceParamsWrapper
import com.cyviren.compass.ui.widget.LoadingDialog
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext

/**
 * The lazy vm and adapter live as long as the fragment, so they are reused across recreated views,
 * while binding and the observers belong to the current view only.
 */
@Suppress("LongMethod")
class SearchInnerTabFragment : AbsShareResourceFeedFragment() {

    /**
     * The first read throws IllegalStateException unless the activity's application is a
     * BaseApplication. It also needs a current view, because bind receives viewLifecycleOwner; the
     * first read happens inside initInnerPageStateObserve during onViewCreated.
     */
    private val vm by lazy {
        check(activity?.application is BaseApplication) { "curApplication(${activity?.application}) is not BaseApplication" }
        ViewModelProvider(this, AppViewModelFactory.getInstance(activity?.application as BaseApplication))[SearchInnerTabViewModel::class.java]
            .also { it.bind(viewLifecycleOwner, pageVm, tabType) }
    }
    /**
     * This is non-null only between onCreateView and onDestroyView, and every use goes through ?.,
     * so view updates that arrive after the view is gone do nothing.
     */
    private var binding: SearchInnerTabFragmentBinding? = null

    /**
     * The value is read from the arguments on every access. With no arguments bundle it is
     * Int.MIN_VALUE, but a bundle without the "type" key yields 0. Tab types 5 and 101 get special
     * handling below.
     */
    private val tabType get() = arguments?.getInt("type") ?: Int.MIN_VALUE

    /**
     * The store is looked up under SearchViewModel.commonTag, or created and put there, so every
     * fragment using that tag shares one VMStore. The fragment registers itself with the store as
     * soon as it is constructed.
     */
    private val store: VMStore =
        VMStoreRegistry.stores.run {
            if (containsKey(SearchViewModel.commonTag)) {
                get(SearchViewModel.commonTag)
            } else {
                VMStore().apply { put(SearchViewModel.commonTag, this) }
            }
        }!!.apply { register(this@SearchInnerTabFragment) }

    /**
     * Taken from the shared store's viewModelStore with NewInstanceFactory, so every tab of the
     * page gets the same SearchViewModel instance while the store keeps it.
     */
    private val pageVm: SearchViewModel by ViewModelLazy(
        SearchViewModel::class,
        { store.viewModelStore },
        { ViewModelProvider.NewInstanceFactory() }
    )

    /**
     * A null container returns no view, so onViewCreated and every observer setup are skipped.
     * Otherwise the layout is inflated with the container's context and is not attached to the
     * container.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return SearchInnerTabFragmentBinding.inflate(
            LayoutInflater.from(container?.context ?: return null), container, false
        ).also { binding = it }.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    /**
     * This runs only when the fragment itself is destroyed, not its view, and clears this tab's
     * count in the shared page model.
     */
    override fun onDestroy() {
        super.onDestroy()
        pageVm.resetTabCount(tabType)
    }

    /**
     * In the special-search branch, a missing activity returns from the whole method, so no
     * statistics or trace event is sent. In the other branch, openResourceDetail returns on its
     * own and both events are still reported.
     */
    fun onResourceClick(itemData: ShareResourceDataItem, fromSearchResult: Boolean) {
        if (vm.isSpecialSearchType()) {
            DriveContext.shareOpenWrapPage(itemData.shareInfo.link, activity ?: return, "search_result")
        } else {
            openResourceDetail(itemData, fromSearchResult)
        }
        StatisticsReporter.reportEvent(
            "search_result_share_resource_click", itemData.shareInfo.fsId.toString()
        )
        EventTraceReporter.logActionWithScope(
            "resource_click", "search", tabType.toString(), null, ResourceClickCallback(itemData)
        )
    }

    /**
     * Playable items open the TV play detail page. Items whose from value is 3 open a shorts or
     * video screen. All other items first load the player library behind a dialog. The trace
     * events after the branches run in every case, even when nothing was opened: an item with from
     * == 3 that is not a short and has null youtubeInfo opens nothing.
     */
    private fun openResourceDetail(itemData: ShareResourceDataItem, fromSearchResult: Boolean) {
        val ctx = activity ?: return
        if (itemData.isPlayableResource()) {
            ctx.startTvPlayDetailPage(itemData)
            StatisticsReporter.reportAferflyer("search_recommend_series_click")
        } else {
            if (itemData.from == 3) {
                val youtubeInfo = itemData.youtubeInfo
                if (itemData.isShortsVideo()) {
                    startActivity(ProfileShortsDetailActivity.getIntent(ctx, itemData))
                } else if (youtubeInfo != null) {
                    YoutubeVideoActivity.start2(
                        activityContext = ctx,
                        id = youtubeInfo.origin_res_id,
                        shareResInfo = itemData,
                        source = 2
                    )
                }
            } else {
                // The same delegate object is read here and handed to the load callback, so both
                // reach the dialog through it. The dialog is made non-cancelable, so only the
                // callback's onLoaded or onError closes it.
                val weakDialogDelegate = WeakReferenceProperty { ctx.weakDialogProvider() }
                val weakDialog by weakDialogDelegate
                weakDialog?.setCancelable(false)
                weakDialog?.show()
                DynamicPlayerSoManager.getInstance(ctx).load(
                    "javaClass",
                    WeakDialogLoadCallback(itemData, ctx, weakDialogDelegate)
                )
            }
            StatisticsReporter.reportAferflyer("search_recommend_movie_click")
        }
        // A null youtubeInfo counts as not from that source, so the trace id is "resource_click".
        val traceId = if (itemData.youtubeInfo?.isFromYoutubeCrack == true) {
            "ytb_resource_click"
        } else {
            "resource_click"
        }
        val pageName = if (fromSearchResult) {
            "search_result"
        } else {
            "search"
        }
        // A null tab from getTab() is sent as an empty string.
        EventTraceReporter.logViewWithScope(traceId, pageName, getTab().orEmpty(), null, OpenDetailCallback(itemData))
        ResourceActionUtil().trackClick(itemData.reportServerShortUrl)
    }

    /**
     * The value is null when the parent is not a SearchRecommendFragment or when it lacks a
     * binding or scrollChangeManager. lazy caches that null, so the tab then keeps no adapter for
     * the fragment's life. The ad placement is fixed at creation: if created during Recommendation
     * it uses the recommend placement, and in any other state, null included, it uses the result
     * placement.
     */
    private val adapter by lazy {
        SearchResultResourcesAdapter(
            scrollContainer = (parentFragment as? SearchRecommendFragment)?.binding?.scrollView ?: return@lazy null,
            scrollChangeManager = (parentFragment as? SearchRecommendFragment)?.scrollChangeManager
                ?: return@lazy null,
            vm = pageVm,
            onClickContent = OnContentClick(this),
            onClickShare = OnShareClick(this),
            onClickDownload = OnDownloadClick(this),
            adPlacement = if (pageVm.pageState.value == SearchPageState.Recommendation) {
                "ad_search_recommend_native"
            } else {
                "ad_search_result_native"
            },
            onLoadMore = OnLoadMore(this),
            renderWithFilesUI = vm.isSpecialSearchType()
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initObserver()
        initView()
        // On the first view, the lazy vm has just been bound with this viewLifecycleOwner. On
        // later views lazy returns the cached model, so it must be bound again to the new view's
        // lifecycle.
        if (!isInitialized) {
            isInitialized = true
        } else {
            vm.bind(viewLifecycleOwner, pageVm, tabType)
        }
    }

    private var isInitialized = false

    private fun initObserver() {
        initPageStateObserve()
        initInnerPageStateObserve()
        initSearchResultObserve()
    }

    /**
     * While Searching, page 1 shows only the loading view, and later pages keep the list visible
     * so load-more does not blank it. On SearchResult, the empty view shows only when the data is
     * null or empty and the page is 0 or 1. For example, an empty page 2 keeps the list, while an
     * empty page 1 shows the empty view and logs an impression; tab 5 then also clears the page's
     * loading flag.
     */
    private fun initInnerPageStateObserve() {
        vm.pageState.observe(viewLifecycleOwner) {
            if (it == SearchInnerPageState.Searching) {
                if (vm.currentPage == 1) {
                    binding?.loadingView?.let { ViewUtils.show(it) }
                    binding?.llResult?.let { ViewUtils.hide(it) }
                    binding?.emptyViewContainer?.let { ViewUtils.hide(it) }
                } else {
                    binding?.loadingView?.let { ViewUtils.hide(it) }
                    binding?.llResult?.let { ViewUtils.show(it) }
                    binding?.emptyViewContainer?.let { ViewUtils.hide(it) }
                }

            } else if (it == SearchInnerPageState.SearchResult) {
                if (vm.resultLiveData.value?.data.isNullOrEmpty() && (vm.resultLiveData.value?.page == 1 || vm.resultLiveData.value?.page == 0)) {
                    EventTraceReporter.logActionWithScope(
                        "search_result_explore_impr",
                        "search_result",
                        tabType.toString(),
                        ""
                    )
                    binding?.emptyViewContainer?.let { ViewUtils.show(it) }
                    binding?.llResult?.let { ViewUtils.hide(it) }
                    binding?.loadingView?.let { ViewUtils.hide(it) }
                    if (tabType == 5) {
                        pageVm.setLoading(false)
                    }
                } else {
                    binding?.emptyViewContainer?.let { ViewUtils.hide(it) }
                    binding?.llResult?.let { ViewUtils.show(it) }
                    binding?.loadingView?.let { ViewUtils.hide(it) }
                }
            }
        }
    }

    /**
     * firstState is created again on every onViewCreated, so each new view treats its first
     * delivered page state as first. Entering Recommendation hides the empty view and resets this
     * tab's search, and entering Searching reloads it.
     */
    private fun initPageStateObserve() {
        var firstState = true
        pageVm.pageState.observe(viewLifecycleOwner) {
            if (this.context == null) {
                BaseShellApplication.getInstance()
            }
            when (it) {
                SearchPageState.Recommendation -> {
                    binding?.emptyViewContainer?.let { ViewUtils.hide(it) }
                    vm.resetSearch()
                }

                SearchPageState.Searching -> {
                    vm.reload()
                }

                SearchPageState.SearchResult -> {
                    // The pager makes this view at its first layout after the results show, and the cloud
                    // files' answer can end the page's Searching before that: a view whose first state is
                    // SearchResult missed its search and searches now.
                    if (firstState) vm.reload()
                }
            }
            firstState = false
        }
    }

    /**
     * Null data is ignored. A first page replaces the rows and passes the current search text, and
     * later pages are appended. With no adapter, the data is dropped. On tab 5, each result sets
     * the page loading flag unless the "key_search_disclaimer" config flag is true.
     */
    private fun initSearchResultObserve() {
        vm.resultLiveData.observe(viewLifecycleOwner) { data ->
            data ?: return@observe
            if (data.isFirstPage) {
                adapter?.setData(data.data, pageVm.searchText)
            } else {
                adapter?.appendData(data.data)
            }
            if (tabType == 5 && !ConfigManager2.getInstance().getBoolean("key_search_disclaimer", false)) {
                pageVm.setLoading(true)
            }
        }
    }

    /**
     * The empty container is sized to reach from the empty view's on-screen top to the bottom of
     * the screen. For example, a screen height of 2400 px with the view's top at 600 px gives 1800
     * px.
     */
    private fun initView() {
        binding?.emptyViewContainer?.let { view: View ->
            (view.layoutParams as? FrameLayout.LayoutParams)?.let { params ->
                val location = intArrayOf(1, 1)
                binding?.emptyView?.getLocationOnScreen(location)
                params.height = DeviceInfoUtils.getScreenHeight() - location[1]
                view.layoutParams = params
            }
        }
        binding?.run {
            rvList.apply {
                itemAnimator = null
                val mContext = runCatching { requireContext() }.getOrNull() ?: return@apply

                // Spacing scales with the display density. At density 3.0, offsetTop is 24 px and
                // offsetItem rounds 13.5 up to 14 px.
                val d = mContext.resources.displayMetrics.density
                val offsetTop = (8.0f * d).roundToInt()
                val offsetItem = (4.5f * d).roundToInt()

                addItemDecoration(object : RecyclerView.ItemDecoration() {
                    override fun getItemOffsets(
                        outRect: Rect,
                        view: View,
                        parent: RecyclerView,
                        state: RecyclerView.State,
                    ) {
                        val viewType = this@SearchInnerTabFragment.adapter?.getItemViewType(parent.getChildAdapterPosition(view))
                        when (viewType) {
                            1, 5 -> {
                                // These view types get spacing; all others stretch past the list padding
                                outRect.set(offsetItem, offsetTop, offsetItem, 0)
                            }

                            else -> {
                                // A negative 9 dp horizontal margin on both sides lets the row
                                // extend past the list's side padding; the top and bottom margins
                                // are kept as they were.
                                val margin = DensityUtils.dip2px(9.0f)
                                view.layoutParams.let {
                                    it as RecyclerView.LayoutParams
                                    it.setMargins(
                                        -margin, it.topMargin, -margin, it.bottomMargin
                                    )
                                }
                                // Assigning the layout params back makes the view apply the
                                // changed margins on its next layout.
                                view.layoutParams = view.layoutParams
                            }
                        }
                    }
                })
                // The two-column staggered grid relies on the adapter's rows for full-span layout.
                layoutManager = SearchInnerTabLayoutManager()
                adapter = this@SearchInnerTabFragment.adapter
                itemAnimator = null
            }
        }

        // The binding's empty-state flag is set from whether the device is a pad.
        binding?.setShowEmpty(DeviceUtil.isPad())

        // Tab 101 only reloads its own search. Every other tab clears the per-tab counts, puts the
        // "just browse" text into the search box when the activity is a NewSearchActivity, and
        // starts a page-wide search with that text. The explore-click trace is logged either way.
        binding?.emptyView?.setForwardListener { view: View ->
            if (tabType == 101) {
                vm.reload()
            } else {
                pageVm.clearTabCounts()
                val word = view.context.getString(R.string.just_browse)
                (activity as? NewSearchActivity)?.mSearchBox?.setText(word)
                pageVm.search(word)
            }
            EventTraceReporter.logViewWithScope(
                "search_result_explore_click",
                "search_result",
                tabType.toString(),
                null,
                ExploreClickCallback
            )
        }
    }

    /** A resource click event carries the item's trace params. */
    private class ResourceClickCallback(private val item: ShareResourceDataItem) : (EventTraceParamsWrapper) -> Unit {
        override fun invoke(trace: EventTraceParamsWrapper) = trace.fillTraceParams(item)
    }

    /** The view event of an opened detail carries the item's trace params. */
    private class OpenDetailCallback(private val item: ShareResourceDataItem) : (EventTraceParamsWrapper) -> Unit {
        override fun invoke(trace: EventTraceParamsWrapper) = trace.fillTraceParams(item)
    }

    /** The explore click of the empty page adds no params. */
    private object ExploreClickCallback : (EventTraceParamsWrapper) -> Unit {
        override fun invoke(trace: EventTraceParamsWrapper) = Unit
    }

    /** A tapped result opens it; it counts as a search result unless the page shows recommendations. */
    private class OnContentClick(private val fragment: SearchInnerTabFragment) : (ShareResourceDataItem) -> Unit {
        override fun invoke(item: ShareResourceDataItem) =
            fragment.onResourceClick(item, fragment.pageVm.pageState.value != SearchPageState.Recommendation)
    }

    /**
     * Sharing a row is handled by the base feed fragment's share handler.
     */
    private class OnShareClick(private val fragment: SearchInnerTabFragment) : (ShareResourceDataItem) -> Unit {
        override fun invoke(item: ShareResourceDataItem) = fragment.onItemShareClick(item)
    }

    /**
     * The download button of a row goes to the base feed fragment's save handler.
     */
    private class OnDownloadClick(private val fragment: SearchInnerTabFragment) : (ShareResourceDataItem) -> Unit {
        override fun invoke(item: ShareResourceDataItem) = fragment.onItemSaveClick(item)
    }

    /**
     * The adapter calls this to have the tab's view model fetch the next page.
     */
    private class OnLoadMore(private val fragment: SearchInnerTabFragment) : () -> Unit {
        override fun invoke() = fragment.vm.loadMore()
    }

    /**
     * Once the player library is loaded the dialog closes and the detail page opens; on failure the
     * dialog just closes.
     */
    private class WeakDialogLoadCallback(
        private val item: ShareResourceDataItem,
        private val activity: FragmentActivity,
        private val dialog: WeakReferenceProperty<Dialog?>,
    ) : DynamicSoLoadListener {
        /**
         * The dialog may already be gone, so dismissal is skipped when the delegate yields null.
         * The detail page is opened from the activity captured when the load began.
         */
        override fun onLoaded() {
            dialog.get()?.dismiss()
            activity.startActivity(
                ShareResourceDetailVideoActivity.buildIntent(
                    activity, ShareResourceUtils.getShareVideoUrlOrEmpty(item), item, 2
                )
            )
        }

        /**
         * On failure no page opens; only the dialog is closed.
         */
        override fun onError(throwable: Throwable) {
            dialog.get()?.dismiss()
        }
    }

    /** The results lay out in two columns; rows that are not results span both. */
    private class SearchInnerTabLayoutManager : StaggeredGridLayoutManager(2, VERTICAL)
}

/** The loading dialog shown while the player library loads. */
private fun Activity.weakDialogProvider(): Dialog? = LoadingDialog.build(this, getString(R.string.loading))
