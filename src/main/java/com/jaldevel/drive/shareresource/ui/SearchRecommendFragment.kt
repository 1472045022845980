/*
 * Runs the search screen for shared resources. Before a query it shows the recommendation view:
 * history, hot search words and resource tabs. While a search runs it hides those parts, and
 * afterwards it shows matching personal cloud files plus resource results. All state comes from
 * the SearchViewModel obtained with the share key. Observers registered in onViewCreated map its
 * page state, tab type, cloud file list and emptiness flags onto lazily built view holders that
 * wrap parts of the binding. Long-pressing a cloud file puts the title bar into edit mode, and
 * from then on the adapter's selection drives the bottom bar and the download, share, delete,
 * rename, move, copy and picture edit actions. In view mode, tapping a file opens it according to
 * its type through DriveContext.
 */
package com.jaldevel.drive.shareresource.ui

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
import androidx.fragment.app.FragmentActivity
import com.jaldevel.drive.BaseActivity
import com.jaldevel.drive.DynamicSoLoadManager
import com.jaldevel.drive.account.Account
import com.jaldevel.drive.base.utils.EventCenter
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.cloudfile.storage.db.CloudFileSortOrder
import com.jaldevel.drive.cloudfile.storage.db.SearchIndexState
import com.jaldevel.drive.cloudfile.utils.FileType
import com.jaldevel.drive.db.cloudfile.contract.CloudFileContract
import com.jaldevel.drive.extension.shareViewModels
import com.jaldevel.drive.kernel.android.ext.WeakDelegate
import com.jaldevel.drive.kernel.architecture.config.GlobalConfig
import com.jaldevel.drive.kernel.architecture.debug.DebugLog
import com.jaldevel.drive.lib_business_share_resource.R
import com.jaldevel.drive.lib_business_share_resource.databinding.FragmentSearchRecommendBinding
import com.jaldevel.drive.preview.image.PreviewBeanLoaderParams
import com.jaldevel.drive.shareresource.ShareResourceHelper
import com.jaldevel.drive.shareresource.model.HotSearchWordResponse
import com.jaldevel.drive.shareresource.model.ShareResourceDataItem
import com.jaldevel.drive.shareresource.ui.search.state.SearchPageState
import com.jaldevel.drive.shareresource.ui.search.view.SearchRefreshLayout
import com.jaldevel.drive.shareresource.ui.search.view.sticky.ObservableScrollView
import com.jaldevel.drive.shareresource.ui.search.viewholder.HotSearchItemViewHolder
import com.jaldevel.drive.shareresource.ui.search.viewholder.SearchCloudFilesViewHolder
import com.jaldevel.drive.shareresource.ui.search.viewholder.SearchHistoryViewHolder
import com.jaldevel.drive.shareresource.ui.search.viewholder.SearchResourcesViewHolder
import com.jaldevel.drive.shareresource.ui.search.viewholder.SearchSuggestionViewHolder
import com.jaldevel.drive.shareresource.util.ResourceReadReporter
import com.jaldevel.drive.shareresource.util.ScrollChangeManager
import com.jaldevel.drive.shareresource.util.openSeriesDetail
import com.jaldevel.drive.shareresource.viewmodel.SearchViewModel
import com.jaldevel.drive.statistics.logClick
import com.jaldevel.drive.statistics.logCommonClick
import com.jaldevel.drive.statistics.reportClick
import com.jaldevel.drive.statistics.reportEvent
import com.jaldevel.drive.statistics.toLog
import com.jaldevel.drive.ui.lottie.DynamicHostLottieView
import com.jaldevel.drive.ui.widget.BaseFragment
import com.jaldevel.drive.ui.widget.LoadingDialog
import com.jaldevel.drive.ui.widget.dialog.EditMoreDialog
import com.jaldevel.drive.ui.widget.dialog.EditMoreDialogBuilder
import com.jaldevel.drive.ui.widget.titlebar.AbstractTitleBar
import com.jaldevel.drive.ui.widget.titlebar.CommonTitleBar
import com.jaldevel.drive.ui.widget.titlebar.ITitleBarSelectedModeListener
import com.jaldevel.drive.util.isNightMode
import com.jaldevel.drive.util.recordViewedFile
import com.jaldevel.drive.vip.VipInfoManager
import com.jaldevel.drive.vip.ui.BusinessGuideActivity
import com.google.android.material.tabs.TabLayout
import com.torsavio.united.core.util.collection.toArrayList
import com.torsavio.united.widget.gone
import com.torsavio.united.widget.smartrefresh.impl.RefreshFooterWrapper
import com.torsavio.united.widget.smartrefresh.impl.RefreshHeaderWrapper
import com.torsavio.united.widget.visible
import com.torsavio.united.widget.visibleOrGone
import rubik.generate.context.jaldevel_com_jaldevel_drive_cloud_image.CloudImageContext
import rubik.generate.context.jaldevel_com_jaldevel_drive_files.FilesContext
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext

/**
 * Every holder and view lookup below is lazy and reads binding or view at first access, so none of
 * them may be touched before onCreateView has run.
 */
class SearchRecommendFragment : AbsShareResourceFeedFragment() {

    /**
     * Obtained through shareViewModels with the key from SearchViewModel.getShareKey(). Every
     * search state this fragment renders is read from this model, and every user action writes
     * back to it.
     */
    private val vm: SearchViewModel by shareViewModels(SearchViewModel.getShareKey())
    /**
     * Read from the "extra_search_video" argument that newInstance stores from its fromSearch
     * parameter. It is false when the fragment has no arguments.
     */
    private val fromVideo by lazy { arguments?.getBoolean("extra_search_video") ?: false }
    /**
     * Stays null when onCreateView gets no container. In that case every binding-based holder
     * below evaluates to null, and the UI calls on them do nothing.
     */
    var binding: FragmentSearchRecommendBinding? = null
        private set
    /**
     * Resolved once, and only when the host is a BaseActivity. Any other host leaves it null, so
     * edit mode, the selected count and select-all do nothing. Because lazy caches its first
     * value, a null cached before attachment stays null.
     */
    private val titleBar: CommonTitleBar? by lazy {
        var titleBar: CommonTitleBar? = null
        if (activity is BaseActivity) {
            titleBar = (activity as BaseActivity).titleBar
        }
        titleBar
    }
    /**
     * Evaluated once per fragment instance, so a change in the hot search switch only affects
     * fragments created later.
     */
    private val isEnableHotSearch by lazy { isHotSearchEnabled() }
    val scrollChangeManager by lazy { ScrollChangeManager() }
    /**
     * Because lazy caches its first value, the holder keeps wrapping the layout from whatever
     * binding existed at first access. If binding was still null then, the holder stays null.
     */
    private val historyViewHolder by lazy {
        binding?.layoutHistory?.let { SearchHistoryViewHolder(this, it) }
    }
    private val suggestionViewHolder by lazy {
        binding?.layoutSuggestion?.let { SearchSuggestionViewHolder(this, vm, it) }
    }
    /**
     * The three function references route the list's long click, click and selection change back
     * into this fragment's edit mode logic.
     */
    private val cloudFilesViewHolder by lazy {
        binding?.layoutCloudFiles?.let {
            SearchCloudFilesViewHolder(
                this,
                vm,
                it,
                ::onPersonFileLongClick,
                ::onPersonFileClick,
                ::onSelectedChanged,
            )
        }
    }
    /**
     * Built only when both the resources layout and the tab layout exist; otherwise it is null for
     * the fragment's lifetime.
     */
    private val resourcesViewHolder by lazy {
        binding?.layoutResources?.let { resourcesLayout ->
            binding?.tabLayout?.let { tabLayout ->
                SearchResourcesViewHolder(this, resourcesLayout, tabLayout)
            }
        }
    }
    /**
     * True means a tap opens the file. False means the title bar is in edit mode and taps toggle
     * selection instead.
     */
    private var isViewMode = true
    private val tabList by lazy { arrayListOf<TabLayout.Tab>() }
    private val tabStartPos by lazy { arrayListOf<Int>() }
    private var lastSelectTabPos = -1

    // 内部状态记录
    private var isResultLoadingMore = false

    private val loadingDialog: Dialog by lazy {
        LoadingDialog.build(requireContext(), getString(R.string.loading))
    }
    /**
     * Passed to DriveContext.onActivityResult. It is never reassigned here, so it always names the
     * root path "/".
     */
    private var currentDir = CloudFile("/")
    /**
     * Kept so that onConfigurationChanged can close the dialog that is open.
     */
    private var moreEditDialog: EditMoreDialog? = null
    /**
     * Registered with EventCenter in initBottomBar and unregistered in onDestroy.
     */
    private val fileOperateHandler by lazy { SearchFileOperateHandler(this, vm) }
    /**
     * Looked up in the fragment's view and cached on first use. The button fields below all read
     * from it, so they stay null if the view did not contain the bar at that moment.
     */
    private val bottomBarView: View? by lazy { view?.findViewById<View>(R.id.search_bottom_bar) }

    private val btnDownload: Button? by lazy { bottomBarView?.findViewById<Button>(R.id.search_download) }
    private val btnShare: Button? by lazy { bottomBarView?.findViewById<Button>(R.id.search_share) }
    private val btnDelete: Button? by lazy { bottomBarView?.findViewById<Button>(R.id.search_delete) }
    private val btnRename: Button? by lazy { bottomBarView?.findViewById<Button>(R.id.search_rename) }
    private val btnMore: Button? by lazy { bottomBarView?.findViewById<Button>(R.id.search_more) }
    private val clEditContainer: View? by lazy { bottomBarView?.findViewById(R.id.cl_edit_container) }
    private val buttonEdit: Button? by lazy { bottomBarView?.findViewById<Button>(R.id.search_edit) }
    /**
     * Holds the last result of isSupportPictureEdit (a single image selected). When it is true,
     * the delete button is hidden from the bar and delete is offered in the more dialog instead.
     */
    private var isButtonEditShow = true
    private var tabClickScroll = false

    // 当前的分类 Tab
    private var currentType = 0

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Without a container, no view is created, so onViewCreated and every observer setup are
        // skipped.
        container?.context ?: return null
        binding = FragmentSearchRecommendBinding.inflate(
            LayoutInflater.from(container.context),
            container,
            false,
        )
        // Calls reset on the shared model before any observer exists, so the first values the
        // observers receive are those left after reset.
        vm.reset()
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers registered here only deliver values once the view lifecycle is started. That
        // means initView has already wired the scroll view and empty view by the time the first
        // state arrives.
        initObserver()
        initView()
        binding?.rlRefresh?.apply {
            setEnableRefresh(true)
            // The header and the footer each get their own inflated progress view, because a
            // single view cannot be attached to two parents.
            setRefreshHeader(RefreshHeaderWrapper(getRefreshView()))
            setRefreshFooter(RefreshFooterWrapper(getRefreshView()))
            setOnRefreshListener { vm.refresh() }
            setOnLoadMoreListener { vm.loadMore() }
        }

        // Logs the tab show event whose name getTabShowEvent picks from currentType.
        getTabShowEvent().logClick()
    }

    private fun initObserver() {
        observerPageState()
        vm.loadMoreFinishEvent().observe(viewLifecycleOwner) {
            // Load-more completion only stops the footer. A refresh completion, below, stops both
            // the header and the footer.
            requireView().findViewById<SearchRefreshLayout>(R.id.search_refresh_layout).finishLoadMore()
        }
        vm.refreshFinishEvent().observe(viewLifecycleOwner) {
            requireView().findViewById<SearchRefreshLayout>(R.id.search_refresh_layout).apply {
                finishRefresh()
                finishLoadMore()
            }
        }

        // When true, suggestions are shown for the current tab type. If the tab type has no value
        // yet, the observer returns and nothing is shown.
        vm.showSuggestionLiveData().observe(viewLifecycleOwner) {
            DebugLog.d(TAG, "showSuggestion: $it")
            if (it) {
                val type = vm.tabType().value ?: return@observe
                suggestionViewHolder?.show(type)
            } else {
                suggestionViewHolder?.hide()
            }
        }
        vm.tabType().observe(
            viewLifecycleOwner
        ) {
            binding?.rlRefresh?.apply {
                // Tab type 6 turns off both pull-to-refresh and load-more, and every other tab
                // turns both on. The pending animations are then finished so that a spinner from
                // the previous tab does not keep running.
                setEnableRefresh(it != 6)
                setEnableLoadMore(it != 6)
            }
            binding?.rlRefresh?.finishLoadMore()
            binding?.rlRefresh?.finishRefresh()
        }
        // A true value hides the cloud file section and false does nothing here. Showing the
        // section is left to the cloudFiles observer and handleResultStateUI.
        vm.hideCloudFiles().observe(viewLifecycleOwner) { show ->
            if (show) {
                cloudFilesViewHolder?.hide()
            }
        }
        observeHotSearch()
    }

    /* --------------- UI状态记录 --------------- */

    /**
     * 观察页面加载状态
     */
    private fun observerPageState() {
        // The when covers all three page states, so each state change re-lays out history, hot
        // words, cloud files, resources and suggestions.
        vm.pageState().observe(viewLifecycleOwner) {
            when (it) {
                SearchPageState.Recommendation -> handleRecommendationStateUI()
                SearchPageState.Searching -> handleSearchingStateUI()
                SearchPageState.SearchResult -> handleResultStateUI()
            }
        }

        // Any change in resource emptiness re-runs the result layout, which acts only while the
        // page is in the SearchResult state.
        vm.resourceEmpty().observe(viewLifecycleOwner) {
            handleResultStateUI()
        }

        // A null list is ignored. An empty list is still handed to the holder before it is hidden,
        // so the adapter never keeps stale rows. A non-empty list becomes visible only in the
        // SearchResult state, and the resources holder is told which case applies. The title bar
        // and bottom bar are re-wired on every non-null emission.
        vm.cloudFiles().observe(viewLifecycleOwner) { list ->
            list ?: return@observe
            cloudFilesViewHolder?.setData(list, vm.getSearchText())

            if (list.isEmpty()) {
                cloudFilesViewHolder?.hide()
                resourcesViewHolder?.onCloudFilesEmpty()
            } else {
                if (vm.pageState().value == SearchPageState.SearchResult) {
                    cloudFilesViewHolder?.show()
                }
                resourcesViewHolder?.onCloudFilesShown()
            }
            initTitleBar()
            initBottomBar()
        }
    }

    /**
     * 观察热搜数据
     */
    private fun observeHotSearch() {
        // The observer is attached only when hot search is enabled. When it is disabled, the hot
        // search view is never filled.
        if (isEnableHotSearch) {
            vm.hotSearchWords().observe(viewLifecycleOwner) { response ->
                observeHotSearchResponse(response)
            }
        }
    }

    /**
     * 观察热搜响应数据
     */
    private fun observeHotSearchResponse(response: HotSearchWordResponse?) {
        // The hot search view is hidden in three cases: the response is null, its word list is
        // null or empty, or the page has left the Recommendation state.
        response ?: run {
            binding?.viewHotSearch?.root?.gone()
            return
        }
        val hotSearchWords = response.hotSearchWords
        if (hotSearchWords.isNullOrEmpty()) {
            binding?.viewHotSearch?.root?.gone()
            return
        }
        if (vm.pageState().value != SearchPageState.Recommendation) {
            binding?.viewHotSearch?.root?.gone()
            return
        }
        binding?.viewHotSearch?.root?.visible()
        // 清空并添加热搜词
        binding?.viewHotSearch?.flFlowLayout?.apply {
            // Existing chips are removed first, so each emission replaces the words instead of
            // appending to them.
            removeAllViews()
            hotSearchWords.forEach { hotWord ->
                HotSearchItemViewHolder(
                    this, object : HotSearchItemViewHolder.OnItemClickCallback {
                        override fun onItemClick(word: String) {
                            // Clicks do nothing unless the host is a NewSearchActivity. Otherwise
                            // the word is put into the search box, the hot words are hidden, the
                            // click is reported with the word, and then the search runs.
                            val searchActivity = activity as? NewSearchActivity ?: return
                            searchActivity.mSearchBox?.setText(word)
                            binding?.viewHotSearch?.root?.gone()
                            "hot_search_item_click".reportClick(
                                getPageName(),
                                "hotsearch",
                                "",
                            ) {
                                addQueryParam(hotWord)
                            }
                            doSearch(word)
                        }
                    }) { null }.apply {
                    bindHotWord(hotWord)
                }.also {
                    addView(it.itemView)
                }
            }
        }
    }

    /* --------------- UI基础初始化 --------------- */

    private fun initView() {
        // Every scroll change is forwarded to the resources holder. If the scroll view is gone by
        // the time the callback fires, the callback returns without forwarding.
        binding?.scrollView
            ?.setScrollStateListener(object : ObservableScrollView.ScrollStateListener {
                override fun onScrollChanged(sv: ObservableScrollView?, l: Int, t: Int, oldL: Int, oldT: Int) {
                    resourcesViewHolder?.refreshScrollState(binding?.scrollView ?: return)
                }
            })
        binding?.tryEmpty(isNightMode())
        binding?.emptyView?.setOnClickListener(this::onEmptyViewClick)
    }

    /**
     * Switches the model to just-browse mode, puts the localized just_browse text into the search
     * box, and searches for that text. The report then sends the tab type as a string, which is
     * "null" when no tab is set.
     */
    private fun onEmptyViewClick(v: View) {
        vm.onJustBrowse()
        val word = v.context.getString(R.string.just_browse)
        (activity as? NewSearchActivity)?.mSearchBox?.setText(word)
        // 执行文字搜索
        vm.search(word)
        "search_result_explore_click".reportEvent(
            "search_result",
            vm.tabType().value.toString(),
        ) {
            addTypeParam()
        }
    }

    /* --------------- 状态页面UI --------------- */

    /**
     * handle 搜索推荐页面
     */
    private fun handleRecommendationStateUI() {
        // Hot words are shown again only if the flow layout already holds chips from an earlier
        // response. This method never creates chips itself.
        if (isEnableHotSearch) {
            val flLayout = binding?.viewHotSearch?.flFlowLayout
            val childCount = flLayout?.childCount ?: 0
            if (childCount > 0 && vm.pageState().value == SearchPageState.Recommendation) {
                binding?.viewHotSearch?.root?.visible()
            }
        }
        // The recommendation layout shows history and resources and hides the empty view, the
        // cloud files and the suggestions.
        historyViewHolder?.show()
        binding?.emptyView?.gone()
        cloudFilesViewHolder?.hide()
        resourcesViewHolder?.show()
        suggestionViewHolder?.hide()
    }

    /**
     * handle 搜索过程页面
     */
    private fun handleSearchingStateUI() {
        (context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.apply {
            // apply is inline, so this return leaves handleSearchingStateUI itself. With no view,
            // the history, resources and hot search views below are not hidden either.
            hideSoftInputFromWindow(view?.windowToken ?: return, 0)
        }
        historyViewHolder?.hide()
        resourcesViewHolder?.hide()
        binding?.viewHotSearch?.root?.gone()
    }

    /**
     * handle 搜索结果页面
     */
    private fun handleResultStateUI() {
        // 搜索页
        if (vm.pageState().value == SearchPageState.SearchResult) {
            // The full empty page is shown only when resources are flagged empty and the cloud
            // file list is an actual empty list. If the list is still null, the comparison is
            // false and the normal result layout is used.
            if (vm.resourceEmpty().value == true && vm.cloudFiles().value?.isEmpty() == true) {
                cloudFilesViewHolder?.hide()
                resourcesViewHolder?.hide()
                binding?.emptyView?.visible()
                return
            }
            if (cloudFilesViewHolder?.isEmpty() == false) {
                cloudFilesViewHolder?.show()
            }
            resourcesViewHolder?.show()
            binding?.emptyView?.gone()
        }
    }

    /**
     * Public entry point for starting a text search. The hot search chips use it as well.
     */
    fun doSearch(searchText: String) {
        vm.search(searchText)
    }

    /**
     * Inflated without a parent and with its Lottie head already playing. It is called once for
     * the refresh header and once for the footer.
     */
    private fun getRefreshView(): View {
        val footView = LayoutInflater.from(context)
            .inflate(R.layout.share_layout_progress_footer_refresh, null)
        footView.findViewById<DynamicHostLottieView?>(R.id.ivHead)?.playAnimation()
        return footView
    }

    /**
     * A currentType of 3 selects the series tab show event; any other value selects the movie
     * event.
     */
    private fun getTabShowEvent(): String {
        return if (currentType == 3) {
            "search_recommend_series_tab_show"
        } else {
            "search_recommend_before_movie_show"
        }
    }

    companion object {

        /**
         * Stores fromSearch under "extra_search_video", which the fromVideo field reads back.
         */
        fun newInstance(fromSearch: Boolean): SearchRecommendFragment {
            return SearchRecommendFragment().apply {
                arguments = com.torsavio.kotlin.extension.Bundle {
                    putBoolean("extra_search_video", fromSearch)
                }
            }
        }

        /**
         * Log tag for DebugLog.
         */
        private const val TAG = "SearchRecommendFragment"
        private const val TARGET_PATH = "/From：Remote Upload"

        // 打开目录
        private const val SEARCH_OPEN_DIR = 10010
    }

    /**
     * 插入网址搜索记录
     * @param site 网址
     * */
    fun insertUrlSearchRecord(site: String) {
        vm.insertSearchRecord(site, true)
    }

    fun getCurrentSearchText(): String {
        return vm.getSearchText()
    }

    /**
     * Both listeners are set again on every cloud file emission. Entering edit mode flips
     * isViewMode and shows the bottom bar. Returning to normal mode clears the adapter's selection
     * before hiding the bar.
     */
    private fun initTitleBar() {
        titleBar?.setEditModeListener(object : AbstractTitleBar.EditModeListener {
            override fun switchToEditMode() {
                isViewMode = false
                enterEditMode(true)
            }

            override fun switchToNormalMode() {
                isViewMode = true
                cloudFilesViewHolder?.getAdapter()?.clearSelection()
                enterEditMode(false)
            }
        })
        titleBar?.setSelectedModeListener(object : ITitleBarSelectedModeListener {
            override fun onCancelClick() {
                titleBar?.switchToNormalMode()
            }

            // Select-all is delegated to the adapter, and the resulting selection change reaches
            // onSelectedChanged through the holder's callback.
            override fun onSelectAllClick() {
                cloudFilesViewHolder?.getAdapter()?.selectAll()
            }
        })
    }

    fun isViewMode(): Boolean {
        return isViewMode
    }

    /**
     * Unregistering happens in onDestroy, not when the view is destroyed, so the handler stays
     * registered across view recreation for as long as the fragment lives.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventCenter.unregisterEventHandler(fileOperateHandler)
    }

    /**
     * Without an activity, nothing is wired and the handler is not registered. Every click lambda
     * below captures this activity instance.
     */
    private fun initBottomBar() {
        val activity = activity ?: return
        EventCenter.registerEventHandler(fileOperateHandler)

        btnDownload?.setOnClickListener {
            onDownloadClick(activity)
        }
        btnShare?.setOnClickListener {
            onShareClick(activity)
        }
        btnDelete?.setOnClickListener {
            onDeleteClick(activity)
        }
        btnRename?.setOnClickListener {
            onRenameClick(activity)
        }
        btnMore?.setOnClickListener {
            showMoreAction(activity)
        }
        // The picture edit button starts hidden. Its click opens the image editor for VIP users
        // and the business guide page for everyone else.
        buttonEdit?.gone()
        buttonEdit?.setOnClickListener {
            onPictureEditClick(activity)
        }
    }

    /**
     * Returns an empty list when the holder or adapter is missing, so the actions below receive an
     * empty list rather than failing.
     */
    private fun selectedFiles(): List<CloudFile> {
        return cloudFilesViewHolder?.getAdapter()?.getSelectedFiles() ?: emptyList()
    }

    /**
     * Download, share and delete each end edit mode through onFileOperateFinished once the
     * callback fires.
     */
    private fun onDownloadClick(activity: FragmentActivity) {
        CloudImageContext.download(activity, selectedFiles()) {
            onFileOperateFinished()
        }
    }

    private fun onShareClick(activity: FragmentActivity) {
        CloudImageContext.share(activity, selectedFiles()) {
            onFileOperateFinished()
        }
    }

    private fun onDeleteClick(activity: FragmentActivity) {
        FilesContext.deleteFiles(activity, selectedFiles()) {
            onFileOperateFinished()
        }
    }

    /**
     * Rename acts on the first selected file and has no completion callback, so edit mode stays on
     * afterwards. setBottomBtnEnable enables the button only when exactly one file is selected.
     */
    private fun onRenameClick(activity: FragmentActivity) {
        val cloudFile = selectedFiles().getOrNull(0) ?: return
        FilesContext.renameFile(activity, cloudFile)
    }

    private fun onPictureEditClick(activity: FragmentActivity) {
        // Non-VIP users are sent to BusinessGuideActivity instead of the editor.
        if (VipInfoManager.isVip()) {
            val cloudFile = selectedFiles().getOrNull(0) ?: return
            FilesContext.openImageEditPage(activity, cloudFile) {
                onFileOperateFinished()
            }
        } else {
            context?.let { context ->
                BusinessGuideActivity.start(context, -1, 10025)
            }
        }
    }

    /**
     * The bar is shown or hidden with the mode. isButtonEditShow is recomputed from the current
     * selection, and the delete button is visible exactly when that value is false.
     */
    private fun enterEditMode(show: Boolean) {
        bottomBarView?.visibleOrGone(show)
        isButtonEditShow = isSupportPictureEdit()
        btnDelete?.visibleOrGone(!isButtonEditShow)
    }

    /**
     * Returns early without touching any button when there is no adapter. For example, with two
     * files selected, download, share, delete and more are enabled, but rename and edit are
     * disabled. With one image selected and delete showing, delete is hidden and moves into the
     * more dialog.
     */
    private fun setBottomBtnEnable() {
        val selectedItemList = cloudFilesViewHolder?.getAdapter()?.getSelectedFiles() ?: return
        val nSize = selectedItemList.size
        btnDownload?.isEnabled = nSize > 0
        btnShare?.isEnabled = nSize > 0
        btnDelete?.isEnabled = nSize > 0
        btnRename?.isEnabled = nSize == 1
        btnMore?.isEnabled = nSize > 0
        buttonEdit?.isEnabled = isSupportPictureEdit()
        if (btnDelete?.isShown == true
            && isSupportPictureEdit()
        ) {
            btnDelete?.gone()
            isButtonEditShow = true
        }

    }

    /**
     * 判断选中内容是否支持图片编辑
     */
    private fun isSupportPictureEdit(): Boolean {
        // True only when exactly one file is selected and that file is an image. A null adapter or
        // any other count gives false.
        val selectedItemList = cloudFilesViewHolder?.getAdapter()?.getSelectedFiles()
        if (selectedItemList?.size == 1
            && selectedItemList[0].isImage()) {
            return true
        }
        return false
    }

    /**
     * A new dialog is built on every tap. Move and copy are always offered. Move to safe box is
     * offered only when the "key_safe_box_pwd_already_init" flag is true, and delete only while
     * isButtonEditShow keeps it out of the bottom bar. build may return null, in which case
     * nothing is shown.
     */
    private fun showMoreAction(activity: FragmentActivity) {
        val editBuilder = EditMoreDialogBuilder(activity)
        editBuilder.addButton(
            R.string.move, R.drawable.cloudfile_popmenu_move_selector
        ) {
            onMoveClick(activity)
        }
        editBuilder.addButton(R.string.copy, R.drawable.popmenu_copy_selector) {
            onCopyClick(activity)
        }
        if (GlobalConfig.getInstance()
                .getBoolean("key_safe_box_pwd_already_init", false)
        ) {
            editBuilder.addButton(
                R.string.move_to_safebox,
                R.drawable.cloudfile_popmenu_moveto_safebox_action_selector,
            ) {
                onMoveToSafeBoxClick(activity)
            }
        }
        if (isButtonEditShow) {
            editBuilder.addButton(
                R.string.delete,
                R.drawable.cloudfile_popmenu_delete_action_selector,
            ) {
                onDeleteMoreClick(activity)
            }
        }
        moreEditDialog = editBuilder.build().also {
            it?.show()
        }
    }

    private fun onMoveClick(activity: FragmentActivity) {
        // Move and copy pass no completion callback here, so the title bar stays in edit mode
        // after they are started.
        DriveContext.onMoveButtonClick(
            activity,
            4,
            selectedFiles().toArrayList(),
            "",
        )
    }

    private fun onCopyClick(activity: FragmentActivity) {
        val selectedItemList = cloudFilesViewHolder?.getAdapter()?.getSelectedFiles() ?: return
        // toArrayList is treated as nullable, and a null result cancels the copy.
        val arrayList = selectedItemList.toArrayList() ?: return
        DriveContext.onCopyButtonClick(activity, arrayList)
    }

    private fun onMoveToSafeBoxClick(activity: FragmentActivity) {
        val selectedItemList = cloudFilesViewHolder?.getAdapter()?.getSelectedFiles() ?: return
        val arrayList = selectedItemList.toArrayList() ?: return
        DriveContext.onMoveButtonClick(
            activity,
            1,
            arrayList,
            ""
        )
    }

    private fun onDeleteMoreClick(activity: FragmentActivity) {
        val selectedItemList = cloudFilesViewHolder?.getAdapter()?.getSelectedFiles() ?: return
        FilesContext.deleteFiles(activity, selectedItemList) {
            onFileOperateFinished()
        }
    }

    /**
     * Every activity result, whatever its request code, is forwarded with the current selection
     * and currentDir. It is dropped when there is no activity, holder or adapter.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val activity = activity ?: return
        val selectedItemList = cloudFilesViewHolder?.getAdapter()?.getSelectedFiles() ?: return
        val arrayList = selectedItemList.toArrayList() ?: return
        DriveContext.onActivityResult(
            activity,
            arrayList,
            currentDir,
            requestCode,
            resultCode,
            data
        )
    }

    /**
     * Public so that callers outside this class can end edit mode after an operation. All it does
     * is ask the title bar to switch to normal mode.
     */
    fun onFileOperateFinished() {
        titleBar?.switchToNormalMode()
    }

    /**
     * The open more dialog is closed and the reference dropped, so the user has to reopen it after
     * the configuration change.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        moreEditDialog?.close()
        moreEditDialog = null
    }

    /* --------------- 子viewHolder 回调 --------------- */

    /**
     * 个人文件的长按事件
     *
     * @param position 长按的位置
     */
    private fun onPersonFileLongClick(position: Int) {
        // In view mode, a long press sets the counter to 0 of the list size, switches the title
        // bar to edit mode, and then selects the pressed row. In edit mode, a long press toggles
        // the row just like a click.
        if (isViewMode) {
            titleBar?.apply {
                setSelectedNum(0, cloudFilesViewHolder?.getAdapter()?.getList()?.size ?: 0)
            }
            titleBar?.switchToEditMode()
            cloudFilesViewHolder?.getAdapter()?.setSelected(position, true)
        } else {
            val adapter = cloudFilesViewHolder?.getAdapter() ?: return
            val holder = cloudFilesViewHolder?.getAdapter() ?: return
            adapter.setSelected(position, !holder.isSelected(position))
        }
    }

    /**
     * 个人文件的点击事件
     *
     * @param cloudFile 点击的文件
     */
    private fun onPersonFileClick(cloudFile: CloudFile?, position: Int) {
        // A null file or a detached fragment ends the click with no log. Otherwise the click event
        // is logged in both modes.
        val item = cloudFile ?: return
        val activity = activity ?: return
        if (isViewMode) {
            viewFile(activity, item, position)
        } else {
            val adapter = cloudFilesViewHolder?.getAdapter()
            if (adapter != null) {
                val holder = cloudFilesViewHolder?.getAdapter() ?: return
                adapter.setSelected(position, !holder.isSelected(position))
            }
        }
        "search_result_person_file_click".logCommonClick()
    }

    /**
     * apply is inline, so these returns leave onSelectedChanged itself. Without an adapter or
     * list, neither the title count nor the bottom buttons are updated.
     */
    private fun onSelectedChanged() {
        titleBar?.apply {
            val selectedCount = cloudFilesViewHolder?.getAdapter()?.getSelectedCount() ?: return
            setSelectedNum(selectedCount, cloudFilesViewHolder?.getAdapter()?.getList()?.size ?: return)
        }
        setBottomBtnEnable()
    }

    private fun checkActivityValid(): Boolean {
        val activity = activity ?: return false
        return !activity.isFinishing
    }

    private fun viewFile(
        activity: FragmentActivity,
        cloudFile: CloudFile,
        position: Int
    ) {
        // The view is recorded for every file type before dispatching. The checks run in order:
        // folder, image name, category 1 or video name, zip or rar, category 2 or music name, then
        // the generic opener. For example, a non-image file of category 1 is played as video
        // whatever its name.
        val isDir = cloudFile.isDir
        val fileName = cloudFile.fileName
        val filePath = cloudFile.filePath
        recordViewedFile(filePath, fileName)
        val category = cloudFile.category
        if (isDir) {
            enterDir(cloudFile)
        } else if (FileType.isImage(fileName)) {
            viewImage(position)
        } else if (category == 1 || FileType.isVideo(fileName)) {
            playMediaFile(0, cloudFile)
        } else if (FileType.isZipOrRarFile(fileName)) {
            // Unzipping is skipped once the activity has been destroyed.
            if (activity.isDestroyed) {
                return
            }

            DriveContext.openUnzipActivity(activity, cloudFile, filePath)
        } else if (category == 2 || FileType.isMusic(fileName)) {
            playMediaFile(1, cloudFile)
        } else {
            DriveContext.openFile(
                activity,
                activity,
                cloudFile,
                "file_form_netdisk",
            )
        }
    }

    /**
     * Opens the folder with SEARCH_OPEN_DIR as the request code, passing the fragment's activity
     * as it is.
     */
    private fun enterDir(cloudFile: CloudFile) {
        DriveContext.openDirActivityForResult(
            activity,
            cloudFile,
            SEARCH_OPEN_DIR,
        )
    }

    /**
     * When the search index state is successful, the preview queries the full-text search URI,
     * filtered by a LIKE on the search text. Otherwise it queries the plain search URI with an
     * empty selection. Single quotes are doubled, so "it's" becomes file_name like '%it''s%'.
     */
    private fun viewImage(position: Int) {
        val contentUri = if (SearchIndexState.isSuccessful()) {
            CloudFileContract.Search.buildFullTextSearchUri(Account.getUid())
        } else {
            CloudFileContract.Search.buildSearchUri(Account.getUid())
        }
        val projection = CloudFileContract.Query.PROJECTION
        var orderBy = CloudFileSortOrder().getOrderBy()
        // Appending LIMIT to the ORDER BY clause caps the preview query at 300 rows.
        orderBy = "$orderBy LIMIT 300"
        // 搜索词中的单引号需转义，避免破坏 SQL 语句
        val selection = if (SearchIndexState.isSuccessful()) {
            "file_name like '%" + vm.getSearchText()?.replace("'", "''") + "%'"
        } else {
            ""
        }
        val bean = PreviewBeanLoaderParams(
            contentUri,
            projection, selection, null,
            orderBy,
            position, 4
        )

        DriveContext.openImagePreviewActivity1(
            activity, bean, null,
            null,
        )
    }

    private fun playMediaFile(mediaType: Int, cloudFile: CloudFile) {
        // Media type 0 uses the category 1 URI and media type 1 uses category 2. Any other value
        // returns without playing anything.
        val contentUri: Uri = if (mediaType == 0) {
            CloudFileContract.Category.buildCategoryUri(
                1,
                Account.getUid()
            )
        } else if (mediaType == 1) {
            CloudFileContract.Category.buildCategoryUri(
                2,
                Account.getUid()
            )
        } else {
            return
        }
        val projection = CloudFileContract.Query.PROJECTION
        var order: String? = ""
        if (mediaType == 0) {
            // The suffix filter is accumulated in order and the sort clause is placed in
            // selection. Both are passed positionally to DriveContext.playMediaFile.
            order += FileType.getFileSelection("server_path", FileType.VIDEO_SUFFIX)
        } else if (mediaType == 1) {
            order += FileType.getFileSelection("server_path", FileType.MUSIC_SUFFIX)
        } else {
            return
        }
        val selection = CloudFileSortOrder().getOrderBy()
        DriveContext.playMediaFile(
            mediaType,
            contentUri,
            projection,
            order,
            null,
            selection,
            cloudFile,
            cloudFile.filePath,
        )
    }

    /* --------------- 网盘分享网址资源 --------------- */

    /**
     * 点击资源
     * */
    private fun onResourceClick(itemData: ShareResourceDataItem, fromSearchResult: Boolean) {
        // Tab types 5 and 101 open the share link wrapper page instead of a detail page. let is
        // inline, so with no activity the method returns before logging.
        if (vm.tabType().value == 5
            || vm.tabType().value == 101
        ) {
            val shareInfo = itemData.shareInfo
            shareInfo.link.let {
                val activity = activity ?: return
                DriveContext.shareOpenWrapPage(it, activity, "search_result")
                "search_result_share_resource_click".toLog(itemData.shareInfo.fsId.toString())
            }
            return
        }
        openResourceDetail(itemData, fromSearchResult)
        "search_result_share_resource_click".toLog(itemData.shareInfo.fsId.toString())
    }

    /**
     * Series open the series detail page. Items whose from is 3 open the YouTube player only when
     * youtubeInfo is present. All other items show a non-cancelable loading dialog until the
     * dynamic library load callback starts MediaResourceActivity.
     */
    private fun openResourceDetail(itemData: ShareResourceDataItem, fromSearchResult: Boolean) {
        val activity = activity ?: return
        val isSeries = ShareResourceHelper.isSeries(itemData)
        if (isSeries) {
            openSeriesDetail(activity, itemData)
            "search_recommend_series_click".logCommonClick()
        } else {
            if (itemData.from == 3) {
                itemData.youtubeInfo?.let { youtubeInfo ->
                    YoutubeVideoActivity.startWithDefaults(
                        activity,
                        youtubeInfo.origin_res_id,
                        itemData,
                        2,
                    )
                }
            } else {
                val weakDialog by WeakDelegate<Dialog> {
                    LoadingDialog.build(activity, activity.getString(R.string.loading))
                }
                weakDialog?.setCancelable(false)
                weakDialog?.show()
                DynamicSoLoadManager.from(activity)
                    .load("javaClass") {
                        MediaResourceActivity.startWithDefaults(
                            activity,
                            itemData,
                            MediaResourceActivity.MEDIA_MOVIE_FROM,
                        )
                        weakDialog?.dismiss()
                    }
            }
            "search_recommend_movie_click".logCommonClick()
        }
        // The click is reported as a YouTube resource click or as a plain resource click, with the
        // source set to "search_result" or "search". The read report is sent afterwards in every
        // case.
        val type = itemData.youtubeInfo
        if (type?.isFromYoutubeCrack() == true) {
            "ytb_resource_click".reportEvent(
                if (fromSearchResult) "search_result" else "search",
                getTab().orEmpty(),
            ) {
                addResourceParams(itemData)
            }
        } else {
            "resource_click".reportEvent(
                if (fromSearchResult) "search_result" else "search",
                getTab().orEmpty(),
            ) {
                addResourceParams(itemData)
            }
        }

        // 发送阅读标识
        ResourceReadReporter().report(itemData.reportServerShortUrl)
    }

    override fun onBackKeyPressed(): Boolean {
        // The current child fragment of the resources holder handles back first. Only if it does
        // not consume the press does the base behaviour run.
        val currentFragment = resourcesViewHolder?.getCurrentFragment()
        if ((currentFragment as? BaseFragment)?.onBackKeyPressed() == true) {
            return true
        }
        return super.onBackKeyPressed()
    }

    override fun getPageName(): String = "search"

    /**
     * vm.tabType().value.toString() gives "null" when no tab is set, so the orEmpty calls on
     * getTab never produce an empty string.
     */
    override fun getTab(): String = vm.tabType().value.toString()
}
