/*
 * Hosts a two-page ViewPager2 with a cloud file list at index 0 and an offline file list at index
 * 1, switched by a tab header and governed by a shared CloudFileStateViewModel. Both child
 * fragments are built lazily and copy the listeners and bottom empty view at that moment, so the
 * setters have to run before the pages are first created. Page selection, show and hide, back key,
 * activity results and title-bar refreshes go to the child at the pager's current item. The view
 * model's loading and visible values control the tabs and swiping, and its count value pins the
 * pager to a stored page.
 */
package com.cyviren.compass.ui.cloudfile

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import com.valnetec.drive.R
import com.torsavio.united.widget.ViewUtils
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.extension.VMStore
import com.cyviren.compass.extension.activityViewModel
import com.cyviren.compass.extension.vmStores
import com.cyviren.compass.files.ui.cloudfile.JaldevelFileFragment
import com.cyviren.compass.files.ui.cloudfile.IEditModeListener
import com.cyviren.compass.files.ui.cloudfile.OfflineFileFragment
import com.cyviren.compass.files.ui.cloudfile.header.TabHeaderView
import com.cyviren.compass.files.ui.cloudfile.viewmodel.CloudFileStateViewModel
import com.cyviren.compass.files.ui.cloudfile.viewmodel.FragmentTagViewModel
import com.cyviren.compass.ui.pager.BaseFragmentPagerAdapter
import com.cyviren.compass.ui.widget.BaseFragment
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class HomeFileVPSwitchFragment : BaseFragment(), TabHeaderView.OnTabSelectedListener {

    private var mEditModeListener: IEditModeListener? = null
    private var mUpdateTitleBarListener: IUpdateTitleBarListener? = null

    var tabView: TabHeaderView? = null
    private var bottomEmptyView: View? = null
    private val tabViewModel: FragmentTagViewModel by lazy {
        requireActivity().activityViewModel(FragmentTagViewModel::class.java)
    }

    // Shared view model: its store is kept per view model class and registered with this fragment
    internal val viewModel: CloudFileStateViewModel by run {
        // run executes when this fragment object is constructed, so registration happens then, not
        // on first read of viewModel. The first caller creates the VMStore and any later lookup
        // with this key reuses it.
        val storeKey = CloudFileStateViewModel::class.java.name
        val store: VMStore
        if (vmStores.keys.contains(storeKey)) {
            store = vmStores[storeKey]!!
        } else {
            store = VMStore()
            vmStores[storeKey] = store
        }
        store.register(this@HomeFileVPSwitchFragment)
        // The model is only created on first read, through NewInstanceFactory, so it needs a
        // no-argument constructor.
        ViewModelLazy(
            CloudFileStateViewModel::class,
            { store.viewModelStore },
            { ViewModelProvider.NewInstanceFactory() }
        )
    }

    /**
     * Created on first access, which takes whatever listeners and empty view are set at that
     * point.
     */
    private val cloudFileFragment: JaldevelFileFragment by lazy {
        JaldevelFileFragment().apply {
            setSortChangeCallback {
                // The sort icon refresh waits until this host is resumed.
                lifecycleScope.launchWhenResumed {
                    tabView?.setSortIcon()
                }
            }
            setBottomEmptyView(this@HomeFileVPSwitchFragment.bottomEmptyView)
            setEditModeListener(mEditModeListener)
            setMUpdateTitleBarListener(mUpdateTitleBarListener)
            // Arguments come from the host activity's intent extras, or an empty Bundle when there
            // are none.
            arguments = activity?.intent?.extras ?: Bundle()
        }
    }

    /**
     * Set by updateTitleBar when the pager index is neither 0 nor 1, and consumed the next time
     * page 0 is selected.
     */
    private var updateCloudFileTitleBarLater = false

    private val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            // Only index 0 counts as cloud, and any other index is treated as offline.
            val isCloudFile = position == 0
            tabView?.setTab(isCloudFile)
            // The children learn about visibility through direct onHiddenChanged calls: the shown
            // page gets false and the other gets true.
            cloudFileFragment.onHiddenChanged(!isCloudFile)
            offlineFileFragment.onHiddenChanged(isCloudFile)
            if (isCloudFile) {
                cloudFileFragment.initTitleBar()
                if (updateCloudFileTitleBarLater) {
                    updateCloudFileTitleBarLater = false
                    cloudFileFragment.updateTitleBar()
                }
            } else {
                offlineFileFragment.initTitleBar()
            }

            // count works as a page lock, where null or -1 means unlocked. For example, with count
            // 0 a swipe to page 1 is reverted after 200 ms. The resulting onPageSelected(0)
            // matches count and does not start another revert.
            if (viewModel.count.value != null && viewModel.count.value != -1 && position != viewModel.count.value) {
                viewLifecycleOwner.lifecycleScope.launch {
                    // After a short delay, move the pager back to the stored page and lock swiping again
                    delay(200)
                    requireView().findViewById<ViewPager2>(R.id.vp_pager).isUserInputEnabled = true
                    requireView().findViewById<ViewPager2>(R.id.vp_pager).setCurrentItem(
                        viewModel.count.value ?: requireView().findViewById<ViewPager2>(R.id.vp_pager).currentItem,
                        true
                    )
                    // Swiping stays off after the revert until the loading or visible observer
                    // fires again.
                    requireView().findViewById<ViewPager2>(R.id.vp_pager).isUserInputEnabled = false

                }
            }

        }
    }

    /**
     * Only the cloud page can go back to its root. On the offline page this returns false.
     */
    fun backToRoot(): Boolean {
        return if (requireView().findViewById<ViewPager2>(R.id.vp_pager).currentItem == 0) {
            cloudFileFragment.backToRoot()
        } else {
            false
        }
    }

    /**
     * Reading this creates the cloud fragment if it does not exist yet.
     */
    val jaldevelFileFragment get() = cloudFileFragment

    private val offlineFileFragment: OfflineFileFragment by lazy {
        OfflineFileFragment().apply {
            setBottomEmptyView(this@HomeFileVPSwitchFragment.bottomEmptyView)
            setEditModeListener(mEditModeListener)
            setUpdateTitleBarListener(mUpdateTitleBarListener)
        }
    }
    /**
     * List order defines the page indices and must match the position == 0 check and the 0/1 cases
     * in updateTitleBar.
     */
    private val fragments: MutableList<BaseFragment> by lazy {
        mutableListOf(cloudFileFragment, offlineFileFragment)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        requireView().findViewById<ViewPager2>(R.id.vp_pager)?.let {
            // Only the fragment on the current page receives the result.
            fragments[it.currentItem].onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onBackKeyPressed(): Boolean {
        return fragments[requireView().findViewById<ViewPager2>(R.id.vp_pager).currentItem].onBackKeyPressed()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mLayoutView = inflater.inflate(R.layout.fragment_home_file_vp_switch, container, false)
        return mLayoutView
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // The children are only touched while neither is detached.
        if (!cloudFileFragment.isDetached && !offlineFileFragment.isDetached) {
            if (!hidden) {
                // When shown again, replaying the page selection reinitialises the title bar and
                // re-checks the page lock.
                pageChangeCallback.onPageSelected(
                    requireView().findViewById<ViewPager2>(R.id.vp_pager).currentItem
                )
            } else {
                if (requireView().findViewById<ViewPager2>(R.id.vp_pager).currentItem == 0) {
                    cloudFileFragment.onHiddenChanged(true)
                } else {
                    offlineFileFragment.onHiddenChanged(true)
                }
                // When hidden, the fragment at the locked index leaves edit mode. For example,
                // count 1 selects the offline fragment and calls precessOfflineEditModeBack.
                if (viewModel.count.value != null && viewModel.count.value != -1) {
                    val fragment = fragments[viewModel.count.value ?: -1]
                    if (fragment is JaldevelFileFragment) {
                        fragment.cancelEditMode()
                    } else if (fragment is OfflineFileFragment) {
                        fragment.precessOfflineEditModeBack()
                    }
                }
            }
        }
    }

    override fun onSortClick() {
        cloudFileFragment.callSortAction()
    }

    override fun onTabSelected(pos: Int) {
        // This changes the page, which triggers pageChangeCallback and with it the tab state and
        // the lock check.
        requireView().findViewById<ViewPager2>(R.id.vp_pager).setCurrentItem(pos)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tabView = requireView().findViewById(R.id.ll_tab)
        tabView?.init(tabViewModel, this)
        bottomEmptyView = requireView().findViewById(R.id.bottom_empty_view)

        (activity)?.let {
            // The adapter is only set while attached to an activity, and that activity is cast to
            // BaseActivity.
            requireView().findViewById<ViewPager2>(R.id.vp_pager).adapter =
                BaseFragmentPagerAdapter(it as BaseActivity, fragments)
        }
        // 不想销毁
        requireView().findViewById<ViewPager2>(R.id.vp_pager).offscreenPageLimit = 2

        requireView().findViewById<ViewPager2>(R.id.vp_pager).registerOnPageChangeCallback(pageChangeCallback)


        // Tabs are shown only while loading is true; swiping also needs visible.
        viewModel.loading.observe(viewLifecycleOwner) {
            if (!it) {
                tabView?.let { it1 -> ViewUtils.hide(it1) }
                requireView().findViewById<ViewPager2>(R.id.vp_pager).isUserInputEnabled = false
            } else {
                tabView?.let { it1 -> ViewUtils.show(it1) }
                requireView().findViewById<ViewPager2>(R.id.vp_pager).isUserInputEnabled =
                    viewModel.visible.value != false
            }
        }
        viewModel.visible.observe(viewLifecycleOwner) {
            // This applies the same rule from the visible side, so swiping follows whichever value
            // changed last. A loading value that is still null counts as false.
            requireView().findViewById<ViewPager2>(R.id.vp_pager).isUserInputEnabled = it && (viewModel.loading.value == true)
        }

    }

    /**
     * Takes effect only if called before the child fragments are created. Later calls do not reach
     * them.
     */
    fun setEditModeListener(editModeListener: IEditModeListener) {
        mEditModeListener = editModeListener
    }

    fun setUpdateTitleBarListener(listener: IUpdateTitleBarListener?) {
        mUpdateTitleBarListener = listener
    }

    fun updateTitleBar() {
        // A null index, or any index other than 0 or 1, defers the cloud refresh through
        // updateCloudFileTitleBarLater.
        when (requireView().findViewById<ViewPager2>(R.id.vp_pager)?.currentItem) {
            0 -> {
                if (!cloudFileFragment.isDetached) cloudFileFragment.updateTitleBar()
            }

            1 -> {
                if (!offlineFileFragment.isDetached) offlineFileFragment.updateTitleBar()
            }

            else -> updateCloudFileTitleBarLater = true
        }
    }

}
