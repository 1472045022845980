/*
 * Shows the contents of one offline folder passed in under the "cloud_file_dir" argument, and
 * opens subfolders in place instead of starting a new screen. It takes the host activity's title
 * bar to receive back clicks and to show the current folder name. Folders are loaded and navigated
 * through the inherited viewModel. After each data update the refresh indicator is scheduled to
 * stop one second later. Back presses climb the view model's parent folders and finish the
 * activity once there is no parent.
 */
package com.jaldevel.drive.home.shortcut.fragment

import android.os.Bundle
import android.util.Pair
import android.view.View
import com.jaldevel.drive.BaseActivity
import com.jaldevel.drive.R
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.ui.widget.titlebar.ICommonTitleBarClickListener
import com.jaldevel.drive.ui.widget.titlebar.TitleBar2
import com.torsavio.united.widget.ViewVisibilityUtils

class HomeShortcutOfflineFileTabDirFragment : HomeShortcutOfflineFileTabFragment(),
    ICommonTitleBarClickListener {
    private var titleBar: TitleBar2? = null

    /**
     * One shared Runnable instance lets each update remove the pending post before reposting, so
     * the 1000 ms delay restarts instead of stacking.
     */
    private val refreshCompleteDelayRunnable: Runnable = Runnable {
        listView.onRefreshComplete(false)
    }

    @Suppress("CyclomaticComplexMethod")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initTitleBar()
        initViewModel()
        val cloudFileDir: CloudFile? = arguments?.getParcelable(
            "cloud_file_dir"
        )
        val appContext = requireContext()
        offlineFileAdapter.setHideSelectIcon(true)
        listView.setAdapter(offlineFileAdapter)
        listView.setOnItemClickListener(this)
        listView.setHeaderDividersEnabled(false)
        // Refresh reloads whichever folder is open now, which after enterOfflineDir is no longer
        // the argument folder.
        listView.setOnRefreshListener {
            viewModel.refresh(requireContext(), viewModel.getCurrentCloudFile())
        }
        emptyView.setLoading(R.string.loading)
        bottomView?.let {
            ViewVisibilityUtils.hide(it)
        }
        // Without the argument the title bar is left alone and nothing is opened, so the list
        // stays in its loading state.
        cloudFileDir?.let {
            titleBar?.showBack(true)
            titleBar?.title = it.filename
            viewModel.openFolder(appContext, it)
            viewModel.loadData()
        }
    }

    override fun processOfflineAdapterStatus(cloudFiles: List<CloudFile>) {
        super.processOfflineAdapterStatus(cloudFiles)
        listView.apply {
            removeCallbacks(refreshCompleteDelayRunnable)
            // For example, updates 300 ms apart cancel the first post, so the indicator stops 1000
            // ms after the second update.
            postDelayed(refreshCompleteDelayRunnable, 1000)
        }
    }

    /**
     * No right button action; the listener interface requires the method.
     */
    override fun onRightButtonClicked(view: View?) {
    }

    private fun initTitleBar() {
        val activity = activity
        // The title bar is only picked up from a BaseActivity host; otherwise titleBar stays null
        // and every title update is skipped.
        if (activity is BaseActivity) {
            this.titleBar = activity.titleBar
        }
        titleBar?.addClickListener(this)
    }

    /**
     * Time in milliseconds of the last back tap that was acted on.
     */
    private var onClickBackTime: Long = 0

    override fun onBackButtonClicked() {
        val curTime = System.currentTimeMillis()
        // For taps at 1000, 1300 and 1600 ms, the second is ignored and the third passes, because
        // only accepted taps update onClickBackTime.
        if (curTime - onClickBackTime < 500) {
            return
        }
        onClickBackTime = curTime
        onBackKeyPressed()
    }

    override fun enterOfflineDir(cloudFile: CloudFile) {
        // The position comes from the live rows, so it is saved before clearData empties the list.
        viewModel.saveListPosition(listViewPosition)
        offlineFileAdapter.clearData()
        ViewVisibilityUtils.show(listView)
        listView.onRefreshComplete(false)
        emptyView.setLoading(R.string.loading)
        viewModel.openFolder(requireContext(), cloudFile)
        updateOfflineTitleBarAndHeadView(cloudFile.fileName)
    }

    /**
     * Adapter position of the first visible row paired with that row's top offset in pixels.
     */
    private val listViewPosition: Pair<Int, Int>
        get() {
            val pos = listView.firstVisiblePosition
            val v = listView.getChildAt(0)
            val topOfFirstVisibleItem = v.top
            return Pair<Int, Int>(pos, topOfFirstVisibleItem)
        }

    private fun updateOfflineTitleBarAndHeadView(fileName: String) {
        titleBar?.run {
            showBack(true)
            title = fileName
        }
    }

    override fun onBackKeyPressed(): Boolean {
        if (viewModel.hasParentDir()) {
            context?.let {
                viewModel.goBack(it)
            }
            // This is read after goBack, so the title shows the parent folder's name.
            val cloudFile = viewModel.getCurrentCloudFile()
            updateOfflineTitleBarAndHeadView(cloudFile.fileName)
            return true
        }

        // Returns false only after finishing the host activity at the top folder.
        activity?.finish()
        return false
    }
}
