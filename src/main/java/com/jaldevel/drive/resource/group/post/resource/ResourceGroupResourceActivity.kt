/*
 * Shows a paged list of resource posts for one group, whose id comes from the "group_id" intent
 * extra set by start(). initView wires the list, the load-more footer and the title and share
 * buttons. It then observes the view model's posts, can-load-more and load-state LiveData before
 * requesting the first page, and the footer's load-more requests further pages. Tapping an
 * external post opens its URL, and the share button builds a group share link. Lifecycle callbacks
 * route exceptions from super to GaeaExceptionCatcher and log how long the page stayed visible.
 */
package com.jaldevel.drive.resource.group.post.resource

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.jaldevel.drive.BaseActivity
import com.jaldevel.drive.BaseApplication
import com.jaldevel.drive.viewmodel.ViewModelFactories
import com.jaldevel.drive.base.load.state.LoadState.LoadErrorState
import com.jaldevel.drive.base.load.state.LoadState.LoadMoreDoneState
import com.jaldevel.drive.base.load.state.LoadState.LoadingState
import com.jaldevel.drive.business.widget.dragselect.singledragselect.DragSelectRecyclerView
import com.jaldevel.drive.crash.GaeaExceptionCatcher
import com.jaldevel.drive.kernel.util.ToastHelper
import com.jaldevel.drive.resource.group.ResourceGroupUrls
import com.jaldevel.drive.resource.group.post.resource.model.ExternalItem
import com.jaldevel.drive.resource.group.post.resource.model.PostResourceItem
import com.jaldevel.drive.statistics.StatisticsLogger
import com.jaldevel.drive.ui.share.ShareOption
import com.jaldevel.drive.ui.widget.EmptyView
import com.jaldevel.drive.ui.widget.titlebar.CommonTitleBar
import com.torsavio.kotlin.extension.Tag
import com.torsavio.united.widget.hide
import com.torsavio.united.widget.show
import com.torsavio.united.widget.smartrefresh.SmartRefreshLayout
import com.torsavio.united.widget.smartrefresh.impl.RefreshFooterWrapper
import rubik.generate.context.jaldevel_com_jaldevel_drive_sharelink.SharelinkContext
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext

@Tag("ResourceGroupResourceActivity")
class ResourceGroupResourceActivity : BaseActivity() {
    companion object {
        /**
         * The extra key must match the one read by the groupId property.
         */
        fun start(context: Context, groupId: String) {
            val i = Intent(context, ResourceGroupResourceActivity::class.java)
            i.putExtra("group_id", groupId)
            context.startActivity(i)
        }
    }

    /**
     * Set in onResume and read in onPause to report visible time in seconds. For example, 12500 ms
     * is logged as "12.5".
     */
    private var resumeTime: Long = 0

    /**
     * Created on first access in initView. check throws IllegalStateException if the application
     * is not a BaseApplication.
     */
    private val viewModel by lazy {
        val appContext = application
        check(appContext is BaseApplication) {
            "curApplication($appContext) is not BaseApplication"
        }
        ViewModelProvider(this, ViewModelFactories.viewModelFactoryProvider.create(appContext))
            .get(ResourceGroupResourceViewModel::class.java)
    }

    /**
     * Lazy, so onItemClickListener, declared below, is already initialised by the time
     * initViewStyle first reads the adapter.
     */
    private val adapter: ResourceGroupResourceAdapter by lazy {
        ResourceGroupResourceAdapter(onItemClickListener)
    }

    /**
     * Falls back to an empty string when the extra is missing, which makes initView finish the
     * activity.
     */
    private val groupId: String by lazy {
        intent?.getStringExtra("group_id") ?: ""
    }


    /**
     * Only ExternalItem rows with a non-empty URL react. Clicks on any other item type are
     * ignored.
     */
    private val onItemClickListener: (Int, PostResourceItem, View) -> Unit = { _, data, _ ->
        when (data) {
            is ExternalItem -> {
                if (!data.postExternal?.url.isNullOrEmpty()) {
                    val canOpen =
                        DriveContext.shareOpenWrapPage(
                            data.postExternal?.url,
                            this, "chain_from_group_resource_list"
                        )
                    // Both a false and a null result count as failure and show the share error
                    // toast.
                    if (canOpen != true) {
                        ToastHelper.showToast(R.string.common_show_box_share_error)
                    }
                }
            }

            else -> {
            }
        }
    }

    /**
     * Observers are registered before the first loadPosts call. The final argument false requests
     * the initial page, while the footer passes true for later pages.
     */
    override fun initView() {
        if (groupId.isEmpty()) {
            finish()
            return
        }
        initViewStyle()
        initListener()
        initViewModel()
        viewModel.bindLifecycle(this, groupId)
        viewModel.loadPosts(this, lifecycleOwner, groupId, false)
        StatisticsLogger.logEvent("group_resource_list_page_show", groupId)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_resource_group_resource
    }

    /**
     * Exceptions from the framework callback are handed to the catcher instead of crashing the
     * activity.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        try {
            super.onPostCreate(savedInstanceState)
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    override fun onPostResume() {
        try {
            super.onPostResume()
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    override fun onResume() {
        try {
            super.onResume()
            // Assigned only after super.onResume succeeds. If it throws, the previous value
            // (initially 0) is used by onPause.
            resumeTime = System.currentTimeMillis()
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    override fun onPause() {
        try {
            super.onPause()
            // Elapsed milliseconds since the last resume are divided by 1000F, so the value is
            // logged as fractional seconds.
            StatisticsLogger.logEvent(
                "group_resource_list_page_show_time",
                "${(System.currentTimeMillis() - resumeTime) / 1000F}"
            )
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    private fun initViewStyle() {
        findViewById<DragSelectRecyclerView>(R.id.rvContent).apply {
            // A null item animator disables change animations when the adapter data is replaced.
            itemAnimator = null
            layoutManager = LinearLayoutManager(this@ResourceGroupResourceActivity)
            adapter = this@ResourceGroupResourceActivity.adapter
        }

        findViewById<SmartRefreshLayout?>(R.id.mRefreshLayout)?.let { refreshLayout ->
            refreshLayout.setEnableRefresh(false)
            refreshLayout.setRefreshFooter(
                RefreshFooterWrapper(
                    LayoutInflater.from(refreshLayout.context)
                        .inflate(R.layout.smart_refresh_view_footer, null)
                )
            )
            refreshLayout.setOnLoadMoreListener {
                viewModel.loadPosts(
                    this@ResourceGroupResourceActivity,
                    this@ResourceGroupResourceActivity.lifecycleOwner,
                    groupId,
                    true
                )
            }
        }
    }

    private fun initListener() {
        findViewById<CommonTitleBar>(R.id.m_titleBar).setLeftClickListener {
            finish()
        }
        findViewById<ImageView>(R.id.ivShare).setOnClickListener {
            if (groupId.isNotEmpty()) {
                doShare(ResourceGroupUrls.buildShareUrl(groupId))
            } else {
                ToastHelper.showToast(R.string.common_show_box_share_error)
            }
        }
    }

    private fun initViewModel() {
        viewModel.postsLiveData.observe(this) { resources ->
            adapter.updateData(resources)
        }
        // Toggles the footer so load-more is offered only while the view model reports more pages.
        viewModel.canLoadMoreLiveData.observe(this) { loadMore ->
            findViewById<SmartRefreshLayout?>(R.id.mRefreshLayout)?.apply {
                setEnableLoadMore(loadMore)
            }
        }
        viewModel.loadStateLiveData.observe(this) { state ->
            when (state) {
                is LoadingState -> {
                    // Only first-page loading and error states take over the screen with the empty
                    // view. Later-page states leave the current list visible.
                    if (state.isFirst) {
                        findViewById<EmptyView>(R.id.ll_empty_view).setLoading(R.string.duplicate_loading)
                        findViewById<EmptyView>(R.id.ll_empty_view).show()
                    }
                }

                is LoadMoreDoneState -> {
                    // Ends the footer's loading indicator and reveals the list.
                    findViewById<SmartRefreshLayout?>(R.id.mRefreshLayout)?.finishLoadMore()
                    findViewById<EmptyView>(R.id.ll_empty_view).hide()
                }

                is LoadErrorState -> {
                    if (state.isFirst) {
                        findViewById<EmptyView>(R.id.ll_empty_view).setLoadError(R.string.loading_data_error)
                        findViewById<EmptyView>(R.id.ll_empty_view).show()
                    }
                }

                else -> {}
            }
        }
    }

    /**
     * The URL is decoded before being set on the builder. If build() returns null, nothing is
     * shown and no event is reported.
     */
    private fun doShare(shareUrl: String) {
        val builder = ShareOption.Builder(this)
        builder.setUrl(Uri.decode(shareUrl))
        builder.setShowSave(false)

        val option = builder.build() ?: return
        val controller =
            SharelinkContext.createFileShareController(
                this,
                option,
                null,
                6
            )
        // The share event is still reported when no controller is created, provided the option was
        // built.
        controller?.onShareFinished()
        StatisticsLogger.reportEvent("resource_group_moment_share_show", groupId)
    }
}
