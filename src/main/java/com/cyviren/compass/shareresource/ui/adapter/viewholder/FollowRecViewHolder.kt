/*
 * Builds a footer block of recommended accounts to follow. bind inflates the layout into a given
 * container, then setRecFollowData fills a horizontal list with an UploaderInnerAdapter and wires
 * the "more" actions. updateFollowInfo forwards follow-state changes to that adapter. Child views
 * are looked up from the inflated root on every access, so each view operation does nothing until
 * bind has run. The constructor's follow and user-click callbacks go straight to the adapter.
 */
package com.cyviren.compass.shareresource.ui.adapter.viewholder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.BaseShellApplication
import com.torsavio.united.widget.ViewUtils
import com.cyviren.compass.ActivityLifecycleManager
import com.cyviren.compass.shareresource.model.FollowInfoItem
import com.cyviren.compass.shareresource.model.FollowListType
import com.cyviren.compass.shareresource.ui.FollowListActivity
import com.cyviren.compass.shareresource.ui.adapter.UploaderInnerAdapter

class FollowRecViewHolder(
    private val followListener: ((FollowInfoItem, (isSuccess: Boolean) -> Unit) -> Unit)?,
    private val onUserClick: ((FollowInfoItem) -> Unit)?
) {

    private val layoutRes = R.layout.layout_following_feed_footer_follow_rec

    private var rootView: View? = null
    private var container: ViewGroup? = null

    private fun getCtx(): Context {
        // Before bind there is no root view, so the application context is used instead.
        return rootView?.context ?: BaseShellApplication.getContext()
    }

    /**
     * Each access searches the root again and yields null before bind.
     */
    private val rvFollowRec get() = rootView?.findViewById<RecyclerView>(R.id.rvFollowRec)
    private val tvFollowRec get() = rootView?.findViewById<TextView>(R.id.tvFollowRec)
    private val tvFollowRecMore get() = rootView?.findViewById<TextView>(R.id.tvFollowRecMore)

    /**
     * Becomes true on the first bind and is never reset.
     */
    val isBound get() = container != null

    /**
     * False when there is no list view, no adapter yet, or an empty adapter, for example before
     * setRecFollowData has been called.
     */
    val hasRecItems get() = (rvFollowRec?.adapter?.itemCount ?: 0) > 0

    fun bind(bindTo: ViewGroup) {
        container = bindTo
        // Clearing first makes a second bind replace the previous content instead of stacking a
        // new copy beside it.
        bindTo.removeAllViews()
        ViewUtils.visible(bindTo)
        // With attachToRoot true, inflate returns the container itself, so later lookups search
        // the whole container.
        rootView = LayoutInflater.from(getCtx()).inflate(layoutRes, bindTo, true)
    }

    fun setLoadingState(loading: Boolean) {
        if (loading) {
            rootView?.let { ViewUtils.gone(it) }
        } else {
            rootView?.let { ViewUtils.visible(it) }
            // After loading, the block reappears but the list stays hidden if no data was set. For
            // example, with zero items the list is GONE while the titles stay visible.
            rvFollowRec?.visibility = if (hasRecItems) View.VISIBLE else View.GONE
        }
    }

    fun setRecFollowData(followRecList: List<FollowInfoItem>) {
        rvFollowRec?.let {
            // Each call installs a fresh layout manager and adapter, so earlier adapter state such
            // as updated follow flags is dropped.
            it.layoutManager = LinearLayoutManager(getCtx(), LinearLayoutManager.HORIZONTAL, false)
            it.adapter = UploaderInnerAdapter(
                transStyle = true,
                pageFrom = "explore",
                slideId = "9",
                dataList = followRecList,
                clickListener = { onMoreClick(it) },
                onFollowBtnClick = followListener,
                onUserClick = onUserClick
            )
        }
        // An empty list hides only the RecyclerView, and the title and "more" link below are still
        // shown.
        rvFollowRec?.visibility = if (followRecList.isEmpty()) View.GONE else View.VISIBLE

        tvFollowRec?.let {
            it.text = getCtx().getString(R.string.following_rec)
        }
        tvFollowRec?.let { ViewUtils.visible(it) }
        tvFollowRecMore?.let { ViewUtils.visible(it) }
        // The "more" text and the adapter's click callback both lead to onMoreClick.
        tvFollowRecMore?.setOnClickListener(::onMoreClick)
    }

    fun updateFollowInfo(newFollowInfo: FollowInfoItem) {
        (rvFollowRec?.adapter as? UploaderInnerAdapter)?.updateFollowState(newFollowInfo)
    }

    companion object {
        /**
         * Opens the recommendation list from whichever activity is on top, and does nothing when
         * no activity is on top.
         */
        private fun onMoreClick(view: View) {
            val currentActivity = ActivityLifecycleManager.getTopActivity()
            if (currentActivity != null) {
                FollowListActivity.start(
                    currentActivity,
                    FollowListType.FollowRec.followRecInstance,
                    "explore_slide_more"
                )
            }
        }
    }
}
