/*
 * Shows the groups the user has joined and, when that list is empty, a list of recommended groups
 * to join. Both lists live as LiveData in a view model scoped to the parent fragment, so this
 * fragment and its parent share one instance. Once the view exists, the fragment observes both
 * lists, then asks for a refresh and a load by account uid. The adapter reports taps, which open a
 * group's post list and refresh on return, and join clicks, which mark the next non-empty joined
 * list as coming from a recommendation so the recommended list stays.
 */
package com.jaldevel.drive.resource.group.ui.home

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jaldevel.drive.BaseApplication
import com.jaldevel.drive.R
import com.jaldevel.drive.business.widget.MainScrollStateListener
import com.jaldevel.drive.viewmodel.ViewModelFactories
import com.jaldevel.drive.resource.group.base.domain.job.server.response.ResourceGroupInfo
import com.jaldevel.drive.resource.group.post.list.ResourceGroupPostListActivity
import com.jaldevel.drive.resource.group.ui.adapter.ResourceGroupAdapter
import com.jaldevel.drive.resource.group.viewmodel.ResourceGroupViewModel
import com.jaldevel.drive.statistics.StatisticsLogger
import com.jaldevel.drive.ui.widget.BaseFragment
import com.torsavio.united.widget.pullrefresh.CustomPullToRefreshLayout
import rubik.generate.context.jaldevel_com_jaldevel_drive_login.LoginContext

/**
 * 已加入的群组列表
 */
class ResourceGroupJoinedFragment : BaseFragment() {

    companion object {
        const val TAG = "ResourceGroupJoinedFragment"
    }

    /**
     * 已加入的群组是否属于从推荐群组一键加入的
     */
    private var isJoinedByRecommend = false

    /**
     * Built once, on first use; the method references send the adapter's tap and join events to
     * onClickGroup and joinGroup.
     */
    private val joinedGroupAdapter by lazy {
        ResourceGroupAdapter(::onClickGroup, ::joinGroup)
    }

    // The view model is shared with the parent fragment
    private val viewModel: ResourceGroupViewModel? by lazy {
        // Null when there is no parent fragment, so every viewModel call below then does nothing.
        parentFragment?.let { fragment ->
            val application = fragment.activity?.application
            // A null activity also fails this check, because null is not a BaseApplication.
            if (application !is BaseApplication) {
                throw IllegalStateException("curApplication($application) is not BaseApplication")
            }
            // The parent fragment is the store owner, so this returns the parent's view model
            // instead of a separate one.
            ViewModelProvider(
                fragment,
                ViewModelFactories.viewModelFactoryProvider.createFactory(application)
            )[ResourceGroupViewModel::class.java]
        }
    }

    /**
     * Registered as a property initializer because the Activity Result API needs registration
     * before the fragment is created.
     */
    private val postListActivityLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // The list refreshes only when the post-list screen returns RESULT_OK; a cancel
                // leaves the list unchanged.
                context?.let { ctx ->
                    viewModel?.refresh(ctx, viewLifecycleOwner)
                }
            }
        }

    /**
     * Null when the host activity does not implement MainScrollStateListener, so scroll changes
     * are not reported.
     */
    private val scrollStateListener: MainScrollStateListener? by lazy {
        activity as? MainScrollStateListener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Kept in mLayoutView as well as returned.
        mLayoutView = inflater.inflate(R.layout.layout_resource_group_joined_fragment, container, false)
        return mLayoutView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter is attached before initData starts observing, so the first emission has a
        // list to show in.
        initRvList()
        initData()
        StatisticsLogger.log("resource_group_joined_group_show")
    }

    private fun initRvList() {
        // Both pull-to-refresh and push gestures are turned off; refreshes come only from code.
        requireView().findViewById<CustomPullToRefreshLayout>(R.id.refresh).enablePullEvent(false)
        requireView().findViewById<CustomPullToRefreshLayout>(R.id.refresh).enablePushEvent(false)
        requireView().findViewById<RecyclerView>(R.id.rv_list).run {
            layoutManager = LinearLayoutManager(this@ResourceGroupJoinedFragment.context, RecyclerView.VERTICAL, false)
            adapter = joinedGroupAdapter
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // Passes the raw RecyclerView scroll-state value to the host.
                    scrollStateListener?.onShareTabScrollStateChange(newState)
                }
            })
        }

    }

    private fun initData() {
        // Without a context nothing is observed or loaded.
        val ctx = context ?: return
        viewModel?.joinedGroupsData()?.observe(viewLifecycleOwner) {
            if (it.isNullOrEmpty()) {
                // Recommendations load only when the adapter is in recommend mode.
                if (joinedGroupAdapter.isRecommendMode()) {
                    viewModel?.loadRecommendGroups(ctx, viewLifecycleOwner)
                }
            } else {
                // The flag is reset after one use, so only the list that follows a recommended
                // join keeps the recommendations.
                if (isJoinedByRecommend) {
                    isJoinedByRecommend = false
                } else {
                    viewModel?.clearRecommendGroups()
                }
            }
            // Submitted in every case, including null or empty.
            joinedGroupAdapter.submitJoinedGroups(it)
        }
        // 推荐群组
        viewModel?.recommendGroupsData()?.observe(viewLifecycleOwner) {
            // A null list is ignored.
            if (it != null) {
                joinedGroupAdapter.submitRecommendGroups(it)
            }
        }

        // Runs after both observers are set, so the results reach them.
        viewModel?.refresh(ctx, viewLifecycleOwner)
        // Without an account uid, an empty string is passed.
        viewModel?.loadJoinedGroupsByUid(LoginContext.getAccountUid() ?: "", viewLifecycleOwner)
    }

    private fun onClickGroup(groupInfo: ResourceGroupInfo) {
        val ctx = context ?: return
        postListActivityLauncher.launch(
            ResourceGroupPostListActivity.getStartIntent(ctx, groupInfo.groupId)
        )
    }

    private fun joinGroup(groupInfo: ResourceGroupInfo) {
        val ctx = context ?: return
        viewModel?.joinGroup(
            context = ctx,
            lifecycleOwner = viewLifecycleOwner,
            groupInfo = groupInfo,
            joinedGroup = true,
            isJoined = { joined ->
                if (joined) {
                    // Set only when the join succeeds.
                    isJoinedByRecommend = true
                }
            })
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            context?.let { ctx ->
                viewModel?.refresh(ctx, viewLifecycleOwner)
            }

            StatisticsLogger.log("resource_group_joined_group_show")
            // The recommendation-shown event is logged only when recommendations are loaded and
            // not empty.
            if (!viewModel?.recommendGroupsData()?.value.isNullOrEmpty()) {
                StatisticsLogger.log("resource_group_joined_group_recommend_group_show")
            }
        }
    }
}
