/*
 * Runs the share-resource search screen. It reads an optional starting query from the arguments
 * and wires the search box, the hot-word tags and the pull-to-refresh list. Queries go to
 * SearchAggregationViewModel, and its searchLiveData is rendered into a SearchAggregationAdapter
 * that is created once and then updated. Hot words and the hint index come from
 * ShareResourceFeedViewModel: a ViewFlipper rotates the hint, and a main-thread handler restarts
 * the rotation five seconds after the box is cleared. doSearch records inputType, which the
 * result-click handlers later read to choose their statistics events. Nearly every step goes
 * through requireView(), so the setup must run while a view exists.
 */
package com.cyviren.compass.shareresource.ui

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.BaseShellApplication
import com.jaldevel.drive.kernel.android.ext.WeakReferenceProperty
import com.jaldevel.drive.kernel.locale.LocaleUtils
import com.jaldevel.drive.kernel.util.ToastUtils
import com.torsavio.kotlin.extension.e
import com.torsavio.united.core.util.UrlUtils
import com.torsavio.united.widget.hide
import com.torsavio.united.widget.setVisible
import com.torsavio.united.widget.show
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.DynamicPlayerSoManager
import com.cyviren.compass.business.widget.NetSearchEntryWayLayout
import com.cyviren.compass.business.widget.common.text.HtmlTagHandler
import com.cyviren.compass.business.widget.flowlayout.FlowLayout
import com.cyviren.compass.business.widget.flowlayout.TagAdapter
import com.cyviren.compass.business.widget.flowlayout.TagFlowLayout
import com.cyviren.compass.business.widget.pullrefresh.CustomPullToRefreshLayout
import com.cyviren.compass.config.RemoteConfigHolder
import com.cyviren.compass.shareresource.model.SearchResultDSite
import com.cyviren.compass.shareresource.model.SearchResultSeed
import com.cyviren.compass.shareresource.model.ShareResourceDataItem
import com.cyviren.compass.shareresource.ui.adapter.SearchAggregationAdapter
import com.cyviren.compass.shareresource.viewmodel.SearchAggregationViewModel
import com.cyviren.compass.shareresource.viewmodel.ShareResourceFeedViewModel
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.ui.widget.BaseFragment
import com.cyviren.compass.ui.widget.LoadingDialog
import com.cyviren.compass.viewmodel.AppViewModelFactory
import rubik.generate.context.jaldevel_com_jaldevel_drive_network_search.SearchContext
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext

class ShareResourceSearchFragment : BaseFragment() {

    companion object Factory {

        /**
         * The bundle becomes the arguments, or an empty Bundle when it is null, so onCreate can
         * always read the search-text key from it.
         */
        fun create(
            type: ShareResourceDataItem.ShareResourceType,
            bundle: Bundle?
        ): ShareResourceSearchFragment {
            return ShareResourceSearchFragment().apply {
                arguments = bundle ?: Bundle()
            }
        }
    }

    /**
     * Built on first access, because requireContext() needs an attached fragment. One instance is
     * shown and dismissed by searches, paging, the hot-word batch swap and seed copies.
     */
    private val loadingDialog: Dialog by lazy {
        LoadingDialog.build(requireContext(), getString(2132283103))
    }

    /**
     * Scoped to this fragment through the app-wide factory. Resolving it throws
     * IllegalStateException when the host application is not a BaseApplication, and also when
     * activity is null, since a null application fails the same check.
     */
    private val searchAggregationViewModel: SearchAggregationViewModel by lazy {
        val application = activity?.application
        if (application is BaseApplication) {
            ViewModelProvider(
                this,
                AppViewModelFactory.getInstance(application)
            )[SearchAggregationViewModel::class.java]
        } else {
            throw IllegalStateException("curApplication($application) is not BaseApplication")
        }
    }

    /**
     * Same scoping and failure rule as above. It supplies the hot-word list and the page index
     * that drive the rotating hint and the blank-input fallback in doSearch.
     */
    private val videoResourcesViewModel: ShareResourceFeedViewModel by lazy {
        val application = activity?.application
        if (application is BaseApplication) {
            ViewModelProvider(
                this,
                AppViewModelFactory.getInstance(application)
            )[ShareResourceFeedViewModel::class.java]
        } else {
            throw IllegalStateException("curApplication($application) is not BaseApplication")
        }
    }

    /**
     * Handles plain messages; the text watcher sends what = 1 five seconds after a field becomes
     * empty. Flipping restarts only if the current input is still empty and at least one hot word
     * exists.
     */
    private val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // The non-safe let still runs when no EditText is current. It then sees null, which
            // isNullOrEmpty treats as empty.
            getCurrentSearchtext()?.text.let {
                if (it.isNullOrEmpty()) {
                    val hotWords = videoResourcesViewModel.hotWords.value
                    if ((hotWords?.size ?: 0) > 0) {
                        requireView().findViewById<ViewFlipper>(R.id.viewflipper)?.startFlipping()
                    }
                }
            }
        }
    }

    private var searchText: String? = null

    private var searchAggregationAdapter: SearchAggregationAdapter? = null

    private var emptyViewHotWordsObserver: Observer<List<String>?>? = null

    /**
     * Read by the item, seed and site click handlers to choose between hotword and input
     * result-click events.
     */
    private var inputType = "writing" // 标识是手动输入还是默认搜索词 "tag"标识输入热搜词搜索，"writing"标识输入关键词搜索

    /**
     * It starts at construction time, so a feedback click within 300 ms of the fragment being
     * created is ignored as well.
     */
    private var gapTime = System.currentTimeMillis() // 上次点击反馈的时间，用于防止重复点击

    /**
     * False when requireActivity() throws because the fragment is detached (runCatching turns that
     * into null) or when the activity is finishing. Async callbacks check it before touching the
     * shared dialog.
     */
    private fun checkActivityValid(): Boolean {
        val fragActivity = runCatching { requireActivity() }
            .getOrNull()

        if (fragActivity == null) return false
        return !fragActivity.isFinishing
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only this key is read. When it is present, onViewCreated fills the box with it and
        // searches at once.
        arguments?.let {
            searchText = it.getString("extra_share_resource_search_text")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The inflated layout is also stored in the base class field before it is returned.
        mLayoutView = inflater.inflate(R.layout.share_resource_search_fragment, container, false)
        return mLayoutView
    }

    override fun onDestroy() {
        // Adapter release is tied to fragment destruction, not to onDestroyView, because the field
        // outlives the view.
        searchAggregationAdapter?.release()
        super.onDestroy()
    }

    override fun onDestroyView() {
        // Drops the pending flip restart and the posted focus request. Both call requireView(),
        // which would throw once the view is gone.
        handler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    /**
     * The title bar, the list, the observers and the hot-word hooks are set up before the optional
     * initial search. By then the box, the watcher and the result observer all exist when doSearch
     * fills the text and starts loading.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        StatisticsReporter.reportShow("share_resource_search_page_show")
        initTitleBar()
        initView()
        initData()
        initHotWords()
        // Setting the text fires the text watcher on the current field, which shows the delete
        // button and stops the hint flipping before the search starts.
        if (searchText != null) {
            getCurrentSearchtext()?.setText(searchText)
            doSearch()
        }
    }

    private fun initTitleBar() {
        // The back button finishes the whole host activity, not just this fragment.
        requireView().findViewById<ImageView>(R.id.left_button).setOnClickListener {
            activity?.finish()
        }
        // Shared by both fields. Non-empty text shows the delete button and stops flipping. Empty
        // text hides the button and reschedules message 1, so flipping resumes after 5 s of
        // emptiness. A null sequence is ignored.
        val textWatcher: TextWatcher = object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val text = s?.toString() ?: return

                if (text.isNotEmpty()) {
                    requireView().findViewById<ImageView>(R.id.delete_button).show()
                    requireView().findViewById<ViewFlipper>(R.id.viewflipper)?.stopFlipping()
                } else {
                    requireView().findViewById<ImageView>(R.id.delete_button).hide()
                    // Removing first keeps at most one restart pending, so clearing the box
                    // repeatedly never stacks delayed messages.
                    handler.removeMessages(1)
                    handler.sendEmptyMessageDelayed(1, 5000)
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        }

        // Both fields get identical listeners because getCurrentSearchtext reads whichever child
        // the ViewFlipper is showing, and either one may be the field in use.
        requireView().findViewById<TextView>(R.id.search_text_foreground)
            .addTextChangedListener(textWatcher)
        requireView().findViewById<TextView>(R.id.search_text_background)
            .addTextChangedListener(textWatcher)
        // Returning false leaves the IME action unconsumed after the search is triggered.
        requireView().findViewById<TextView>(R.id.search_text_foreground)
            .setOnEditorActionListener { _: TextView?, actionId: Int, _: KeyEvent? ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    StatisticsReporter.reportClick("share_resource_search_button_click")
                    doSearch()
                }
                false
            }
        requireView().findViewById<TextView>(R.id.search_text_background)
            .setOnEditorActionListener { _: TextView?, actionId: Int, _: KeyEvent? ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    StatisticsReporter.reportClick("share_resource_search_button_click")
                    doSearch()
                }
                false
            }
        requireView().findViewById<TextView>(R.id.search_btn).setOnClickListener {
            StatisticsReporter.reportClick("share_resource_search_button_click")
            doSearch()
        }
        // Clearing both fields fires the watcher with empty text, which hides this button and
        // schedules the flip restart.
        requireView().findViewById<ImageView>(R.id.delete_button).setOnClickListener {
            requireView().findViewById<TextView>(R.id.search_text_foreground).text = ""
            requireView().findViewById<TextView>(R.id.search_text_background).text = ""
        }

        // 延时让输入框获取焦点
        handler.post {
            // The posted runnable is also removed in onDestroyView, so it cannot run against a
            // destroyed view.
            getCurrentSearchtext()?.requestFocus()
        }
    }

    /**
     * Keeps the hint, the flipper and the hot-word tags in step with ShareResourceFeedViewModel.
     * The page index picks which hot word the hint shows, each flip advances that index, and each
     * list update toggles flipping and rebuilds the tags.
     */
    private fun initHotWords() {
        // Example: with hot words [a, b] and index 1, both hints become the search-hint string
        // followed by "b" in quotes. An index past the end of the list leaves the hints unchanged.
        videoResourcesViewModel.pageIndexObservable.observe(viewLifecycleOwner) { index ->
            videoResourcesViewModel.hotWords.value?.getOrNull(index)?.let { data ->
                requireView().findViewById<TextView>(R.id.search_text_foreground).hint = getString(
                    R.string.share_resource_feed_search_hint
                ) + "\"" + data + "\""
                requireView().findViewById<TextView>(R.id.search_text_background).hint = getString(
                    R.string.share_resource_feed_search_hint
                ) + "\"" + data + "\""
            }
        }
        // Each flip's in-animation start calls cycleIndex, and the new index reaches the observer
        // above and updates the hint. Nothing is hooked if the flipper or its in-animation is
        // missing.
        requireView().findViewById<ViewFlipper>(R.id.viewflipper)?.inAnimation?.apply {
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                    videoResourcesViewModel.cycleIndex()
                }

                override fun onAnimationEnd(animation: Animation?) {

                }

                override fun onAnimationRepeat(animation: Animation?) {

                }

            })
        }
        videoResourcesViewModel.hotWords.observe(viewLifecycleOwner) {
            // Flipping runs only while the list is non-empty; a null list counts as size 0.
            if ((it?.size ?: 0) > 0) {
                requireView().findViewById<ViewFlipper>(R.id.viewflipper)?.startFlipping()
            } else {
                requireView().findViewById<ViewFlipper>(R.id.viewflipper)?.stopFlipping()
            }

            // 热搜区域隐藏时不刷新标签
            if (requireView().findViewById<ConstraintLayout>(R.id.hot_search_frame_layout).visibility == View.GONE) {
                // After doSearch hides the frame, later hot-word updates still toggle flipping but
                // no longer rebuild the tags here.
                return@observe
            }

            // 清空旧的热词标签
            requireView().findViewById<TagFlowLayout>(R.id.hot_search_word_layout)?.removeAllViews()
            // Null is treated as an empty list, and an empty list hides the frame below.
            val labels = it ?: emptyList()

            if (labels.isNotEmpty()) {
                requireView().findViewById<ConstraintLayout>(R.id.hot_search_frame_layout).show()
                requireView().findViewById<TagFlowLayout>(R.id.hot_search_word_layout)
                    .adapter = object : TagAdapter<String>(labels) {
                    override fun getView(
                        parent: FlowLayout?,
                        position: Int,
                        t: String?
                    ): View {
                        // Each word inflates its own label view. If the layout root is not a
                        // TextView, a blank View is returned so the flow layout still receives a
                        // child.
                        val view = LayoutInflater.from(activity).inflate(
                            R.layout.share_resource_search_label_view,
                            null
                        ) as? TextView
                        view?.text = labels[position]
                        return view ?: View(context)
                    }
                }
                // A tag click fills both fields and searches in "tag" mode, so later result clicks
                // report hotword events, then reports the chosen label.
                requireView().findViewById<TagFlowLayout>(R.id.hot_search_word_layout)
                    .setOnTagClickListener { _, position, _ ->
                        requireView().findViewById<TextView>(R.id.search_text_foreground).text =
                            labels[position]
                        requireView().findViewById<TextView>(R.id.search_text_background).text =
                            labels[position]
                        doSearch("tag")
                        StatisticsReporter.reportEvent(
                            "share_resource_search_label_action",
                            labels[position]
                        )
                        true
                    }
                StatisticsReporter.reportShow("share_resource_search_label_show")
            } else {
                requireView().findViewById<ConstraintLayout>(R.id.hot_search_frame_layout).hide()
            }
        }
        // The batch swap shows the dialog and refetches the hot words. The callback dismisses the
        // dialog only while the activity is still valid and only if it is showing.
        requireView().findViewById<TextView>(R.id.share_resource_search_change_a_batch)
            .setOnClickListener {
                StatisticsReporter.reportClick("share_resource_hotwords_swap_click")
                loadingDialog.show()
                videoResourcesViewModel.fetchHotWords(requireContext()) {
                    if (checkActivityValid().not()) {
                        return@fetchHotWords
                    }
                    if (loadingDialog.isShowing) {
                        loadingDialog.dismiss()
                    }
                }
            }
    }

    /**
     * Configures the result list, the pull-to-refresh wrapper with its footer and both gestures
     * disabled at start, and the web-search entry row.
     */
    private fun initView() {
        requireView().findViewById<RecyclerView>(R.id.recycler_view).apply {
            // No item animator, so section updates from the adapter redraw without change
            // animations.
            itemAnimator = null
            layoutManager = LinearLayoutManager(
                this@ShareResourceSearchFragment.context,
                LinearLayoutManager.VERTICAL,
                false
            )
            ViewCompat.setNestedScrollingEnabled(this, false)
        }

        /*************** 设置底部lottie footer 及上拉监听 start ************************/
        val footerView = LayoutInflater.from(context).inflate(R.layout.loading_lottie, null)
        requireView().findViewById<CustomPullToRefreshLayout>(R.id.pull_refresh_layout)
            .setFooterView(footerView)
        requireView().findViewById<CustomPullToRefreshLayout>(R.id.pull_refresh_layout)
            .setPullListener(object : CustomPullToRefreshLayout.OnPullListener {
                // Refresh clears the previous results and re-runs the current text with the stored
                // inputType. Load more reuses the same call without clearSearch, so existing
                // results are not cleared first.
                override fun onRefresh() {
                    loadingDialog.show()
                    searchAggregationViewModel.clearSearch()
                    searchAggregationViewModel.searchShareResources(
                        requireContext(),
                        inputType,
                        this@ShareResourceSearchFragment,
                        getCurrentTypedText()
                    ) {
                        loadingDialog.dismiss()
                    }
                }

                override fun onLoadMore() {
                    loadingDialog.show()
                    searchAggregationViewModel.searchShareResources(
                        requireContext(),
                        inputType,
                        this@ShareResourceSearchFragment,
                        getCurrentTypedText()
                    ) {
                        loadingDialog.dismiss()
                    }
                }
            })
        // Both gestures start disabled, so these listeners only run once something enables them.
        requireView().findViewById<CustomPullToRefreshLayout>(R.id.pull_refresh_layout)
            .enablePullEvent(false)
        requireView().findViewById<CustomPullToRefreshLayout>(R.id.pull_refresh_layout)
            .enablePushEvent(false)
        /*************** 设置底部lottie footer 及上拉监听 end *****************/

        StatisticsReporter.reportShow("share_resource_web_search_entry_show")
        // The entry row is shown with needReadCache set and reports a url and a key per click. The
        // click opens the network search with the current text and that url. Nothing happens if
        // the context is not a FragmentActivity.
        requireView().findViewById<NetSearchEntryWayLayout>(R.id.entryListLayout)
            ?.show(needReadCache = true) { url, key ->
                val act = context as? FragmentActivity ?: return@show
                SearchContext.startActivityNetSearch(act, getCurrentTypedText(), url, false)
                StatisticsReporter.reportEvent("share_resource_web_search_entry_click", key)
            }
    }

    /**
     * Registers the result and torrent-copy observers. Both are bound to viewLifecycleOwner, so
     * they detach with the view.
     */
    private fun initData() {
        searchAggregationViewModel.searchLiveData.observe(viewLifecycleOwner) {
            if (it != null) {
                // Statistics run only for the emission seen while the running flag is set. The
                // flag is cleared right after, so later emissions of the same data skip the
                // page-show and empty-result reports.
                val running = searchAggregationViewModel.getSearchRunning()
                if (running) {
                    //上报聚合搜索无结果事件
                    if (it.sectionItemList.isNullOrEmpty()) {
                        StatisticsReporter.reportShow("share_resource_search_result_empty_page_show")
                        // An empty section list also submits feedback automatically, in mode
                        // "auto", with the current text.
                        searchAggregationViewModel.submitFeedback(
                            requireContext(),
                            getCurrentTypedText(), "auto",
                            this@ShareResourceSearchFragment
                        )
                    }else{
                        StatisticsReporter.reportShow("share_resource_search_result_page_show")
                    }
                    searchAggregationViewModel.setSearchRunning(false)
                }

                // The count label is hidden whenever the total is 0 or below.
                showTotalSearchResult(it.totalResultCount > 0, it.totalResultCount)

                // The first emission builds the adapter and wires every callback. Later emissions
                // only push the current keyword and the new sections into the same adapter,
                // keeping its listeners.
                val adapter = searchAggregationAdapter
                if (adapter == null) {
                    searchAggregationAdapter = SearchAggregationAdapter(
                        null,
                        it.sectionItemList,
                        it.topFooter,
                        it.emptyItem,
                        searchAggregationViewModel.getKeyword()
                    )
                    searchAggregationAdapter?.setOnResourceLoadMore {
                        onResourceLoadMore()
                    }
                    searchAggregationAdapter?.setOnSeedLoadMore {
                        onSeedLoadMore()
                    }
                    searchAggregationAdapter?.setOnDSiteLoadMore {
                        onDSiteLoadMore()
                    }
                    searchAggregationAdapter?.setOnItemClickListener { itemData ->
                        onItemClick(itemData)
                    }
                    searchAggregationAdapter?.setOnSeedItemClickListener { seed ->
                        onSeedItemClick(seed)
                    }
                    searchAggregationAdapter?.setOnDSiteItemClickListener { dSite ->
                        onDSiteItemClick(dSite)
                    }
                    searchAggregationAdapter?.setOnMoreInfoFeedbackClickListener {
                        onMoreInfoFeedbackClick()
                    }
                    searchAggregationAdapter?.setOnLabelClickListener { label ->
                        onLabelClick(label)
                    }
                    searchAggregationAdapter?.setOnEmptyViewBindListener { view ->
                        onEmptyViewBind(view)
                    }
                    requireView().findViewById<RecyclerView>(R.id.recycler_view)
                        .setAdapter(searchAggregationAdapter)
                } else {
                    adapter.setKeyword(searchAggregationViewModel.getKeyword())
                    adapter.updateSections(
                        null,
                        it.sectionItemList,
                        it.topFooter,
                        it.emptyItem
                    )
                }
            }
            // The pull or load animation is stopped for every emission, including null ones.
            requireView()
                .findViewById<CustomPullToRefreshLayout>(R.id.pull_refresh_layout)
                .stopLoading()
        }

        // A null result, or an empty source path or server file name, shows the start-failed
        // toast. Otherwise both strings are handed to DriveContext.openBtDownloadActivityRemote.
        searchAggregationViewModel.torrentCopyLiveData.observe(viewLifecycleOwner) {
            if (it == null) {
                ToastUtils.showToast(R.string.popular_tool_download_start_failed)
                return@observe
            }
            val src = it.data?.path
            val dst = it.serverFileName
            if (src.isNullOrEmpty() || dst.isNullOrEmpty()) {
                ToastUtils.showToast(R.string.popular_tool_download_start_failed)
                return@observe
            }
            DriveContext.openBtDownloadActivityRemote(requireActivity(), dst, src, true)
        }
    }

    /**
     * This and the next two handlers forward the adapter's per-section load-more requests straight
     * to the view model.
     */
    private fun onResourceLoadMore() {
        searchAggregationViewModel.loadMoreShareResource()
    }

    private fun onSeedLoadMore() {
        searchAggregationViewModel.loadMoreSeed()
    }

    private fun onDSiteLoadMore() {
        searchAggregationViewModel.loadMoreDSite()
    }

    /**
     * Returns quietly when detached or when itemData is null. Items whose from is 3 open a
     * separate video screen through start2, and only if youtubeInfo is present. All other items
     * show a non-cancelable dialog and load the player library, and DynamicLoadCallback dismisses
     * the dialog and opens the detail screen.
     */
    private fun onItemClick(itemData: ShareResourceDataItem?) {
        val activity = activity ?: return
        itemData ?: return
        if (itemData.from == 3) {
            itemData.youtubeInfo?.run {
                YoutubeVideoActivity.start2(
                    activity,
                    origin_res_id,
                    itemData,
                    2,
                    fromPull = true
                )
            }
        } else {
            // The same delegate object is passed to DynamicLoadCallback, so the click and the load
            // callback read one dialog through it.
            val weakDialogReference = WeakReferenceProperty {
                LoadingDialog.build(activity, activity.getString(2132280841))
            }
            val weakDialog: Dialog? by weakDialogReference
            weakDialog?.setCancelable(false)
            weakDialog?.show()
            DynamicPlayerSoManager.instance.load(activity)
                .loadLibrary("javaClass", DynamicLoadCallback(itemData, activity, weakDialogReference))
        }
        // Runs for every click that passes the null checks, whichever branch ran. The value "1"
        // marks this result kind, against "2" for seeds and "3" for sites.
        StatisticsReporter.reportEvent(
            "share_resource_detail_action",
            itemData.resourceInfo.id.toString()
        )
        if (inputType == "tag") {
            StatisticsReporter.reportEvent("share_resource_hotword_search_result_click", "1")
        } else {
            StatisticsReporter.reportEvent("share_resource_input_search_result_click", "1")
        }
    }

    private fun onSeedItemClick(seed: SearchResultSeed?) {
        // A missing context (detached fragment) or a null seed ends the click before the dialog is
        // shown.
        val activity = runCatching { requireContext() }
            .getOrNull()

        if (activity == null) return
        if (seed == null) return

        loadingDialog.show()
        val fsid = seed.fsid.toString()
        val dir = "/From：Remote Upload"
        val fileName = seed.serverFilename
        // Copies the seed into the fixed directory above. The callback here only dismisses the
        // dialog while the activity is valid.
        searchAggregationViewModel.copyTorrent(
            activity,
            fsid,
            dir,
            fileName
        ) { result ->
            if (checkActivityValid().not()) {
                return@copyTorrent
            }
            if (loadingDialog.isShowing) {
                loadingDialog.dismiss()
            }
        }
        if (inputType == "tag") {
            StatisticsReporter.reportEvent("share_resource_hotword_search_result_click", "2")
        } else {
            StatisticsReporter.reportEvent("share_resource_input_search_result_click", "2")
        }
    }

    /**
     * The site URL gets lang=<current language> appended, then from=telravo_resource_search. An
     * empty resUrl or a null activity returns before any statistics. If no activity resolves the
     * view intent, nothing opens, but the click is still reported.
     */
    private fun onDSiteItemClick(dSite: SearchResultDSite?) {
        dSite ?: return
        if (dSite.resUrl.isEmpty()) {
            return
        }
        val url = UrlUtils.appendParam(
            UrlUtils.appendParam(dSite.resUrl, "lang=${LocaleUtils.getLanguage()}"),
            "from=telravo_resource_search"
        )
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        val act = activity ?: return
        if (intent.resolveActivity(act.packageManager) != null) {
            startActivity(intent)
        }

        if (inputType == "tag") {
            StatisticsReporter.reportEvent("share_resource_hotword_search_result_click", "3")
        } else {
            StatisticsReporter.reportEvent("share_resource_input_search_result_click", "3")
        }
    }

    private fun onMoreInfoFeedbackClick() {
        startFeedBackActivity()
    }

    /**
     * Runs each time the adapter binds the empty-result view. It toggles the more-link row by a
     * remote config value, puts the query into the title, wires the view's buttons and
     * re-registers a hot-word observer for the view's own tag list.
     */
    private fun onEmptyViewBind(itemView: View) {

        val url = RemoteConfigHolder.getString("share_resource_more_d_link")
        // An empty or absent remote link hides both the divider and the link; a non-empty one
        // shows them and reports the show event.
        if (url.isNullOrEmpty()) {
            itemView.findViewById<View>(R.id.share_resource_click_for_more_top_line).hide()
            itemView.findViewById<TextView>(R.id.share_resource_click_for_more).hide()
        } else {
            itemView.findViewById<View>(R.id.share_resource_click_for_more_top_line).show()
            itemView.findViewById<TextView>(R.id.share_resource_click_for_more).show()
            StatisticsReporter.reportShow("share_resource_more_d_link_show")
        }

        // 设置无结果界面显示搜索词
        val text = getCurrentSearchtext()?.text?.toString() ?: ""
        // The current text, or an empty string when no field is current, is formatted into the
        // string resource and then parsed as HTML with the custom tag handler.
        val html =
            getString(R.string.share_resource_video_search_default_text, text)
        itemView.findViewById<TextView>(R.id.tvSearchTitle).text =
            Html.fromHtml(html, null, HtmlTagHandler(BaseShellApplication.getContext()))

        // The same lang and from parameters as for site items are appended. Any exception,
        // including one from startActivity, goes only to the e() extension.
        itemView.findViewById<TextView>(R.id.share_resource_click_for_more).setOnClickListener {
            StatisticsReporter.reportClick("share_resource_more_d_link_click")
            try {
                val finalUrl = UrlUtils.appendParam(
                    UrlUtils.appendParam(url, "lang=${LocaleUtils.getLanguage()}"),
                    "from=telravo_resource_search"
                )
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(finalUrl))
                startActivity(intent)
            } catch (e: Exception) {
                e.e()
            }
        }

        itemView.findViewById<TextView>(R.id.feedback_again).setOnClickListener {
            // 防止快速重复点击
            val curTime = System.currentTimeMillis()
            // Example: with gapTime at 1000, a click at 1200 is ignored because the gap of 200 is
            // not over 300. A click at 1400 opens feedback and moves gapTime to 1400.
            if (curTime - gapTime > 300) {
                gapTime = curTime
                onMoreInfoFeedbackClick()
            }
        }

        // Opens the network search with the current text and no preset url, then reports the
        // click.
        itemView.findViewById<View>(R.id.flSearchFromGoogle).setOnClickListener {
            activity?.let { act -> SearchContext.startActivityNetSearch(act, getCurrentTypedText(), null, false) }
            StatisticsReporter.reportEvent(
                "share_resource_network_search_click",
                "1"
            )
        }

        // Removing the previous observer first keeps a single empty-view observer. Without it,
        // each rebind would add another one that still holds an older itemView.
        emptyViewHotWordsObserver?.let { videoResourcesViewModel.hotWords.removeObserver(it) }
        // This mirrors the header tag list but routes tag clicks through onLabelClick. Because it
        // is registered with viewLifecycleOwner, LiveData also delivers the current list to it
        // once it is active.
        emptyViewHotWordsObserver = Observer<List<String>?> {

            // 清空旧的热词标签
            itemView.findViewById<TagFlowLayout>(R.id.hot_search_word_layout)?.removeAllViews()
            val labels = it ?: emptyList()

            if (labels.isNotEmpty()) {
                itemView.findViewById<LinearLayout>(R.id.hot_search_frame_layout).show()
                itemView.findViewById<TagFlowLayout>(R.id.hot_search_word_layout)
                    .adapter = object : TagAdapter<String>(labels) {
                    override fun getView(
                        parent: FlowLayout?,
                        position: Int,
                        t: String?
                    ): View {
                        val view = LayoutInflater.from(itemView.context).inflate(
                            R.layout.share_resource_search_label_view,
                            null
                        ) as? TextView
                        view?.text = labels[position]
                        return view ?: View(itemView.context)
                    }
                }
                itemView.findViewById<TagFlowLayout>(R.id.hot_search_word_layout)
                    .setOnTagClickListener { _, position, _ ->
                        onLabelClick(labels[position])
                        true
                    }
                StatisticsReporter.reportShow("share_resource_search_label_show")
            } else {
                itemView.findViewById<LinearLayout>(R.id.hot_search_frame_layout).hide()
            }
        }.also { videoResourcesViewModel.hotWords.observe(viewLifecycleOwner, it) }
    }

    /**
     * Same effect as a header tag click: fills both fields, searches in "tag" mode, then reports
     * the label.
     */
    private fun onLabelClick(label: String) {
        requireView().findViewById<TextView>(R.id.search_text_foreground).text = label
        requireView().findViewById<TextView>(R.id.search_text_background).text = label
        doSearch("tag")
        StatisticsReporter.reportEvent(
            "share_resource_search_label_action",
            label
        )
    }

    /**
     * Returns whichever child the ViewFlipper is showing if it is an EditText, else null. It
     * throws through requireView() when no view exists.
     */
    private fun getCurrentSearchtext(): EditText? {
        return requireView().findViewById<ViewFlipper>(R.id.viewflipper)?.currentView as? EditText
    }

    /**
     * Gives an empty string when no EditText is current, so callers always get a non-null query.
     */
    private fun getCurrentTypedText(): String {
        return getCurrentSearchtext()?.text?.toString() ?: ""
    }

    /**
     * The search button stays unclickable until the completion callback re-enables it, or until
     * the no-hot-word toast path does.
     */
    private fun doSearch(inputType: String = "writing") {
        requireView().findViewById<TextView>(R.id.search_btn).isClickable = false
        this.inputType = inputType
        if (getCurrentSearchtext()?.text.isNullOrBlank()) {
            // Example: input "  " with hot words [x, y] and index 1 picks y. Both fields are set
            // to y, and the search runs in "tag" mode. A null index counts as 0.
            val searchKey =
                videoResourcesViewModel.hotWords.value?.getOrNull(videoResourcesViewModel.pageIndexObservable.value ?: 0)
            if (searchKey.isNullOrEmpty()) {
                ToastUtils.showToast(R.string.share_resource_search_hint)
                requireView().findViewById<TextView>(R.id.search_btn).isClickable = true
                return
            }
            this.inputType = "tag"
            requireView().findViewById<TextView>(R.id.search_text_foreground).text = searchKey
            requireView().findViewById<TextView>(R.id.search_text_background).text = searchKey
        }
        val act = activity
        if (act == null || act.isDestroyed || act.isFinishing) {
            return
        }
        // Hides the hot-word frame and the web-search row for the results, and clears old results
        // before searching with the mode chosen above.
        loadingDialog.show()
        requireView().findViewById<ConstraintLayout>(R.id.hot_search_frame_layout).hide()
        requireView().findViewById<LinearLayout>(R.id.netSearchLayout).hide()
        searchAggregationViewModel.clearSearch()
        searchAggregationViewModel.searchShareResources(
            requireContext(),
            this.inputType,
            this@ShareResourceSearchFragment,
            getCurrentTypedText()
        ) {
            // The completion callback is skipped entirely once the activity is gone or finishing,
            // so the dialog and the button are left untouched.
            if (activity == null || activity?.isDestroyed == true || activity?.isFinishing == true) {
                return@searchShareResources
            }
            loadingDialog.dismiss()
            requireView().findViewById<TextView>(R.id.search_btn).isClickable = true
            // Each new search result starts from the top of the list.
            requireView().findViewById<RecyclerView>(R.id.recycler_view).scrollToPosition(0)
        }
    }

    private fun startFeedBackActivity() {
        val activity = activity ?: return
        // The feedback screen opens with whatever text is currently in the box.
        activity.startActivity(
            ShareResourceFeedBackActivity.getIntent(
                activity,
                getCurrentTypedText(),
            )
        )
    }

    private fun showTotalSearchResult(show: Boolean, total: Int = 0) {
        requireView().findViewById<TextView>(R.id.total_num_label).setVisible(show)
        // Example: a total of 1500 shows "999+" and 42 shows "42". The text is set even when show
        // is false and the label is hidden.
        val resultCount = if (total > 999) "999+" else total.toString()
        requireView().findViewById<TextView>(R.id.total_num_label)
            .setText(resources.getString(R.string.share_resource_feed_search_result, resultCount))
    }
}
