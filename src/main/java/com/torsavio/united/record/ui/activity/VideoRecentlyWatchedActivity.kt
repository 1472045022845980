/*
 * Shows the recently watched video records as a sectioned list. Tapping a row plays or opens the
 * video, and a selection mode lets the user share the first checked item or delete all checked
 * records. initView wires the title bar, list, adapter and bottom tools in that order.
 * refreshViewData then observes the view model's sections and feeds them to the adapter, and it
 * runs again on every resume. viewModel.loadingLiveData is the shared selection-mode switch: the
 * title bar, back press and finished share or delete write it, and one observer in initAdapter
 * applies it to the views.
 */
package com.torsavio.united.record.ui.activity

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.valnetec.drive.R
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.toArrayList
import com.torsavio.united.record.resourceLabel
import com.torsavio.united.record.sourceLabel
import com.torsavio.united.record.youtubeCategoryLabel
import com.torsavio.united.record.model.DeleteOpIdsWithFsIdsItem
import com.torsavio.united.record.model.RecentRecordDeleteWithFsIds
import com.torsavio.united.record.model.RecentlyVideoSection
import com.torsavio.united.record.model.RecentlyWatchedVideo
import com.torsavio.united.record.ui.adapter.RecentMediaUtil
import com.torsavio.united.record.ui.adapter.RecentlyWatchedListAdapter
import com.torsavio.united.record.ui.view.RecentlyWatchedListVHFactory
import com.torsavio.united.record.util.ShareEmailFacade
import com.torsavio.united.record.viewmodel.VideoRecentlyWatchedViewModel
import com.torsavio.united.record.widget.SectionWrapper
import com.torsavio.united.widget.hide
import com.torsavio.united.widget.show
import com.torsavio.united.widget.smartrefresh.SmartRefreshLayout
import com.torsavio.united.widget.smartrefresh.impl.RefreshFooterWrapper
import com.torsavio.united.widget.smartrefresh.impl.RefreshHeaderWrapper
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.business.widget.dragselect.singledragselect.DragSelectRecyclerView
import com.cyviren.compass.business.widget.toolsview.BottomToolsView
import com.cyviren.compass.statistics.EventTraceReporter
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.ui.lottie.DynamicHostLottieView
import com.cyviren.compass.ui.share.ShareOption
import com.cyviren.compass.ui.widget.EmptyView
import com.cyviren.compass.ui.widget.titlebar.GeneralTitleBar
import com.cyviren.compass.ui.widget.titlebar.ICommonTitleBarClickListener
import com.cyviren.compass.ui.widget.titlebar.ITitleBarSelectedModeListener
import com.cyviren.compass.util.StatusBarUtils
import com.cyviren.compass.viewmodel.AppViewModelFactory
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext
import rubik.generate.context.jaldevel_com_synetor_drive_lib_business_share_resource.LibBusinessShareResourceContext
import rubik.generate.context.jaldevel_com_jaldevel_drive_sharelink.SharelinkContext

@Tag("VideoRecentlyWatchedActivity")
class VideoRecentlyWatchedActivity : BaseActivity() {

    companion object {
        /**
         * Builds a plain explicit intent with no extras; the caller starts it.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, VideoRecentlyWatchedActivity::class.java)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.record_video_recently_watched_activity_dark
    }

    /**
     * Resolved on first use; AppViewModelFactory needs a BaseApplication, so any other Application
     * type throws IllegalStateException here instead of creating the view model.
     */
    private val viewModel by lazy {
        val application = application
        if (application !is BaseApplication) {
            throw IllegalStateException("curApplication($application) is not BaseApplication")
        }
        return@lazy ViewModelProvider(
            this,
            AppViewModelFactory.getInstance(application)
        ).get(VideoRecentlyWatchedViewModel::class.java)
    }

    /**
     * The adapter receives viewModel.loadingLiveData so its rows follow the same selection mode as
     * the title bar; row taps go to onClickItemListener.
     */
    private val adapter by lazy {
        RecentlyWatchedListAdapter(
            viewModel.loadingLiveData,
            this,
            null,
            RecentlyWatchedListVHFactory(this),
            this::onClickItemListener
        )
    }
    /**
     * Delete and share stay usable only while at least one item is checked; driven by the
     * adapter's checked-count callback.
     */
    private fun enableBottomButtons(enable: Boolean) {
        findViewById<BottomToolsView>(R.id.view_bottom_tools).btnDelete.isEnabled = enable
        findViewById<BottomToolsView>(R.id.view_bottom_tools).btnShare.isEnabled = enable
    }

    /**
     * Order matters: initTitle assigns mTitleBar before initAdapter registers observers that use
     * it, and the adapter is attached in initRecyclerView before refreshViewData pushes sections
     * into it.
     */
    override fun initView() {
        findViewById<EmptyView>(R.id.empty_view).setLoading(2132280841)
        viewModel.startLoading(this)
        initTitle()
        initRecyclerView()
        initAdapter()
        initBottomToolsView()
        refreshViewData()
        RecentMediaUtil.refreshRecord(this)
        StatisticsReporter.reportEvent("show_video_recent_list_page")
    }

    /**
     * A getter, not a stored field: each read inflates a new loading view and starts its
     * animation, so the header and footer in initRecyclerView get separate instances.
     */
    private val refreshView: View
        get() {
            val view = LayoutInflater.from(context).inflate(R.layout.loading_lottie, null)
            val lottieView = view.findViewById<DynamicHostLottieView>(R.id.loading_lottie)
            lottieView?.playAnimation()
            return view
        }
    private fun initAdapter() {
        // True enters edit mode, shows the bottom tools and blocks pull-to-refresh; false reverses
        // all three. Every place that starts or ends selection posts to loadingLiveData rather
        // than touching these views directly.
        viewModel.loadingLiveData.observe(this) {
            if (it) {
                mTitleBar.enterEditMode()
                findViewById<BottomToolsView>(R.id.view_bottom_tools).show()
                findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.setEnableRefresh(false)
            } else {
                mTitleBar.exitEditMode()
                findViewById<BottomToolsView>(R.id.view_bottom_tools).hide()
                findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.setEnableRefresh(true)
            }
        }

        // Gets the checked count; for example, 2 checked of 7 children shows 2 of 7 in the title
        // bar and enables both buttons, while 0 disables them.
        adapter.onItemCheckedListener = {
            mTitleBar.setSelectedCount(it, adapter.getChildItemCount())
            enableBottomButtons(it > 0)
        }
    }

    override fun needSetStatusBar(): Boolean {
        return false
    }

    private fun initBottomToolsView() {
        // The first matching state wins: enabled buttons get white text, disabled ones get
        // color_4e4c4f.
        val colorStateList = ColorStateList(
            arrayOf(intArrayOf(android.R.attr.state_enabled), intArrayOf(-android.R.attr.state_enabled)),
            intArrayOf(
                resources.getColor(R.color.white),
                resources.getColor(R.color.color_4e4c4f)
            )
        )
        val backgroundColor = ContextCompat.getColor(context, R.color.black)
        val textColor = ContextCompat.getColor(context, R.color.white)
        findViewById<BottomToolsView>(R.id.view_bottom_tools).setBackgroundColor(backgroundColor)
        findViewById<BottomToolsView>(R.id.view_bottom_tools).btnDelete.show()
        findViewById<BottomToolsView>(R.id.view_bottom_tools).btnDelete.setTextColor(colorStateList)
        val deleteBtnDrawableResId = R.drawable.edit_tools_delete_btn
        // The drawable is wrapped before tinting so the white tint goes on the wrapper; if the
        // resource cannot be loaded, the button gets no top icon.
        val deleteBtnDrawable = ContextCompat.getDrawable(context, deleteBtnDrawableResId)
            ?.let { DrawableCompat.wrap(it).apply { DrawableCompat.setTint(this, textColor) } }
        findViewById<BottomToolsView>(R.id.view_bottom_tools).btnDelete
            .setCompoundDrawablesWithIntrinsicBounds(null, deleteBtnDrawable, null, null)
        findViewById<BottomToolsView>(R.id.view_bottom_tools).btnShare.show()
        findViewById<BottomToolsView>(R.id.view_bottom_tools).btnShare.setTextColor(colorStateList)
        val shareBtnDrawableResId = R.drawable.edit_tools_share_btn
        val shareBtnDrawable = ContextCompat.getDrawable(context, shareBtnDrawableResId)
            ?.let { DrawableCompat.wrap(it).apply { DrawableCompat.setTint(this, textColor) } }
        findViewById<BottomToolsView>(R.id.view_bottom_tools).btnShare
            .setCompoundDrawablesWithIntrinsicBounds(null, shareBtnDrawable, null, null)
        findViewById<BottomToolsView>(R.id.view_bottom_tools).btnShare.setOnClickListener {
            // Only the first value of checkedItems, in its iteration order, is shared; with
            // nothing checked, the click does nothing.
            val value = adapter.checkedItems.values.toList().getOrNull(0) ?: return@setOnClickListener
            if (value.isCloudFile()) {
                // Cloud files are shared through RecentMediaUtil, whose completion callback leaves
                // selection mode.
                RecentMediaUtil.shareMedia(this@VideoRecentlyWatchedActivity, listOf(value.cloudFile)) {
                    viewModel.loadingLiveData.postValue(false)
                }
            } else {
                // Other items need itemData, which supplies the link, the resource id and the
                // email body; the copy-link entry is hidden.
                val itemData = value.itemData ?: return@setOnClickListener
                val shareOption = ShareOption.Builder(this@VideoRecentlyWatchedActivity).apply {
                    setLink(itemData.shareInfo.link)
                    setResourceId(itemData.resourceInfo.id)
                    setEmailContent(ShareEmailFacade.buildShareEmail(itemData))
                    setShowCopyLink(false)
                }.build()
                val baseShareListener = SharelinkContext.createFileShareController(
                    this@VideoRecentlyWatchedActivity,
                    shareOption,
                    null,
                    3
                )
                baseShareListener?.onShareCancelled()
            }
        }
        findViewById<BottomToolsView>(R.id.view_bottom_tools).btnDelete.setOnClickListener {
            // The dialog is dismissed in the observer below once the delete result arrives.
            viewModel.loadingDialog?.show()
            val value = adapter.checkedItems.asSequence().map { it.value }.toArrayList()
            // group the checked file ids by their record operation id
            val groupValue = value.groupBy({ it.opId }) {
                if (it.isCloudFile()) {
                    it.cloudFile.id
                } else {
                    it.itemData?.shareInfo?.fsId ?: 0L
                }
            }.asSequence().map { item -> DeleteOpIdsWithFsIdsItem(item.key, item.value) }.toArrayList()

            // Only a true result leaves selection mode; false or null keeps selection mode and its
            // checked items.
            viewModel.deleteRecord(this, lifecycleOwner, RecentRecordDeleteWithFsIds(groupValue))?.observe(lifecycleOwner) {
                viewModel.loadingDialog?.dismiss()
                if (it == true) {
                    viewModel.loadingLiveData.postValue(false)
                }
            }
        }
    }

    /**
     * Returns early when the wrapper has no child video. Cloud files open in the media viewer.
     * Other items start playback from their saved view progress and series position, then report a
     * click trace.
     */
    fun onClickItemListener(item: SectionWrapper<RecentlyVideoSection, RecentlyWatchedVideo>) {
        val video = item.child ?: return
        if (video.isCloudFile()) {
            DriveContext.openNormalMedia(this@VideoRecentlyWatchedActivity, listOf(video.cloudFile))
        } else {
            video.itemData?.let {
                LibBusinessShareResourceContext.startPlayResourceVideo(this@VideoRecentlyWatchedActivity, it, video.getViewProgress(), video.getSeriesItemPosition())
                EventTraceReporter.clickEventTrace("resource_click", "history") {
                    // An item counts as YouTube when its youtubeInfo categoryId is above 0; a null
                    // youtubeInfo falls back to 0, so the share link and resource label are
                    // reported instead.
                    val isYoutube = (it.youtubeInfo?.categoryId ?: 0L) > 0L
                    if (isYoutube) {
                        to("url", it.youtubeInfo?.origin_res_id.toString())
                    } else {
                        to("url", it.shareInfo.link)
                    }
                    to("type", it.sourceLabel)
                    if (isYoutube) {
                        to("category", it.youtubeCategoryLabel)
                    } else {
                        to("category", it.resourceLabel)
                    }
                }
            }
        }
    }

    private fun initRecyclerView() {
        // No item animations run when whole section lists are replaced.
        findViewById<DragSelectRecyclerView>(R.id.recycler_view).itemAnimator = null
        findViewById<DragSelectRecyclerView>(R.id.recycler_view).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        findViewById<DragSelectRecyclerView>(R.id.recycler_view).adapter = adapter
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.apply {
            setEnableRefresh(true)
            setRefreshHeader(RefreshHeaderWrapper(refreshView))
            setRefreshFooter(RefreshFooterWrapper(refreshView))
            // A pull re-queries the sections; the observer in refreshViewData ends the refresh
            // indicator when data arrives.
            setOnRefreshListener{
               refreshViewData()
            }
            setOnLoadMoreListener{
                // loading more is disabled for this list
            }
        }
        // Refresh starts disabled despite the setup above, and refreshViewData turns it on only
        // once a non-empty section list arrives; load-more stays off.
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.setEnableRefresh(false)
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.setEnableLoadMore(false)
    }

    private fun initTitle() {
        // The status_bar spacer is sized to the real status bar height, and the title bar is
        // constrained below it, because the status bar is made transparent further down.
        val statusBarHeight = StatusBarUtils.getStatusBarHeight(this@VideoRecentlyWatchedActivity)
        findViewById<View>(R.id.status_bar).run {
            val params = layoutParams
            params.height = statusBarHeight
            layoutParams = params
        }
        findViewById<View>(R.id.title_bar).run {
            val params = layoutParams as ConstraintLayout.LayoutParams
            params.topToBottom = R.id.status_bar
            layoutParams = params
        }
        // From here on mTitleBar refers to this instance, which initAdapter's observers and the
        // listeners below rely on.
        mTitleBar = GeneralTitleBar(this)
        mTitleBar.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
        mTitleBar.setBackButtonVisible(true)
        com.cyviren.compass.base.utils.StatusBarUtils.setTransparentStatusBar(this)
        mTitleBar.setBackgroundColorRes(R.color.black)
        mTitleBar.setRightButtonIcon(R.drawable.white_titlebar_btn_select)
        mTitleBar.rightImageView.imageTintList = ColorStateList.valueOf(Color.WHITE)
        mTitleBar.titleView.setTextColor(resources.getColor(R.color.color_FFFFFF))
        mTitleBar.setEditBackgroundColor(R.color.black)
        mTitleBar.setEditTextColor(R.color.color_FFFFFF)
        mTitleBar.setTitleClickListener(object : ICommonTitleBarClickListener {
            override fun onBackButtonClicked() {
                finish()
            }

            override fun onRightButtonClicked(v: View?) {
                // Selection mode cannot start on an empty list.
                if (adapter.itemCount == 0) return
                mTitleBar.enterEditMode()
                // The title bar enters edit mode directly; the posted true then also shows the
                // bottom tools through the observer in initAdapter.
                viewModel.loadingLiveData.postValue(true)
            }
        })
        mTitleBar.titleRes = R.string.recent_watch_record
        mTitleBar.setSelectedModeListener(object : ITitleBarSelectedModeListener {
            override fun onCancelClick() {
                // Posting false lets the initAdapter observer exit edit mode and hide the bottom
                // tools.
                viewModel.loadingLiveData.postValue(false)
            }

            override fun onSelectAllClick() {
                adapter.toggleSelectAll()
            }
        })
        mTitleBar.setEditRightButtonVisible(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The status bar setup runs before super.onCreate.
        com.cyviren.compass.util.StatusBarUtils.setupBeforeCreate(this)
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        // Reloads the sections each time the screen resumes, in addition to the load from
        // initView.
        refreshViewData()
    }

    internal fun refreshViewData() {
        // A null emission skips all view changes but still ends the refresh and load-more
        // indicators below.
        viewModel.observeVideoSections(lifecycleOwner).observe(lifecycleOwner) { sections ->
            sections?.apply {
                if (isEmpty()) {
                    // An empty list still goes to the adapter so that stale rows are cleared, and
                    // pull-to-refresh is turned off along with the list.
                    findViewById<EmptyView>(R.id.empty_view).setEmptyImage(R.drawable.record_ic_timeline_video_empty)
                    findViewById<EmptyView>(R.id.empty_view).setEmptyText(R.string.recently_watched_empty_hint)
                    findViewById<EmptyView>(R.id.empty_view).show()
                    findViewById<DragSelectRecyclerView>(R.id.recycler_view).hide()
                    adapter.setSections(this)
                    findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.setEnableRefresh(false)
                    findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishRefresh()
                    findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishLoadMore()
                } else {
                    findViewById<EmptyView>(R.id.empty_view).hide()
                    findViewById<DragSelectRecyclerView>(R.id.recycler_view).show()
                    adapter.setSections(this)
                    findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.setEnableRefresh(true)
                }
                // The scroll bar is sized from the adapter's new item count on both branches.
                viewModel.updateScrollBar(adapter.itemCount)
            }
            findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishRefresh()
            findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishLoadMore()
        }
    }

    override fun onBackPressed() {
        // While selection mode is active, back leaves selection mode instead of closing the
        // screen.
        if (viewModel.isLoading) {
            viewModel.loadingLiveData.postValue(false)
            mTitleBar.exitEditMode()
        } else {
            super.onBackPressed()
        }
    }

}
