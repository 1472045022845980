/*
 * Shows a list of uploaders, one row per FollowInfoItem plus a trailing "more" row, and reports
 * which rows become visible through an exposure trace. When it is attached to a RecyclerView, the
 * adapter connects the trace to a scroll-change manager. On API 23 and up it also schedules a task
 * that finds the enclosing activity's home list and a home fragment's tab model, so their scrolls
 * and tab changes also trigger visibility checks. The home-list listener is kept in two fields so
 * it can be removed on detach or before a new one is registered. Follow-state changes arrive
 * through updateFollowState and refresh only the matching row.
 */
package com.cyviren.compass.shareresource.ui.adapter

import android.content.Context
import android.content.ContextWrapper
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.jaldevel.drive.common.scheduler.TaskSchedulerImpl
import com.jaldevel.drive.kernel.BaseShellApplication
import com.torsavio.united.core.os.livedata.observeChanges
import com.torsavio.united.core.util.scheduler.BaseTask
import com.cyviren.compass.extension.findViewModel
import com.cyviren.compass.shareresource.model.FollowInfoItem
import com.cyviren.compass.shareresource.ui.view.FollowingFeedInnerRecyclerView
import com.cyviren.compass.shareresource.util.FollowExposureEventTrace
import com.cyviren.compass.shareresource.util.RvScrollChangeManager
import com.cyviren.compass.viewmodel.MainTabViewModel
import kotlin.math.abs

class UploaderInnerAdapter(
    private val transStyle: Boolean,
    private val pageFrom: String,
    private val slideId: String,
    private val dataList: List<FollowInfoItem>,
    private val clickListener: ((View) -> Unit)?,
    private val onFollowBtnClick: ((FollowInfoItem, (Boolean) -> Unit) -> Unit)?,
    private val onUserClick: ((FollowInfoItem) -> Unit)?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * An empty slide id is replaced by the literal text "null" before it is handed to the exposure
     * trace and to each view holder.
     */
    private val slideKey = if (slideId.isEmpty()) "null" else slideId
    private val scrollChangeManager by lazy { RvScrollChangeManager() }
    private val exposureTrace: FollowExposureEventTrace = FollowExposureEventTrace.create()
    /**
     * The outer list and the listener that HomeScrollListenTask added to it are set together and
     * cleared together, so the listener can later be removed from the same list it was added to.
     */
    private var homeList: RecyclerView? = null
    private var homeScrollListener: RecyclerView.OnScrollListener? = null

    /**
     * When no listener is held, no list is touched. In either case both references end up null, so
     * the adapter keeps no reference to the outer screen's list.
     */
    private fun removeHomeScrollListener() {
        homeScrollListener?.let { homeList?.removeOnScrollListener(it) }
        homeList = null
        homeScrollListener = null
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        removeHomeScrollListener()
    }

    /**
     * Copies follow status and follower count from tagItem onto the first entry with the same id
     * and redraws only that row; if no id matches, nothing is notified. Entries are changed in
     * place, so the holders must read these same objects.
     */
    fun updateFollowState(tagItem: FollowInfoItem) {
        var index = -1

        for (i in dataList.indices) {
            val item = dataList[i]
            if (item.id == tagItem.id) {
                index = i
                item.followStatus = tagItem.followStatus
                item.followerNum = tagItem.followerNum
                break
            }
        }
        if (index != -1) {
            notifyItemChanged(index)
        }
    }

    /**
     * One extra slot holds the "more" row, so an empty list still shows that row.
     */
    override fun getItemCount(): Int {
        return dataList.size + 1
    }

    /**
     * The last position, which equals dataList.size (for example 3 when there are three items), is
     * the "more" row; every other position is an uploader row.
     */
    override fun getItemViewType(position: Int): Int {
        if (position == dataList.size) {
            return ITEM_VIEW_MORE
        }
        return ITEM_VIEW_FOLLOW
    }

    /**
     * The trace is bound to this list before its scroll callback is registered with the manager
     * that now watches the same list. The outer-list task is only scheduled on API 23 and up.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        exposureTrace.bind(recyclerView, pageFrom, "", slideKey)
        scrollChangeManager.bindScrollContainer(recyclerView)
        scrollChangeManager.addCallback(exposureTrace.scrollCallback)
        if (recyclerView is FollowingFeedInnerRecyclerView) {
            scrollChangeManager.addCallback(recyclerView.onScrollCallback)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            TaskSchedulerImpl.submitHigh(HomeScrollListenTask(recyclerView, this))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The "more" position has no data item, so getOrNull returns null and binding stops here;
        // that row is set up entirely in onCreateViewHolder.
        val item = dataList.getOrNull(position) ?: return
        if (holder is UploaderViewHolder) {
            holder.bind(item)
            exposureTrace.trackItem(holder.itemView, item)
        }
        if (holder is SlideAdViewHolder) {
            holder.bind()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            ITEM_VIEW_FOLLOW -> {
                val view = layoutInflater.inflate(R.layout.following_uploader_type_item_layout, parent, false)
                UploaderViewHolder(transStyle, pageFrom, slideKey, view, onFollowBtnClick, onUserClick)
            }

            ITEM_VIEW_AD_HOLDER_OVERLAY -> {
                val view = layoutInflater.inflate(R.layout.home_slide_item_feed_ad, parent, false)
                SlideAdViewHolder(view)
            }

            else -> {
                // Any view type other than the two above, ITEM_VIEW_MORE included, gets the "more"
                // layout, and a click on it goes to clickListener.
                val view = layoutInflater.inflate(R.layout.item_more_layout, parent, false)
                view.findViewById<TextView>(R.id.tv_more)?.text = view.resources.getString(R.string.content_overview_more)
                view.setOnClickListener { clickListener?.invoke(it) }
                if (transStyle) {
                    view.setBackgroundResource(R.drawable.aggregation_item_layout_trans_bg)
                }
                ShareResourceItemViewHolder(view)
            }
        }
    }

    /**
     * Connects the exposure trace to the activity-level list whose id resource is named "rv_home".
     * It also connects the trace to secondary-tab changes in the MainTabViewModel of the first
     * fragment whose class name contains "HomeCardFragment".
     */
    private class HomeScrollListenTask(
        private val recyclerView: RecyclerView,
        private val adapter: UploaderInnerAdapter
    ) : BaseTask("listen_rv_home_scroll") {
        override fun performStart() {
            // The id is looked up by name at run time; if the lookup throws, the task ends here.
            val rvHomeId = runCatching {
                recyclerView.resources.getIdentifier(
                    "rv_home",
                    "id",
                    BaseShellApplication.getInstance().packageName
                )
            }.getOrNull() ?: return
            // walk up the context wrappers to the hosting FragmentActivity
            var context: Context? = recyclerView.context
            var host: FragmentActivity? = null
            while (context is ContextWrapper) {
                if (context is FragmentActivity) {
                    host = context
                    break
                }
                context = context.baseContext
            }
            host?.findViewById<RecyclerView>(rvHomeId)?.apply {
                // Drops any listener that a previous run registered, so the outer list carries at
                // most one listener from this adapter.
                this@HomeScrollListenTask.adapter.removeHomeScrollListener()
                val listener = (object : RecyclerView.OnScrollListener() {
                    private var lastScrollOffset = 0f
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        // Only the start of a drag is checked. A visibility check is posted when
                        // the offset has moved at least the trace's vertical distance since the
                        // last check, or when the list is at its top or bottom. For example, with
                        // a distance of 200 and a last offset of 0, a current offset of 150 posts
                        // nothing, while 250 posts a check and stores 250.
                        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                            val curScrollOffset = computeVerticalScrollOffset().toFloat()
                            val maxOffset =
                                (this@apply.computeVerticalScrollRange() - computeVerticalScrollExtent()).toFloat()
                            if (abs(curScrollOffset - lastScrollOffset) >= FollowExposureEventTrace.getVerticalDistance()
                                || curScrollOffset >= maxOffset
                                || curScrollOffset <= 0
                            ) {
                                this@HomeScrollListenTask.adapter.exposureTrace.postVisibilityChecks()
                                lastScrollOffset = curScrollOffset
                            }
                        }
                    }
                })
                addOnScrollListener(listener)
                this@HomeScrollListenTask.adapter.homeList = this
                this@HomeScrollListenTask.adapter.homeScrollListener = listener
            }
            // Only the first matching fragment is observed; if no fragment matches or it has no
            // view model, no tab observer is added.
            host?.supportFragmentManager?.fragments
                ?.filter {
                    it.javaClass.name.contains("HomeCardFragment")
                }
                ?.getOrNull(0)
                ?.let { targetFragment ->
                    val homeModel = targetFragment.findViewModel(MainTabViewModel::class.java)
                    homeModel?.secondaryTab?.observeChanges {
                        adapter.exposureTrace.postVisibilityChecks()
                    }
                }
        }
    }

    companion object {
        const val ITEM_VIEW_FOLLOW = 0
        const val ITEM_VIEW_MORE = 1
        const val ITEM_VIEW_AD_HOLDER_OVERLAY = 3
    }
}
