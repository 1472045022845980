/*
 * Shows one search tab's feed of shared resources inside a parent search page. A page-level
 * SearchViewModel is shared across tabs through a registry-held store, and each fragment owns a
 * SearchInnerViewModel bound to that page model and to this tab's type. On view creation the
 * fragment registers its observers and builds the RecyclerView with the adapter, then loads
 * recommendations or runs a search according to the page state. Results flow from the inner model
 * into the adapter, and the inner page state switches between the loading text, the loading layout
 * and the empty view. A resource click opens a share page in share mode, or a series, video or
 * detail screen otherwise, and logs statistics.
 */
package com.jaldevel.drive.shareresource.ui

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.jaldevel.drive.BaseApplication
import com.jaldevel.drive.DynamicSoLoader2
import com.jaldevel.drive.extension.ViewModelStoreHolder
import com.jaldevel.drive.extension.ViewModelStoreRegistry
import com.jaldevel.drive.kernel.android.ext.WeakReferenceDelegate
import com.jaldevel.drive.kernel.architecture.config.ConfigStore
import com.jaldevel.drive.kernel.architecture.debug.DebugLog
import com.jaldevel.drive.lib_business_share_resource.R
import com.jaldevel.drive.lib_business_share_resource.databinding.FragmentSearchInnerTabBinding
import com.jaldevel.drive.shareresource.ShareResourceHelper
import com.jaldevel.drive.shareresource.model.ShareResourceDataItem
import com.jaldevel.drive.shareresource.ui.adapter.ShareResourceAdapter
import com.jaldevel.drive.shareresource.ui.search.state.SearchInnerPageState
import com.jaldevel.drive.shareresource.ui.search.state.SearchPageState
import com.jaldevel.drive.shareresource.util.ShareReportHelper
import com.jaldevel.drive.shareresource.util.ShareResourceNavigator
import com.jaldevel.drive.shareresource.viewmodel.SearchInnerViewModel
import com.jaldevel.drive.shareresource.viewmodel.SearchViewModel
import com.jaldevel.drive.statistics.ShareEvents
import com.jaldevel.drive.statistics.StatisticsLogger
import com.jaldevel.drive.util.DisplayUtils
import com.jaldevel.drive.util.ShareResourceUtils
import com.jaldevel.drive.viewmodel.ViewModelFactories
import com.torsavio.united.widget.hide
import com.torsavio.united.widget.show
import kotlinx.coroutines.delay
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext
import kotlin.math.roundToInt

class SearchInnerTabFragment : AbsShareResourceFeedFragment() {

    /**
     * Set to null in onDestroyView, and every access uses safe calls, so view updates that arrive
     * after the view is destroyed do nothing.
     */
    private var binding: FragmentSearchInnerTabBinding? = null
    private var isInitialized = false

    // The page view model is shared through a store registered under the view model's key
    private val pageVm: SearchViewModel by run {
        // The store holder is looked up by key, and a new one is created and registered only when
        // the key is absent. Every fragment that resolves this key therefore reads the same store
        // and gets the same SearchViewModel instance.
        val key = SearchViewModel.key()
        val storeHolder = if (ViewModelStoreRegistry.getStores().containsKey(key)) {
            ViewModelStoreRegistry.getStores()[key]!!
        } else {
            ViewModelStoreHolder().also { ViewModelStoreRegistry.getStores()[key] = it }
        }
        storeHolder.bind(this@SearchInnerTabFragment)
        // Creation is deferred until pageVm is first read; the model is built by the fragment's
        // default factory but held in the shared store rather than in this fragment's own store.
        ViewModelLazy(
            SearchViewModel::class,
            { storeHolder.viewModelStore },
            { defaultViewModelProviderFactory }
        )
    }
    /**
     * Scoped to this fragment. The first access throws IllegalStateException when the fragment has
     * no activity or the application is not a BaseApplication, so it must first be read while the
     * fragment is attached; binding in apply also forces pageVm to be created.
     */
    val vm by lazy {
        val curApplication = this@SearchInnerTabFragment.activity?.application
        if (curApplication !is BaseApplication) {
            throw IllegalStateException(
                "curApplication($curApplication) is not BaseApplication"
            )
        }
        ViewModelProvider(
            this,
            ViewModelFactories.getFactory(curApplication),
        )[SearchInnerViewModel::class.java]
            .apply {
                bindPageVm(pageVm, tabType)
            }
    }
    /**
     * Returns null when the parent is not a SearchRecommendFragment or lacks a binding or scroll
     * change manager. Because lazy caches that null, refresh, append and the item decoration then
     * skip the adapter for the fragment's whole life. The ad scene is fixed from the page state at
     * first access: Recommendation gives the recommend scene, and any other state gives the result
     * scene.
     */
    private val adapter by lazy {
        val scrollView = (parentFragment as? SearchRecommendFragment)?.binding?.scrollView ?: return@lazy null
        val scrollChangeManager = (parentFragment as? SearchRecommendFragment)?.scrollChangeManager ?: return@lazy null
        val onItemClick = SearchItemClickHandler(this)
        val onItemAction = SearchItemActionHandler(this)
        val onItemShare = SearchItemShareHandler(this)
        val scene = if (pageVm.searchPageState.value == SearchPageState.Recommendation) "ad_search_recommend_native" else "ad_search_result_native"
        val onRecommendClick = SearchRecommendClickHandler(this)
        val usePageAd = vm.isShareMode
        ShareResourceAdapter(scrollView, scrollChangeManager, pageVm, onItemClick, onItemAction, onItemShare, scene, onRecommendClick, usePageAd)
    }
    /**
     * Int.MIN_VALUE only when there are no arguments; a bundle without "type" yields 0 from
     * getInt.
     */
    private val tabType: Int
        get() = arguments?.getInt("type") ?: Int.MIN_VALUE

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // With no container nothing is inflated, binding stays null and every later binding access
        // is skipped.
        val context = container?.context ?: return null
        binding = FragmentSearchInnerTabBinding.inflate(LayoutInflater.from(context), container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers are registered before the view is built. initPageStateObserve already starts a
        // load for the current state, and the coroutine below starts another once the lifecycle
        // reaches STARTED.
        initObserver()
        initView()
        // Suspends while the fragment is below STARTED; the 500 ms delays before searching are
        // cancelled if lifecycleScope ends first.
        lifecycleScope.launchWhenStarted {
            when (pageVm.searchPageState.value) {
                SearchPageState.Recommendation -> {
                    vm.loadRecommendation()
                }
                SearchPageState.Searching -> {
                    delay(500)
                    vm.search()
                }
                SearchPageState.SearchResult -> {
                    delay(500)
                    vm.search()
                }
                else -> {
                }
            }
        }
        DebugLog.d(javaClass.simpleName, "init tabType: $tabType")
        if (!isInitialized) {
            isInitialized = true
        }
    }

    private fun initObserver() {
        initPageStateObserve()
        initInnerPageStateObserve()
        initSearchResultObserve()
    }

    private fun initSearchResultObserve() {
        // Observed through the view lifecycle, so no updates reach the adapter after the view is
        // destroyed. A first page replaces the list and passes the current search text; later
        // pages are appended.
        vm.searchResult.observe(viewLifecycleOwner) {
            if (it == null) return@observe
            if (it.isFirstPage) {
                // remove && add
                adapter?.refresh(it.data, pageVm.searchText)
            } else {
                adapter?.append(it.data)
            }

            // Tab 5 shows the disclaimer after every result until the preference is true; a
            // missing preference counts as false.
            if (tabType == 5 && !ConfigStore.preferences.getBoolean("key_search_disclaimer", false)) {
                pageVm.setDisclaimerVisible(true)
            }
        }
    }

    private fun initInnerPageStateObserve() {
        // During a first-page search only the loading text is visible; for later pages the loading
        // layout is shown instead, so existing items stay on screen.
        vm.innerPageState.observe(viewLifecycleOwner) {
            when (it) {
                SearchInnerPageState.Searching -> {
                    if (vm.page == 1) {
                        binding?.loadingText?.show()
                        binding?.loadingLayout?.hide()
                        binding?.emptyView?.hide()
                    } else {
                        binding?.loadingText?.hide()
                        binding?.loadingLayout?.show()
                        binding?.emptyView?.hide()
                    }
                }
                SearchInnerPageState.SearchResult -> {
                    val value = vm.searchResult.value
                    // The empty view is only shown when the data is null or empty on page 0 or 1.
                    // For example, an empty page 3 falls into the else branch and keeps the
                    // loading layout visible.
                    if (value?.data.isNullOrEmpty() && (value?.page == 1 || value?.page == 0)) {
                        StatisticsLogger.logEvent("search_result_explore_impr", "search_result", tabType.toString(), "")
                        binding?.emptyView?.show()
                        binding?.loadingLayout?.hide()
                        binding?.loadingText?.hide()
                        // On an empty result, tab 5 hides the disclaimer that
                        // initSearchResultObserve may have shown.
                        if (tabType == 5) {
                            pageVm.setDisclaimerVisible(false)
                        }
                    } else {
                        binding?.emptyView?.hide()
                        binding?.loadingLayout?.show()
                        binding?.loadingText?.hide()
                    }
                }
                else -> {
                }
            }
        }
    }

    private fun initPageStateObserve() {
        // 初始化状态
        when (pageVm.searchPageState.value) {
            SearchPageState.Recommendation -> {
                vm.loadRecommendation()
            }
            SearchPageState.Searching -> {
                vm.search()
            }
            SearchPageState.SearchResult -> {
            }
            else -> {
            }
        }
        // The only view change on a state update is hiding the empty view when the page returns to
        // Recommendation.
        pageVm.searchPageState.observe(viewLifecycleOwner) {
            val context = this.context ?: BaseApplication.getInstance()
            when (it) {
                SearchPageState.Recommendation -> {
                    binding?.emptyView?.hide()
                }
                SearchPageState.Searching -> {
                }
                SearchPageState.SearchResult -> {
                }
                else -> {
                }
            }
        }
    }

    private fun initView() {
        binding?.let {
            it.recyclerView.let { recyclerView ->
                recyclerView.itemAnimator = null
                // If the fragment has no context, the whole list setup is skipped, including the
                // decoration, layout manager and adapter.
                runCatching {
                    requireContext()
                }.getOrNull()?.let { context ->
                    val verPaddingPx = (context.resources.displayMetrics.density * 8f).roundToInt()
                    val horPaddingPx = (context.resources.displayMetrics.density * 4.5f).roundToInt()
                    recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
                        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                            val j = adapter
                            // viewType is null when the adapter is null, so every item takes the
                            // margin branch.
                            val viewType = j?.getItemViewType(parent.getChildAdapterPosition(view))
                            // Types 1 and 5 get side and top insets with no bottom inset. Other
                            // types leave outRect unchanged and instead get negative 9 dp side
                            // margins, so they extend past the list's horizontal bounds; these
                            // layout params are rewritten on each offset pass.
                            if (viewType == 1 || viewType == 5) {
                                outRect.set(horPaddingPx, verPaddingPx, horPaddingPx, 0)
                            } else {
                                val hPadding = DisplayUtils.dp2px(9f)
                                val lp = view.layoutParams as RecyclerView.LayoutParams
                                lp.setMargins(-hPadding, lp.topMargin, -hPadding, lp.bottomMargin)
                                view.layoutParams = lp
                            }
                        }
                    })
                    recyclerView.layoutManager = SearchLayoutManager()
                    recyclerView.adapter = adapter
                    recyclerView.itemAnimator = null
                }
            }
            it.setFlag(ShareResourceUtils.isShareEnabled())
            // Tab 101 retries the search in place. Any other tab switches the page to browse,
            // copies the just_browse string into the search box when the host is a
            // NewSearchActivity, and submits that text as a new search.
            it.emptyView.setForwardListener { emptyView ->
                if (tabType == 101) {
                    vm.search()
                } else {
                    pageVm.switchToBrowse()
                    val text = emptyView.context.getString(R.string.just_browse)
                    (activity as? NewSearchActivity)?.mSearchBox?.setText(text)
                    pageVm.submitSearch(text)
                }
                StatisticsLogger.logTrace("search_result_explore_click", "search_result", tabType.toString(), callbackTraceEventCallback = SearchExploreClickCallback.instance)
            }
        }
    }

    /**
     * In share mode the item's share link is opened through DriveContext with the "search_result"
     * source; otherwise the detail flow runs. Both click events are logged afterwards.
     */
    fun onResourceClick(itemData: ShareResourceDataItem, fromSearchResult: Boolean) {
        if (vm.isShareMode) {
            val link = itemData.shareInfo.link
            // Without an activity this returns before logging either click event.
            val activity = activity ?: return
            DriveContext.shareOpenWrapPage(
                link,
                activity,
                "search_result"
            )
        } else {
            openResourceDetail(itemData, fromSearchResult)
        }
        ShareEvents.logShareResourceOfflineClick("search_result_share_resource_click", itemData.shareInfo.fsId.toString())
        StatisticsLogger.logResourceClick("resource_click", "search", tabType.toString(), callbackResourceClickCallback = OnResourceClickCallback(itemData))
    }

    /**
     * Does nothing when the fragment is not attached to an activity.
     */
    private fun openResourceDetail(itemData: ShareResourceDataItem, fromSearchResult: Boolean) {
        activity?.let { activity ->
            if (ShareResourceHelper.isSeriesResource(itemData)) {
                ShareResourceNavigator.openSeries(activity, itemData)
                ShareEvents.logEvent("search_recommend_series_click")
            } else {
                // Items with from equal to 3 open the video screen, but only when youtubeInfo is
                // present; otherwise nothing opens, although the click is still logged.
                if (itemData.from == 3) {
                    itemData.youtubeInfo?.let {
                        YoutubeVideoActivity.startWithDefaults(
                            activity,
                            it.origin_res_id,
                            itemData,
                            2
                        )
                    }
                } else {
                    // The loading dialog is held weakly, and the same delegate is handed to the
                    // load listener so the listener can reach the dialog when loading ends.
                    val weakDialogDelegate = WeakReferenceDelegate {
                        WeakDialogFactory.getLoadingWeakDialog(activity)
                    }
                    val weakDialog by weakDialogDelegate
                    weakDialog?.setCancelable(false)
                    weakDialog?.show()
                    val manager = DynamicSoLoader2.getInstance(activity)
                    // Loading runs with the key "javaClass"; the detail screen is opened from
                    // ResourceDetailLoadListener, not from this method.
                    manager.load("javaClass", ResourceDetailLoadListener(itemData, activity, weakDialogDelegate))
                }
                ShareEvents.logEvent("search_recommend_movie_click")
            }
            // The event name depends on whether the YouTube info reports isFromYoutubeCrack, and
            // the source depends on fromSearchResult; a null tab name is sent as an empty string.
            StatisticsLogger.logTrace(if (itemData.youtubeInfo?.isFromYoutubeCrack() == true) "ytb_resource_click" else "resource_click", if (fromSearchResult) "search_result" else "search", getTab() ?: "", callbackTraceEventCallback = OpenDetailTraceCallback(itemData))
            ShareReportHelper().reportServerShortUrl(
                itemData.reportServerShortUrl
            )
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed view hierarchy is not kept; observers stop with the
        // view lifecycle.
        binding = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs on fragment destruction, not on view destruction, so the page model is told once
        // per fragment instance, with its tab type.
        pageVm.onTabDestroyed(tabType)
    }
}
