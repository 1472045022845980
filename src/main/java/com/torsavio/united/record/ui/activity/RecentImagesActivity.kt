/*
 * Shows recent images in a four-column grid, chosen either by a date or by a record id, with the
 * intent extras for each built in the companion object. The overridden hooks set up the adapter,
 * grid, pull-to-refresh and title bar. refreshViewData observes the view model's list for the
 * query type and hands each list to the adapter, switching between the empty view and the grid.
 * The title bar enters and leaves selection mode by posting to viewModel.loadingState, which the
 * adapter gets at construction. The adapter's checked count drives the title count and bottom
 * buttons, and delete or share hand the adapter's selection to the base class.
 */
package com.torsavio.united.record.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.valnetec.drive.R
import com.torsavio.kotlin.extension.Intent
import com.torsavio.kotlin.extension.Tag
import com.torsavio.united.record.ui.activity.RecentMediaActivity.Companion.QueryType
import com.torsavio.united.record.ui.adapter.RecentImagesAdapter
import com.torsavio.united.record.ui.adapter.RecentMediaUtil
import com.torsavio.united.record.ui.view.RecentImagesSectionFactory
import com.torsavio.united.widget.gone
import com.torsavio.united.widget.show
import com.cyviren.compass.business.widget.dragselect.singledragselect.DragSelectRecyclerView
import com.cyviren.compass.business.widget.pullrefresh.CustomPullToRefreshLayout
import com.cyviren.compass.business.widget.recyclerview.SpacingItemDecoration
import com.cyviren.compass.crash.GaeaExceptionCatcher
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.ui.widget.EmptyView
import com.cyviren.compass.ui.widget.titlebar.GeneralTitleBar
import com.cyviren.compass.ui.widget.titlebar.ICommonTitleBarClickListener
import com.cyviren.compass.ui.widget.titlebar.ITitleBarSelectedModeListener

@Tag("RecentImagesActivity")
class RecentImagesActivity : RecentMediaActivity() {

    /**
     * Built lazily on first access, so viewModel must be usable by the time any hook first touches
     * adapter. Item clicks go to onClickMediaItemJump.
     */
    private val adapter: RecentImagesAdapter by lazy {
        RecentImagesAdapter(
            viewModel.loadingState,
            this,
            this,
            ::onClickMediaItemJump
        )
    }

    companion object {

        /**
         * Date query: carries the date, QueryType.DATE and opType, and reports a show statistic
         * from inside the builder.
         */
        fun getIntentByDate(context: Context, date: Int, opType: Int): Intent {
            return Intent {
                "param_date" - date
                "param_query_type" - QueryType.DATE
                "param_op_type" - opType
                StatisticsReporter.report("recent_image_by_date_show")
            }.setClass(context, RecentImagesActivity::class.java)
        }

        /**
         * Record query: also carries cTime, which the title formatters use together with date.
         */
        fun getIntentByRecord(context: Context, recordId: Long, cTime: Long, opType: Int): Intent {
            return Intent {
                "param_record_id" - recordId
                "param_query_type" - QueryType.RECORD_ID
                "param_c_time" - cTime
                "param_op_type" - opType
                StatisticsReporter.report("recent_image_3rd_show")
            }.setClass(context, RecentImagesActivity::class.java)
        }
    }

    override fun initAdapter() {
        // Receives the number of checked items. For example, 3 checked out of 40 passes 3 and 40
        // to setSelectedCount and enables the bottom buttons because 3 > 0.
        adapter.setOnItemCheckedListener { checked ->
            mTitleBar.setSelectedCount(checked, adapter.itemCount)
            enableBottomButtons(checked > 0)
        }
    }

    override fun initRecyclerView() {
        val recyclerView = findViewById<DragSelectRecyclerView>(R.id.recycler_view)
        // Item animations are turned off, and the grid uses 4 spans with spacing from the section
        // factory.
        recyclerView.itemAnimator = null
        recyclerView.addItemDecoration(SpacingItemDecoration(RecentImagesSectionFactory.getDividerSize(recyclerView.context)))
        recyclerView.layoutManager = GridLayoutManager(recyclerView.context, 4)
        findViewById<DragSelectRecyclerView>(R.id.recycler_view).adapter = adapter
        // Only pull-down refresh is used: push is disabled and onLoadMore does nothing, while a
        // pull re-runs refreshViewData.
        findViewById<CustomPullToRefreshLayout>(R.id.pull_refresh_layout).enablePushEvent(false)
        findViewById<CustomPullToRefreshLayout>(R.id.pull_refresh_layout).setPullListener(object : CustomPullToRefreshLayout.OnPullListener {
            override fun onRefresh() {
                refreshViewData()
            }

            override fun onLoadMore() {
                //ignore
            }
        })
    }

    override fun initTitle() {
        mTitleBar = GeneralTitleBar(this)//初始化TitleBar
        mTitleBar.getTitleView().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18F)
        mTitleBar.setRightButtonVisible(true)
        mTitleBar.setRightButtonBackground(R.drawable.bg_dn_common_titlebar_btn_select)
        mTitleBar.setClickListener(object : ICommonTitleBarClickListener {
            override fun onBackButtonClicked() {
                finish()
            }

            override fun onRightButtonClicked(view: View?) {
                // With no items there is nothing to select, so edit mode is not entered.
                if (adapter.itemCount == 0) {
                    return
                }
                mTitleBar.enterEditMode()
                // postValue delivers on the main thread later, so observers see true after this
                // callback returns.
                viewModel.loadingState.postValue(true)
            }
        })
        // opType 3 uses the recent-style title from date and cTime. Every other opType uses the
        // title for the query type.
        if (opType == 3) {
            mTitleBar.setCenterLabel(RecentMediaUtil.formatRecentTitle(this, date, cTime))
        } else {
            mTitleBar.setCenterLabel(RecentMediaUtil.formatQueryTitle(this, queryType, date, cTime))
        }
        mTitleBar.setSelectedModeListener(object : ITitleBarSelectedModeListener {
            override fun onCancelClick() {
                // Cancel leaves selection mode by posting false on the same LiveData.
                viewModel.loadingState.postValue(false)
            }

            override fun onSelectAllClick() {
                adapter.selectAll()
            }
        })
    }

    override fun onDeleteItems() {
        deleteCheckedItems(adapter.getSelectedItems())
    }

    override fun onShareItems() {
        shareCheckedItems(adapter.getSelectedItems())
    }

    override fun refreshViewData() {
        // Any query type other than DATE or RECORD_ID returns without observing, which leaves the
        // current view and the refresh state unchanged.
        val observeLiveData = when (queryType) {
            QueryType.DATE -> {
                viewModel.imageListByDate
            }
            QueryType.RECORD_ID -> {
                viewModel.imageListByRecord
            }
            else -> null
        } ?: return

        // Runs for each emitted list while lifecycleOwner is active.
        observeLiveData.observe(lifecycleOwner) {
            it?.let {
                // An empty list shows the empty view and hides the grid. It is still handed to the
                // adapter, as a non-empty list is, before the scroll bar is updated from
                // itemCount.
                if (it.isEmpty()) {
                    findViewById<EmptyView>(R.id.empty_view).setEmptyImage(
                        R.drawable.record_ic_timeline_image_empty
                    )
                    findViewById<EmptyView>(R.id.empty_view).setEmptyText(2132282449)
                    findViewById<EmptyView>(R.id.empty_view).show()
                    findViewById<DragSelectRecyclerView>(R.id.recycler_view).gone()
                    adapter.setItems(it)
                } else {
                    findViewById<EmptyView>(R.id.empty_view).gone()
                    findViewById<DragSelectRecyclerView>(R.id.recycler_view).show()
                    adapter.setItems(it)
                }
                viewModel.updateScrollBar(adapter.itemCount)
            }
            // The refresh indicator is stopped even when the emitted list is null.
            findViewById<CustomPullToRefreshLayout>(R.id.pull_refresh_layout).stopLoading()
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        // Any Throwable from the superclass is passed to GaeaExceptionCatcher instead of
        // propagating.
        try {
            super.onPostCreate(savedInstanceState)
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    override fun onPostResume() {
        // Same guard as onPostCreate, for the resume path.
        try {
            super.onPostResume()
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

}
