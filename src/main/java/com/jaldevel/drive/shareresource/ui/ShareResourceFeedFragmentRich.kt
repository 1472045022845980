/*
 * Shows a two-column staggered feed of shared resources for one resource type, backed by a view
 * model scoped to this fragment. The factory arguments are read lazily, and onLoad wires the view
 * model, list, header, observers and first fetch in a fixed order. Pull to refresh, load more and
 * the empty view's retry button all go through fetchRemoteShareResources. Results come back
 * through LiveData observers, which fill the adapter or show the empty view and stop the refresh
 * indicators. Whether label aggregation was passed decides the ad config, placement and report
 * strings, and item taps open a resource directly, a YouTube screen or a detail activity.
 */
package com.jaldevel.drive.shareresource.ui

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.jaldevel.drive.BaseApplication
import com.jaldevel.drive.DynamicSoLoadController
import com.jaldevel.drive.DynamicSoLoadListener
import com.jaldevel.drive.business.widget.dragselect.singledragselect.DragSelectRecyclerView
import com.jaldevel.drive.extension.getViewModel
import com.jaldevel.drive.firebase.FirebaseConfigHolder
import com.jaldevel.drive.kernel.android.ext.WeakReferenceDelegate
import com.jaldevel.drive.server.HotOrderType
import com.jaldevel.drive.shareresource.ShareResourceHelper
import com.jaldevel.drive.shareresource.model.NewResTagsAggregation
import com.jaldevel.drive.shareresource.model.ShareResourceDataItem
import com.jaldevel.drive.shareresource.model.ShareResourceEventTrace
import com.jaldevel.drive.shareresource.ui.adapter.VideoFeedAdapter
import com.jaldevel.drive.shareresource.ui.view.ShortCutsHeaderView
import com.jaldevel.drive.shareresource.util.ShareReportHelper
import com.jaldevel.drive.shareresource.util.ShareResourceNavigator
import com.jaldevel.drive.shareresource.viewmodel.LoadState
import com.jaldevel.drive.shareresource.viewmodel.ShareResourceViewModel3
import com.jaldevel.drive.statistics.StatisticsLogger
import com.jaldevel.drive.ui.lottie.DynamicHostLottieView
import com.jaldevel.drive.ui.widget.EmptyView
import com.jaldevel.drive.ui.widget.LoadingDialog
import com.jaldevel.drive.util.DisplayUtils
import com.jaldevel.drive.util.PixelUtils
import com.jaldevel.drive.viewmodel.FileFragmentViewModel
import com.jaldevel.drive.viewmodel.ViewModelFactories
import com.torsavio.united.widget.gone
import com.torsavio.united.widget.show
import com.torsavio.united.widget.smartrefresh.SmartRefreshLayout
import com.torsavio.united.widget.smartrefresh.impl.RefreshFooterWrapper
import com.torsavio.united.widget.smartrefresh.impl.RefreshHeaderWrapper
import kotlin.math.roundToInt

class ShareResourceFeedFragmentRich : BaseRichFragment() {

    companion object {
        /**
         * Packs the arguments that the lazy properties below read back, so the keys must match on
         * both sides. A null labelAggregation makes the fragment a pager fragment.
         */
        fun newInstance(
            resType: Int,
            hotOrderType: String,
            labelAggregation: NewResTagsAggregation? = null,
            extId: Int = -1
        ): ShareResourceFeedFragmentRich {
            return ShareResourceFeedFragmentRich().apply {
                arguments = Bundle().apply {
                    putInt("param_res_type", resType)
                    putInt("rich_feed_page_ext_id", extId)
                    putString("param_hot_order_type", hotOrderType)
                    putParcelable("param_rescycle_label_aggregation", labelAggregation)
                }
            }
        }
    }

    /**
     * Read once on first access. Bundle.getInt returns 0 for a missing key, so -1 applies only
     * when arguments itself is null.
     */
    val resType by lazy {
        arguments?.getInt("param_res_type") ?: -1
    }

    val hotOrderType by lazy {
        // Falls back to HotOrderType.PLAYS_PV's order type when the arguments or the string are
        // missing.
        arguments?.getString("param_hot_order_type") ?: HotOrderType.PLAYS_PV.getHotOrderType()
    }

    /**
     * Stays null when no aggregation was passed, and isPagerFragment tests exactly that null.
     */
    val labelsAggregation by lazy {
        arguments?.getParcelable<NewResTagsAggregation>("param_rescycle_label_aggregation")
    }

    /**
     * Stored in this fragment's own ViewModelStore under the class name plus "_" plus resType. If
     * the fragment is detached, activity is null and so is the application, which fails the check
     * and throws IllegalStateException.
     */
    private val videoResourcesViewModel by lazy {
        val key = ShareResourceViewModel3::class.java.name + "_" + resType
        val application = activity?.application
        if (application !is BaseApplication) {
            throw IllegalStateException("curApplication($application) is not BaseApplication")
        }
        val factory = ViewModelFactories.Provider.getFactory(application)
        ViewModelProvider(this, factory).get(key, ShareResourceViewModel3::class.java)
    }


    /**
     * Built on first access with fixed placement and report strings. getSourceForReport reads the
     * view model's ext id here, so initVM must run before anything touches this adapter. Its
     * onLoadMore uses the same all-false fetch as the refresh layout's load-more listener.
     */
    internal val videoFeedAdapter by lazy {
        VideoFeedAdapter(
            showShareButton = true,
            showSaveButton = true,
            placement = getPlacement(),
            onLoadMore = {
                fetchRemoteShareResources(false, false, false)
                StatisticsLogger.countEvent("share_resource_feed_refresh")
            },
            page = getPageForReport(),
            module = getModuleForReport(),
            source = getSourceForReport()
        )
    }


    private val headerContainer by lazy {
        createHeaderContainerView()
    }


    /**
     * A vertical LinearLayout with staggered-grid layout params, so it can serve as a full-width
     * adapter header. generateViewId gives it a unique id.
     */
    private fun createHeaderContainerView(): LinearLayout {
        return LinearLayout(context).apply {
            id = View.generateViewId()
            orientation = LinearLayout.VERTICAL
            layoutParams = StaggeredGridLayoutManager.LayoutParams(
                StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT,
                StaggeredGridLayoutManager.LayoutParams.WRAP_CONTENT
            )
        }
    }

    /**
     * Inflated without being attached. Selecting a shortcut starts a new rich feed activity for
     * that label's name and extId (-1 when null), carrying this fragment's resType and
     * hotOrderType.
     */
    private val categoryHeader by lazy {
        val context = headerContainer.context
        (LayoutInflater.from(context)
            .inflate(R.layout.share_res_detail_tag_header, headerContainer, false) as ShortCutsHeaderView)
            .apply {
                setOnItemSelectedListener {
                    val intent = ShareResourceFeedRichActivity.createIntent(
                        requireContext(),
                        it.name.orEmpty(),
                        it.extId ?: -1,
                        resType,
                        hotOrderType
                    )
                    activity?.startActivity(intent)
                }
            }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Kept in mLayoutView so onViewCreated can pad it.
        mLayoutView = inflater.inflate(R.layout.module_share_resource_fragment, container, false)
        return mLayoutView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Outside ShareResourceFeedRichActivity, content is pushed down by 107dp plus the status
        // bar height.
        if (activity !is ShareResourceFeedRichActivity) {
            mLayoutView.setPadding(
                0,
                PixelUtils.dp2px(107F) + DisplayUtils.getStatusBarHeight(context),
                0,
                0,
            )
        }
    }

    /**
     * The order matters. initVM sets the ext id before initView first builds the adapter, the
     * layout manager exists before the observers attach, and the loading state shows before the
     * first fetch.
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

    private fun isVideoTabSelected(): Boolean {
        val fileFragmentViewModel = getViewModel(FileFragmentViewModel::class.java)
        return fileFragmentViewModel?.getCurrentTab()?.value == "TAB_VIDEO"
    }

    /**
     * Copies the arguments into the view model. The ext id falls back to -1 only when arguments is
     * null.
     */
    private fun initVM() {
        videoResourcesViewModel?.setResType(resType)
        videoResourcesViewModel?.setHotOrderType(hotOrderType)
        videoResourcesViewModel?.setExtId(arguments?.getInt("rich_feed_page_ext_id") ?: -1)
    }

    private fun initLoadData() {
            // The first load is not a pull refresh, shows loading, and is flagged as the initial
            // query.
            fetchRemoteShareResources(false, true, true)

    }

    override fun onDestroy() {
        // Lets the adapter release its resources before the base destroy runs.
        videoFeedAdapter.onDestroy()
        super.onDestroy()
    }

    private fun initView() {
        val recyclerView = requireView().findViewById<DragSelectRecyclerView>(R.id.recycler_view)
        // 禁用recyclerView默认的item动画
        recyclerView.itemAnimator = null

        // 添加左右和上下间隔
        runCatching { requireContext() }.getOrNull()?.let { context ->
            val verticalSpacing = (context.resources.displayMetrics.density * 8f).roundToInt()
            // At density 2.75 this gives 22 px of vertical spacing and 12 px of horizontal spacing
            // (12.375 rounded). Without a context, no decoration is added.
            val horizontalSpacing = (context.resources.displayMetrics.density * 4.5f).roundToInt()
            // The decoration holds this fragment so it can read the adapter's header count on
            // every layout.
            recyclerView.addItemDecoration(
                GridSpacingDecoration(
                    verticalSpacing,
                    horizontalSpacing,
                    this
                )
            )
        }

        // Setting the adapter here triggers the adapter's lazy creation.
        requireView().findViewById<DragSelectRecyclerView>(R.id.recycler_view).adapter = videoFeedAdapter
        ViewCompat.setNestedScrollingEnabled(recyclerView, false)

        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.apply {
            setEnableRefresh(true)
            // Header and footer each get their own inflated view, since one view can have only one
            // parent.
            setRefreshHeader(RefreshHeaderWrapper(getRefreshView()))
            setRefreshFooter(RefreshFooterWrapper(getRefreshView()))

            // Pull to refresh passes isPullRefresh true, no loading and an initial query. Load
            // more passes all false.
            setOnRefreshListener {
                fetchRemoteShareResources(true, false, true)
                StatisticsLogger.countEvent("share_resource_feed_refresh")
            }
            setOnLoadMoreListener {
                fetchRemoteShareResources(false, false, false)
                StatisticsLogger.countEvent("share_resource_feed_refresh")
            }
        }
    }

    private fun getRefreshView(): View {
        // Inflated without a parent. The Lottie animation starts at once when header_lottie_view
        // is present.
        val tempView = LayoutInflater.from(context).inflate(R.layout.module_video_ptr_header_view, null)
        tempView.findViewById<DynamicHostLottieView>(R.id.header_lottie_view)?.playAnimation()
        return tempView
    }

    /**
     * Drops the request when the activity is missing or finishing, and also when it is destroyed.
     * Otherwise the view model fetches, and the results arrive through the observers set in
     * initData.
     */
    internal fun fetchRemoteShareResources(
        isPullRefresh: Boolean,
        showLoading: Boolean = true,
        isInitQuery: Boolean = false,
    ) {
        if (!checkActivityValid()) {
            return
        }
        activity?.takeIf { !it.isDestroyed && !it.isFinishing }?.let {
            videoResourcesViewModel?.fetchRemoteShareResources(isPullRefresh, showLoading, isInitQuery)
        }
    }

    private fun initData() {
        (if (isPagerFragment()) "two_level_pager_feed_ad_config" else "explore_tab_ad_config").let {
            // Pager fragments use the two_level_pager_feed_ad_config key and all others use
            // explore_tab_ad_config.
            videoResourcesViewModel?.setAdConfigKey(it)
        }

        videoFeedAdapter.setOnItemClickListener {
            onItemClick(it)
        }

        videoFeedAdapter.setOnShareClickListener {
            onItemShareClick(it)
        }

        videoFeedAdapter.setOnSaveClickListener {
            onItemSaveClick(it)
        }

        videoFeedAdapter.setOnUserClickListener {
            onUserClick(it)
        }

        // Done stops both the refresh and load-more indicators, and other states leave them as
        // they are.
        videoResourcesViewModel?.getLoadState()?.observe(viewLifecycleOwner) { loadState ->
            when (loadState) {
                LoadState.Done -> {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishLoadMore()
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishRefresh()
                }

                LoadState.Idle -> {

                }

                else -> Unit
            }

        }

        // The pair's second is the item list and its first is passed to setData as the second
        // argument.
        videoResourcesViewModel?.getShareResources()?.observe(viewLifecycleOwner) { shareResourceList ->
            if (shareResourceList.second.isNullOrEmpty()) {
                // A null or empty list clears the adapter, with setData when it is already empty
                // and updateData otherwise. It then styles and shows the empty view.
                if (videoFeedAdapter.getItems().isEmpty()) {
                    videoFeedAdapter.setData(emptyList())
                } else {
                    videoFeedAdapter.updateData(emptyList())
                }

                initEmptyView()
                requireView().findViewById<EmptyView>(R.id.empty_view).show()
            } else {
                requireView().findViewById<EmptyView>(R.id.empty_view).gone()
                requireView().findViewById<DragSelectRecyclerView>(R.id.recycler_view).show()
                videoFeedAdapter.setData(shareResourceList.second, shareResourceList.first)
            }

            // The indicators are stopped on every emission, whether or not LoadState reports Done.
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishLoadMore()
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishRefresh()
        }

        // Starts a remote config fetch and activation only when the holder returns a config. The
        // result is not awaited here.
        FirebaseConfigHolder.RemoteConfigHolder.getRemoteConfig()?.apply {
            fetchAndActivate()
        }
    }

    /**
     * Re-applies all styling each time the list comes back empty.
     */
    private fun initEmptyView() {
        val emptyView = requireView().findViewById<EmptyView>(R.id.empty_view)
        emptyView.setEmptyImage(R.drawable.video_filter_empty_img)
        emptyView.setEmptyText(R.string.no_data_tips)
        emptyView.setEmptyTextSize(14f)
        emptyView.setEmptyTextColor(resources.getColor(R.color.common_gary_text_color))
        context?.let {
            // The text gets a 20dp top margin, for example 60 px at density 3.
            emptyView.setEmptyTextMarginTop((it.resources.displayMetrics.density * 20f).roundToInt())
        }

        val lottie = emptyView.getmLottieAnimationView()
        lottie?.let {
            val context = context ?: return@let
            val layoutParams = lottie.layoutParams ?: return@let
            // The Lottie view is resized to a 70dp square, 210 px at density 3. This is skipped
            // without a context or layout params.
            layoutParams.width = (context.resources.displayMetrics.density * 70f).roundToInt()
            layoutParams.height = (context.resources.displayMetrics.density * 70f).roundToInt()
            lottie.layoutParams = layoutParams
        }
        if (emptyView.layoutParams is ViewGroup.MarginLayoutParams) {
            val marginLayoutParams = emptyView.layoutParams as ViewGroup.MarginLayoutParams

            // The header container's current height is used, and a view that was never laid out
            // reports 0.
            val topMargin: Int = headerContainer.height

            marginLayoutParams.topMargin = topMargin
        }
        emptyView.setRefreshVisibility(View.VISIBLE)
        // Retry reloads as a pull refresh with loading shown, flagged as an initial query.
        emptyView.setRefreshListener {
            fetchRemoteShareResources(true, true, true)
        }
    }

    private fun initHeader() {
        val shortLables = labelsAggregation?.labels?.first { it.channelId == resType }?.ext

        if (shortLables.isNullOrEmpty()) {
            return
        }

        headerContainer.removeAllViews()
        videoFeedAdapter.addHeaderView(headerContainer)
        if (headerContainer.indexOfChild(categoryHeader) != -1) {
            return
        }
        categoryHeader.setData(shortLables)
        categoryHeader.refresh()
        headerContainer.addView(categoryHeader, 0)
        videoFeedAdapter.notifyItemChanged(0)
    }

    /**
     * Places the label shortcuts in the layout's fixed header container above the list, not as an
     * adapter header. When labels is non-null, first needs a label whose channelId equals resType.
     */
    private fun initHeader2() {
        val shortLables = labelsAggregation?.labels?.first { it.channelId == resType }?.ext

        if (shortLables.isNullOrEmpty()) {
            return
        }

        // Clearing first means indexOfChild below is always -1. The early return therefore happens
        // only when categoryHeader is still attached to another parent.
        requireView().findViewById<ConstraintLayout>(R.id.layout_header_container).removeAllViews()

        if (requireView().findViewById<ConstraintLayout>(R.id.layout_header_container)
                .indexOfChild(categoryHeader) != -1 || categoryHeader.parent != null
        ) {
            return
        }


        // The data is set and refreshed before the view is added at index 0. The container is
        // shown only on this path, when labels exist.
        categoryHeader.setData(shortLables)
        categoryHeader.refresh()
        requireView().findViewById<ConstraintLayout>(R.id.layout_header_container).addView(categoryHeader, 0)

        requireView().findViewById<ConstraintLayout>(R.id.layout_header_container).show()
    }

    private fun initLayoutManager() {
        // Two vertical columns, and GridSpacingDecoration reads this span count.
        val layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        requireView().findViewById<DragSelectRecyclerView>(R.id.recycler_view).layoutManager = layoutManager
    }

    /**
     * Returns early with no activity. Items the helper marks as direct-open go to the navigator,
     * and from == 3 opens the YouTube screen only when youtubeInfo is non-null. Anything else
     * shows a non-cancelable loading dialog, then opens the detail activity once the dynamic
     * library load reports success. The statistics and the server report run for every click that
     * has an activity, whichever route it takes.
     */
    internal fun onItemClick(itemData: ShareResourceDataItem) {
        val activity = this.activity ?: return
        val youTubeInfo = itemData.youtubeInfo
        if (ShareResourceHelper.shouldOpenDirectly(itemData)) {
            ShareResourceNavigator.openResource(activity, itemData)
        } else if (itemData.from == 3) {
            if (youTubeInfo != null) {
                YoutubeVideoActivity.start4(
                    activity,
                    youTubeInfo.origin_res_id,
                    itemData,
                    shareType = 2,
                    fromType = 1
                )
            }
        } else {
            // The dialog is built from the current activity with the loading text, and is shown
            // before the load is requested.
            val weakDialog: Dialog? by WeakReferenceDelegate {
                LoadingDialog.build(this.activity, this.activity?.getString(R.string.loadingTip))
            }
            weakDialog?.setCancelable(false)
            weakDialog?.show()
            this.activity?.let {
                DynamicSoLoadController.DynamicSoManager.getInstance(it).load(
                    "javaClass",
                    object : DynamicSoLoadListener {
                        // Dismisses the dialog, then opens the detail with its trace key and type
                        // 2 for a result with request code 1.
                        override fun onSoLoaded() {
                            weakDialog?.dismiss()
                            val eventTrace = ShareResourceEventTrace.buildTraceKey(itemData)
                            activity.startActivityForResult(
                                ShareResourceDetailVideoActivity.buildIntent(
                                    activity,
                                    eventTrace,
                                    itemData,
                                    2
                                ), 1
                            )
                        }
                    })
            }

        }
        // Both counters record the resource id as their value.
        StatisticsLogger.countEvent("share_resource_detail_action", itemData.resourceInfo.id.toString())
        StatisticsLogger.countEvent("share_resource_feed_page_click_item", itemData.resourceInfo.id.toString())
        // The event name depends on isFromYoutubeCrack. The block adds the item's resource params
        // to the event.
        StatisticsLogger.clickEventTrace(
            if (youTubeInfo?.isFromYoutubeCrack() == true) "ytb_resource_click"
            else "resource_click",
            getPageForReport(),
            resType.toString(),
            "null"
        ) {
            ShareResourceEventTrace.addResourceParams(this, itemData)
        }
        // A new helper reports the item's short URL on each click.
        ShareReportHelper().report(itemData.reportServerShortUrl)
    }

    /**
     * Ad placement follows isPagerFragment.
     */
    private fun getPlacement(): String {
        return if (isPagerFragment()) "ad_second_feed_native" else "explore_tab_feed_native"
    }

    private fun getPageForReport(): String {
        return if (isPagerFragment()) "listpage" else "explore"
    }

    /**
     * Pager fragments report "slide". Others report the name of the label whose channelId equals
     * resType, or an empty string when that name is null.
     */
    private fun getModuleForReport(): String {
        if (isPagerFragment()) {
            return "slide"
        }

        return labelsAggregation?.labels?.first { it.channelId == resType }?.labelName.orEmpty()
    }

    /**
     * Pager fragments report resType when the ext id is 4 and the ext id otherwise, so ext id 7
     * gives "7". Other fragments report an empty string.
     */
    private fun getSourceForReport(): String {
        if (isPagerFragment())
            if (videoResourcesViewModel?.getExtId() == 4) {
                return "${resType}"
            } else {
                return "${videoResourcesViewModel?.getExtId()}"
            }

        return ""
    }

    override fun resType(): Int = resType

    /**
     * The fragment is a pager fragment exactly when no label aggregation was passed. Placement, ad
     * config, module and source all depend on this.
     */
    override fun isPagerFragment(): Boolean = labelsAggregation == null

    internal fun onUserClick(itemData: ShareResourceDataItem) {
        activity?.let {
            UserProfileActivity.start(it, itemData)
        }
    }

    /**
     * Puts the empty view into its loading state with the loading text.
     */
    private fun showLoading() {
        requireView().findViewById<EmptyView>(R.id.empty_view).setLoading(R.string.loadingTip)
    }

    /**
     * requireActivity throws when the fragment is detached, and that case becomes false, as does a
     * finishing activity.
     */
    private fun checkActivityValid(): Boolean {
        val activity = try {
            requireActivity()
        } catch (e: Throwable) {
            null
        }

        if (activity == null) {
            return false
        }

        if (activity.isFinishing) {
            return false
        }

        return true
    }


    override fun scrollToTop() {
        // Jumps to position 0 without a smooth scroll.
        requireView().findViewById<DragSelectRecyclerView>(R.id.recycler_view)?.scrollToPosition(0)
    }

}
