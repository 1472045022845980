/*
 * Browses nested offline folders inside a single activity by overriding enterOfflineDir, where the
 * parent fragment starts a new activity. On view creation it opens the folder passed as
 * "cloud_file_dir" and clears the view model's back stack. Each later folder entry first pushes
 * the list's scroll position and then loads the child. Back from the title bar or the key either
 * goes up a level through the view model or finishes the activity. A refresh-complete call is
 * posted one second after each data update.
 */
package com.cyviren.compass.home.shortcut.fragment

import android.os.Bundle
import android.util.Pair
import android.view.View
import com.valnetec.drive.R
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.torsavio.united.widget.hide
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.ui.widget.titlebar.GeneralTitleBar
import com.cyviren.compass.ui.widget.titlebar.ICommonTitleBarClickListener

class HomeShortcutOfflineFileTabDirFragment : HomeShortcutOfflineFileTabFragment(), ICommonTitleBarClickListener {

    private var onClickBackTime: Long = 0
    private var titleBar: GeneralTitleBar? = null

    /**
     * Kept as a field so processOfflineAdapterStatus can cancel a pending run before posting it
     * again.
     */
    private val refreshCompleteDelayRunnable = Runnable {
        listView.onRefreshComplete(false)
    }

    /**
     * Pairs the first visible adapter position with the pixel top of the first child row, for
     * example (12, -40) when row 12 is scrolled 40 px above the top.
     */
    private fun getListViewPosition(): Pair<Int, Int> {
        val first = listView.firstVisiblePosition
        val v: View = listView.getChildAt(0)
        val top = v.top
        return Pair(first, top)
    }

    private fun initTitleBar() {
        // The title bar is only taken from a BaseActivity host; otherwise it stays null and every
        // later title update is skipped by the safe calls.
        if (activity is BaseActivity) {
            titleBar = (activity as? BaseActivity)?.titleBar
        }
        titleBar?.setClickListener(this)
    }

    private fun updateOfflineTitleBarAndHeadView(fileName: String) {
        titleBar?.apply {
            setBackVisible(true)
            setTitle(fileName)
        }
    }

    override fun enterOfflineDir(cloudFile: CloudFile) {
        // The position is captured before the adapter is cleared, because clearing changes which
        // rows are visible.
        viewModel.pushPosition(getListViewPosition())

        offlineFileAdapter.clearData()
        listView.resetScrollState()
        listView.onRefreshComplete(false)

        emptyView.setLoading(R.string.offline_file_loading_tip)
        viewModel.enterDirectory(requireContext(), cloudFile)
        updateOfflineTitleBarAndHeadView(cloudFile.fileName)
    }

    override fun onBackButtonClicked() {
        val currentTime = System.currentTimeMillis()
        // Debounce: a tap counts only if 500 ms have passed since the last accepted tap. Taps at
        // 1000, 1300 and 1600 ms act at 1000 and 1600, because the rejected tap does not update
        // onClickBackTime.
        if (currentTime - onClickBackTime < 500) {
            return
        }
        onClickBackTime = currentTime
        onBackKeyPressed()
    }

    /**
     * Returns true when the press was used to go up a level and false after finishing the
     * activity. Without a context, goBack is skipped, but the title is still set from currentDir.
     */
    override fun onBackKeyPressed(): Boolean {
        return if (viewModel.canGoBack()) {
            context?.let {
                viewModel.goBack(it)
            }
            updateOfflineTitleBarAndHeadView(viewModel.currentDir.fileName)
            true
        } else {
            activity?.finish()
            false
        }
    }

    override fun onRightButtonClicked(view: View?) {
        // noop
    }

    /**
     * super.onViewCreated is not called, so the parent's load of the root folder does not run
     * here; the list setup is repeated instead.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initTitleBar()
        initViewModel()

        val cloudFile = arguments?.getParcelable<CloudFile>("cloud_file_dir")
        val context = requireContext()
        offlineFileAdapter.hideSelectIcon = true
        listView.adapter = offlineFileAdapter
        listView.onItemClickListener = this
        listView.setHeaderDividersEnabled(false)
        // Pull-to-refresh reloads currentDir in place and pushes no scroll position.
        listView.setOnRefreshListener {
            viewModel.loadDirectory(requireContext(), viewModel.currentDir)
        }
        emptyView.setLoading(R.string.offline_file_loading_tip)
        bottomView?.hide()

        // With no folder argument nothing is loaded, and only the loading tip stays visible.
        cloudFile?.let {
            titleBar?.setBackVisible(true)
            titleBar?.setTitle(it.filename)
            viewModel.enterDirectory(context, it)
            viewModel.clearBackStack()
        }
    }

    override fun processOfflineAdapterStatus(cloudFiles: List<CloudFile>) {
        super.processOfflineAdapterStatus(cloudFiles)
        // Each update removes the pending runnable and posts it again, so within a burst of
        // updates the refresh ends 1000 ms after the last one.
        listView.removeCallbacks(refreshCompleteDelayRunnable)
        listView.postDelayed(refreshCompleteDelayRunnable, 1000)
    }

}
