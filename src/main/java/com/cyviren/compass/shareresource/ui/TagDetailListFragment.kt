/*
 * Shows a two-column staggered grid of share resources for a tag, fed by a view model scoped to
 * the host activity. The view model's listData supplies (headerCount, items) pairs that fill the
 * adapter. Its events flow switches the page between loading, empty, error and loaded states and
 * ends the refresh and load-more animations. Pull-to-refresh, load-more from both the layout and
 * the adapter, and the empty view's retry button all call fetchTagProfile with different flags.
 * Item clicks open a playable detail page, a YouTube player, or a resource detail page that starts
 * only after a dynamic library load succeeds, and each click is reported.
 */
package com.cyviren.compass.shareresource.ui

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.android.ext.WeakReferenceProperty
import com.cyviren.compass.DynamicPlayerSoManager
import com.cyviren.compass.DynamicSoLoadListener
import com.cyviren.compass.lib_business_share_resource.bindings.TagDetailListBinding
import com.cyviren.compass.shareresource.SearchTypeFilter
import com.cyviren.compass.shareresource.model.ShareResourceDataItem
import com.cyviren.compass.shareresource.model.ShareResourceUtils
import com.cyviren.compass.shareresource.ui.adapter.ShareResourceVideoFeedAdapter
import com.cyviren.compass.shareresource.util.ResourceActionUtil
import com.cyviren.compass.shareresource.util.startTvPlayDetailPage
import com.cyviren.compass.shareresource.viewmodel.TagDetailListViewModel
import com.cyviren.compass.statistics.EventTraceReporter
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.ui.lottie.DynamicHostLottieView
import com.cyviren.compass.ui.widget.EmptyView
import com.cyviren.compass.ui.widget.LoadingDialog
import com.torsavio.united.widget.hideView
import com.torsavio.united.widget.showView
import com.torsavio.united.widget.smartrefresh.impl.RefreshFooterWrapper
import com.torsavio.united.widget.smartrefresh.impl.RefreshHeaderWrapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlin.math.roundToInt

class TagDetailListFragment : AbsShareResourceFeedFragment() {

    private lateinit var binding: TagDetailListBinding
    /**
     * Scoped to the activity, so its state outlives this fragment's view; every observer is bound
     * to viewLifecycleOwner so it stops when the view is destroyed.
     */
    private val viewModel: TagDetailListViewModel by activityViewModels()

    /**
     * Built on first access in initView and kept in a fragment field, so the same adapter is
     * reused if the view is recreated. Its onLoadMore makes the same fetchTagProfile(false) call
     * as the refresh layout's load-more listener, while pull-to-refresh passes true.
     */
    private val videoFeedAdapter by lazy {
        ShareResourceVideoFeedAdapter(
            supportLoadMore = true,
            showHeaderOnEmpty = false,
            placement = "resource_tag_profile_list_native",
            onLoadMore = { viewModel.fetchTagProfile(false) },
            pageForReport = getPageName()
        ).also { adapter ->
            adapter.setOnClickItemListener { onItemClick(it) }
            adapter.setOnShareItemListener { onItemShareClick(it) }
            adapter.setOnSaveItemListener { onItemSaveClick(it) }
            adapter.setOnUserClickListener { onUserClick(it) }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // binding is lateinit, so any helper below that runs before this line throws
        // UninitializedPropertyAccessException.
        binding = TagDetailListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()

        // The empty view starts in its loading state and keeps it until an event or a non-empty
        // list replaces it.
        showLoading()
    }

    override fun onDestroyView() {
        // The adapter outlives the view, so it is detached here to let the old RecyclerView go;
        // initView attaches it again on recreation.
        binding.resourcesList.adapter = null
        super.onDestroyView()
    }

    private fun initData() {
        viewModel.listData.observe(viewLifecycleOwner) {
            // An empty list only clears the adapter and leaves visibility alone, because the
            // EmptyResult event shows the empty page. A non-empty list makes the grid visible
            // directly.
            val (headerCount, data) = it
            if (data.isEmpty()) {
                videoFeedAdapter.replaceData(emptyList())
            } else {
                binding.emptyView.hideView()
                binding.resourcesList.showView()
                videoFeedAdapter.setItems(data, headerCount)
            }
        }

        // onEach runs in the view's lifecycleScope, which dispatches on the main thread, so the
        // view calls are made on the UI thread; flowOn only affects the upstream.
        viewModel.events.onEach {
            when (it) {
                TagDetailListViewModel.UiEvent.RefreshStarted -> showLoading()
                TagDetailListViewModel.UiEvent.TagChanged -> resetPage()
                TagDetailListViewModel.UiEvent.EmptyResult -> showEmptyPage()
                TagDetailListViewModel.UiEvent.RequestFailed -> showErrorPage()
                TagDetailListViewModel.UiEvent.DataLoaded -> onLoadSuccess()
                TagDetailListViewModel.UiEvent.NoMoreData -> {
                    // The adapter is marked as finished before the refresh and load-more
                    // animations are stopped.
                    videoFeedAdapter.markNoMoreData()
                    loadComplete()
                }
                else -> {}
            }
        }.flowOn(Dispatchers.Main).launchIn(viewLifecycleOwner.lifecycleScope)
    }


    /**
     * Converts dp with the screen density: at density 3, the 20 dp text margin becomes 60 px and
     * the 70 dp Lottie view becomes 210 px square. If the context is null, nothing is configured.
     * initView ignores the return value.
     */
    private fun initEmptyView(): EmptyView {
        val emptyView = binding.emptyView
        emptyView.context?.let {
            emptyView.setEmptyImage(R.drawable.record_ic_timeline_image_empty)
            emptyView.setEmptyTextSize(14f)
            emptyView.setEmptyTextColor(ContextCompat.getColor(it, R.color.color_818999))
            emptyView.setEmptyTextMarginTop((20 * it.resources.displayMetrics.density).roundToInt())
            val lottieView = emptyView.getmLottieAnimationView()
            if (lottieView != null) {
                (lottieView.layoutParams as? ViewGroup.LayoutParams)?.apply {
                    width = (70 * it.resources.displayMetrics.density).roundToInt()
                    height = (70 * it.resources.displayMetrics.density).roundToInt()
                    lottieView.layoutParams = this
                }
            }
            emptyView.setRefreshVisibility(View.VISIBLE)
            emptyView.setRefreshListener {
                // The retry button makes the same non-refresh fetch as load-more and passes an
                // extra true flag.
                viewModel.fetchTagProfile(false, true)
            }
        }

        return emptyView
    }

    /**
     * Each call inflates a new view with its animation already playing, so the header and the
     * footer get separate instances, since a view can have only one parent.
     */
    private fun getRefreshView(): View {
        return LayoutInflater.from(context)
            .inflate(R.layout.loading_lottie, binding.refreshLayout, false)
            .also { it.findViewById<DynamicHostLottieView>(R.id.loading_lottie)?.playAnimation() }
    }

    private fun initView() {
        // 初始化RecyclerView
        binding.resourcesList.apply {
            layoutManager = StaggeredGridLayoutManager(
                RESOURCE_GRID_ITEM_COLUMN, StaggeredGridLayoutManager.VERTICAL
            )
            // With no item animator, list replacements and inserts show at once without change
            // animations.
            itemAnimator = null
            addItemDecoration(getResourceItemDecoration(context))
            adapter = videoFeedAdapter
        }
        // 初始化refreshLayout
        binding.refreshLayout.apply {
            setEnableRefresh(true)
            setEnableLoadMore(true)
            val refreshView = getRefreshView()
            setRefreshHeader(RefreshHeaderWrapper(refreshView))
            val loadingView = getRefreshView()
            setRefreshFooter(RefreshFooterWrapper(loadingView))
            setOnRefreshListener {
                viewModel.fetchTagProfile(true)
            }
            setOnLoadMoreListener {
                viewModel.fetchTagProfile(false)
            }
        }
        initEmptyView()
    }

    /**
     * Runs on TagChanged so items from the previous tag are cleared before the new tag's data
     * arrives.
     */
    private fun resetPage() {
        binding.resourcesList.scrollTo(0, 0)
        videoFeedAdapter.setItems(emptyList())
    }

    private fun showEmptyPage() {
        // Stops any running refresh or load-more animation before the no-data text and image are
        // shown and the grid is hidden.
        loadComplete()
        binding.emptyView.setLoadNoData(R.string.no_data, R.drawable.record_ic_timeline_image_empty)
        binding.resourcesList.hideView()
    }

    private fun showErrorPage() {
        loadComplete()
        binding.emptyView.setLoadNoData(R.string.loading_failed, R.drawable.img_empty_content)
        // Shows the retry button, whose listener is set in initEmptyView.
        binding.emptyView.setRefreshVisibility(View.VISIBLE)
        binding.resourcesList.hideView()
    }

    private fun showLoading() {
        binding.emptyView.setLoading(R.string.networkdisk_loading)
    }

    private fun onLoadSuccess() {
        loadComplete()
        binding.emptyView.hideView()
        binding.resourcesList.showView()
    }

    /**
     * Both are finished because an event does not say whether a refresh or a load-more started the
     * fetch.
     */
    private fun loadComplete() {
        binding.refreshLayout.finishRefresh()
        binding.refreshLayout.finishLoadMore()
    }

    private fun getResourceItemDecoration(context: Context): RecyclerView.ItemDecoration {
        // 转成px
        val spacing = (4.5f * context.resources.displayMetrics.density).roundToInt()
        val videoSpacing = (8f * context.resources.displayMetrics.density).roundToInt()
        return object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                //列间距
                outRect.left = spacing
                outRect.right = spacing
                //行间距
                val position = parent.getChildAdapterPosition(view)
                //第一行要统一设置高度
                val layoutManager = parent.layoutManager
                val manager = layoutManager as? StaggeredGridLayoutManager
                // Falls back to 2 columns if the layout manager is not a
                // StaggeredGridLayoutManager.
                val spanCount = manager?.spanCount ?: 2
                // 判断header和非header
                val headerCount = videoFeedAdapter.getHeaderCount()
                // The first row gets no top gap. With 2 columns and 1 header, positions 0 and 1
                // get none and 2 onward get 8 dp. With 2 headers, positions 0 to 2 get none and 3
                // onward get it. With any other header count, every item gets the gap.
                when (headerCount) {
                    1 -> {
                        if (position >= spanCount) {
                            outRect.top = videoSpacing
                        }
                    }

                    2 -> {
                        if (position > spanCount) {
                            outRect.top = videoSpacing
                        }
                    }

                    else -> {
                        outRect.top = videoSpacing
                    }
                }
            }
        }
    }

    ///////////////////// card event
    internal fun onItemClick(itemData: ShareResourceDataItem) {
        // If no activity is attached, nothing opens and nothing is reported.
        activity?.let { hostActivity ->
            // 短剧直接播放，非短剧进详情
            val isNovel = SearchTypeFilter.isPlayableResource(itemData)
            if (isNovel) {
                hostActivity.startTvPlayDetailPage(itemData)
            } else if (itemData.from == 3) {
                itemData.youtubeInfo?.let {
                    YoutubeVideoActivity.start(
                        context = hostActivity,
                        youtubeVideoId = it.origin_res_id,
                        dataItem = itemData,
                        from = 2,
                        index = 1,
                        configureIntent = {
                            flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                        }
                    )
                }
            } else {
                openResourceDetail(itemData)
            }
            // The reports run after every branch, whether or not a page was opened.
            StatisticsReporter.commonEventReport(
                "share_resource_detail_action", "${itemData.resourceInfo.id}"
            )
            StatisticsReporter.commonEventReport(
                "share_resource_feed_page_click_item", "${itemData.resourceInfo.id}"
            )

            // The trace key depends on youtubeInfo.isFromYoutubeCrack. The page is always
            // tag_detail, and the remaining params come from fillTraceParams.
            EventTraceReporter.clickEventTrace(
                key = if (itemData.youtubeInfo?.isFromYoutubeCrack == true) {
                    "ytb_resource_click"
                } else {
                    "resource_click"
                },
                page = "tag_detail",
                block = {
                    ShareResourceUtils.fillTraceParams(
                        params = this,
                        info = itemData
                    )
                }
            )

            val action = ResourceActionUtil()
            action.trackClick(itemData.reportServerShortUrl)
        }
    }

    internal fun onUserClick(itemData: ShareResourceDataItem) {
        activity?.also {
            UserProfileActivity.startFromShareData(it, itemData)
        }
    }

    /**
     * Shows a non-cancelable loading dialog, then asks DynamicPlayerSoManager to load and report
     * to the callback, which opens the detail page only on success.
     */
    private fun openResourceDetail(itemData: ShareResourceDataItem) {
        val activity = activity ?: return
        // 支持so下载
        val weakDialog: Dialog? by WeakReferenceProperty { LoadingDialog.build(activity, activity.getString(R.string.networkdisk_loading)) }
        weakDialog?.setCancelable(false)
        weakDialog?.show()
        DynamicSoLoadCallback(activity, itemData) { weakDialog }.apply {
            DynamicPlayerSoManager.getInstance(activity).doLoad("javaClass", this)
        }
    }

    /**
     * Holds the activity and item until the load reports back. Both outcomes dismiss the dialog,
     * but only onLoaded navigates.
     */
    private class DynamicSoLoadCallback(
        private val activity: FragmentActivity,
        private val item: ShareResourceDataItem,
        private val dialog: () -> Dialog?
    ) : DynamicSoLoadListener {
        override fun onLoaded() {
            dialog()?.dismiss()
            val intent = ShareResourceDetailVideoActivity.buildIntent(
                activity,
                ShareResourceUtils.getShareVideoUrlOrEmpty(item),
                item,
                from = 2
            )
            // Assigning flags replaces any flags buildIntent set on the intent.
            intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            // Started with request code 1 through the activity, so any result is delivered to the
            // activity rather than to this fragment.
            activity.startActivityForResult(intent, 1)
        }

        override fun onError(error: Throwable) {
            // A failed load only closes the dialog: nothing opens and no message is shown.
            dialog()?.dismiss()
        }
    }

    /**
     * Also passed to the adapter as its reporting page name.
     */
    override fun getPageName(): String {
        return "tag_detail"
    }

    companion object {
        private const val RESOURCE_GRID_ITEM_COLUMN = 2
        fun create(): TagDetailListFragment {
            return TagDetailListFragment()
        }
    }
}
