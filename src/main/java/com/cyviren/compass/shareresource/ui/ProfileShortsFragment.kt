/*
 * Shows a profile's short videos in a three-column grid and routes each item's click, share and
 * save to its own handler. initData points the shared feed view model at the channel given by
 * paramShareInfoUk and youtubeChannelId, selects the shorts feed key and marks the feed visible.
 * It then observes the resource LiveData and starts the first fetch. Each emission either fills
 * the grid or shows the empty view, and always ends any pending refresh or load-more. Opening an
 * item first puts the adapter's whole current list into ShareResourceListCache, then starts the
 * detail screen.
 */
package com.cyviren.compass.shareresource.ui

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.jaldevel.drive.base.network.NetworkUtils
import com.torsavio.kotlin.extension.Tag
import com.torsavio.united.widget.gone
import com.torsavio.united.widget.show
import com.torsavio.united.widget.smartrefresh.SmartRefreshLayout
import com.cyviren.compass.business.widget.dragselect.singledragselect.DragSelectRecyclerView
import com.cyviren.compass.shareresource.model.ShareResourceDataItem
import com.cyviren.compass.shareresource.model.fillTraceParams
import com.cyviren.compass.shareresource.ui.adapter.ProfileShortsFeedAdapter
import com.cyviren.compass.shareresource.util.ResourceActionUtil
import com.cyviren.compass.shareresource.viewmodel.ShareResourceListCache
import com.cyviren.compass.shareresource.viewmodel.getShortsType
import com.cyviren.compass.statistics.clickEventTrace
import com.cyviren.compass.statistics.reportUserAction
import com.cyviren.compass.statistics.reportUserActionWithValue
import com.cyviren.compass.ui.widget.EmptyView
import kotlin.math.roundToInt

@Tag("ProfileShortsFragment")
class ProfileShortsFragment : BaseProfileFeedFragment() {

    /**
     * Created on first use, so initData and initView share one instance. Its loadHealthyFeed
     * callback fetches again with false and reports a feed-refresh event.
     */
    private val videoFeedAdapter by lazy {
        ProfileShortsFeedAdapter(
            isFromProfile = true,
            reportPageView = false,
            adTraceAction = "",
            loadHealthyFeed = {
                fetchRemoteShareResources(false)
                reportUserAction("share_resource_feed_refresh")
            },
            pageType = "profile",
            channelId = "",
            loginWay = ""
        )
    }

    override fun initData() {
        super.initData()
        videoFeedAdapter.apply {
            setOnClickItemListener {
                onItemClick(it)
            }
            setOnShareItemListener {
                onItemShareClick(it)
            }
            setOnSaveItemListener {
                onItemSaveClick(it, false)
            }
        }
        userProfileFeedViewModel?.initChannel(paramShareInfoUk, youtubeChannelId)
        userProfileFeedViewModel?.setFeedKey(getShortsType())
        userProfileFeedViewModel?.onVisibleChanged(true)
        // The pair's second value is the item list. When it is empty, the adapter is cleared, the
        // empty view is shown and load-more is turned off. Otherwise the grid is shown and
        // load-more is re-enabled.
        userProfileFeedViewModel?.videoResourcesLiveData?.observe(viewLifecycleOwner) {
            if (it.second.isEmpty()) {
                videoFeedAdapter.updateData(emptyList())
                initEmptyView()
                requireView().findViewById<EmptyView>(R.id.empty_view).show()
                requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh).setEnableLoadMore(false)
            } else {
                requireView().findViewById<EmptyView>(R.id.empty_view).gone()
                requireView().findViewById<DragSelectRecyclerView>(R.id.recycler_view).show()
                videoFeedAdapter.updateData(it.second, it.first)
                requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh).setEnableLoadMore(true)
            }
            // Both refresh and load-more are finished on every emission, empty or not, so neither
            // indicator stays spinning whichever gesture started the request.
            requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh)?.finishLoadMore()
            requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh)?.finishRefresh()
        }
        // The first fetch starts only after the observer is attached.
        fetchRemoteShareResources(true)
    }

    override fun initView() {
        super.initView()
        requireView().findViewById<DragSelectRecyclerView>(R.id.recycler_view)?.apply {
            // A null animator disables item change animations when the adapter updates its data.
            this.itemAnimator = null
            // requireContext throws when the fragment has no context. runCatching turns that into
            // null, and then neither the decoration nor the layout manager is set.
            runCatching { requireContext() }.getOrNull()?.let { context ->
                val space = (context.resources.displayMetrics.density * 1.0f).roundToInt()
                addItemDecoration(
                    GridSpacingItemDecoration(
                        space = space
                    )
                )
                this@apply.layoutManager = GridLayoutManager(context, 3)
            }
        }
        requireView().findViewById<DragSelectRecyclerView>(R.id.recycler_view)?.adapter = videoFeedAdapter
    }

    private fun onItemClick(shareResourceDataItem: ShareResourceDataItem) {
        val nowActivity = activity ?: return
        val cacheList = videoFeedAdapter.getDataList()
        // The adapter's full current list is stored in the cache before the detail activity is
        // launched, not only the tapped item.
        ShareResourceListCache.setCachedItems(cacheList)
        startActivity(
            ProfileShortsDetailActivity.getIntent(
                nowActivity,
                shareResourceDataItem
            )
        )
        reportUserActionWithValue("share_resource_detail_action", shareResourceDataItem.resourceInfo.id.toString())
        reportUserActionWithValue("share_resource_feed_page_click_item", shareResourceDataItem.resourceInfo.id.toString())
        // A null youtubeInfo counts as false, so such items report resource_click.
        val eventType = if (shareResourceDataItem.youtubeInfo?.isFromYoutubeCrack() == true) {
            "ytb_resource_click"
        } else {
            "resource_click"
        }
        clickEventTrace(eventType, "profile") {
            fillTraceParams(this, shareResourceDataItem)
        }
        ResourceActionUtil().trackClick(shareResourceDataItem.reportServerShortUrl)
    }

    override fun onDestroy() {
        // The page view is reported before super.onDestroy runs.
        videoFeedAdapter.reportPageView()
        super.onDestroy()
    }

    companion object {
        fun create(bundle: Bundle?): ProfileShortsFragment {
            return ProfileShortsFragment().apply {
                arguments = bundle
            }
        }
    }

    override fun showNetUnavailableViewIfNeed() {
        val isNetworkAvailable = NetworkUtils.isNetworkAvailable(context)
        // The offline view replaces the grid only when nothing has loaded yet. Already loaded
        // items stay visible while offline.
        if (videoFeedAdapter.getDataList().isEmpty() && !isNetworkAvailable) {
            initNetworkUnavailableView()
            requireView().findViewById<EmptyView>(R.id.empty_view).show()
        }
    }

    class GridSpacingItemDecoration(private val space: Int) :
        RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            // The value 3 is used only when no layout manager is set. A layout manager of another
            // type would make the cast throw.
            var spanCount = 3
            val layoutManager = parent.layoutManager as GridLayoutManager?
            if (layoutManager != null) {
                spanCount = layoutManager.spanCount
            }
            // Integer division halves the gap. For example, space 3 gives inSide 1, so two
            // neighbouring cells are 2 px apart.
            val inSide = space / 2

            // The first row gets no top spacing; outer columns get no outer side spacing
            val position = parent.getChildAdapterPosition(view)
            // If the view has no adapter position, it gets -1. That is less than spanCount, and -1
            // % 3 is -1 in Kotlin, so it takes the else branch.
            if (position < spanCount) {
                when (position % spanCount) {
                    0 -> {
                        outRect.set(0, 0, inSide, 0)
                    }
                    spanCount - 1 -> {
                        outRect.set(inSide, 0, 0, 0)
                    }
                    else -> {
                        outRect.set(inSide, 0, inSide, 0)
                    }
                }
            } else {
                // Later rows add a full space above each cell. For example, with 3 spans, position
                // 4 gives 4 % 3 = 1, a middle column, so its offsets are (inSide, space, inSide,
                // 0).
                when (position % spanCount) {
                    0 -> {
                        outRect.set(0, space, inSide, 0)
                    }
                    spanCount - 1 -> {
                        outRect.set(inSide, space, 0, 0)
                    }
                    else -> {
                        outRect.set(inSide, space, inSide, 0)
                    }
                }
            }
        }
    }
}
