/*
 * Shows a paged list of resources posted in one group, identified by the group id passed in the
 * launching intent. initView wires up the list, the title bar and the share button, then observes
 * the view model's posts, hasMore and state before asking it for cached posts and the first page.
 * Later pages are requested from the refresh layout's load-more callback. Tapping a resource that
 * carries an external post opens its URL, and the share button builds a share option for the group
 * URL. Lifecycle overrides pass exceptions to GaeaExceptionCatcher and report how long the page
 * stayed visible.
 */
package com.cyviren.compass.resource.group.post.resource

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.util.ToastUtils
import com.torsavio.kotlin.extension.Tag
import com.torsavio.united.widget.gone
import com.torsavio.united.widget.show
import com.torsavio.united.widget.smartrefresh.SmartRefreshLayout
import com.torsavio.united.widget.smartrefresh.impl.RefreshFooterWrapper
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.business.widget.dragselect.singledragselect.DragSelectRecyclerView
import com.cyviren.compass.crash.GaeaExceptionCatcher
import com.cyviren.compass.common.request.state.RequestState
import com.cyviren.compass.resource.group.ResourceGroupUrls
import com.cyviren.compass.resource.group.post.resource.data.GroupResourceData
import com.cyviren.compass.resource.group.post.resource.data.ResourceRefBase
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.ui.share.ShareOption
import com.cyviren.compass.ui.widget.EmptyView
import com.cyviren.compass.ui.widget.titlebar.CommonTitleBar
import com.cyviren.compass.viewmodel.AppViewModelFactory
import rubik.generate.context.jaldevel_com_jaldevel_drive_sharelink.SharelinkContext
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext

@Tag("ResourceGroupResourceActivity")
internal class ResourceGroupResourceActivity : BaseActivity() {

    companion object Launcher {
        /**
         * Stores the id under "group_id", the key the groupId property reads back; an empty id
         * makes initView finish the activity at once.
         */
        fun launch(context: Context, groupId: String) {
            val intent = Intent(context, ResourceGroupResourceActivity::class.java)
            intent.putExtra("group_id", groupId)
            context.startActivity(intent)
        }
    }

    /**
     * AppViewModelFactory needs a BaseApplication, so any other application type throws
     * IllegalStateException the first time the view model is used, which is during initView.
     */
    private val viewModel: ResourceGroupPostResourceViewModel by lazy {
        val application = application
        if (application !is BaseApplication) {
            throw IllegalStateException("curApplication($application) is not BaseApplication")
        }
        ViewModelProvider(this, AppViewModelFactory.getInstance(application)).get(
            ResourceGroupPostResourceViewModel::class.java
        )
    }
    /**
     * Built lazily, so onItemClickListener, declared below, is already initialized when the
     * adapter is first created.
     */
    private val adapter: GroupPostResourceAdapter by lazy {
        GroupPostResourceAdapter(onItemClickListener)
    }
    private val groupId: String by lazy {
        // A null intent or a missing extra gives an empty string, which initView treats as
        // invalid.
        intent?.getStringExtra("group_id") ?: ""
    }
    /**
     * Reacts only to GroupResourceData that has a postExternal with a non-empty URL; every other
     * item is ignored.
     */
    private val onItemClickListener = { position: Int, data: ResourceRefBase, view: View ->
        if (data is GroupResourceData) {
            val postExternal = data.postExternal
            if (postExternal != null) {
                // 跳入帖子页
                val url = postExternal?.url
                if (url?.isNotEmpty() == true) {
                    val shareOpenSuccess = DriveContext.shareOpenWrapPage(url, this, "chain_from_group_resource_list")
                    // The comparison with true treats both false and null as failure, and either
                    // one shows the network error toast.
                    if (shareOpenSuccess != true) {
                        ToastUtils.showToast(R.string.network_error)
                    }
                }
            }
        }
    }

    /**
     * Set in onResume and read in onPause; for example, resuming at 10000 ms and pausing at 25500
     * ms reports "15.5" seconds.
     */
    private var resumeTime = 0L

    private fun doShare(shareUrl: String) {
        val builder = ShareOption.Builder(this)
        builder.setShareUrl(Uri.decode(shareUrl))
        builder.setOptionEnabled(false)
        // The URL is decoded before it is handed to the builder; if build returns null, nothing is
        // shared and no statistics event is reported.
        val shareOption = builder.build() ?: return

        val controller =
            SharelinkContext.createFileShareController(
                this,
                shareOption,
                null,
                6
            )
        controller?.onShareCancelled()

        StatisticsReporter.reportEvent("resource_group_moment_share_show", groupId)
    }

    private fun initListener() {
        findViewById<CommonTitleBar>(R.id.title_bar).setLeftClickListener { finish() }
        findViewById<ImageView>(R.id.tv_bar_share).setOnClickListener {
            // If the id is empty, a toast is shown instead of a share.
            if (groupId.isNotEmpty()) {
                doShare(ResourceGroupUrls.shareGroupUrl(groupId))
            } else {
                ToastUtils.showToast(R.string.network_error)

            }
        }

    }

    private fun initViewModel() {
        viewModel.posts.observe(this) {
            adapter.setData(it)
        }

        viewModel.hasMore.observe(this) {
            // Load-more stays enabled only while the view model reports that more pages exist.
            findViewById<SmartRefreshLayout>(R.id.smart_refresh)?.setEnableLoadMore(it)
        }
        viewModel.state.observe(this) {
            when (it) {
                is RequestState.RequestStateLoading -> {
                    // Only the first load shows the empty view's loading state; later page loads
                    // rely on the footer animation.
                    if (it.isFirst) {
                        findViewById<EmptyView>(R.id.ll_empty_view).setLoading(R.string.loading)
                        findViewById<EmptyView>(R.id.ll_empty_view).show()
                    }
                }
                is RequestState.RequestStateSuccess -> {
                    // Any success, first page or not, stops the footer animation and hides the
                    // empty view.
                    findViewById<SmartRefreshLayout>(R.id.smart_refresh)?.finishLoadMore()
                    findViewById<EmptyView>(R.id.ll_empty_view).gone()
                }
                is RequestState.RequestStateFailed -> {
                    // Only a failed first load replaces the list with the error view; a failed
                    // later page leaves the list as it is.
                    if (it.isFirst) {
                        findViewById<EmptyView>(R.id.ll_empty_view).setLoadError(R.string.load_failed)
                        findViewById<EmptyView>(R.id.ll_empty_view).show()
                    }
                }
            }
        }
    }

    private fun initViewStyle() {
        findViewById<DragSelectRecyclerView>(R.id.recycler_view).apply {
            itemAnimator = null
            layoutManager = LinearLayoutManager(this@ResourceGroupResourceActivity)
            adapter = this@ResourceGroupResourceActivity.adapter
        }

        val refreshLayout = findViewById<SmartRefreshLayout>(R.id.smart_refresh)
        refreshLayout?.apply {
            // Pull-to-refresh is turned off, so the bottom footer, inflated from loading_lottie
            // without a parent, is the only refresh gesture.
            setEnableRefresh(false)

            val wrapper = RefreshFooterWrapper(
                LayoutInflater.from(context).inflate(R.layout.loading_lottie, null)
            )
            setRefreshFooter(wrapper)

            setOnLoadMoreListener {
                // Passes true here, while the first request in initView passes false.
                viewModel.loadNextPage(this@ResourceGroupResourceActivity,
                    lifecycleOwner, groupId, true)
            }
        }
    }

    override fun initView() {
        // Finishing before any setup means no views are wired and no request is made for an empty
        // id.
        if (groupId.isEmpty()) {
            finish()
            return
        }

        initViewStyle()
        initListener()
        initViewModel()
        // Cached posts are requested before the first page is fetched, and both results arrive
        // through the observers registered just above.
        viewModel.loadCachedPosts(this, groupId)
        viewModel.loadNextPage(this, lifecycleOwner, groupId, false)
        StatisticsReporter.reportPageEvent("group_resource_list_page_show", groupId)
    }

    override fun onPause() {
        // Exceptions from the superclass or from reporting are handed to GaeaExceptionCatcher
        // instead of propagating.
        try {
            super.onPause()
            StatisticsReporter.reportPageEvent(
                "group_resource_list_page_show_time",
                ((System.currentTimeMillis() - resumeTime) / 1000f).toString()
            )
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    override fun onResume() {
        try {
            super.onResume()
            // The timestamp is set after the superclass call, so if that call throws, the previous
            // resume time is kept.
            resumeTime = System.currentTimeMillis()
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_group_resource_list
    }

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
}
