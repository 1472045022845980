/*
 * Shows a user's shared resources as a 3-column grid inside a pull-to-refresh layout. `initData`
 * configures the profile feed view model, observes its result, and then starts the first fetch.
 * Each result either fills the adapter or shows an empty view, and it always ends the refresh and
 * load-more animations. Tapping an item caches the adapter's full list, opens
 * `ProfileShortsDetailActivity` with that item, and logs statistics.
 */
package com.jaldevel.drive.shareresource.ui

import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import com.jaldevel.drive.R
import com.jaldevel.drive.base.network.NetworkUtils
import com.jaldevel.drive.business.widget.dragselect.singledragselect.DragSelectRecyclerView
import com.jaldevel.drive.shareresource.model.ShareResourceDataItem
import com.jaldevel.drive.shareresource.model.ShareResourceEventTrace
import com.jaldevel.drive.shareresource.ui.adapter.ShareResourceFeedAdapter
import com.jaldevel.drive.shareresource.util.ShareReportHelper
import com.jaldevel.drive.shareresource.viewmodel.ShareResourceCache
import com.jaldevel.drive.shareresource.viewmodel.ShareResourceParams
import com.jaldevel.drive.statistics.StatisticsLogger
import com.torsavio.kotlin.extension.Tag
import com.torsavio.united.widget.ViewVisibilityUtils
import com.torsavio.united.widget.smartrefresh.SmartRefreshLayout
import kotlin.math.roundToInt

@Tag("ProfileShortsFragment")
class ProfileShortsFragment : BaseProfileFeedFragment() {

    /**
     * The adapter is created on first use with autoplay off; pulling to refresh refetches without
     * the loading indicator and logs a refresh event.
     */
    private val videoFeedAdapter by lazy {
        ShareResourceFeedAdapter(
            isFromProfileFragment = true,
            autoPlay = false,
            title = "",
            enterFrom = "profile",
            onRefresh = {
                fetchRemoteShareResources(bShowLoading = false)
                StatisticsLogger.logEvent("share_resource_feed_refresh")
            },
            sourceTab = "",
            extra = ""
        )
    }

    companion object FragmentFactory {
        fun create(bundle: Bundle?): ProfileShortsFragment {
            return ProfileShortsFragment().apply {
                arguments = bundle
            }
        }
    }

    override fun initView() {
        super.initView()
        // Item animations are disabled, so updated items redraw in place.
        requireView().findViewById<DragSelectRecyclerView>(R.id.recycler_view)?.apply {
            itemAnimator = null
            // If the fragment is no longer attached, `requireContext` throws and is caught here,
            // so the spacing and grid layout are skipped.
            runCatching { requireContext() }.getOrNull()?.let {
                // Converts 1 dp to pixels: at density 2.75 this rounds to 3 px vertically, which
                // gives 1 px side gaps.
                val conversion = (1.0f * it.resources.displayMetrics.density).roundToInt()
                addItemDecoration(GridSpacingItemDecoration(conversion))
                layoutManager =
                    GridLayoutManager(it, 3)
            }
        }
        requireView().findViewById<DragSelectRecyclerView>(R.id.recycler_view)?.adapter = videoFeedAdapter
    }

    override fun initData() {
        super.initData()

        // Adapter callbacks are wired here, so taps before `initData` runs have no handler; saves
        // are always marked as manual.
        videoFeedAdapter.onItemClick = this::onItemClick
        videoFeedAdapter.onItemShare = this::onItemShareClick
        videoFeedAdapter.onItemSave = {
            onItemSaveClick(data = it, isAutoSaved = false)
        }

        // The user key, default params and refresh flag are set before the fetch at the end of
        // this method uses them.
        getUserProfileFeedViewModel().setShareInfoUk(getParamShareInfoUk().toString())
        getUserProfileFeedViewModel().setParams(ShareResourceParams.createDefault())
        getUserProfileFeedViewModel().setEnableRefresh(true)

        // The result is a pair: the second element is the item list, and the first is passed along
        // to `updateItems`.
        getUserProfileFeedViewModel().resultLiveData.observe(viewLifecycleOwner) {
            // An empty result clears the adapter and disables load-more, so an empty grid cannot
            // trigger further paging.
            if (it.second.isEmpty()) {
                videoFeedAdapter.replaceItems(emptyList())
                initEmptyView()
                ViewVisibilityUtils.show(requireView().findViewById(R.id.empty_view))
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)
                    .setEnableLoadMore(false)
            } else {
                ViewVisibilityUtils.hide(requireView().findViewById(R.id.empty_view))
                ViewVisibilityUtils.show(requireView().findViewById(R.id.recycler_view))
                videoFeedAdapter.updateItems(it.second, it.first)
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)
                    .setEnableLoadMore(true)
            }
            // Both indicators are finished on every result, because the result does not show
            // whether a refresh or a load-more triggered it.
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishLoadMore()
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishRefresh()
        }
        fetchRemoteShareResources(bShowLoading = true)
    }

    /**
     * The offline view appears only when the adapter has no items, so an already loaded grid stays
     * visible offline.
     */
    override fun showNetUnavailableViewIfNeed() {
        val isNetAvailable = NetworkUtils.isConnectedToAnyNetwork(context)
        if (videoFeedAdapter.items.isEmpty() && !isNetAvailable) {
            initNetworkUnavailableView()
            ViewVisibilityUtils.show(requireView().findViewById(R.id.empty_view))
        }
    }

    private fun onItemClick(itemData: ShareResourceDataItem) {
        // The handler returns without doing anything if the fragment is detached from its
        // activity.
        val activity = this@ProfileShortsFragment.activity ?: return
        // The whole current list goes into `ShareResourceCache`, while the intent carries only the
        // tapped item.
        ShareResourceCache.saveItems(videoFeedAdapter.items)
        startActivity(
            ProfileShortsDetailActivity.newIntent(
                context = activity,
                dataItem = itemData
            )
        )

        StatisticsLogger.logEvent(
            "share_resource_detail_action",
            itemData.resourceInfo.id.toString()
        )
        StatisticsLogger.logEvent(
            "share_resource_feed_page_click_item",
            itemData.resourceInfo.id.toString()
        )

        // The trace name depends on the item's YouTube info; a null `youtubeInfo` yields
        // `resource_click`.
        val trace = if (itemData.youtubeInfo?.isFromYoutubeCrack() == true) {
            "ytb_resource_click"
        } else {
            "resource_click"
        }
        StatisticsLogger.clickEventTrace(
            trace,
            "profile"
        ) {
            ShareResourceEventTrace.traceClick(this, itemData)
        }

        ShareReportHelper().reportShortUrl(itemData.reportServerShortUrl)
    }

    override fun onDestroy() {
        // The adapter is released before the superclass tears the fragment down; being lazy, it is
        // created here if it was never used.
        videoFeedAdapter.onDestroy()
        super.onDestroy()
    }

}
