/*
 * Runs a search screen that switches between three views: a recommendation view with hot words and
 * history, a searching view, and a result view that lists personal cloud files above resource
 * tabs. A SearchViewModel is shared through a registry store keyed by SearchViewModel.commonTag.
 * The observers installed in onViewCreated turn its LiveData into show and hide calls on lazily
 * built view holders. The cloud file list has a selection mode that links the activity's title bar
 * to a bottom action bar, whose buttons hand the selected files to DriveContext, FilesContext or
 * CloudImageContext. onCreateView must set binding before anything reads the holders, because each
 * holder is built once from whatever binding exists at its first access.
 */
package com.cyviren.compass.shareresource.ui

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import cloudfile.search.SearchMode
import cloudfile.search.SortOrder
import com.valnetec.drive.R
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.cloudfile.utils.FileType
import com.jaldevel.drive.db.cloudfile.contract.CloudFileContract
import com.jaldevel.drive.kernel.android.ext.WeakReferenceProperty
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3
import com.google.android.material.tabs.TabLayout
import com.torsavio.kotlin.extension.Bundle as createBundle
import com.torsavio.united.core.util.collection.CollectionUtils
import com.torsavio.united.widget.ViewUtils
import com.torsavio.united.widget.smartrefresh.impl.RefreshFooterWrapper
import com.torsavio.united.widget.smartrefresh.impl.RefreshHeaderWrapper
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.DynamicPlayerSoManager
import com.cyviren.compass.GlobalSettingsHolder
import com.cyviren.compass.ShareEarnRedDot
import com.cyviren.compass.account.Account
import com.cyviren.compass.base.utils.FileOperateDispatcher
import com.cyviren.compass.extension.VMStore
import com.cyviren.compass.extension.VMStoreRegistry
import com.cyviren.compass.lib_business_share_resource.bindings.SearchRecommendInnerBinding
import com.cyviren.compass.preview.image.PreviewBeanLoaderParams
import com.cyviren.compass.shareresource.ShareResourceUtil
import com.cyviren.compass.shareresource.model.ShareResourceDataItem
import com.cyviren.compass.shareresource.ui.search.state.SearchPageState
import com.cyviren.compass.shareresource.ui.search.view.SearchRefreshLayout
import com.cyviren.compass.shareresource.ui.search.view.sticky.ObservableScrollView
import com.cyviren.compass.shareresource.ui.search.viewholder.HotSearchItemViewHolder
import com.cyviren.compass.shareresource.ui.search.viewholder.SearchHistoryViewHolder
import com.cyviren.compass.shareresource.ui.search.viewholder.SearchResultCloudFilesViewHolder
import com.cyviren.compass.shareresource.ui.search.viewholder.SearchResultResourcesViewHolder
import com.cyviren.compass.shareresource.ui.search.viewholder.SearchSuggestionViewHolder
import com.cyviren.compass.shareresource.util.AggregatedSearchReportUtil
import com.cyviren.compass.shareresource.util.ResourceActionUtil
import com.cyviren.compass.shareresource.util.RvScrollChangeManager
import com.cyviren.compass.shareresource.util.startTvPlayDetailPage
import com.cyviren.compass.shareresource.viewmodel.SearchViewModel
import com.cyviren.compass.statistics.EventTraceReporter
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.ui.lottie.DynamicHostLottieView
import com.cyviren.compass.ui.widget.BaseFragment
import com.cyviren.compass.ui.widget.LoadingDialog
import com.cyviren.compass.ui.widget.dialog.EditMoreDialog
import com.cyviren.compass.ui.widget.dialog.MoreActionDialogBuilder
import com.cyviren.compass.ui.widget.titlebar.AbstractTitleBar
import com.cyviren.compass.ui.widget.titlebar.GeneralTitleBar
import com.cyviren.compass.ui.widget.titlebar.ITitleBarSelectedModeListener
import com.jaldevel.drive.kernel.system.util.file.PathUtils
import com.cyviren.compass.util.DeviceUtil
import com.cyviren.compass.vip.VipInfoManager
import com.cyviren.compass.vip.ui.BusinessGuideActivity
import kotlin.LazyThreadSafetyMode
import rubik.generate.context.jaldevel_com_jaldevel_drive_cloud_image.CloudImageContext
import rubik.generate.context.jaldevel_com_jaldevel_drive_files.FilesContext
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext

class SearchRecommendFragment : AbsShareResourceFeedFragment() {

    companion object {
        private const val SEARCH_OPEN_DIR = 10010
        private const val TAG = "SearchRecommendFragment"
        private const val TARGET_PATH = "/From：Remote Upload"

        /**
         * Puts both flags into the arguments bundle so they survive when the fragment is
         * re-created; fromVideo and autoSearch read them back lazily under the same keys.
         */
        fun getInstance(fromVideo: Boolean, startSearch: Boolean): SearchRecommendFragment {
            val fragment = SearchRecommendFragment()
            fragment.arguments = createBundle {
                putBoolean("extra_search_video", fromVideo)
                putBoolean("extra_start_search", startSearch)
            }
            return fragment
        }
    }

    var binding: SearchRecommendInnerBinding? = null
    private var currentType: Int = 0
    /**
     * The delegate comes from createSharedViewModel, which runs while the fragment is being
     * constructed, so the fragment joins the shared store before any lifecycle callback.
     */
    private val vm: SearchViewModel by createSharedViewModel()
    /**
     * getBoolean gives false for a missing key, and the elvis covers a fragment created without
     * arguments, so both flags default to false.
     */
    private val fromVideo: Boolean by lazy { arguments?.getBoolean("extra_search_video") ?: false }
    private val autoSearch: Boolean by lazy { arguments?.getBoolean("extra_start_search") ?: false }
    /**
     * Set only when the host activity is a BaseActivity; every title bar call below is null-safe,
     * so without one the edit-mode listeners are never installed.
     */
    private val titleBar: GeneralTitleBar? by lazy { (activity as? BaseActivity)?.titleBar }
    private val isEnableHotSearch: Boolean by lazy { GlobalSettingsHolder.isEnableHotSearch() }

    // Scroll change management
    val scrollChangeManager: RvScrollChangeManager by lazy { RvScrollChangeManager() }
    private var tabClickScroll = false

    // Lazy ViewHolders for sub-views
    private val historyViewHolder: SearchHistoryViewHolder? by lazy {
        // Like the other holder lazies, this runs once: if binding is still null at first access
        // the holder stays null for the fragment's lifetime, and otherwise it keeps the binding it
        // was built with.
        binding?.sectionBinding?.let { SearchHistoryViewHolder(this, it) }
    }

    private val suggestionViewHolder: SearchSuggestionViewHolder? by lazy {
        binding?.flowBinding?.let { SearchSuggestionViewHolder(this, vm, it) }
    }

    /**
     * The three callbacks send the list's long clicks, clicks and selection changes back to
     * onPersonFileLongClick, onPersonFileClick and onSelectedChanged, which hold the edit-mode
     * state.
     */
    private val cloudFilesViewHolder: SearchResultCloudFilesViewHolder? by lazy {
        binding?.recommendHeader?.let {
            SearchResultCloudFilesViewHolder(
                this,
                vm,
                it,
                { position -> onPersonFileLongClick(position) },
                { file, position -> onPersonFileClick(file, position) },
                { onSelectedChanged() }
            )
        }
    }

    private val resourcesViewHolder: SearchResultResourcesViewHolder? by lazy {
        // Needs both the tabs binding and the tab layout; if either is missing the holder is null,
        // and the mask observer and back handling then skip their web view and inner fragment
        // steps.
        val binding = this.binding ?: return@lazy null
        val tabsBinding = binding.tabsBinding ?: return@lazy null
        val tabLayout = this.binding?.tabLayout ?: return@lazy null
        SearchResultResourcesViewHolder(this, tabsBinding, tabLayout)
    }

    // Mask view
    private val maskView: View? by lazy {
        // Built on the activity context so it can be attached to the window decor view and cover
        // content outside this fragment's own layout.
        activity?.let {
            View(it).apply {
                setBackgroundColor(ContextCompat.getColor(it, R.color.color_CC000000))
                // Swallows clicks so that the content below the mask is not touched
                setOnClickListener { }
            }
        }
    }

    // Edit mode
    @get:JvmName("isViewModeValue") var isViewMode: Boolean = true

    // Tab related
    private val tabList: List<TabLayout.Tab> by lazy { mutableListOf() }
    private val tabStartPos: MutableList<Int> by lazy { mutableListOf() }
    private var lastSelectTabPos: Int = -1
    private var isResultLoadingMore: Boolean = false

    /**
     * Set once the result state is first shown; with autoSearch on, history stays hidden on the
     * recommendation page until this is true.
     */
    private var searchResultFetched: Boolean = false

    /**
     * Passed as the current directory to DriveContext.onActivityResult; nothing in this class
     * reassigns it, so it stays the root path.
     */
    private var currentDir: CloudFile = CloudFile("/")

    private val loadingDialog: Dialog by lazy {
        LoadingDialog.build(requireContext(), getString(R.string.loading))
    }

    /**
     * Registered with FileOperateDispatcher each time initBottomBar runs, and unregistered in
     * onDestroy.
     */
    private val fileOperateHandler: FileOperateHandler by lazy {
        FileOperateHandler(this, vm)
    }

    /**
     * Looked up in the fragment's view on first access. A read before the view exists caches null,
     * and the button lazies below then inherit that null.
     */
    private val bottomBarView: View? by lazy {
        view?.findViewById(R.id.bottom_bar)
    }

    private val btnDownload: Button? by lazy {
        bottomBarView?.findViewById(R.id.btn_to_download)
    }

    private val btnShare: View? by lazy {
        bottomBarView?.findViewById(R.id.btn_to_share)
    }

    private val shareEarnRed: View? by lazy(LazyThreadSafetyMode.NONE) {
        bottomBarView?.findViewById(R.id.share_earn_red)
    }

    private val btnDelete: Button? by lazy {
        bottomBarView?.findViewById(R.id.btn_to_delete)
    }

    private val btnRename: Button? by lazy {
        bottomBarView?.findViewById(R.id.btn_to_rename)
    }

    private val btnMore: Button? by lazy {
        bottomBarView?.findViewById(R.id.btn_more)
    }

    private val clEditContainer: View? by lazy {
        bottomBarView?.findViewById(R.id.cl_edit_container)
    }

    private val buttonEdit: Button? by lazy {
        bottomBarView?.findViewById(R.id.btn_to_edit)
    }

    /**
     * True when exactly one image is selected; in that case the bottom delete button is hidden and
     * delete is offered in the More dialog instead.
     */
    private var isButtonEditShow: Boolean = true
    private var moreEditDialog: EditMoreDialog? = null

    // The view model is shared through a store that is kept per view model key
    private fun createSharedViewModel(): Lazy<SearchViewModel> {
        // Every instance uses the same key, so all fragments built while the store exists share
        // one view model instance.
        val key = SearchViewModel.commonTag
        val store: VMStore
        if (VMStoreRegistry.vmStores.keys.contains(key)) {
            store = VMStoreRegistry.vmStores[key]!!
        } else {
            store = VMStore()
            VMStoreRegistry.vmStores[key] = store
        }
        store.register(this)
        // The view model is created on the first access to vm, from the shared ViewModelStore, by
        // NewInstanceFactory, which calls its no-argument constructor.
        return ViewModelLazy(
            SearchViewModel::class,
            { store.viewModelStore },
            { ViewModelProvider.NewInstanceFactory() }
        )
    }

    override fun getPageName(): String = "search"

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Returning null without a container means no view is created and onViewCreated is not
        // called, so no observers are installed.
        val parent = container ?: return null
        val context = parent.context ?: return null
        val recommendBinding =
            SearchRecommendInnerBinding.inflate(LayoutInflater.from(context), parent, false)
        binding = recommendBinding
        // Called on every view creation, before onViewCreated attaches the observers.
        vm.initData()
        return recommendBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers are added before initView and the refresh setup; LiveData values that already
        // exist are delivered once the view lifecycle becomes active.
        initObserver()
        initView()
        binding?.searchRefreshLayout?.apply {
            setEnableRefresh(true)
            // getRefreshView inflates a new view on each call, so the header and the footer each
            // get their own animation view.
            setRefreshHeader(RefreshHeaderWrapper(getRefreshView()))
            setRefreshFooter(RefreshFooterWrapper(getRefreshView()))
            setOnRefreshListener {
                vm.refresh()
            }
            setOnLoadMoreListener {
                vm.loadMore()
            }
        }
        StatisticsReporter.reportShow(getTabShowEvent())
    }

    override fun onDestroy() {
        super.onDestroy()
        FileOperateDispatcher.unregister(fileOperateHandler)
    }

    private fun initObserver() {
        // Rebuilds the mask on each emission: it is first detached from any parent so it is never
        // added twice, and then re-added only when showing is true.
        vm.maskShowing.observe(viewLifecycleOwner) { showing ->
            val activity = activity ?: return@observe
            val decorView = activity.window.decorView as? ViewGroup ?: return@observe
            val mask = maskView ?: return@observe
            // If the activity, decor view, mask or web view is missing, the observer returns
            // before detaching, so a mask that is already attached stays in place.
            val webView = resourcesViewHolder?.getWebView() ?: return@observe
            (mask.parent as? ViewGroup)?.removeView(mask)
            if (showing) {
                // Cover the screen area above the web view
                val location = intArrayOf(0, 0)
                webView.getLocationOnScreen(location)
                // The web view's top edge on screen becomes the mask height. With the web view at
                // y = 480 on a screen 1080 pixels wide, the mask is 1080 by 480 from the top,
                // leaving the web view itself uncovered.
                val height = location[1]
                mask.layoutParams = FrameLayout.LayoutParams(DeviceInfoUtils.getScreenWidth(), height)
                decorView.addView(mask)
            }
        }
        observerPageState()
        vm.loadMoreFinish.observe(viewLifecycleOwner) {
            // Stops only the load-more indicator; refreshFinish below stops both, so a pending
            // load-more does not keep spinning after a refresh.
            requireView().findViewById<SearchRefreshLayout>(R.id.refreshLayout).finishLoadMore()
        }
        vm.refreshFinish.observe(viewLifecycleOwner) {
            requireView().findViewById<SearchRefreshLayout>(R.id.refreshLayout).finishRefresh()
            requireView().findViewById<SearchRefreshLayout>(R.id.refreshLayout).finishLoadMore()
        }
        vm.showSuggestion.observe(viewLifecycleOwner) {
            val message = "showSuggestion: $it"
            if (it) {
                // The suggestion panel needs the current search type; while searchType has no
                // value, the panel is not shown.
                suggestionViewHolder?.let { holder ->
                    val type = vm.searchType.value ?: return@observe
                    holder.show(type)
                }
            } else {
                suggestionViewHolder?.hide()
            }
        }
        vm.searchType.observe(viewLifecycleOwner) { it: Int? ->
            val refreshLayout = binding?.searchRefreshLayout
            // Refresh and load-more are disabled only for search type 6; a null type counts as not
            // 6, so both stay enabled.
            refreshLayout?.setEnableRefresh(it != 6)
            refreshLayout?.setEnableLoadMore(it != 6)
            // Any indicator still running from the previous type is stopped whenever the type
            // changes.
            refreshLayout?.finishLoadMore()
            refreshLayout?.finishRefresh()
        }
        vm.hideCloudFiles.observe(viewLifecycleOwner) {
            // Only a true value acts; showing the cloud files again is left to the page-state and
            // result observers.
            if (it) {
                cloudFilesViewHolder?.hide()
            }
        }
        observeHotSearch()
    }

    private fun initView() {
        // On each scroll, the resources holder recomputes whether its tabs should be visible for
        // the current scroll position.
        binding?.scrollView?.scrollStateListener = object : ObservableScrollView.ScrollStateListener {
            override fun onScrolled(
                sv: ObservableScrollView?,
                x: Int,
                y: Int,
                dx: Int,
                dy: Int
            ) {
                val handler = resourcesViewHolder ?: return
                val scrollView = binding?.scrollView ?: return
                handler.updateTabsVisibility(scrollView)
            }
        }
        binding?.isVisible = DeviceUtil.isSupported()
        // Starts a new search for the just_browse string and writes it into the activity's search
        // box. Unlike doSearch, this path does not reset the aggregated report session. The trace
        // carries searchType as text, which is "null" when unset.
        binding?.emptyView?.setOnClickListener { clickedView ->
            vm.resetSearch()
            val hotword = clickedView.context.getString(R.string.just_browse)
            (activity as? NewSearchActivity)?.mSearchBox?.setText(hotword)
            vm.search(hotword)
            EventTraceReporter.trace("search_result_explore_click", "search_result", vm.searchType.value.toString()) { }
        }
    }

    // Shows the hot search words while the recommendation page is displayed
    private fun observeHotSearch() {
        // The enable flag is read once, so hot words are never observed if the setting was off
        // when this ran.
        if (!isEnableHotSearch) return
        vm.hotSearchWords.observe(viewLifecycleOwner) { response ->
            if (response != null) {
                // The panel is filled only for a non-empty list while the page is in the
                // recommendation state; a null response, an empty list or any other state falls
                // through to the hide at the end.
                if (!response.hotSearchWords.isNullOrEmpty() && vm.pageState.value == SearchPageState.Recommendation) {
                    binding?.hotWords?.root?.let { ViewUtils.show(it) }
                    // Old items are removed before the rebuild so repeated emissions do not stack
                    // duplicate words.
                    binding?.hotWords?.container?.let { container ->
                        container.removeAllViews()
                        response.hotSearchWords?.forEach { word ->
                            val hsItemVH = HotSearchItemViewHolder(container, object :
                                HotSearchItemViewHolder.OnItemClickCallback {
                                override fun onHotWordClick(hotWord: String) {
                                    // A click does nothing unless the host is a NewSearchActivity,
                                    // since the word is written into its search box before the
                                    // search starts.
                                    val activity =
                                        activity as? NewSearchActivity ?: return
                                    activity.mSearchBox?.setText(hotWord)
                                    binding?.hotWords?.root?.let { ViewUtils.hide(it) }
                                    EventTraceReporter.traceAction(
                                        "hot_search_item_click",
                                        getPageName(),
                                        "hotsearch",
                                        ""
                                    ) {
                                        setProperty("hot_word", word)
                                    }
                                    // doSearch resets the report session before the view model
                                    // search, so each hot word click starts a new session.
                                    doSearch(hotWord)
                                }
                            }) { }
                            hsItemVH.bindHotWord(word)
                            container.addView(hsItemVH.itemView)
                        }
                    }
                    // Skips the hide at the end, which is reached only when the panel was not
                    // filled.
                    return@observe
                }
            }
            binding?.hotWords?.root?.let { ViewUtils.hide(it) }
        }
    }

    //监听搜索界面状态
    private fun observerPageState() {
        // States other than the three handled here leave the UI unchanged.
        vm.pageState.observe(viewLifecycleOwner) { state ->
            when (state) {
                SearchPageState.Recommendation -> {
                    handleRecommendationStateUI()
                }

                SearchPageState.SearchResult -> {
                    handleResultStateUI()
                }

                SearchPageState.Searching -> {
                    handleSearchingStateUI()
                }

                else -> {}
            }
        }
        // handleResultStateUI checks the page state itself, so this re-run changes the UI only
        // while results are shown.
        vm.allTabEmpty.observe(viewLifecycleOwner) {
            handleResultStateUI()
        }
        vm.cloudFileResult.observe(viewLifecycleOwner) {
            // A null result is ignored; an empty list still counts as a result and hides the cloud
            // file section and its title.
            if (it == null) return@observe
            cloudFilesViewHolder?.setSearchResults(it, vm.searchText)
            if (it.isEmpty()) {
                cloudFilesViewHolder?.hide()
                resourcesViewHolder?.hideSectionTitle()
            } else {
                // Cloud files become visible only in the result state, while the resources section
                // title depends on emptiness alone.
                if (vm.pageState.value == SearchPageState.SearchResult) {
                    cloudFilesViewHolder?.show()
                }
                resourcesViewHolder?.showSectionTitle()
            }
            // Title bar and bottom bar listeners are set again on every non-null result, after the
            // list has received the new files.
            initTitleBar()
            initBottomBar()
        }
    }

    private fun handleRecommendationStateUI() {
        if (isEnableHotSearch) {
            // Hot words are shown again only if the panel already holds words from an earlier
            // hotSearchWords emission.
            val childCount = binding?.hotWords?.container?.childCount ?: 0
            if (childCount > 0 && vm.pageState.value == SearchPageState.Recommendation) {
                binding?.hotWords?.root?.let { ViewUtils.show(it) }
            }
        }
        // History shows unless auto search is on and no result has been shown yet. With autoSearch
        // true and searchResultFetched false, it stays hidden until the first results appear.
        if (!autoSearch || searchResultFetched) historyViewHolder?.show()
        binding?.emptyView?.let { ViewUtils.hide(it) }
        cloudFilesViewHolder?.hide()
        resourcesViewHolder?.hideContent()
        suggestionViewHolder?.hide()
    }

    private fun handleResultStateUI() {
        // Does nothing outside the result state, so the allTabEmpty observer can call it at any
        // time.
        if (vm.pageState.value == SearchPageState.SearchResult) {
            searchResultFetched = true
            historyViewHolder?.hide()
            // The empty view needs two things: all resource tabs empty, and a cloud file result
            // that has arrived and is empty. If cloudFileResult is still null, the normal branch
            // runs and the empty view is hidden.
            if (vm.allTabEmpty.value == true) {
                val fileResult = vm.cloudFileResult.value
                if (fileResult != null && fileResult.isEmpty()) {
                    cloudFilesViewHolder?.hide()
                    resourcesViewHolder?.showContent()
                    binding?.emptyView?.let { ViewUtils.show(it) }
                    return
                }
            }

            // If the holder is null or its list is empty, the cloud file section stays hidden.
            if (cloudFilesViewHolder?.isEmpty() == false) {
                cloudFilesViewHolder?.show()
            }
            resourcesViewHolder?.showContent()
            binding?.emptyView?.let { ViewUtils.hide(it) }
        }
    }

    private fun handleSearchingStateUI() {
        (context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.let {
            // This return leaves the whole function, not just the let block. Without a window
            // token, the history, resources and hot word updates below are skipped too.
            val win = view?.windowToken ?: return
            it.hideSoftInputFromWindow(win, 0)
        }
        historyViewHolder?.hide()
        resourcesViewHolder?.showContent()
        binding?.hotWords?.root?.let { ViewUtils.hide(it) }
    }

    private fun getRefreshView(): View {
        // Inflated without a parent, so the root's layout parameters from the XML are not applied;
        // the animation starts at once, before the view is attached.
        val rootView = LayoutInflater.from(context).inflate(R.layout.loading_lottie, null)
        rootView.findViewById<DynamicHostLottieView>(R.id.loading_lottie)?.playAnimation()
        return rootView
    }

    private fun getTabShowEvent(): String {
        // currentType starts at 0, and only the value 3 selects the series event; any other value
        // reports the movie event.
        return if (currentType == 3) "search_recommend_series_tab_show" else "search_recommend_before_movie_show"
    }

    private fun checkActivityValid(): Boolean {
        // False when the fragment is detached from an activity or when that activity is finishing.
        val ctx = activity ?: return false
        return !ctx.isFinishing
    }

    fun getCurrentSearchText(): String = vm.searchText

    override fun getTab(): String? {
        // toString on a null type gives the text "null", so this never returns null despite its
        // nullable type.
        return vm.searchType.value.toString()
    }

    fun doSearch(searchText: String) {
        // Resetting the session first makes every search issued through here report as a new
        // session.
        AggregatedSearchReportUtil.resetSession()
        vm.search(searchText)
    }

    // ==================== Title Bar Init ====================

    private fun initTitleBar() {
        // Entering edit mode sets isViewMode to false before the bottom bar is shown. Exiting
        // clears the selection before the bar is hidden. Click handlers and buttons therefore read
        // consistent state.
        titleBar?.setEditModeListener(object : AbstractTitleBar.EditModeListener {
            override fun onEditModeEntered() {
                isViewMode = false
                enterEditMode(true)
            }

            override fun onEditModeExited() {
                isViewMode = true
                cloudFilesViewHolder?.adapter?.clearSelection()
                enterEditMode(false)
            }
        })
        titleBar?.setSelectedModeListener(object : ITitleBarSelectedModeListener {
            // Cancel asks the title bar to leave edit mode rather than resetting any state here.
            override fun onCancelClick() {
                titleBar?.exitEditMode()
            }

            override fun onSelectAllClick() {
                cloudFilesViewHolder?.adapter?.toggleSelectAll()
            }
        })
    }

    fun onSelectedChanged() {
        // The early returns leave the whole function, so if the adapter is missing while a title
        // bar exists, the bottom buttons are not refreshed either.
        titleBar?.let { tb ->
            val selectedCount = cloudFilesViewHolder?.adapter?.getSelectedCount() ?: return
            val totalCount = cloudFilesViewHolder?.adapter?.getItems()?.size ?: return
            tb.setSelectedCount(selectedCount, totalCount)
        }
        setBottomBtnEnable()
    }

    // ==================== Bottom Bar Init ====================

    private fun initBottomBar() {
        // The activity is captured into every click listener at setup time; each call replaces the
        // listeners.
        val activity = activity ?: return
        FileOperateDispatcher.register(fileOperateHandler)
        btnDownload?.setOnClickListener {
            downloadSelected(activity)
        }
        // The red dot flag is read once here and the same value is passed to share, so a later
        // change shows only after the next setup.
        val isShowShareRed = ShareEarnRedDot.isShowRedDot()
        shareEarnRed?.visibility = if (isShowShareRed) View.VISIBLE else View.GONE
        btnShare?.setOnClickListener { shareSelected(activity, isShowShareRed) }
        btnDelete?.setOnClickListener {
            deleteSelected(activity)
        }
        btnRename?.setOnClickListener {
            renameSelected(activity)
        }
        btnMore?.setOnClickListener { showMoreAction(activity) }
        // The edit button starts hidden; its enabled state and the delete button's visibility are
        // decided later by enterEditMode and setBottomBtnEnable.
        buttonEdit?.let { ViewUtils.hide(it) }
        buttonEdit?.setOnClickListener { editSelected(activity) }
    }

    private fun enterEditMode(isShow: Boolean) {
        // isButtonEditShow is recomputed from the current selection on every enter and exit, and
        // the delete button is shown again whenever it is false.
        bottomBarView?.let { ViewUtils.setVisible(it, isShow) }
        isButtonEditShow = isSupportPictureEdit()
        btnDelete?.let { ViewUtils.setVisible(it, !isButtonEditShow) }
    }

    private fun selectedFiles(): List<CloudFile> {
        return cloudFilesViewHolder?.adapter?.getSelectedFiles() ?: emptyList()
    }

    private fun downloadSelected(activity: FragmentActivity) {
        CloudImageContext.download(activity, selectedFiles()) {
            onFileOperateFinished()
        }
    }

    private fun shareSelected(activity: FragmentActivity, isShowShareRed: Boolean) {
        CloudImageContext.share(activity, selectedFiles(), isShowShareRed) {
            onFileOperateFinished()
        }
    }

    private fun deleteSelected(activity: FragmentActivity) {
        FilesContext.deleteFiles(activity, selectedFiles()) {
            onFileOperateFinished()
        }
    }

    private fun renameSelected(activity: FragmentActivity) {
        // Rename works on one file; its button is enabled only when exactly one file is selected.
        val file = selectedFiles().firstOrNull() ?: return
        FilesContext.renameFile(activity, file)
    }

    private fun editSelected(activity: FragmentActivity) {
        // Users who are not VIP are sent to the guide activity instead of the editor, and nothing
        // is edited.
        if (VipInfoManager.isVip()) {
            val file = selectedFiles().firstOrNull() ?: return
            FilesContext.openImageEditPage(activity, file) {
                onFileOperateFinished()
            }
        } else {
            context?.let {
                BusinessGuideActivity.start(it, -1, 10025)
            }
        }
    }

    private fun setBottomBtnEnable() {
        // With one image selected, every button is enabled, including rename and edit, and a
        // delete button on screen is hidden. With two files, download, share, delete and more stay
        // enabled, but rename and edit are disabled. With no selection, all of them are disabled.
        val files = cloudFilesViewHolder?.adapter?.getSelectedFiles() ?: return
        val size = files.size
        btnDownload?.isEnabled = size > 0
        btnShare?.isEnabled = size > 0
        btnDelete?.isEnabled = size > 0
        btnRename?.isEnabled = size == 1
        btnMore?.isEnabled = size > 0
        buttonEdit?.isEnabled = isSupportPictureEdit()
        // Delete is only hidden here; it is shown again only by enterEditMode.
        if (btnDelete?.isShown == true && isSupportPictureEdit()) {
            btnDelete?.let { ViewUtils.hide(it) }
            isButtonEditShow = true
        }
    }

    private fun isSupportPictureEdit(): Boolean {
        val files = cloudFilesViewHolder?.adapter?.getSelectedFiles()
        // True only for exactly one selected file that is an image; none, several, or a single
        // non-image give false.
        if (files != null && files.size == 1 && files[0].isImage) {
            return true
        }
        return false
    }

    fun onFileOperateFinished() {
        // Each file operation ends here, asking the title bar to leave edit mode.
        titleBar?.exitEditMode()
    }

    private fun enterDir(file: CloudFile) {
        // Opened for a result with SEARCH_OPEN_DIR; onActivityResult forwards whatever comes back.
        DriveContext.openDirActivityForResult(
            activity,
            file,
            SEARCH_OPEN_DIR
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val activity = activity ?: return
        // Every request code is forwarded together with the current selection and currentDir. With
        // no adapter, or a list that cannot be converted, nothing is forwarded.
        val files = cloudFilesViewHolder?.adapter?.getSelectedFiles() ?: return
        val selected = CollectionUtils.toArrayList(files) ?: return
        DriveContext.onActivityResult(
            activity,
            selected,
            currentDir,
            requestCode,
            resultCode,
            data
        )
    }

    override fun onBackKeyPressed(): Boolean {
        // While the mask is showing, back is consumed and nothing else handles it.
        if (vm.maskShowing.value == true) {
            return true
        }
        // The resources holder's current inner fragment gets the next chance; the base class
        // handles back only if that fragment declines.
        val fragment = resourcesViewHolder?.getCurrentFragment() as? BaseFragment
        if (fragment?.onBackKeyPressed() == true) {
            return true
        }
        return super.onBackKeyPressed()
    }

    private fun showMoreAction(activity: FragmentActivity) {
        // Move and copy are always offered. Safe box appears only after its password has been set
        // up. Delete appears only when the single-image edit button has replaced the bottom delete
        // button.
        val builder = MoreActionDialogBuilder(activity)
        builder.addAction(R.string.category_move, R.drawable.edit_tools_move_btn) {
            val selected = CollectionUtils.toArrayList(selectedFiles()) ?: return@addAction
            DriveContext.onMoveButtonClick(activity, 4, selected, "")
        }
        builder.addAction(R.string.copy_file_title, R.drawable.edit_tools_copy_btn) {
            val files = cloudFilesViewHolder?.adapter?.getSelectedFiles() ?: return@addAction
            val selected = CollectionUtils.toArrayList(files) ?: return@addAction
            DriveContext.onCopyButtonClick(activity, selected)
        }
        if (ConfigManager3.getInstance().getBoolean("key_safe_box_pwd_already_init", false)) {
            builder.addAction(R.string.safe_box_file, R.drawable.edit_tools_safe_box) {
                val files = cloudFilesViewHolder?.adapter?.getSelectedFiles() ?: return@addAction
                val selected = CollectionUtils.toArrayList(files) ?: return@addAction
                DriveContext.onMoveButtonClick(activity, 1, selected, "")
            }
        }
        if (isButtonEditShow) {
            builder.addAction(R.string.delete_file_title, R.drawable.edit_tools_delete_box) {
                val files = cloudFilesViewHolder?.adapter?.getSelectedFiles() ?: return@addAction
                FilesContext.deleteFiles(activity, files) {
                    onFileOperateFinished()
                }
            }
        }
        val dialog = builder.build()
        // The dialog is kept so a configuration change can close it; build may return null, so the
        // show call is null-safe.
        moreEditDialog = dialog
        dialog?.show()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Closes an open More dialog on a configuration change and drops the reference.
        moreEditDialog?.close()
        moreEditDialog = null
    }

    // ==================== Click Handlers ====================

    fun onPersonFileClick(cloudFile: CloudFile?, position: Int) {
        // No click is reported when the file is null or the fragment has no activity.
        if (cloudFile == null) return
        val activity = activity ?: return
        // In view mode the file is opened; in edit mode the click toggles the selection at that
        // position instead.
        if (isViewMode) {
            viewFile(activity, cloudFile, position)
        } else {
            cloudFilesViewHolder?.adapter?.let { adapter ->
                val current = cloudFilesViewHolder?.adapter ?: return
                adapter.setSelected(position, !current.isSelected(position))
            }
        }
        StatisticsReporter.reportClick("search_result_person_file_click")
    }

    fun onPersonFileLongClick(position: Int) {
        // In view mode, a long click sets the title bar count to 0 of the total before entering
        // edit mode, then selects the pressed item. In edit mode it toggles the selection like a
        // click.
        if (isViewMode) {
            titleBar?.let { tb ->
                val totalCount = cloudFilesViewHolder?.adapter?.getItems()?.size ?: 0
                tb.setSelectedCount(0, totalCount)
            }
            titleBar?.enterEditMode()
            cloudFilesViewHolder?.adapter?.setSelected(position, true)
        } else {
            val adapter = cloudFilesViewHolder?.adapter ?: return
            val current = cloudFilesViewHolder?.adapter ?: return
            adapter.setSelected(position, !current.isSelected(position))
        }
    }

    fun insertUrlSearchRecord(content: String) {
        // The true flag is passed as is to the view model's insertSearchRecord.
        vm.insertSearchRecord(content, true)
    }

    /**
     * The property getter is renamed to isViewModeValue on the JVM, so this function can keep the
     * name isViewMode without a signature clash.
     */
    fun isViewMode(): Boolean = isViewMode

    /**
     * The binding property already produces a getBinding getter on the JVM, so this function is
     * exported as bindingOf to avoid the clash.
     */
    @JvmName("bindingOf")
    fun getBinding(): SearchRecommendInnerBinding? = binding

    private fun viewFile(activity: FragmentActivity?, cloudFile: CloudFile, position: Int) {
        val isDir = cloudFile.isDir()
        val filename = cloudFile.fileName
        val path = cloudFile.filePath
        // The open is recorded for every file, folders included, before the handler is chosen.
        PathUtils.recordFileOpen(path, filename)
        val category = cloudFile.category
        // The order of checks picks the handler. Folders come first, then images by name, so an
        // image name with category 1 opens the image viewer rather than the player. Category 1 or
        // a video name plays as video. Archives open the unzip screen. Category 2 or a music name
        // plays as audio. Anything else goes to the generic opener.
        if (isDir) {
            enterDir(cloudFile)
        } else if (FileType.isImage(filename)) {
            viewImage(position)
        } else if (category == 1 || FileType.isVideo(filename)) {
            playMediaFile(0, cloudFile)
        } else if (FileType.isZipOrRarFile(filename)) {
            // Archives open only with a live activity; the other branches pass the activity as it
            // is.
            if (activity != null && !activity.isDestroyed) {
                DriveContext.openUnzipActivity(activity, cloudFile, path)
            }
        } else if (category == 2 || FileType.isMusic(filename)) {
            playMediaFile(1, cloudFile)
        } else if (activity != null) {
            DriveContext.openFile(
                activity,
                activity,
                cloudFile,
                "file_form_netdisk"
            )
        }
    }

    private fun viewImage(position: Int) {
        // With the name filter on, this uses the filtered image URI and a name selection;
        // otherwise it uses the full image URI with an empty selection.
        val uri = if (SearchMode.isNameFilterEnabled())
            CloudFileContract.Images.buildFilterUri(Account.getUid())
        else
            CloudFileContract.Images.buildUri(Account.getUid())
        val proj = CloudFileContract.Query.PROJECTION
        // Appending LIMIT 300 to the sort order caps the preview query at 300 rows.
        val sortOrder = SortOrder()
            .build() + " LIMIT 300"
        // Example: the search text it's becomes file_name like '%it''s%'.
        val selection = if (SearchMode.isNameFilterEnabled()) {
            // Quotes are doubled so that the search text stays inside the SQL literal
            "file_name like '%" + vm.searchText.replace("'", "''") + "%'"
        } else {
            ""
        }
        // The clicked list position goes into the parameters together with the query; the trailing
        // 4 is passed as is.
        val params = PreviewBeanLoaderParams(uri, proj, selection, null, sortOrder, position, 4)
        DriveContext.openImagePreviewActivity1(activity, params, null, null)
    }

    private fun playMediaFile(type: Int, cloudFile: CloudFile) {
        // Type 0 maps to media category 1 with the video suffix filter on server_path, and type 1
        // maps to category 2 with the music suffix filter. Any other type returns before anything
        // is opened. viewFile passes 0 for video and 1 for music.
        val uri = if (type == 0)
            CloudFileContract.MediaFiles.buildUri(1, Account.getUid())
        else if (type == 1)
            CloudFileContract.MediaFiles.buildUri(2, Account.getUid())
        else
            return
        val proj = CloudFileContract.Query.PROJECTION
        val selection = "" + (if (type == 0)
            FileType.getFileSelection("server_path", *FileType.VIDEO_SUFFIX)
        else if (type == 1)
            FileType.getFileSelection("server_path", *FileType.MUSIC_SUFFIX)
        else
            return)
        val sortOrder = SortOrder().build()
        DriveContext.playMediaFile(
            type,
            uri,
            proj,
            selection,
            null,
            sortOrder,
            cloudFile,
            cloudFile.filePath
        )
    }

    private fun onResourceClick(itemData: ShareResourceDataItem, fromSearchResult: Boolean) {
        // Search types 5 and 101 open the share link in the wrap page; every other type, including
        // none, opens the resource detail. Both paths report the click with the share fsId, but
        // the link path reports only when an activity is present.
        if (vm.searchType.value != 5 && vm.searchType.value != 101) {
            openResourceDetail(itemData, fromSearchResult)
            StatisticsReporter.reportClickWithValue(
                "search_result_share_resource_click", itemData.shareInfo.fsId.toString()
            )
            return
        }
        val link = itemData.shareInfo.link
        val ctx = activity ?: return
        DriveContext.shareOpenWrapPage(link, ctx, "search_result")
        StatisticsReporter.reportClickWithValue(
            "search_result_share_resource_click", itemData.shareInfo.fsId.toString()
        )
    }

    private fun openResourceDetail(itemData: ShareResourceDataItem, fromSearchResult: Boolean) {
        val activity = activity ?: return
        val isPlayable = ShareResourceUtil.isPlayableResource(itemData)
        // Playable items go to the TV play detail page. For the rest, a from value of 3 opens the
        // video activity only when youtubeInfo exists. Any other value waits for
        // DynamicPlayerSoManager.loadSo first.
        if (isPlayable) {
            activity.startTvPlayDetailPage(itemData)
            StatisticsReporter.reportClick("search_recommend_series_click")
        } else {
            if (itemData.from == 3) {
                itemData.youtubeInfo?.let {
                    YoutubeVideoActivity.start(activity, it.origin_res_id, itemData, 2)
                }
            } else {
                // A loading dialog that cannot be cancelled covers the wait for loadSo; each read
                // goes through the delegate, so the dismiss calls are null-safe.
                val weakDialog: Dialog? by WeakReferenceProperty<Dialog> {
                    LoadingDialog.build(activity, activity.getString(R.string.loading))
                }
                weakDialog?.setCancelable(false)
                weakDialog?.show()
                // If the library is ready and the activity is still alive, the detail page opens.
                // If it is not ready, the dialog is dismissed and the share link, if any, opens
                // instead. If it is ready but the activity is destroyed, nothing more happens.
                DynamicPlayerSoManager.getInstance(activity).loadSo("javaClass") { isSoReady ->
                    if (isSoReady) {
                        if (activity.isDestroyed) return@loadSo
                        weakDialog?.dismiss()
                        activity.openShareResourceDetailPage(itemData)
                    } else if (!activity.isDestroyed) {
                        weakDialog?.dismiss()
                        itemData.shareInfo.link?.let { link ->
                            openLink(activity, Uri.parse(link))
                        }
                    }
                }
            }
            StatisticsReporter.reportClick("search_recommend_movie_click")
        }
        // Every branch then traces the click: the event name depends on a youtubeInfo flag, the
        // source on fromSearchResult, and getTab supplies the search type text.
        val resourceName = if (itemData.youtubeInfo?.isFromYoutubeCrack == true) {
            "ytb_resource_click"
        } else {
            "resource_click"
        }
        val searchFrom = if (fromSearchResult) {
            "search_result"
        } else {
            "search"
        }
        EventTraceReporter.trace(
            resourceName,
            searchFrom,
            getTab() ?: ""
        ) {
            itemData.youtubeInfo?.amplitude?.let {
                setExtraSearchData(it)
            }
        }
        // The item's report URL is sent on each open, after the trace.
        ResourceActionUtil().reportAction(itemData.reportServerShortUrl)
    }
}
