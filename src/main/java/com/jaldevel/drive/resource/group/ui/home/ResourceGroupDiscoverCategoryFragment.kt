/*
 * Shows one category's resource groups in a pull-to-refresh list, with a skeleton placeholder
 * until data first arrives and an empty view with tap-to-retry. Group data comes from a
 * ResourceGroupViewModel scoped to the grandparent fragment, so sibling category pages share one
 * instance, and each page reads its own list by the category id from its arguments. onViewCreated
 * wires the list, refresh header and empty view. onResume attaches the LiveData observer only once
 * per view and starts the first refresh. Later resumes only redraw the adapter. Joining a group
 * updates the adapter in place, and an OK result from the post list screen triggers a refresh.
 */
package com.jaldevel.drive.resource.group.ui.home

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.jaldevel.drive.BaseApplication
import com.jaldevel.drive.R
import com.jaldevel.drive.business.widget.MainScrollStateListener
import com.jaldevel.drive.kernel.architecture.debug.DebugLog
import com.jaldevel.drive.resource.group.base.domain.job.server.response.ResourceGroupInfo
import com.jaldevel.drive.resource.group.post.list.ResourceGroupPostListActivity
import com.jaldevel.drive.resource.group.ui.adapter.ResourceGroupDiscoverAdapter
import com.jaldevel.drive.resource.group.viewmodel.ResourceGroupViewModel
import com.jaldevel.drive.sns.base.util.display.DensityConverter
import com.jaldevel.drive.statistics.StatisticsLogger
import com.jaldevel.drive.ui.widget.BaseFragment
import com.jaldevel.drive.util.PixelUtils
import com.jaldevel.drive.viewmodel.ViewModelFactories
import com.torsavio.kotlin.extension.d
import com.torsavio.united.widget.hideView
import com.torsavio.united.widget.showView
import com.torsavio.united.widget.skeleton.SkeletonScreen
import com.torsavio.united.widget.smartrefresh.impl.RefreshHeaderWrapper
import kotlinx.android.synthetic.main.sns_fragment_discover_group_list.*

class ResourceGroupDiscoverCategoryFragment : BaseFragment() {
    // Built with the join and click handlers below as callbacks, so taps on list rows come back
    // into this fragment.
    private val discoverListAdapter: ResourceGroupDiscoverAdapter by lazy {
        createDiscoverListAdapter()
    }
    // Null when this fragment has no grandparent. Every call on it uses ?., so in that case
    // nothing loads. Because it is lazy, the first result, null included, is kept for the
    // fragment's lifetime.
    private val viewModel: ResourceGroupViewModel? by lazy {
        createViewModel()
    }
    // Falls back to 0 both when arguments are null and when the key is absent, since getLong
    // returns 0 for a missing key.
    private val classId: Long by lazy {
        readClassId()
    }

    // Null unless the host activity implements MainScrollStateListener. In that case, list scroll
    // states are not forwarded.
    private val scrollStateListener by lazy {
        findScrollStateListener()
    }

    private var lottieView: LottieAnimationView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mLayoutView = inflater.inflate(R.layout.sns_fragment_discover_group_list, container, false)
        return mLayoutView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initRecyclerView()
        initEmptyView()
    }

    // Covers rv_list from view creation until the first LiveData emission. The empty-view retry
    // shows it again.
    private var rvSkeletonScreen: SkeletonScreen? = null

    private fun createViewModel(): ResourceGroupViewModel? {
        // The grandparent is the ViewModelProvider owner, so the view model outlives this page and
        // is shared with other category pages.
        val parentFrageFragment = parentFragment?.parentFragment ?: return null
        val curApplication = parentFrageFragment.activity?.application
        // A null activity or application also reaches this throw, because null is not a
        // BaseApplication.
        if (curApplication !is BaseApplication) {
            throw IllegalStateException("curApplication($curApplication) is not BaseApplication")
        }
        return ViewModelProvider(
            parentFrageFragment,
            ViewModelFactories.viewModelFactoryProvider.createFactory(curApplication)
        )[ResourceGroupViewModel::class.java]
    }

    private fun createDiscoverListAdapter(): ResourceGroupDiscoverAdapter {
        return ResourceGroupDiscoverAdapter(this::joinGroup, this::onClickGroup)
    }

    private fun readClassId(): Long {
        return arguments?.getLong("PARAM_CATEGORY_ID") ?: 0
    }

    private fun findScrollStateListener(): MainScrollStateListener? {
        return activity as? MainScrollStateListener
    }

    private fun initRecyclerView() {
        initPullRefresh()
        rv_list.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        rv_list.itemAnimator = null
        rv_list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                scrollStateListener?.onShareTabScrollStateChange(newState)
            }
        })

        rvSkeletonScreen = SkeletonScreen.Builder(rv_list)
            .adapter(discoverListAdapter)
            .load(R.layout.sns_item_discover_group_skeleton)
            .show()
    }

    private fun initPullRefresh() {
        // 初始化下拉刷新动画
        val headerView = LayoutInflater.from(context)
            .inflate(R.layout.sns_group_refresh_header, null)
        lottieView = headerView.findViewById(R.id.header_refresh_view)
        // Parks the animation on its final frame while idle. The refresh callback resets it to the
        // same frame after cancelling.
        lottieView?.progress = 1f
        pull_refresh_layout.setRefreshHeader(RefreshHeaderWrapper(headerView))

        // 设置下拉刷新监听
        pull_refresh_layout.setOnRefreshListener {
            lottieView?.playAnimation()

            rv_list.scrollToPosition(0)

            // Closes the header after a fixed 1000 ms, whether or not the data has arrived. The ?.
            // covers the view being gone by the time the delay ends.
            pull_refresh_layout.postDelayed({
                pull_refresh_layout?.finishRefresh()
                lottieView?.cancelAnimation()
                lottieView?.progress = 1f
            }, 1000)

            context?.also {
                // Only refreshGroupList takes classId. The other two loads act on whatever state
                // the shared view model holds.
                viewModel?.refreshGroupList(it, viewLifecycleOwner, classId)
                viewModel?.loadMoreGroups(it, viewLifecycleOwner)
                viewModel?.loadPinnedGroups(it, viewLifecycleOwner)
            }
        }
    }

    private fun initEmptyView() {
        tv_empty_view.setOnClickListener {
            // Swaps back to the skeleton. The onResume observer hides it again on the next
            // emission.
            ns_empty_group.hideView()
            rvSkeletonScreen?.show()

            context?.also {
                viewModel?.refreshGroupList(it, viewLifecycleOwner, classId)
            }
        }
    }

    // Registered as a property initializer because registerForActivityResult must be called before
    // the fragment is started.
    private val postListActivityLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            viewModel?.let { viewModel ->
                val context = context ?: return@let
                viewModel.refreshGroupList(context, viewLifecycleOwner, classId)
            }
        }
    }

    fun joinGroup(groupInfo: ResourceGroupInfo) {
        DebugLog.d("ResourceGroupDiscoverFragment", "joinGroup groupId=${groupInfo.groupId}")
        context?.also { context ->
            viewModel?.joinGroupWithConfirm(context, viewLifecycleOwner, groupInfo, true) {
                if (it) {
                    discoverListAdapter.joinGroup(groupInfo)
                }
            }
        }
    }

    fun onClickGroup(groupInfo: ResourceGroupInfo) {
        val context = context ?: return
        postListActivityLauncher.launch(ResourceGroupPostListActivity.createIntent(context, groupInfo.groupId))
    }

    override fun onResume() {
        super.onResume()
        d("onResume", "ResourceGroupDiscoverCategoryFragment")

        // Logged on every resume, with the category id as a string.
        StatisticsLogger.logEvent("group_class_list_page_show", classId.toString())

        val groupListLiveData = viewModel?.getGroupListLiveData(classId)
        // True when an observer from an earlier resume is still attached to this category's
        // LiveData. Only a redraw is needed then.
        if (groupListLiveData?.hasObservers() == true) {
            discoverListAdapter.notifyDataSetChanged()
        } else {
            // Bound to viewLifecycleOwner, so the observer is removed when the view is destroyed.
            // The next onResume after the view is recreated sees no observers and attaches a new
            // one.
            viewModel?.getGroupListLiveData(classId)?.observe(viewLifecycleOwner) { groupList ->
                rvSkeletonScreen?.hide()
                // A null or empty list hides the refresh layout entirely and shows the empty view,
                // so pull-to-refresh is unavailable until the retry tap.
                if (groupList.isNullOrEmpty()) {
                    pull_refresh_layout.hideView()
                    ns_empty_group.showView()
                    layoutEmptyView()
                } else {
                    discoverListAdapter.updateGroupList(groupList)
                    ns_empty_group.hideView()
                    pull_refresh_layout.showView()
                }
            }

            // The initial fetch runs only on the resume that attached the observer.
            context?.also { context ->
                viewModel?.refreshGroupList(context, viewLifecycleOwner, classId)
            }
        }
    }

    fun layoutEmptyView() {
        val sv = ns_empty_group ?: return
        // isShown is false if the view or any ancestor is not visible, so no padding is computed
        // for a hidden empty view.
        if (!sv.isShown) {
            return
        }
        val context: Context = sv.context
        val refreshLocation = IntArray(2)
        // refreshLocation[1] ends up holding the on-screen y of the list's top edge.
        pull_refresh_layout.getLocationOnScreen(refreshLocation)

        // Adds the status bar height to the display height, which gives the full screen height in
        // the worked example below.
        val topHeight: Int = context.resources.displayMetrics.heightPixels + DensityConverter.getStatusBarHeight(context)

        // Assuming dp2px gives 60 and 240 px, a 1896 px screen height plus a 24 px status bar and
        // a list top at y = 200 give 1920 - 200 - 60 = 1660 and remain = 1420. Half of that, 710,
        // is the top padding; a negative half is clamped to 0.
        val topDistancePx = topHeight - refreshLocation[1] - PixelUtils.dp2px(60f)
        val maxHeight = PixelUtils.dp2px(240f)
        val remain: Int = topDistancePx - maxHeight

        // 上面余出的空白，给一半外面
        val extraTopHeight = remain / 2
        sv.setPadding(0, extraTopHeight.coerceAtLeast(0), 0, 0)
    }
}
