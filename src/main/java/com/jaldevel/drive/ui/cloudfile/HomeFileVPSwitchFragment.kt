/*
 * Hosts a two-page ViewPager2 that switches between a cloud file list (page 0) and an offline file
 * list (page 1), with a tab header that both drives and reflects the selected page. Both child
 * fragments are created lazily and receive the bottom empty view, edit-mode listener and title-bar
 * listener this fragment holds at that moment, so those must be set before the children are first
 * touched. Page changes tell each child whether it is hidden, refresh the shown child's title bar,
 * and pull the pager back to the tab stored in the shared view model when one is set. View-model
 * flags for tab bar visibility and swiping jointly decide whether the user may swipe, while back
 * key, activity results and root navigation go to the current page's fragment.
 */
package com.jaldevel.drive.ui.cloudfile

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import com.jaldevel.drive.BaseActivity
import com.jaldevel.drive.R
import com.jaldevel.drive.extension.ViewModelStoreHolder
import com.jaldevel.drive.extension.activityViewModel
import com.jaldevel.drive.extension.viewModelStoreHolders
import com.jaldevel.drive.files.ui.cloudfile.JaldevelFileFragment
import com.jaldevel.drive.files.ui.cloudfile.IEditModeListener
import com.jaldevel.drive.files.ui.cloudfile.OfflineFileFragment
import com.jaldevel.drive.files.ui.cloudfile.header.TabHeaderView
import com.jaldevel.drive.files.ui.cloudfile.viewmodel.HomeFileSwitchViewModel
import com.jaldevel.drive.files.ui.cloudfile.viewmodel.TabHeaderViewModel
import com.jaldevel.drive.ui.adapter.FileFragmentPagerAdapter
import com.jaldevel.drive.ui.widget.BaseFragment
import com.torsavio.united.widget.hide
import com.torsavio.united.widget.show
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Home file fragment view pager switch
 */
class HomeFileVPSwitchFragment : BaseFragment(), TabHeaderView.OnTabSelectedListener {

    // View model store shared by class name
    private val viewModel: HomeFileSwitchViewModel by run {
        // The store holder is kept in the shared viewModelStoreHolders map under the view model's
        // class name, so every instance of this fragment reuses one holder and gets the same
        // HomeFileSwitchViewModel; the first instance creates and registers it.
        val key = HomeFileSwitchViewModel::class.java.name
        val holder = if (viewModelStoreHolders.keys.contains(key)) {
            viewModelStoreHolders[key]!!
        } else {
            ViewModelStoreHolder().also { viewModelStoreHolders[key] = it }
        }
        holder.bindTo(this)
        ViewModelLazy(
            HomeFileSwitchViewModel::class,
            { holder.viewModelStore },
            { ViewModelProvider.NewInstanceFactory() }
        )
    }

    private var tabView: TabHeaderView? = null

    private val tabViewModel: TabHeaderViewModel by lazy {
        requireActivity().activityViewModel(TabHeaderViewModel::class.java)
    }

    private var bottomEmptyView: View? = null

    /**
     * Set when updateTitleBar finds the pager on neither page 0 nor 1; the next selection of page
     * 0 then runs the deferred cloud title update once and clears the flag.
     */
    private var updateCloudFileTitleBarLater = false

    /**
     * Its arguments are the hosting activity's intent extras, or an empty Bundle when there is no
     * activity or no extras. The sort callback refreshes the tab header's sort icon only once the
     * lifecycle is resumed.
     */
    private val cloudFileFragment: JaldevelFileFragment by lazy {
        JaldevelFileFragment().apply {
            setSortChangeCallback {
                lifecycleScope.launchWhenResumed {
                    tabView?.setSortIcon()
                }
            }
            setBottomEmptyView(bottomEmptyView)
            setEditModeListener(mEditModeListener)
            setMUpdateTitleBarListener(mUpdateTitleBarListener)
            val arguments: Bundle = activity?.intent?.extras ?: Bundle()
            this.arguments = arguments
        }
    }

    private val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)

            // Any position other than 0 counts as the offline page, and each child is told it is
            // hidden exactly when the other page is selected.
            val isCloudFileFragment = position == 0

            tabView?.setTab(isCloudFileFragment)
            cloudFileFragment.onHiddenChanged(!isCloudFileFragment)
            offlineFileFragment.onHiddenChanged(isCloudFileFragment)
            if (isCloudFileFragment) {
                cloudFileFragment.initTitleBar()
                if (updateCloudFileTitleBarLater) {
                    updateCloudFileTitleBarLater = false
                    cloudFileFragment.updateTitleBar()
                }
            } else {
                offlineFileFragment.initTitleBar()
            }

            // A stored tab that is neither null nor -1 and differs from the new position pulls the
            // pager back after 200 ms; for example, currentTab 0 and a swipe to page 1 scroll the
            // pager back to page 0.
            if (viewModel.currentTab.value != null && viewModel.currentTab.value != -1
                && viewModel.currentTab.value != position
            ) {
                viewLifecycleOwner.lifecycleScope.launch {
                    delay(200L)
                    // Input is enabled only around the scroll and disabled right after, so swiping
                    // ends up off whatever the swipe flags said before.
                    requireView().findViewById<ViewPager2>(R.id.home_file_vp2).isUserInputEnabled = true
                    requireView().findViewById<ViewPager2>(R.id.home_file_vp2).setCurrentItem(
                        viewModel.currentTab.value ?: requireView().findViewById<ViewPager2>(R.id.home_file_vp2).currentItem,
                        true
                    )
                    requireView().findViewById<ViewPager2>(R.id.home_file_vp2).isUserInputEnabled = false
                }
            }
        }
    }

    /**
     * Unlike the cloud list it gets no intent arguments and no sort callback.
     */
    private val offlineFileFragment: OfflineFileFragment by lazy {
        OfflineFileFragment().apply {
            setBottomEmptyView(bottomEmptyView)
            setEditModeListener(mEditModeListener)
            setUpdateTitleBarListener(mUpdateTitleBarListener)
        }
    }

    val jaldevelFileFragment: JaldevelFileFragment
        get() = cloudFileFragment

    fun updateTitleBar() {
        // If the matching child is detached, nothing happens and no update is deferred.
        when (requireView().findViewById<ViewPager2>(R.id.home_file_vp2)?.currentItem) {
            0 -> if (!cloudFileFragment.isDetached) {
                cloudFileFragment.updateTitleBar()
            }
            1 -> if (!offlineFileFragment.isDetached) {
                offlineFileFragment.updateTitleBar()
            }
            else -> {
                updateCloudFileTitleBarLater = true
            }
        }
    }

    fun setUpdateTitleBarListener(l: IUpdateTitleBarListener?) {
        mUpdateTitleBarListener = l
    }

    /**
     * The list order fixes the page index, 0 cloud and 1 offline, which onBackKeyPressed,
     * onActivityResult and onHiddenChanged use to pick a child.
     */
    private val fragments: List<BaseFragment> by lazy { mutableListOf(cloudFileFragment, offlineFileFragment) }

    private var mEditModeListener: IEditModeListener? = null

    private var mUpdateTitleBarListener: IUpdateTitleBarListener? = null

    /**
     * 设置编辑状态监听
     *
     * @param editModeListener 编辑状态监听
     */
    fun setEditModeListener(editModeListener: IEditModeListener) {
        mEditModeListener = editModeListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? = inflater.inflate(
        R.layout.ui_cloudfile_home_vp_switch, container, false)
        .also {
        mLayoutView = it
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        tabView = requireView().findViewById(R.id.file_home_tab_header)
        tabView?.init(tabViewModel, this)
        // This must be assigned before fragments is first read for the adapter below, since the
        // lazy children capture the view when they are created.
        bottomEmptyView = requireView().findViewById(R.id.bottom_empty_view)
        activity?.let {
            val fileFragmentPagerAdapter = FileFragmentPagerAdapter(
                it as BaseActivity, fragments)
            requireView().findViewById<ViewPager2>(R.id.home_file_vp2).adapter = fileFragmentPagerAdapter
        }
        // With only two pages, a limit of 2 keeps both pages within the offscreen range.
        requireView().findViewById<ViewPager2>(R.id.home_file_vp2).offscreenPageLimit = 2
        requireView().findViewById<ViewPager2>(R.id.home_file_vp2).registerOnPageChangeCallback(pageChangeCallback)
        // Both observers apply one rule: swiping is allowed only when the tab bar is visible and
        // swiping is enabled. A null swipeEnabled counts as enabled here, while a null
        // tabBarVisible counts as hidden in the other observer.
        viewModel.tabBarVisible.observe(viewLifecycleOwner) {
            if (it) {
                tabView?.show()
                requireView().findViewById<ViewPager2>(R.id.home_file_vp2).isUserInputEnabled =
                    viewModel.swipeEnabled.value != false
            } else {
                tabView?.hide()
                requireView().findViewById<ViewPager2>(R.id.home_file_vp2).isUserInputEnabled = false
            }
        }
        viewModel.swipeEnabled.observe(viewLifecycleOwner) {
            requireView().findViewById<ViewPager2>(R.id.home_file_vp2).isUserInputEnabled = it
                    && viewModel.tabBarVisible.value == true
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // If either child is detached, no visibility change is forwarded to either of them.
        if (cloudFileFragment.isDetached || offlineFileFragment.isDetached) {
            return
        }
        if (!hidden) {
            // Showing this fragment replays the current page selection, so the visible child gets
            // its visibility state and title bar refreshed.
            pageChangeCallback.onPageSelected(requireView().findViewById<ViewPager2>(R.id.home_file_vp2).currentItem)
            return
        }
        if (requireView().findViewById<ViewPager2>(R.id.home_file_vp2).currentItem == 0) {
            cloudFileFragment.onHiddenChanged(true)
        } else {
            offlineFileFragment.onHiddenChanged(true)
        }

        if (viewModel.currentTab.value != null && viewModel.currentTab.value != -1) {
            // The stored tab is used directly as an index into fragments, so it must be 0 or 1
            // here; the cloud list cancels its edit mode and the offline list runs its own
            // edit-mode back handling.
            val fragment: BaseFragment = fragments[viewModel.currentTab.value ?: -1]
            if (fragment is JaldevelFileFragment) {
                fragment.cancelEditMode()
            } else if (fragment is OfflineFileFragment) {
                fragment.precessOfflineEditModeBack()
            }
        }
    }

    /**
     * @param pos 0表示DuboxFileFragment，1表示OfflineFileFragment
     */
    override fun onTabSelected(pos: Int) {
        // Changing currentItem fires pageChangeCallback, which updates the tab header and the
        // children.
        requireView().findViewById<ViewPager2>(R.id.home_file_vp2).currentItem = pos
    }

    override fun onSortClick() {
        // Sorting always goes to the cloud list, even while the offline page is shown.
        cloudFileFragment.callSortAction()
    }

    /**
     * 返回到根目录
     */
    fun backToRoot(): Boolean {
        // Only the cloud page can go back to a root; on the offline page this returns false and
        // does nothing.
        if (requireView().findViewById<ViewPager2>(R.id.home_file_vp2).currentItem == 0) {
            return cloudFileFragment.backToRoot()
        }
        return false
    }

    override fun onBackKeyPressed(): Boolean {
        // The current page index selects the child, so the back key is handled only by the visible
        // list.
        return fragments[requireView().findViewById<ViewPager2>(R.id.home_file_vp2).currentItem].onBackKeyPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        val findViewById = requireView().findViewById<ViewPager2>(R.id.home_file_vp2)
        findViewById?.let {
            // Only the currently shown child receives the result.
            fragments[it.currentItem].onActivityResult(requestCode, resultCode, intent)
        }
    }
}
