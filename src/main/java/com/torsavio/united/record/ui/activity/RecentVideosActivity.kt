/*
 * Shows a list of recent videos, picked either by date or by record id, where the user can select
 * items to delete or share them. The base class drives setup through the init overrides. The
 * adapter and the title bar share the view model's loadingState: the title bar posts true when it
 * enters edit mode and false when editing is cancelled. refreshViewData observes the list that
 * matches queryType and switches between the empty view and the list, and pull-to-refresh runs it
 * again. The companion builders make the intents that carry the query values.
 */
package com.torsavio.united.record.ui.activity

import android.content.Context
import android.content.Intent
import android.util.TypedValue
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.valnetec.drive.R
import com.torsavio.kotlin.extension.Intent
import com.torsavio.kotlin.extension.Tag
import com.torsavio.united.record.ui.activity.RecentMediaActivity.Companion.QueryType
import com.torsavio.united.record.ui.adapter.RecentMediaUtil
import com.torsavio.united.record.ui.adapter.RecentVideosAdapter
import com.torsavio.united.widget.setGone
import com.torsavio.united.widget.setVisible
import com.cyviren.compass.business.widget.dragselect.singledragselect.DragSelectRecyclerView
import com.cyviren.compass.business.widget.pullrefresh.CustomPullToRefreshLayout
import com.cyviren.compass.statistics.reportEvent
import com.cyviren.compass.ui.widget.EmptyView
import com.cyviren.compass.ui.widget.titlebar.GeneralTitleBar
import com.cyviren.compass.ui.widget.titlebar.ICommonTitleBarClickListener
import com.cyviren.compass.ui.widget.titlebar.ITitleBarSelectedModeListener

@Tag("RecentVideosActivity")
class RecentVideosActivity : RecentMediaActivity() {

    /**
     * Built on first access and bound to the view model's loadingState; a tap on an item goes to
     * onClickMediaItemJump.
     */
    private val adapter by lazy {
        RecentVideosAdapter(viewModel.loadingState, this, this, this::onClickMediaItemJump)
    }

    override fun initAdapter() {
        // Each selection change updates the title bar's selected count against the total item
        // count. The bottom buttons are enabled only while at least one item is selected, so a
        // count of 0 disables them.
        adapter.setOnSelectedCountChangeListener {
            mTitleBar.setSelectedCount(it, adapter.itemCount)
            enableBottomButtons(it > 0)
        }
    }

    override fun initRecyclerView() {
        // With no item animator, updateData redraws rows without RecyclerView change animations.
        findViewById<DragSelectRecyclerView>(R.id.recycler_view).itemAnimator = null
        findViewById<DragSelectRecyclerView>(R.id.recycler_view).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        findViewById<DragSelectRecyclerView>(R.id.recycler_view).adapter = adapter
        val itemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        // The divider is added only if the drawable resolves; otherwise the list has no dividers.
        ContextCompat.getDrawable(this, R.drawable.bg_dn_list_view_divider)?.apply {
            itemDecoration.setDrawable(this)
            findViewById<DragSelectRecyclerView>(R.id.recycler_view).addItemDecoration(itemDecoration)
        }

        // Only pull-down refresh is used: push loading is turned off, and onLoadMore does nothing.
        findViewById<CustomPullToRefreshLayout>(R.id.pull_refresh_layout).enablePushEvent(false)
        findViewById<CustomPullToRefreshLayout>(R.id.pull_refresh_layout)
            .setPullListener(object : CustomPullToRefreshLayout.OnPullListener {
                override fun onRefresh() {
                    refreshViewData()
                }

                override fun onLoadMore() {
                }
            })
    }

    override fun initTitle() {
        mTitleBar = GeneralTitleBar(this)
        mTitleBar.getTitleView().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
        mTitleBar.setRightLayoutVisible(true)
        mTitleBar.setRightButtonBackground(R.drawable.bg_dn_common_titlebar_btn_select)
        mTitleBar.setTopTitleBarClickListener(object : ICommonTitleBarClickListener {
            override fun onBackButtonClicked() {
                finish()
            }

            override fun onRightButtonClicked(view: View?) {
                // Edit mode cannot be entered while the list is empty.
                if (adapter.itemCount == 0) {
                    return
                }
                mTitleBar.enterEditMode()
                // postValue delivers the value later on the main thread, and the adapter sees it
                // through the same LiveData.
                viewModel.loadingState.postValue(true)
            }
        })
        // An opType of 3 takes its title from date and cTime; any other value also formats
        // queryType into the title.
        if (opType == 3) {
            mTitleBar.setMiddleTitle(RecentMediaUtil.formatRecentTitle(this, date, cTime))
        } else {
            mTitleBar.setMiddleTitle(RecentMediaUtil.formatQueryTitle(this, queryType, date, cTime))
        }
        mTitleBar.setSelectedModeListener(object : ITitleBarSelectedModeListener {
            override fun onCancelClick() {
                viewModel.loadingState.postValue(false)
            }

            override fun onSelectAllClick() {
                adapter.selectAll()
            }
        })
        // The right button is hidden while in edit mode.
        mTitleBar.setEditRightButtonVisible(false)
    }

    override fun onDeleteItems() {
        // Delete passes the adapter's currently checked items to the base-class handler, and share
        // below does the same.
        deleteCheckedItems(adapter.getCheckedItems())
    }

    override fun onShareItems() {
        shareCheckedItems(adapter.getCheckedItems())
    }

    override fun refreshViewData() {
        (when (queryType) {
            QueryType.DATE -> viewModel.videoListByDate
            QueryType.RECORD_ID -> viewModel.videoListByRecord
            else -> null
        })?.observe(lifecycleOwner, Observer {
            // A null list leaves the views unchanged, but loading is still stopped below.
            if (it != null) {
                // An empty list shows the video empty state and hides the list, and the empty list
                // is still handed to the adapter.
                if (it.isEmpty()) {
                    findViewById<EmptyView>(R.id.empty_view).setEmptyImage(R.drawable.record_ic_timeline_video_empty)
                    findViewById<EmptyView>(R.id.empty_view).setEmptyText(R.string.no_video)
                    findViewById<EmptyView>(R.id.empty_view).setVisible()
                    findViewById<DragSelectRecyclerView>(R.id.recycler_view).setGone()
                    adapter.updateData(it)
                } else {
                    findViewById<EmptyView>(R.id.empty_view).setGone()
                    findViewById<DragSelectRecyclerView>(R.id.recycler_view).setVisible()
                    adapter.updateData(it)
                }
                // The scroll bar is updated from the adapter's item count once the data is in.
                viewModel.updateScrollBar(adapter.itemCount)
            }
            findViewById<CustomPullToRefreshLayout>(R.id.pull_refresh_layout).stopLoading()
        })
    }

    companion object {
        /**
         * reportEvent runs inside the builder block, so the event is reported when the intent is
         * built, not when the activity opens.
         */
        fun getIntentByDate(context: Context, date: Int, opType: Int): Intent {
            // Each `key - value` line puts an extra into the intent.
            return Intent {
                "param_date" - date
                "param_query_type" - QueryType.DATE
                "param_op_type" - opType
                reportEvent("recent_video_by_date_show")
            }.apply { setClass(context, RecentVideosActivity::class.java) }
        }

        /**
         * Carries the same extras keyed by record id instead of date, and reports no event.
         */
        fun getIntentByRecord(context: Context, recordId: Long, opType: Int): Intent {
            return Intent {
                "param_record_id" - recordId
                "param_query_type" - QueryType.RECORD_ID
                "param_op_type" - opType
            }.apply { setClass(context, RecentVideosActivity::class.java) }
        }
    }
}
