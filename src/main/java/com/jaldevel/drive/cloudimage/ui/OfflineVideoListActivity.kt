/*
 * Shows the offline videos from OfflineVideoViewModel in a RecyclerView, with pull-to-refresh and
 * tap-to-play. Each call to loadVideos, at startup and on pull, leads to an emission from
 * videoList. The observer on that LiveData is the one place that fills the adapter, switches the
 * empty view and stops the refresh spinner. The view model and adapter are built lazily, so they
 * are created the first time initView or initEvent touches them.
 */
package com.jaldevel.drive.cloudimage.ui

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jaldevel.drive.BaseActivity
import com.jaldevel.drive.BaseApplication
import com.jaldevel.drive.R
import com.jaldevel.drive.base.utils.ActivityUtils
import com.jaldevel.drive.business.widget.common.SpacingItemDecoration
import com.jaldevel.drive.business.widget.pullrefresh.CustomPullToRefreshLayout
import com.jaldevel.drive.cloudimage.viewmodel.OfflineVideoViewModel
import com.jaldevel.drive.cloudimage.ui.adapter.OfflineVideoAdapter
import com.jaldevel.drive.viewmodel.ViewModelFactories
import com.jaldevel.drive.statistics.StatisticsLogger
import com.jaldevel.drive.ui.widget.EmptyView
import com.jaldevel.drive.ui.widget.titlebar.CommonTitleBar
import com.jaldevel.drive.util.DisplayUtils
import com.torsavio.united.widget.ViewVisibilityUtils
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext
import kotlin.math.roundToInt

class OfflineVideoListActivity : BaseActivity() {
    /**
     * Lazy, so the IllegalStateException from createViewModel for a non-BaseApplication
     * application surfaces on first access of vm, not at construction.
     */
    private val vm by lazy { createViewModel() }
    private val adapter by lazy { createAdapter() }

    private fun createViewModel(): OfflineVideoViewModel {
        val app = application
        if (app is BaseApplication) {
            return ViewModelProvider(
                this,
                ViewModelFactories.createFactory(app)
            )[OfflineVideoViewModel::class.java]
        }
        throw IllegalStateException("curApplication($app) is not BaseApplication")
    }

    private fun createAdapter() = OfflineVideoAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate, so the window is prepared before any setup in the base
        // onCreate.
        ActivityUtils.prepareWindow(this)
        super.onCreate(savedInstanceState)
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_offline_video_list_activity
    }

    override fun initView() {
        initTitle()
        // The empty view starts out showing the loading animation, and stays visible until the
        // observer in initEvent gets a non-empty list.
        findViewById<EmptyView>(R.id.emptyView).setLoading(R.drawable.loading_animation_drawable)

        findViewById<RecyclerView>(R.id.list).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.list)
            .addItemDecoration(
                SpacingItemDecoration(1, (context.resources.displayMetrics.density * 13f).roundToInt(), 0)
            )
        findViewById<RecyclerView>(R.id.list).adapter = adapter

        StatisticsLogger.logEvent("offline_video_list_page_show")
    }

    private fun initTitle() {
        ActivityUtils.setStatusBarTint(this)
        // Top padding equals the status bar height, so the title bar content sits below the tinted
        // status bar.
        findViewById<CommonTitleBar>(R.id.title_bar).setPadding(0, DisplayUtils.statusBarHeight(this), 0, 0)
    }

    override fun initEvent() {
        vm.videoList.observe(this) {
            adapter.setData(it)
            // Visible for both a null and an empty list, so a failed or empty load shows the same
            // view.
            ViewVisibilityUtils.setVisible(findViewById<EmptyView>(R.id.emptyView), it.isNullOrEmpty())
            // Stops the spinner on every emission, including the first load that no pull started.
            findViewById<CustomPullToRefreshLayout>(R.id.refreshLayout).stopLoading()
        }
        findViewById<CustomPullToRefreshLayout>(R.id.refreshLayout)
            .setPullListener(object : CustomPullToRefreshLayout.OnPullListener {
                override fun onRefresh() {
                    vm.loadVideos(lifecycleOwner)
                }

                // Paging is not supported; the whole list comes from loadVideos.
                override fun onLoadMore() = Unit
            }
            )

        adapter.setOnItemClickListener { position, _ ->
            DriveContext.openLocalVideo(this, adapter.getFiles(), 19, position)
            StatisticsLogger.logClickEvent("offline_video_list_page_item_click")
        }

        vm.loadVideos(this)
    }

    override fun needSetStatusBar() = false
}
