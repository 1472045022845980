/*
 * Shows a share-resource video feed inside a home card. bind reports a show event, then
 * showFeedView finds the home_container FrameLayout, remembers it, and adds a header view built by
 * LibBusinessShareResourceContext, at most once per container. That view's data-refresh callback
 * fans out to one-shot listeners kept in the companion and shared by every card instance. refresh
 * and localRefresh forward to the container's first child when it implements OnRefreshListener, so
 * they do nothing until a bind has stored a container with a child. The "more" button reports a
 * click and switches the main screen to the video tab.
 */
package com.cyviren.compass.home.homecard.model

import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import com.valnetec.drive.R
import com.cyviren.compass.business.widget.common.BaseViewHolder
import com.cyviren.compass.business.widget.customrecyclerview.OnRefreshListener
import com.cyviren.compass.statistics.StatisticsReporter
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext
import rubik.generate.context.jaldevel_com_synetor_drive_lib_business_share_resource.LibBusinessShareResourceContext

class ShareResourceHomeCard(cTimeMillis: Long) : HomeCard(26, cTimeMillis, 1) {
    override val title: String
        get() = HomeCardUtils.buildBucketKey(timestamp, 26)

    companion object {

        // Holds the wrappers created by addListener, not the callers' lambdas.
        private val listeners = mutableListOf<() -> Unit>()

        // Iterates over a copy because one-shot listeners remove themselves while being invoked
        private fun notifyResourceDataUpdated() {
            listeners.toList().forEach {
                it.invoke()
            }
        }

        // Wraps the listener so it runs once and then unregisters itself. The returned wrapper is
        // what removeListener must receive, because the original lambda is never added to the list
        // and so finds no match.
        fun addListener(listener: () -> Unit): () -> Unit {
            return object : () -> Unit {
                override fun invoke() {
                    listener()
                    // Here this is the wrapper object itself, which is the entry that was added to
                    // the list.
                    listeners.remove(this)
                }
            }.apply {
                listeners.add(this)
            }
        }

        fun removeListener(listener: () -> Unit) {
            listeners.remove(listener)
        }

        fun setVisibility(visible: Boolean) {
            onVisibilityChanged(visible)
        }

        @Suppress("UNUSED_PARAMETER")
        private fun onVisibilityChanged(visible: Boolean) {
        }
    }

    private var container: FrameLayout? = null
    private var liveData: LiveData<Boolean>? = null

    /**
     * Returns early when the fragment has no activity or the holder lacks the container.
     */
    private fun showFeedView(fragment: Fragment, holder: BaseViewHolder) {
        val activity = fragment.activity ?: return
        val container = holder.findViewOrNull(R.id.home_container) as FrameLayout? ?: return
        // Stored before the child check so refresh can reach a view added by an earlier bind when
        // the holder is rebound.
        this.container = container
        liveData?.removeObservers(fragment.viewLifecycleOwner)
        // A rebound holder keeps its view, so neither the view nor the tv_more click listener is
        // added a second time.
        if (container.childCount > 0) return
        try {
            // A null result leaves the container empty, so the next bind tries again.
            val view = LibBusinessShareResourceContext.createVideoHeaderView(
                context = activity,
                owner = fragment.viewLifecycleOwner,
                headerViewFactory = null,
                footerViewFactory = null,
                onDataRefreshed = ::notifyResourceDataUpdated,
            ) ?: return
            container.addView(view)
            // The click handler captures the activity from this bind.
            holder.findViewOrNull<View>(R.id.tv_more)?.setOnClickListener { onSeeAllClick(activity) }
        } catch (e: Throwable) {
            // Failures while building the feed view are ignored
        }
    }

    private fun onSeeAllClick(activity: FragmentActivity) {
        StatisticsReporter.reportClickEvent("share_resource_home_card_see_all_click")
        DriveContext.switchMainAction(activity, "TAB_VIDEO", "")
    }

    override fun bind(
        fragment: Fragment,
        holder: BaseViewHolder,
        onNotifyDataSetChanged: () -> Unit,
        onDeleted: () -> Unit
    ) {
        super.bind(fragment, holder, onNotifyDataSetChanged, onDeleted)
        // Reported on every bind, even when no feed view gets created.
        StatisticsReporter.reportShowEvent("share_resource_home_card_show")
        try {
            showFeedView(fragment, holder)
        } catch (e: Throwable) {
            // Failures while showing the feed view are ignored
        }
    }

    /**
     * Only the first child is used, and nothing happens if there is no container, no child, or the
     * child is not an OnRefreshListener.
     */
    fun refresh() {
        val child = container?.getChildAt(0) ?: return
        (child as? OnRefreshListener)?.onRefresh()
    }

    fun localRefresh() {
        val child = container?.getChildAt(0) ?: return
        (child as? OnRefreshListener)?.onLocalRefresh()
    }
}
