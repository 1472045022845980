package com.cyviren.compass.resource.group.post.list

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.util.ToastUtils
import com.torsavio.kotlin.extension.Tag
import com.torsavio.united.widget.smartrefresh.SmartRefreshLayout
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.common.request.state.RequestState
import com.cyviren.compass.resource.group.post.list.data.GroupPostFoldData
import com.cyviren.compass.resource.group.post.list.data.GroupPostItemData
import com.cyviren.compass.resource.group.post.list.data.GroupPostItemLikeAndViewData
import com.cyviren.compass.resource.group.post.list.data.PostBase
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.ui.widget.titlebar.CommonTitleBar
import com.cyviren.compass.viewmodel.AppViewModelFactory
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext

/**
 * One resource group's posts: the group header, the posts (newest first, 10 per page, cached
 * page shown first), likes, fold rows and joining the group. Posts' links open the share page.
 */
@Tag("ResourceGroupPostListActivity")
class ResourceGroupPostListActivity : BaseActivity() {

    companion object {
        private const val EXTRA_GROUP_ID = "group_id"

        @JvmStatic
        fun getStartIntent(context: Context, groupId: String): Intent =
            Intent(context, ResourceGroupPostListActivity::class.java).putExtra(EXTRA_GROUP_ID, groupId)

        @JvmStatic
        fun createIntent(context: Context, groupId: String): Intent = getStartIntent(context, groupId)

        @JvmStatic
        fun getIntent(context: Context, groupId: String): Intent = getStartIntent(context, groupId)

        @JvmStatic
        fun newIntent(context: Context, groupId: String): Intent = getStartIntent(context, groupId)

        @JvmStatic
        fun start(context: Context, groupId: String) {
            context.startActivity(getStartIntent(context, groupId))
        }
    }

    private val viewModel: ResourceGroupPostListViewModel by lazy {
        val application = application
        check(application is BaseApplication) { "curApplication($application) is not BaseApplication" }
        ViewModelProvider(this, AppViewModelFactory.getInstance(application))
            .get(ResourceGroupPostListViewModel::class.java)
    }

    private val groupId: String by lazy { intent?.getStringExtra(EXTRA_GROUP_ID).orEmpty() }

    private val adapter by lazy {
        ResourceGroupListAdapter(::onItemClick, { _, _, _ -> false }, ::onSaveClick)
    }

    private val refreshLayout: SmartRefreshLayout? by lazy { findViewById(R.id.smart_refresh) }

    override fun getLayoutId(): Int = R.layout.activity_resource_group_post_list

    override fun initView() {
        // Without a group there is nothing to show.
        if (groupId.isEmpty()) {
            finish()
            return
        }
        findViewById<CommonTitleBar>(R.id.title_bar)?.setLeftClickListener { finish() }
        findViewById<RecyclerView>(R.id.recycler_view).apply {
            itemAnimator = null
            layoutManager = LinearLayoutManager(this@ResourceGroupPostListActivity)
            adapter = this@ResourceGroupPostListActivity.adapter
        }
        refreshLayout?.apply {
            setOnRefreshListener { loadPosts(false) }
            setOnLoadMoreListener { loadPosts(true) }
        }
        findViewById<Button>(R.id.btn_join_group)?.setOnClickListener {
            viewModel.groupInfo.value?.let { info ->
                viewModel.joinOrExitGroup(this, this, info, true)
            }
        }
        observeViewModel()
        viewModel.loadPostsFromDb(this, groupId)
        viewModel.loadGroupInfo(this, this, groupId)
        loadPosts(false)
        StatisticsReporter.reportPageEvent("resource_group_post_list_show", groupId)
    }

    private fun loadPosts(isLoadMore: Boolean) {
        viewModel.loadPosts(this, this, groupId, isLoadMore)
    }

    private fun observeViewModel() {
        viewModel.postList.observe(this) { adapter.updateData(it) }
        viewModel.hasMore.observe(this) { refreshLayout?.setEnableLoadMore(it) }
        viewModel.groupInfo.observe(this) { info ->
            findViewById<CommonTitleBar>(R.id.title_bar)?.setTitleTxt(info.groupName)
            findViewById<Button>(R.id.btn_join_group)?.visibility =
                if (viewModel.isJoined()) View.GONE else View.VISIBLE
        }
        viewModel.likeState.observe(this) {
            if (it !is RequestState.RequestStateLoading) {
                refreshLayout?.finishRefresh()
                refreshLayout?.finishLoadMore()
            }
        }
    }

    private fun onItemClick(position: Int, item: PostBase, view: View) {
        when (item) {
            is GroupPostItemData -> openLink(item.postId, item.link)
            // The fold row turns the post's fold state over.
            is GroupPostFoldData -> viewModel.setPostExpanded(item.postId, !item.isFolded)
            is GroupPostItemLikeAndViewData ->
                viewModel.likePost(this, this, groupId, item.postId, !item.isLiked)
        }
    }

    /** Saving a post opens its first link's share page, where its files are saved. */
    private fun onSaveClick(position: Int, item: PostBase, view: View) {
        val link = viewModel.postList.value
            ?.filterIsInstance<GroupPostItemData>()
            ?.firstOrNull { it.postId == item.postId && !it.link.isNullOrEmpty() }
            ?.link
        openLink(item.postId, link)
    }

    private fun openLink(postId: String, link: String?) {
        if (link.isNullOrEmpty()) return
        if (DriveContext.shareOpenWrapPage(link, this, "chain_from_group_post_list") != true) {
            ToastUtils.showToast(R.string.network_error)
            return
        }
        viewModel.reportPostViews(this, this, groupId, postId, link, false)
        viewModel.incrementViews(postId)
    }
}
