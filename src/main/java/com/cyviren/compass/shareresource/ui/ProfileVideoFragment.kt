/*
 * Shows a user's shared video resources in a two-column staggered grid on a profile page, built on
 * BaseProfileFeedFragment. initData wires the adapter callbacks, points the view model at the
 * video feed for a channel, and observes its video LiveData. Each emission drives the adapter
 * contents, the empty view, load-more enabling and both refresh spinners. The first request is
 * fetchRemoteShareResources(true), while the adapter's load-more calls it with false. newInstance
 * stores the save-button flag in arguments, paramNeedShowSaveBtn reads it lazily, and initView
 * sets up the grid before the adapter is attached.
 */
package com.cyviren.compass.shareresource.ui

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.valnetec.drive.R
import com.jaldevel.drive.base.network.NetworkUtils
import com.jaldevel.drive.kernel.android.ext.WeakReferenceProperty
import com.torsavio.kotlin.extension.Tag
import com.torsavio.united.widget.hide
import com.torsavio.united.widget.show
import com.torsavio.united.widget.smartrefresh.SmartRefreshLayout
import com.cyviren.compass.DynamicPlayerSoManager
import com.cyviren.compass.DynamicSoLoadListener
import com.cyviren.compass.business.widget.dragselect.singledragselect.DragSelectRecyclerView
import com.cyviren.compass.config.RemoteConfigHolder
import com.cyviren.compass.shareresource.SearchTypeFilter
import com.cyviren.compass.shareresource.model.ShareResourceDataItem
import com.cyviren.compass.shareresource.model.ShareResourceUtils
import com.cyviren.compass.shareresource.ui.adapter.ShareResourceVideoFeedAdapter
import com.cyviren.compass.shareresource.util.ResourceActionUtil
import com.cyviren.compass.shareresource.util.startTvPlayDetailPage
import com.cyviren.compass.shareresource.viewmodel.ShareResourceTypes
import com.cyviren.compass.shareresource.viewmodel.UserProfileFeedViewModel
import com.cyviren.compass.statistics.EventTraceReporter
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.ui.widget.EmptyView
import com.cyviren.compass.ui.widget.LoadingDialog
import com.cyviren.compass.util.DensityUtils

@Tag("ProfileVideoFragment")
class ProfileVideoFragment : BaseProfileFeedFragment() {


    /**
     * Falls back to true only when arguments is null, because Bundle.getBoolean returns false for
     * a missing key; newInstance always writes the key.
     */
    private val paramNeedShowSaveBtn by lazy {
        arguments?.getBoolean(PARAM_SHOW_SAVE_BTN) ?: true
    }

    /**
     * Created on first access; its onLoadMore requests the next page with false and reports a
     * refresh action.
     */
    private val videoFeedAdapter: ShareResourceVideoFeedAdapter by lazy {
        ShareResourceVideoFeedAdapter(false, true, false, true,
            "ad_second_feed_native", onLoadMore = {
                fetchRemoteShareResources(false)
                StatisticsReporter.reportAction("share_resource_feed_refresh")
            }, pageForReport = "profile", "", "")
    }

    /**
     * Set by the host and called on every feed emission with the first non-special item, or null
     * if none qualifies.
     */
    var initProfileInfoCallback: InitProfileInfoCallback? = null

    interface InitProfileInfoCallback {
        fun initProfileInfo(first: ShareResourceDataItem?)
    }

    override fun initData() {
        super.initData()

        videoFeedAdapter.setOnClickItemListener {
            onItemClick(it)
        }
        videoFeedAdapter.setOnShareItemListener {
            onItemShareClick(it)
        }
        videoFeedAdapter.setOnSaveItemListener {
            onItemSaveClick(it, false)
        }
        videoFeedAdapter.setDownloadVisible(paramNeedShowSaveBtn)

        // The channel and feedKey are set before the observer and the fetch at the end of this
        // method, so the request targets the video feed of this channel.
        userProfileFeedViewModel?.initChannel(paramShareInfoUk, youtubeChannelId)
        userProfileFeedViewModel?.feedKey = ShareResourceTypes.getVideoType()
        // Each emission is a pair: second is the item list and first is passed as the second
        // argument of setItems.
        userProfileFeedViewModel?.videoResourcesLiveData?.observe(viewLifecycleOwner) {

            initProfileInfoCallback?.initProfileInfo(
                // Passes null when no item qualifies; otherwise passes the first item
                // that is not a special resource, so special entries never fill the profile
                // header.
                it.second.firstOrNull { item ->
                    !ShareResourceUtils.isSpecialResource(item)
                })

            // An empty list clears the adapter, shows the empty view and disables load-more so the
            // footer stops requesting pages.
            if (it.second.isEmpty()) {
                videoFeedAdapter.setItems(emptyList())
                initEmptyView()
                requireView().findViewById<EmptyView>(R.id.empty_view).show()
                requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh)
                    .setEnableLoadMore(false)
            } else {
                requireView().findViewById<EmptyView>(R.id.empty_view).hide()
                requireView().findViewById<DragSelectRecyclerView>(R.id.recycler_view).show()
                videoFeedAdapter.setItems(it.second, it.first)
                requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh)
                    .setEnableLoadMore(true)
            }

            // Both finish calls run on every emission, so whichever of refresh or load-more
            // started the request, its spinner stops.
            requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh)?.finishLoadMore()
            requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh)?.finishRefresh()
        }


        // The fetchAndActivate result is not awaited; the feed request below proceeds at once.
        RemoteConfigHolder.ConfigStore.getFirebaseRemoteConfig()?.fetchAndActivate()

        fetchRemoteShareResources(true)
    }

    /**
     * Chooses a screen by resource type: playable resources open the TV detail page, from == 3
     * opens the YouTube page only when youtubeInfo is present, and all others load the dynamic
     * player first. Statistics and click tracking run for every tap, before any async load
     * finishes.
     */
    internal fun onItemClick(itemData: ShareResourceDataItem) {
        val activity = this.activity ?: return
        val isPlayAbleResource = SearchTypeFilter.isPlayableResource(itemData)
        if (isPlayAbleResource) {
            activity.startTvPlayDetailPage(itemData)
        } else if (itemData.from == 3) {
            // 打开 youtube 详情页
            val youtubeInfo = itemData.youtubeInfo
            if (youtubeInfo != null)
                YoutubeVideoActivity.start2(activity,
                    youtubeInfo.origin_res_id,
                    detailData = itemData,
                    source = 2,
                    from = 1)
        } else {
            // The delegate yields a nullable dialog, so every use goes through a null-safe call.
            val loadingDialog by WeakReferenceProperty {
                LoadingDialog.build(activity,
                    activity.getString(R.string.btn_share_resource_text_loading))
            }
            // Not cancelable, so the dialog stays until onLoaded or onError dismisses it.
            loadingDialog?.setCancelable(false)
            loadingDialog?.show()
            DynamicPlayerSoManager.instance
                .getLoader(activity)
                .load("javaClass", object :
                    DynamicSoLoadListener {
                    override fun onLoaded() {
                        loadingDialog?.dismiss()
                        val videoUrl = ShareResourceUtils.getShareVideoUrlOrEmpty(itemData)
                        // Opens the video detail with request code 1; videoUrl may be empty when
                        // the item has none.
                        activity.startActivityForResult(
                            ShareResourceDetailVideoActivity.buildIntent(
                                activity,
                                videoUrl,
                                itemData,
                                from = 2
                            ),
                            1
                        )
                    }

                    // On failure only the dialog is closed and no page opens.
                    override fun onError(exception: Throwable) {
                        loadingDialog?.dismiss()
                    }
                })
        }

        StatisticsReporter.reportEvent("share_resource_detail_action",
            itemData.resourceInfo.id.toString())
        StatisticsReporter.reportEvent("share_resource_feed_page_click_item",
            itemData.resourceInfo.id.toString())
        // Example: an item whose youtubeInfo reports isFromYoutubeCrack() true logs
        // "ytb_resource_click"; a null youtubeInfo gives "resource_click".
        val eventKey =
            if (itemData.youtubeInfo?.isFromYoutubeCrack() == true) {
                "ytb_resource_click"
            } else {
                "resource_click"
            }
        EventTraceReporter.logActionWithScope(eventKey,
            "profile") {
            ShareResourceUtils.fillTraceParams(this, itemData)
        }

        // 点击上报
        ResourceActionUtil().trackClick(itemData.reportServerShortUrl)
    }

    override fun initView() {
        super.initView()
        requireView().findViewById<DragSelectRecyclerView>(R.id.recycler_view)?.let { rcv ->
            rcv.itemAnimator = null
            // Skips padding, decoration and layout manager when the fragment has no context, while
            // the adapter below is still attached.
            runCatching { requireContext() }.getOrNull()?.let { _ ->
                val horizontalPadding =
                    (DensityUtils.dpToPx(4.5F))
                val verticalPadding =
                    (DensityUtils.dpToPx(8F))

                // 15dp side padding on the list plus 4.5dp on each side of every item.
                rcv.setPadding(DensityUtils.dpToPx(15F), 0, DensityUtils.dpToPx(15F), 0)
                val decoration = object : RecyclerView.ItemDecoration() {

                    override fun getItemOffsets(
                        outRect: Rect,
                        view: View,
                        parent: RecyclerView,
                        state: RecyclerView.State,
                    ) {
                        // 注意，这里的spanCount是指RecyclerView的实际列数，不是Adapter的列数
                        val spanCount = (parent.layoutManager as? StaggeredGridLayoutManager)
                            ?.spanCount ?: 2
                        // Items in the first row after the headers get no top offset
                        val realVerticalPadding = if (videoFeedAdapter.getHeaderCount() == 1) {
                            // With one header and spanCount 2, positions 0 and 1 get no top offset
                            // and position 2 onward gets 8dp.
                            if (parent.getChildAdapterPosition(view) < spanCount) {
                                0
                            } else {
                                verticalPadding
                            }
                        } else if (videoFeedAdapter.getHeaderCount() == 2) {
                            // With two headers the check is <=, so positions 0, 1 and 2 get no top
                            // offset when spanCount is 2; any other header count gives every item
                            // 8dp.
                            if (parent.getChildAdapterPosition(view) <= spanCount) {
                                0
                            } else {
                                verticalPadding
                            }
                        } else {
                            verticalPadding
                        }
                        outRect.set(horizontalPadding,
                            realVerticalPadding,
                            horizontalPadding,
                            0)
                    }

                }
                rcv.addItemDecoration(decoration)
                // Two vertical columns, matching the fallback spanCount of 2 used by the
                // decoration.
                rcv.layoutManager = StaggeredGridLayoutManager(2,
                    StaggeredGridLayoutManager.VERTICAL)
            }
        }
        requireView().findViewById<DragSelectRecyclerView>(R.id.recycler_view)?.adapter = videoFeedAdapter

    }

    companion object {
        fun newInstance(
            bundle: Bundle?,
            showSaveBtn: Boolean,
        ): ProfileVideoFragment {
            // A null bundle is replaced by a new one; a non-null bundle is used as is, so the
            // caller's object receives the save-button key.
            return ProfileVideoFragment().apply {
                arguments = bundle
                if (arguments == null) {
                    arguments = Bundle()
                }
                arguments?.putBoolean(PARAM_SHOW_SAVE_BTN, showSaveBtn)
            }
        }

        private const val PARAM_SHOW_SAVE_BTN = "param_show_save_btn"
    }


    /**
     * Resets the adapter's page view before the base class tears down.
     */
    override fun onDestroy() {
        videoFeedAdapter.resetPageView()
        super.onDestroy()
    }

    override fun showNetUnavailableViewIfNeed() {
        val netAvailable = NetworkUtils.isNetworkAvailable(context)
        // The network-unavailable view appears only when the adapter holds no items and the
        // network is down; with items present nothing changes.
        if (videoFeedAdapter.getDataList().isEmpty() && !netAvailable) {
            initNetworkUnavailableView()
            requireView().findViewById<EmptyView>(R.id.empty_view).show()
        }
    }
}
