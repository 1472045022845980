/*
 * Shows one group category's list of resource groups inside a nested fragment, reading and loading
 * data through a ResourceGroupHomeViewModel owned by the grandparent fragment. onViewCreated
 * builds the pull-to-refresh header and the list with a skeleton placeholder, and onResume then
 * subscribes to the category's groups; each emission hides the skeleton and switches between the
 * list and an empty view. Pull-to-refresh, the empty view's retry button and an OK result from the
 * post list all call loadDiscoverGroups with the classId read from the arguments. Join clicks go
 * through the view model and update the adapter row on success.
 */
package com.cyviren.compass.resource.group.ui.home

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.valnetec.drive.R
import com.jaldevel.drive.resource.group.base.domain.job.server.response.ResourceGroupInfo
import com.torsavio.kotlin.extension.d
import com.torsavio.united.widget.gone
import com.torsavio.united.widget.visible
import com.torsavio.united.widget.skeleton.SkeletonScreen
import com.torsavio.united.widget.smartrefresh.SmartRefreshLayout
import com.torsavio.united.widget.smartrefresh.impl.RefreshHeaderWrapper
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.business.widget.MainScrollStateListener
import com.cyviren.compass.business.widget.recyclerview.RecyclerViewAtViewPager2
import com.torsavio.united.core.os.ScreenUtils
import com.cyviren.compass.resource.group.post.list.ResourceGroupPostListActivity
import com.cyviren.compass.resource.group.ui.adapter.ResourceGroupDiscoverListAdapter
import com.cyviren.compass.resource.group.viewmodel.ResourceGroupHomeViewModel
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.ui.widget.BaseFragment
import com.cyviren.compass.util.DensityUtils
import com.cyviren.compass.util.StatusBarUtils
import com.cyviren.compass.viewmodel.AppViewModelFactory

class ResourceGroupDiscoverCategoryFragment : BaseFragment() {

    /**
     * The adapter is handed joinGroup and onClickGroup as row callbacks, and the skeleton screen
     * wraps this same instance.
     */
    private val discoverListAdapter by lazy {
        ResourceGroupDiscoverListAdapter(::joinGroup, ::onClickGroup)
    }

    private val viewModel by lazy {
        // The view model is scoped to the grandparent fragment, so sibling fragments using that
        // owner share it; with no grandparent it stays null and every call through viewModel is
        // skipped.
        val owner = parentFragment?.parentFragment ?: return@lazy null
        val vmProvider by lazy {
            val app = owner.activity?.application
            // Fails fast because AppViewModelFactory needs the BaseApplication instance.
            if (app !is BaseApplication) {
                throw IllegalStateException("curApplication($app) is not BaseApplication")
            }
            ViewModelProvider(owner, AppViewModelFactory.getInstance(app))
        }
        vmProvider.get(ResourceGroupHomeViewModel::class.java)
    }

    private val classId: Long by lazy {
        // Falls back to 0 when there are no arguments or the key is absent.
        arguments?.getLong("PARAM_CATEGORY_ID") ?: 0L
    }

    private val scrollStateListener by lazy {
        // Null when the hosting activity does not implement MainScrollStateListener, so scroll
        // events are then dropped.
        activity as? MainScrollStateListener
    }

    // Reloads the category when the post list reports a change
    private val postListActivityLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // Cancelled or other results leave the list as it is.
            if (it.resultCode == Activity.RESULT_OK) {
                viewModel?.also { vm -> context?.also { ctx -> vm.loadDiscoverGroups(ctx, viewLifecycleOwner, classId) } }
            }
        }
    private var rvSkeletonScreen: SkeletonScreen? = null
    private var lottieView: LottieAnimationView? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mLayoutView = inflater.inflate(R.layout.fragment_resource_group_home_discover_category, container, false)
        return mLayoutView
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onResume() {
        super.onResume()
        d("onResume", "ResourceGroupDiscoverCategoryFragment")
        StatisticsReporter.reportEvent("group_class_list_page_show", classId.toString())
        // If the class's group data already has an observer, the list is only redrawn; otherwise
        // this fragment subscribes with the view lifecycle and requests a fresh load.
        if (viewModel?.getGroupsForClass(classId)?.hasObservers() == true) {
            discoverListAdapter.notifyDataSetChanged()
        } else {
            viewModel?.getGroupsForClass(classId)?.observe(viewLifecycleOwner) { groups ->
                rvSkeletonScreen?.hide()
                // Null and empty results both show the empty view; layoutEmptyView runs after it
                // is made visible because it returns early while the view is not shown.
                if (groups.isNullOrEmpty()) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.pull_refresh_layout).gone()
                    requireView().findViewById<NestedScrollView>(R.id.ns_empty_group).visible()
                    layoutEmptyView()
                } else {
                    discoverListAdapter.setGroups(groups)
                    requireView().findViewById<NestedScrollView>(R.id.ns_empty_group).gone()
                    requireView().findViewById<SmartRefreshLayout>(R.id.pull_refresh_layout).visible()
                }
            }
            context?.also { viewModel?.loadDiscoverGroups(it, viewLifecycleOwner, classId) }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initRecyclerView()
        initEmptyView()
    }

    private fun initEmptyView() {
        requireView().findViewById<TextView>(R.id.inner_empty_refresh).setOnClickListener {
            requireView().findViewById<NestedScrollView>(R.id.ns_empty_group).gone()
            // The skeleton covers the list until the observer in onResume receives the reloaded
            // groups and hides it.
            rvSkeletonScreen?.show()
            context?.also {
                viewModel?.loadDiscoverGroups(it, viewLifecycleOwner, classId)
            }
        }
    }

    private fun initPullRefresh() {
        requireView().findViewById<SmartRefreshLayout>(R.id.pull_refresh_layout).also {
            LayoutInflater.from(requireContext()).inflate(R.layout.loading_lottie, null).also { view ->
                lottieView = view.findViewById(R.id.loading_lottie)
                // Parks the animation on its last frame while no refresh is running; the same
                // reset happens after each refresh.
                lottieView?.setProgress(1F)
                it.setRefreshHeader(RefreshHeaderWrapper(view))
            }
            it.setOnRefreshListener {
                lottieView?.playAnimation()
                requireView().findViewById<RecyclerViewAtViewPager2>(R.id.rv_list).scrollToPosition(0)
                // The header is closed after a fixed 1000 ms, not when loading finishes; view? is
                // used because the fragment view may be destroyed by then.
                requireView().findViewById<SmartRefreshLayout>(R.id.pull_refresh_layout).postDelayed({
                    view?.findViewById<SmartRefreshLayout>(R.id.pull_refresh_layout)?.finishRefresh()
                    lottieView?.cancelAnimation()
                    lottieView?.setProgress(1F)
                }, 1000)
                // A pull refresh also reloads hot topics and the top two questions on the shared
                // view model.
                context?.also { context ->
                    viewModel?.loadDiscoverGroups(context, viewLifecycleOwner, classId)
                    viewModel?.loadHotTopics(context, viewLifecycleOwner)
                    viewModel?.loadTopTwoQuestions(context, viewLifecycleOwner)
                }
            }
        }
    }

    private fun initRecyclerView() {
        initPullRefresh()
        requireView().findViewById<RecyclerViewAtViewPager2>(R.id.rv_list).also {
            it.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            // With no item animator, setGroups and updateGroup redraw rows without change
            // animations.
            it.itemAnimator = null
            it.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    scrollStateListener?.onShareTabScrollStateChange(newState)
                }
            })
            // The skeleton is shown as soon as the list is built and stays up until the first
            // group emission.
            rvSkeletonScreen = SkeletonScreen.SkeletonScreenBuilder(it).apply {
                adapter(discoverListAdapter)
                load(R.layout.item_resource_group_skeleton)
            }.show()
        }
    }

    private fun joinGroup(groupInfo: ResourceGroupInfo) {
        val logMessage = "joinGroup groupId=${groupInfo.groupId}"
        context?.also {
            // The true flag asks to join; the adapter row is updated only when the callback
            // reports success.
            viewModel?.joinOrExitGroup(it, viewLifecycleOwner, groupInfo, true) { joined ->
                if (joined) {
                    discoverListAdapter.updateGroup(groupInfo)
                }
            }
        }
    }

    private fun onClickGroup(groupInfo: ResourceGroupInfo) {
        context?.also {
            // The outcome returns through postListActivityLauncher, which reloads this category on
            // RESULT_OK.
            postListActivityLauncher.launch(ResourceGroupPostListActivity.getIntent(it, groupInfo.groupId))
        }
    }

    fun layoutEmptyView() {
        val scrollView = requireView().findViewById<NestedScrollView>(R.id.ns_empty_group)
        // Padding is only computed while the empty view is on screen.
        if (scrollView == null || !scrollView.isShown) {
            return
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.pull_refresh_layout).also { mTrendingHostHolder ->
            scrollView.also {
                val location = IntArray(2)
                mTrendingHostHolder.getLocationOnScreen(location)
                // Example: screen 2000 px plus status bar 80 px gives 2080; with the refresh
                // layout's top at 300 px and density 3, dp2px(60) and dp2px(240) are 180 and 720,
                // so the top padding is (2080 - 300 - 180 - 720) / 2 = 440.
                val screenHeight = ScreenUtils.getScreenHeight(it.context) + StatusBarUtils.getStatusBarHeight(it.context)
                val max =
                    (screenHeight - location[1] - DensityUtils.dp2px(60F) - DensityUtils.dp2px(240F)) / 2
                // A negative result on short screens is clamped to zero padding.
                it.setPadding(0, max.coerceAtLeast(0), 0, 0)
            }
        }
    }
}
