/*
 * Shows a profile's share resources in a two-column staggered grid and opens each tapped item in a
 * screen chosen by its kind. initView sets the grid spacing and layout and attaches the lazily
 * built adapter. initData wires the adapter's callbacks, gives the inherited view model the
 * profile's paramShareInfoUk and default params, observes its results, and only then starts the
 * first fetch. Each result switches between the empty view and the list, ends any pending refresh
 * or load-more, and reports a profile item to initProfileInfoCallback. newInstance writes the
 * save-button flag into the arguments that paramNeedShowSaveBtn reads later.
 */
package com.jaldevel.drive.shareresource.ui

import android.app.Dialog
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.jaldevel.drive.DynamicSoLoadListener
import com.jaldevel.drive.DynamicSoLoader2
import com.jaldevel.drive.R
import com.jaldevel.drive.base.network.NetworkUtils
import com.jaldevel.drive.business.widget.dragselect.singledragselect.DragSelectRecyclerView
import com.jaldevel.drive.config.RemoteConfigProvider
import com.jaldevel.drive.kernel.android.ext.WeakReferenceDelegate
import com.jaldevel.drive.shareresource.isVideo
import com.jaldevel.drive.shareresource.model.ShareResourceDataItem
import com.jaldevel.drive.shareresource.model.fillShareResourceParams
import com.jaldevel.drive.shareresource.model.getShareResourceId
import com.jaldevel.drive.shareresource.model.isDefault
import com.jaldevel.drive.shareresource.ui.adapter.VideoFeedAdapter
import com.jaldevel.drive.shareresource.util.ShareReportHelper
import com.jaldevel.drive.shareresource.util.startDetail
import com.jaldevel.drive.shareresource.viewmodel.ShareResourceParams
import com.jaldevel.drive.statistics.clickEventTrace
import com.jaldevel.drive.statistics.logStatistics
import com.jaldevel.drive.ui.widget.EmptyView
import com.jaldevel.drive.ui.widget.LoadingDialog
import com.jaldevel.drive.util.PixelUtils
import com.torsavio.kotlin.extension.Tag
import com.torsavio.united.widget.hide
import com.torsavio.united.widget.show
import com.torsavio.united.widget.smartrefresh.SmartRefreshLayout

@Tag("ProfileVideoFragment")
class ProfileVideoFragment : BaseProfileFeedFragment() {
    /**
     * Lets the host receive the item that the profile header is filled from.
     */
    fun interface InitProfileInfoCallback {
        fun initProfileInfo(item: ShareResourceDataItem?)
    }

    /**
     * Called on every result; it gets null when the result holds no non-default item.
     */
    var initProfileInfoCallback: InitProfileInfoCallback? = null
    /**
     * Built on first use, so the item decoration and initView share this one instance; doRefresh
     * reloads through fetchRemoteShareResources(false) and logs a refresh event.
     */
    private val videoFeedAdapter by lazy {
        VideoFeedAdapter(
            isProfileFeed = true,
            showDuration = true,
            adPosition = "ad_second_feed_native",
            doRefresh = {
                fetchRemoteShareResources(false)
                "share_resource_feed_refresh".logStatistics()
            },
            tabName = "profile",
            linkUkForExplore = "",
            exploreSrc = ""
        )
    }
    /**
     * Defaults to true only when there are no arguments at all; a bundle without the key yields
     * false from getBoolean.
     */
    private val paramNeedShowSaveBtn by lazy { arguments?.getBoolean("param_show_save_btn") ?: true }

    override fun initView() {
        super.initView()
        requireView().findViewById<DragSelectRecyclerView>(R.id.recycler_view)?.apply {
            this.itemAnimator = null
            // requireContext throws when the fragment is detached; then padding, decoration and
            // layout manager are all skipped.
            runCatching {
                requireContext()
            }.getOrNull()?.let {
                // Each item gets 4.5dp on both sides, so neighbouring columns end up 9dp apart,
                // inside the 15dp list padding.
                val item = PixelUtils.dp2px(4.5f)
                val topMargin = PixelUtils.dp2px(8f)
                this.setPadding(PixelUtils.dp2px(15f), 0, PixelUtils.dp2px(15f), 0)
                this.addItemDecoration(object : RecyclerView.ItemDecoration() {
                    override fun getItemOffsets(
                        outRect: Rect,
                        view: View,
                        parent: RecyclerView,
                        state: RecyclerView.State
                    ) {
                        // Falls back to 2, the span count of the layout manager set below, if the
                        // manager is not staggered.
                        val spanCount = (parent.layoutManager as? StaggeredGridLayoutManager)?.spanCount ?: 2
                        // Items of the first row get no top spacing
                        val top = when {
                            // With spanCount 2, positions 0 and 1 get no top margin and position 2
                            // gets 8dp.
                            videoFeedAdapter.getFeedType() == 1 -> {
                                if (parent.getChildAdapterPosition(view) >= spanCount) topMargin else 0
                            }
                            // Uses > rather than >=, so with spanCount 2 positions 0, 1 and 2 get
                            // no top margin and position 3 is the first with 8dp.
                            videoFeedAdapter.getFeedType() == 2 -> {
                                if (parent.getChildAdapterPosition(view) > spanCount) topMargin else 0
                            }
                            else -> {
                                topMargin
                            }
                        }
                        // Sets left and right to the side spacing, top as chosen above, and bottom
                        // to 0.
                        outRect[item, top, item] = 0
                    }
                })

                layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
            }

        }
        // Done in a separate lookup so that the adapter is attached even when the context check
        // above skipped the layout setup.
        requireView().findViewById<DragSelectRecyclerView>(R.id.recycler_view)?.apply {
            adapter = videoFeedAdapter
        }
    }

    override fun initData() {
        super.initData()

        videoFeedAdapter.apply {
            setOnItemClickListener(::onItemClick)
            setOnItemShareClickListener(::onItemShareClick)
            setOnSaveClickListener { onItemSaveClick(it, false) }
            setShowSaveBtn(paramNeedShowSaveBtn)
        }

        // Both the profile's uk and the params must be set before the fetch at the end of this
        // method.
        userProfileFeedViewModel.setShareInfoUk(paramShareInfoUk)
        userProfileFeedViewModel.setParams(ShareResourceParams.defaultParams())
        userProfileFeedViewModel.resultLiveData.observe(viewLifecycleOwner) {
            // Profile info is taken from the first item that is not a default one
            initProfileInfoCallback?.initProfileInfo(it.second.firstOrNull { item -> !isDefault(item) })
            // An empty result clears the list and disables load-more, so the empty view cannot be
            // scrolled into more pages.
            if (it.second.isEmpty()) {
                videoFeedAdapter.submitList(emptyList())
                initEmptyView()
                requireView().findViewById<EmptyView>(R.id.empty_view).show()
                requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout).setEnableLoadMore(false)
            } else {
                requireView().findViewById<EmptyView>(R.id.empty_view).hide()
                requireView().findViewById<DragSelectRecyclerView>(R.id.recycler_view).show()
                // Passes the whole result pair: the list and its first element.
                videoFeedAdapter.updateList(it.second, it.first)
                requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout).setEnableLoadMore(true)
            }
            // Both calls run on every result, whether a pull-to-refresh or a load-more started the
            // fetch.
            requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout)?.finishLoadMore()
            requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout)?.finishRefresh()
        }

        // The result is not awaited, so the fetch below runs with whatever config is active now.
        RemoteConfigProvider.getRemoteConfig()?.fetchAndActivate()

        fetchRemoteShareResources(true)
    }

    /**
     * Video items open the detail screen, items with from == 3 open the YouTube screen only when
     * youtubeInfo is set, and all others load a library behind a loading dialog before opening the
     * detail activity with request code 1. Statistics and the report are sent in every branch but
     * are skipped when there is no activity.
     */
    private fun onItemClick(itemData: ShareResourceDataItem) {
        val activity = activity ?: return
        if (isVideo(itemData)) {
            startDetail(activity, itemData)
        } else if (itemData.from == 3) {
            itemData.youtubeInfo?.let {
                YoutubeVideoActivity.startWithDefaults(
                    activity,
                    it.origin_res_id,
                    itemData,
                    2,
                    type = 1)
            }
        } else {
            // The dialog is held through a weak reference, so each read may give null; hence the
            // ?. calls.
            val weakDialog by WeakReferenceDelegate<Dialog> {
                LoadingDialog.build(activity, activity.getString(R.string.loading))
            }
            weakDialog?.setCancelable(false)
            weakDialog?.show()
            DynamicSoLoader2
                .getInstance(activity)
                .load("javaClass", object : DynamicSoLoadListener {
                    override fun onSoLoaded() {
                        weakDialog?.dismiss()
                        val resourceId = getShareResourceId(itemData)
                        activity.startActivityForResult(ShareResourceDetailVideoActivity.newIntent(activity, resourceId, itemData, 2), 1)
                    }
                })
        }
        "share_resource_detail_action".logStatistics(itemData.resourceInfo.id.toString())
        "share_resource_feed_page_click_item".logStatistics(itemData.resourceInfo.id.toString())
        // The event name becomes ytb_resource_click when isFromYoutubeCrack is true, and the
        // item's fields are added as parameters.
        clickEventTrace(
            if (itemData.youtubeInfo?.isFromYoutubeCrack == true) "ytb_resource_click" else "resource_click",
            "profile"
        ) {
            fillShareResourceParams(this, itemData)
        }
        ShareReportHelper().report(itemData.reportServerShortUrl)
    }

    /**
     * Shows the no-network view only when nothing is listed yet; items already shown stay visible
     * when offline.
     */
    override fun showNetUnavailableViewIfNeed() {
        val isConnectedToAnyNetwork = NetworkUtils.isConnectedToAnyNetwork(context)
        if (videoFeedAdapter.getDataList().isEmpty() && !isConnectedToAnyNetwork) {
            initNetworkUnavailableView()
            requireView().findViewById<EmptyView>(R.id.empty_view).show()
        }
    }

    override fun onDestroy() {
        // Releases the adapter's resources before the base fragment is destroyed.
        videoFeedAdapter.onDestroy()
        super.onDestroy()
    }

    companion object {
        /**
         * Creates an empty bundle when none is given, so that the save-button flag can always be
         * stored.
         */
        fun newInstance(bundle: Bundle?, needShowSaveBtn: Boolean): ProfileVideoFragment {
            return ProfileVideoFragment().apply {
                this.arguments = bundle
                if (this.arguments == null) {
                    this.arguments = Bundle()
                }
                this.arguments?.putBoolean("param_show_save_btn", needShowSaveBtn)
            }
        }
    }

}
