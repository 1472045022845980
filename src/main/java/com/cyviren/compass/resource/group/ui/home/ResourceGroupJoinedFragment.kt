/*
 * Shows the resource groups the user has joined, and falls back to recommended groups when that
 * list is empty. It shares a view model held by its parent fragment. onViewCreated sets up the
 * RecyclerView and then calls initData, which observes the joined and recommended LiveData, pushes
 * each emission into the adapter, and starts a refresh and a query. Tapping a group opens its post
 * list, and an OK result from that screen triggers a refresh. Joining a recommended group sets a
 * flag that the next joined-groups emission reads once and then clears.
 */
package com.cyviren.compass.resource.group.ui.home

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.jaldevel.drive.resource.group.base.domain.job.server.response.ResourceGroupInfo
import com.torsavio.united.widget.pullrefresh.CustomPullToRefreshLayout
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.business.widget.MainScrollStateListener
import com.cyviren.compass.resource.group.post.list.ResourceGroupPostListActivity
import com.cyviren.compass.resource.group.ui.adapter.ResourceGroupJoinedListAdapter
import com.cyviren.compass.resource.group.viewmodel.ResourceGroupHomeViewModel
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.ui.widget.BaseFragment
import com.cyviren.compass.viewmodel.AppViewModelFactory
import rubik.generate.context.jaldevel_com_jaldevel_drive_login.LoginContext

class ResourceGroupJoinedFragment : BaseFragment() {

    companion object {
        const val TAG = "ResourceGroupJoinedFragment"
    }

    /**
     * Item taps go to onClickGroup and join actions go to joinGroup.
     */
    private val joinedGroupAdapter: ResourceGroupJoinedListAdapter by lazy {
        ResourceGroupJoinedListAdapter(
            this::onClickGroup,
            this::joinGroup,
        )
    }

    /**
     * 根据推荐的资源群组加入资源群组
     */
    private var isJoinedByRecommend = false

    /**
     * The view model is scoped to the parent fragment, so fragments under the same parent share
     * one instance. It is null when there is no parent fragment, and every viewModel call below
     * then does nothing. It throws if the host application is not a BaseApplication.
     */
    private val viewModel: ResourceGroupHomeViewModel? by lazy {
        parentFragment?.let {
            val curApplication = it.activity?.application
            if (curApplication !is BaseApplication) {
                throw IllegalStateException("curApplication($curApplication) is not BaseApplication")
            }
            val appViewModelFactory = AppViewModelFactory.getInstance(curApplication)
            ViewModelProvider(it, appViewModelFactory).get(
                ResourceGroupHomeViewModel::class.java
            )
        }
    }

    /**
     * The launcher is registered in a property initializer so it exists before the fragment
     * starts, which the Activity Result API requires.
     */
    private val postListActivityLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                context?.let {
                    viewModel?.refreshJoinedGroups(it, viewLifecycleOwner)
                }
            }
        }

    /**
     * This is null when the host activity does not implement MainScrollStateListener, and scroll
     * states are then not forwarded.
     */
    private val scrollStateListener: MainScrollStateListener? by lazy {
        activity as? MainScrollStateListener
    }

    private fun initData() {
        // Without a context, nothing is observed or loaded.
        val ctx = context ?: return

        viewModel?.queriedGroupsLiveData?.observe(viewLifecycleOwner) { groups ->
            if (groups.isNullOrEmpty()) {
                // Recommendations load only if the adapter has none yet, so repeated empty
                // emissions do not reload them.
                if (joinedGroupAdapter.isRecommendEmpty) {
                    viewModel?.loadRecommendGroups(ctx, viewLifecycleOwner)
                }
            } else {
                // A non-empty list normally clears the recommendations. Right after a successful
                // join from a recommendation, the flag is reset instead and the recommendations
                // stay for this emission.
                if (!isJoinedByRecommend) {
                    viewModel?.clearRecommendGroups()
                } else {
                    isJoinedByRecommend = false
                }
            }
            // This runs on both branches, so null and empty results also reach the adapter.
            joinedGroupAdapter.setJoinedGroups(groups)
        }

        viewModel?.recommendGroupsLiveData?.observe(viewLifecycleOwner) { groups ->
            groups?.let {
                joinedGroupAdapter.setRecommendGroups(it)
            }
        }

        viewModel?.refreshJoinedGroups(ctx, viewLifecycleOwner)

        // A null account uid from LoginContext becomes an empty string.
        viewModel?.queryGroups(LoginContext.getAccountUid() ?: "", viewLifecycleOwner)
    }

    private fun initRvList() {
        requireView().findViewById<CustomPullToRefreshLayout>(R.id.pull_refresh_layout).enablePullEvent(false)
        requireView().findViewById<CustomPullToRefreshLayout>(R.id.pull_refresh_layout).enablePushEvent(false)
        requireView().findViewById<RecyclerView>(R.id.rv_list).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rv_list).adapter = joinedGroupAdapter
        // Each scroll state change is passed to the host activity when it listens.
        requireView().findViewById<RecyclerView>(R.id.rv_list).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                scrollStateListener?.onShareTabScrollStateChange(newState)
            }
        })
    }

    private fun joinGroup(groupInfo: ResourceGroupInfo) {
        context?.let {
            viewModel?.joinOrExitGroup(
                it,
                viewLifecycleOwner,
                groupInfo,
                true
            ) { isSuccess ->
                if (isSuccess) {
                    // The flag is set only when the join succeeds, and the queriedGroupsLiveData
                    // observer consumes it.
                    isJoinedByRecommend = true
                }
            }
        }
    }

    private fun onClickGroup(groupInfo: ResourceGroupInfo) {
        context?.let {
            postListActivityLauncher.launch(
                ResourceGroupPostListActivity.newIntent(
                    it,
                    groupInfo.groupId
                )
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // The view is kept in mMayoutView from BaseFragment and returned here. initRvList reads it
        // back through requireView.
        mLayoutView = inflater.inflate(
            R.layout.fragment_resource_group_home_joined, container, false
        )

        return mLayoutView
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // This runs when the fragment is shown again through hide/show. It refreshes the joined
        // groups and reports the show event. The recommend-show event is reported only if
        // recommendations are currently loaded.
        if (!hidden) {
            context?.let {
                viewModel?.refreshJoinedGroups(it, viewLifecycleOwner)
            }
            StatisticsReporter.reportEvent("resource_group_joined_group_show")
            if (viewModel?.recommendGroupsLiveData?.value?.isNotEmpty() == true) {
                StatisticsReporter.reportEvent("resource_group_joined_group_recommend_group_show")
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both setup steps need the view and viewLifecycleOwner, which exist only from this
        // callback onward.
        initRvList()

        initData()

        // This covers the first showing; later showings are reported in onHiddenChanged.
        StatisticsReporter.reportEvent("resource_group_joined_group_show")
    }
}
