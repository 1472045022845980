/*
 * Shows the offline video list held by CloudImageListViewModel in a RecyclerView, with an empty
 * view, pull-to-refresh and tap-to-play. Every list reaches the screen through the single
 * cloudFiles observer set in initEvent, whether it comes from the first load or from a pull
 * refresh. That observer fills the adapter, toggles the empty view and ends the refresh spinner. A
 * tapped row hands the adapter's current list and the tapped index to DriveContext.openLocalVideo.
 * The lifecycle overrides pass any throwable from their super calls to GaeaExceptionCatcher.
 */
package com.cyviren.compass.cloudimage.ui

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.torsavio.united.widget.ViewUtils
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.base.utils.StatusBarUtils
import com.cyviren.compass.business.widget.common.SpacingItemDecoration
import com.cyviren.compass.business.widget.pullrefresh.CustomPullToRefreshLayout
import com.cyviren.compass.cloudimage.viewmodel.CloudImageListViewModel
import com.cyviren.compass.cloudimage.ui.adapter.OfflineVideoAdapter
import com.cyviren.compass.crash.GaeaExceptionCatcher
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.ui.widget.EmptyView
import com.cyviren.compass.ui.widget.titlebar.CommonTitleBar
import com.cyviren.compass.viewmodel.AppViewModelFactory
import kotlin.math.roundToInt
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext

class OfflineVideoListActivity : BaseActivity() {

    /**
     * Built on first access. It throws IllegalStateException unless the application is a
     * BaseApplication. Because this activity is the ViewModelProvider owner, the view model lasts
     * across configuration changes.
     */
    private val vm by lazy {
        val curApplication = application
        if (curApplication !is BaseApplication) {
            throw IllegalStateException("curApplication($curApplication) is not BaseApplication")
        } else {
            ViewModelProvider(
                this,
                AppViewModelFactory.get(curApplication)
            )[CloudImageListViewModel::class.java]
        }
    }

    private val adapter by lazy {
        OfflineVideoAdapter()
    }

    override fun getLayoutId(): Int {
        return R.layout.cloud_image_activity_video_list
    }

    override fun initView() {
        initTitle()
        // The empty view is given the no-offline-video text here. The cloudFiles observer later
        // decides whether it is shown.
        findViewById<EmptyView>(R.id.emptyView).setLoading(R.string.no_offline_video)
        findViewById<RecyclerView>(R.id.rv).layoutManager = LinearLayoutManager(this)
        // Row spacing is 13dp converted to pixels. For example, at density 2.75 this is 35.75,
        // which rounds to 36 px.
        findViewById<RecyclerView>(R.id.rv).addItemDecoration(
            SpacingItemDecoration(
                DividerItemDecoration.VERTICAL,
                context.resources.displayMetrics.density.times(13).roundToInt(),
                0
            )
        )
        findViewById<RecyclerView>(R.id.rv).adapter = adapter

        StatisticsReporter.reportPageView("offline_video_list_page_show")
    }

    override fun initEvent() {
        // Each emission replaces the adapter contents, even when the list is null or empty, and
        // stops the refresh animation. A refresh therefore only ends once the view model posts a
        // value.
        vm.cloudFiles.observe(this) { cloudFiles ->
            adapter.setFiles(cloudFiles)
            ViewUtils.setVisible(
                findViewById<EmptyView>(R.id.emptyView),
                cloudFiles.isNullOrEmpty()
            )

            findViewById<CustomPullToRefreshLayout>(R.id.ptr).stopLoading()
        }

        findViewById<CustomPullToRefreshLayout>(R.id.ptr).setPullListener(
            object : CustomPullToRefreshLayout.OnPullListener {
                override fun onRefresh() {
                    vm.loadCloudFiles(lifecycleOwner)
                }

                // Load-more does nothing, so the list is only ever reloaded as a whole.
                override fun onLoadMore() {}
            }
        )

        // The whole current adapter list and the tapped position i are passed on, so the player
        // receives the full list along with the start index.
        adapter.setOnItemClickListener { i, _ ->
            DriveContext.openLocalVideo(
                this,
                adapter.getFiles(),
                19,
                i
            )

            StatisticsReporter.reportEvent("offline_video_list_page_item_click")
        }

        // Starts the first load. Its result appears through the cloudFiles observer registered
        // above.
        vm.loadCloudFiles(this)
    }

    /**
     * The title bar gets top padding equal to the status bar height, so its content sits below the
     * status bar.
     */
    private fun initTitle() {
        StatusBarUtils.initStatusBar(this)
        findViewById<CommonTitleBar>(R.id.appBar).apply {
            setPadding(
                0,
                StatusBarUtils.getStatusBarHeight(this@OfflineVideoListActivity),
                0,
                0
            )
        }
    }

    override fun needSetStatusBar(): Boolean = false

    // Exceptions thrown in lifecycle callbacks are reported instead of crashing the app
    override fun onCreate(savedInstanceState: Bundle?) {
        // setStatusBarMode shares a try block with super.onCreate. If it throws, super.onCreate is
        // skipped too.
        try {
            StatusBarUtils.setStatusBarMode(this)
            super.onCreate(savedInstanceState)
        } catch (t: Throwable) {
            GaeaExceptionCatcher.handler(t)
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        try {
            super.onPostCreate(savedInstanceState)
        } catch (t: Throwable) {
            GaeaExceptionCatcher.handler(t)
        }
    }

    override fun onPostResume() {
        try {
            super.onPostResume()
        } catch (t: Throwable) {
            GaeaExceptionCatcher.handler(t)
        }
    }
}
