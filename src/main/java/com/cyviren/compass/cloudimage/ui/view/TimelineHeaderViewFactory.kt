/*
 * Builds and updates a single header view for a paged timeline list. The layout is inflated lazily
 * once, and every child view is looked up from that one tree. The constructor wires the click
 * handlers and the horizontal local-media list. After that, callers push state in through
 * updateLocalMedia, bindTags, showAdView and the expand and collapse methods. Each holder from
 * createViewHolder wraps this same view, so updates show on whichever holder displays it.
 */
package com.cyviren.compass.cloudimage.ui.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.torsavio.united.widget.ViewUtils
import com.torsavio.united.widget.textview.TextViewUtils
import com.cyviren.compass.ads.AdManager
import com.cyviren.compass.ads.AdShowUtil
import com.cyviren.compass.backup.albumbackup.AlbumBackupConfig
import com.cyviren.compass.business.widget.paging.HeaderViewHolderFactory
import com.cyviren.compass.business.widget.paging.PagingItem
import com.cyviren.compass.business.widget.paging.SelectablePagingAdapter
import com.cyviren.compass.business.widget.paging.SelectedStatus
import com.cyviren.compass.cloudimage.model.TimelineHeaderLocalMediaInfo
import com.cyviren.compass.cloudimage.tag.model.TagGroup
import com.cyviren.compass.cloudimage.ui.LocalMediaBackupListActivity
import com.cyviren.compass.cloudimage.ui.adapter.TimelineHeaderLocalMediaAdapter
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext
import kotlin.math.roundToInt

class TimelineHeaderViewFactory(private val context: Context) : HeaderViewHolderFactory {

    /**
     * The layout is inflated with a null parent, so the root has no layout params until it is
     * attached. The height changes in expandHeader and collapseHeader only take effect once params
     * exist.
     */
    private val headerView by lazy {
        LayoutInflater.from(context).inflate(R.layout.view_timeline_header, null)
    }

    private val backupStatusView by lazy {
        headerView?.findViewById<LinearLayout>(R.id.view_backup_status)
    }

    private val backupProcessingView by lazy {
        headerView?.findViewById<ProgressBar>(R.id.item_backup_processing)
    }

    private val tvBackup by lazy {
        headerView?.findViewById<TextView>(R.id.tv_backup)
    }

    private val rvTagView by lazy {
        headerView?.findViewById<TimelineHeaderTagView>(R.id.rv_tag_view)
    }

    private val tvLocalMedia by lazy {
        headerView?.findViewById<TextView>(R.id.tv_header_local_media)
    }

    private val tvCloudMedia by lazy {
        headerView?.findViewById<TextView>(R.id.tv_header_cloud_media)
    }

    private val rvHeaderLocalMedia by lazy {
        headerView?.findViewById<RecyclerView>(R.id.rv_header_local_media)
    }

    private val headerLocalMediaAdapter by lazy {
        TimelineHeaderLocalMediaAdapter(context)
    }

    private val adContainer by lazy {
        headerView?.findViewById<FrameLayout>(R.id.fl_ad_container)
    }

    init {
        initView()
    }

    /**
     * Converts dp to pixels by multiplying by the screen density and rounding. For example, 14f at
     * density 3.0 gives 42 px. The margin is applied only when the params are ConstraintLayout
     * params, and reassigning layoutParams triggers a new layout pass.
     */
    private fun setCloudMediaTopMargin(margin: Float) {
        tvCloudMedia?.layoutParams?.let {
            if (it is ConstraintLayout.LayoutParams) {
                it.topMargin = (margin * context.resources.displayMetrics.density).roundToInt()
                tvCloudMedia?.layoutParams = it
            }
        }
    }

    private fun initView() {
        rvHeaderLocalMedia?.setOnClickListener {
            onHeaderClick(it)
        }
        // The clicked item is not passed on, so every item opens the same local-media backup list.
        // Nothing opens when no Activity can be resolved from the context.
        headerLocalMediaAdapter.onItemClick = {
            (context as? Activity
                ?: (context as? Fragment)?.activity)?.let { activity ->
                activity.startActivity(Intent(activity, LocalMediaBackupListActivity::class.java))
            }
        }
        rvHeaderLocalMedia?.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        rvHeaderLocalMedia?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                itemPosition: Int,
                parent: RecyclerView,
            ) {
                // Splits the spacing between neighbours so the outer edges stay flush. With
                // spacing 10 and 4 items, the offsets are (0,5), (5,5), (5,5) and (5,0), giving 10
                // px between each pair. Integer division drops an odd remainder, so spacing 9
                // gives 4 on each inner side.
                val spacing = headerLocalMediaAdapter.spacing
                val left = if (itemPosition == 0) 0 else spacing / 2
                val right = if (itemPosition == headerLocalMediaAdapter.itemCount - 1) 0 else spacing / 2
                outRect.set(left, 0, right, 0)
            }
        })
        rvHeaderLocalMedia?.adapter = headerLocalMediaAdapter

        backupStatusView?.setOnClickListener {
            onBackupStatusClick(it)
        }
    }

    private fun onHeaderClick(view: View) {
        (context as? Activity ?: (context as? Fragment)?.activity)?.let {
            DriveContext.startBackupSettingActivityFromTimeline(it)
        }
    }

    /**
     * When automatic photo backup is on, a tap opens the upload tab of the transfer list;
     * otherwise it opens the backup settings.
     */
    private fun onBackupStatusClick(view: View) {
        (context as? Activity ?: (context as? Fragment)?.activity)?.let {
            if (AlbumBackupConfig().isPhotoAutoBackup()) {
                DriveContext.startTransferListTabUploadActivity(it)
            } else {
                DriveContext.startBackupSettingActivityFromTimeline(it)
            }
        }
    }

    /**
     * Each call makes a new holder around the same headerView instance rather than a fresh
     * inflation.
     */
    override fun createViewHolder(): SelectablePagingAdapter.SelectableViewHolder {
        return HeaderViewHolder(headerView)
    }

    /**
     * Restores wrap-content height and visibility, then refreshes the tag list so its items rebind
     * after being hidden.
     */
    fun expandHeader() {
        headerView?.layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        headerView?.let { ViewUtils.show(it) }
        rvTagView?.adapter?.notifyDataSetChanged()
    }

    fun updateLocalMedia(info: TimelineHeaderLocalMediaInfo) {
        // The adapter always receives the list and the total count. When the list is null or
        // empty, the list, its label and the backup status row are hidden together.
        headerLocalMediaAdapter.updateData(info.localNotBackupListLimit4, info.localNotBackupMediaCount)
        if (info.localNotBackupListLimit4.isNullOrEmpty()) {
            rvHeaderLocalMedia?.let { ViewUtils.hide(it) }
            tvLocalMedia?.let { ViewUtils.hide(it) }
            backupStatusView?.let { ViewUtils.hide(it) }
        } else {
            rvHeaderLocalMedia?.let { ViewUtils.show(it) }
            tvLocalMedia?.let { ViewUtils.show(it) }
            backupStatusView?.let { ViewUtils.show(it) }
        }
        // Statuses 1 and 3 share the in-progress look: the spinner is shown and the top icon is
        // removed. Status 5 and every other value hide the spinner and restore the backup icon,
        // and they differ only in text.
        when (info.backupStatus) {
            1, 3 -> {
                backupProcessingView?.let { ViewUtils.show(it) }
                tvBackup?.let { TextViewUtils.setDrawableTop(it, 0) }
                tvBackup?.text = context.getString(2132279612)
            }
            5 -> {
                backupProcessingView?.let { ViewUtils.hide(it) }
                tvBackup?.let { TextViewUtils.setDrawableTop(it, R.drawable.icon_timeline_backup) }
                tvBackup?.text = context.getString(2132282568)
            }
            else -> {
                backupProcessingView?.let { ViewUtils.hide(it) }
                tvBackup?.let { TextViewUtils.setDrawableTop(it, R.drawable.icon_timeline_backup) }
                tvBackup?.text = context.getString(2132279616)
            }
        }
    }

    fun bindTags(tagList: List<TagGroup>?) {
        if (tagList.isNullOrEmpty()) {
            // A null or empty list only hides the tag view; its previously bound data is left in
            // place.
            rvTagView?.let { ViewUtils.hide(it) }
        } else {
            rvTagView?.updateData(tagList)
            rvTagView?.let { ViewUtils.show(it) }
        }
    }

    fun collapseHeader() {
        // Zero height plus hiding makes the header take no space in the list; expandHeader
        // reverses both steps.
        headerView?.layoutParams?.height = 0
        headerView?.let { ViewUtils.hide(it) }
    }

    /**
     * The ad container and the backup status row do not affect the result.
     */
    fun isHeaderHidden(): Boolean {
        // Counts as shown when either the local media list or the tag list is visible
        return !(rvHeaderLocalMedia?.let { ViewUtils.isVisible(it) } == true ||
            rvTagView?.let { ViewUtils.isVisible(it) } == true)
    }

    /**
     * The ad is shown only when a cloud timeline ad is requested and available, and the method
     * returns early if the container is missing. onShow is invoked only on this path. On the first
     * show, the container becomes visible and the cloud-media label margin shrinks to 14 dp; later
     * callbacks skip this once the container is visible.
     */
    fun showAdView(activity: FragmentActivity, isCloudTimelineAd: Boolean, onShow: () -> Unit) {
        when {
            isCloudTimelineAd && AdManager.instance.timeLineAd.isAvailable() -> {
                AdShowUtil.showAdNative(
                    ad = AdManager.instance.timeLineAd,
                    activity = activity,
                    adLayout = adContainer ?: return,
                    onShow = {
                        onShow.invoke()
                        if (adContainer?.isVisible != true) {
                            adContainer?.let { ViewUtils.show(it) }
                            setCloudMediaTopMargin(14f)
                        }
                    }
                )
            }
            // When no ad is shown, a visible container is hidden and the label margin is restored
            // to 24 dp.
            adContainer?.isVisible == true -> {
                adContainer?.let { ViewUtils.hide(it) }
                setCloudMediaTopMargin(24f)
            }
        }
    }

    /**
     * Wraps the shared header view so it can sit in the selectable paging adapter; there is no
     * per-position state to bind.
     */
    class HeaderViewHolder(view: View) : SelectablePagingAdapter.SelectableViewHolder(view) {

        override fun bind(position: Int, item: PagingItem?, isSelectable: Boolean, selectedStatus: SelectedStatus) {
            // The header has nothing to bind per item
        }

    }

}
