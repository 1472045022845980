/*
 * Shows offline files in a pull-to-refresh list and lets the user browse folders, select several
 * items and delete them, keeping the title bar and a shared home view model in step. The current
 * folder, view versus edit mode and the set of selected positions live in viewModel, and this
 * fragment changes them in response to list clicks, long presses, title bar callbacks and back
 * presses. A long press or an item action button enters edit mode through
 * processOfflineItemLongClick, and editorModeOfflineFileSelect toggles single items.
 * precessOfflineEditModeBack restores view mode when the selection becomes empty, cancel is
 * clicked or back is pressed. Selected positions are stored without the list header offset, so
 * code that moves between the two adds or subtracts listView.headerViewsCount.
 */
package com.jaldevel.drive.files.ui.cloudfile

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.Button
import android.widget.TextView
import android.widget.ViewFlipper
import com.jaldevel.drive.BaseActivity
import com.jaldevel.drive.R
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.extension.FragmentExtensions
import com.jaldevel.drive.files.ui.cloudfile.header.CloudFileHeaderExtension
import com.jaldevel.drive.files.ui.cloudfile.header.ListHeaderView
import com.jaldevel.drive.files.ui.cloudfile.header.SearchHeaderView
import com.jaldevel.drive.files.ui.cloudfile.viewmodel.OfflineFileTitleViewModel
import com.jaldevel.drive.statistics.StatisticsLogger
import com.jaldevel.drive.ui.cloudfile.IUpdateTitleBarListener
import com.jaldevel.drive.ui.cloudfile.view.IHeaderView
import com.jaldevel.drive.ui.manager.CommonDialogController
import com.jaldevel.drive.ui.manager.DialogCtrListener
import com.jaldevel.drive.ui.widget.titlebar.ICommonTitleBarClickListener
import com.jaldevel.drive.ui.widget.titlebar.ITitleBarSelectedModeListener
import com.jaldevel.drive.ui.widget.titlebar.TitleBar
import com.jaldevel.drive.ui.widget.titlebar.TitleBar2
import com.torsavio.united.widget.ViewVisibilityUtils
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext

class OfflineFileFragment : BaseOfflineFileFragment(),
    View.OnClickListener,
    AdapterView.OnItemLongClickListener,
    IHeaderView,
    ICommonTitleBarClickListener,
    ITitleBarSelectedModeListener {

    /**
     * The button is looked up on first access, so it can only be touched once the fragment's view
     * exists; onViewCreated is the first place that uses it.
     */
    private val btnDelete: Button by lazy { findViewById(R.id.delete) as Button }
    private var mUpdateTitleBarListener: IUpdateTitleBarListener? = null
    /**
     * The extension is given this fragment as its IHeaderView, so headers it adds or removes end
     * up in listView through addHeaderView and removeHeaderView.
     */
    private val headerExtension = CloudFileHeaderExtension(this)
    private var searchView: SearchHeaderView? = null

    /**
     * Mirrors onHiddenChanged. While it is true, edit mode cannot be entered and adapter updates
     * do not push the root state to homeFileSwitchViewModel.
     */
    private var isHidden = false
    /**
     * Time of the last back button click that was acted on, used to ignore clicks that come less
     * than 500 ms after it.
     */
    private var onClickBackTime: Long = 0

    /**
     * Ends the pull-to-refresh indicator. processOfflineAdapterStatus posts it 1000 ms after each
     * adapter update.
     */
    private val refreshCompleteDelayRunnable = Runnable {
        listView.onRefreshComplete(false)
    }

    private var mEditModeListener: IEditModeListener? = null
    private var titleBar: TitleBar2? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // An activity that implements the listener is picked up automatically;
        // setUpdateTitleBarListener or a later attach can replace it.
        if (context is IUpdateTitleBarListener) {
            mUpdateTitleBarListener = context
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The title bar is looked up before any files are loaded, because
        // updateOfflineTitleBarAndHeadView does nothing while titleBar is null.
        initTitleBar()

        initViewModel()

        btnDelete.setOnClickListener { showDeleteOfflineFilesDialog() }

        val context = requireContext()

        listView.adapter = offlineFileAdapter
        offlineFileAdapter.setActionButtonClickListener(this)
        listView.setOnItemClickListener(this)
        listView.onItemLongClickListener = this
        listView.setHeaderDividersEnabled(false)

        // A pull refresh reloads the folder that is currently shown, not the root.
        listView.setOnRefreshListener {
            val refreshContext = requireContext()
            viewModel.refreshFiles(refreshContext, viewModel.currentCloudFile)
        }

        emptyView.setLoading(R.string.offline_loading)
        // The first load always starts at the root folder, with a loading placeholder in the empty
        // view until results arrive.
        viewModel.loadFiles(context, viewModel.rootCloudFile())

        // The search header is kept in searchView so onHiddenChanged can pass the hidden state on
        // to it.
        headerExtension.addHeaders(
                SearchHeaderView(
                        context,
                        1,
                        this,
                        viewLifecycleOwner
                ).also { searchView = it },
                ListHeaderView(context, 2)
        ).start(false)
    }

    fun setUpdateTitleBarListener(listener: IUpdateTitleBarListener?) {
        mUpdateTitleBarListener = listener
    }

    /**
     * Runs on every adapter update. removeCallbacks comes before postDelayed, so a burst of
     * updates ends the refresh indicator only once, 1000 ms after the last update.
     */
    override fun processOfflineAdapterStatus(cloudFiles: List<CloudFile>) {
        if (!isHidden) {
            homeFileSwitchViewModel.rootDirState.value = viewModel.isRootDir()
        }
        headerExtension.updateRootState(viewModel.isRootDir())

        super.processOfflineAdapterStatus(cloudFiles)
        listView.removeCallbacks(refreshCompleteDelayRunnable)
        listView.postDelayed(refreshCompleteDelayRunnable, 1000L)
    }

    /**
     * Leaves edit mode by undoing each step of processOfflineItemLongClick: editModeState goes
     * from 1 to -1, the selection is cleared, the tabs and bottom view come back, the delete
     * button is hidden, and refresh and normal choice mode are restored. The title text is rebuilt
     * only at the root folder.
     */
    override fun precessOfflineEditModeBack() {
        homeFileSwitchViewModel.editModeState.value = -1
        homeFileSwitchViewModel.rootDirState.value = viewModel.isRootDir()

        viewModel.setViewMode(true)
        viewModel.selectedPositions.clear() // 切换列表模式后，清空选中记录

        activity?.apply {
            DriveContext.showMainActivityTabs(this, true)
        }

        ViewVisibilityUtils.hideView(btnDelete)

        titleBar?.exitEditMode()

        mEditModeListener?.onEnterEditMode()

        listView.setIsRefreshable(true)
        listView.choiceMode = AbsListView.CHOICE_MODE_NONE
        bottomView?.let {
            ViewVisibilityUtils.showView(it)
        }
        if (viewModel.isRootDir()) {
            updateTitleBar()
        }
    }

    /**
     * Can run more than once, because setEditModeListener calls it again. Each call re-registers
     * this fragment on the activity's title bar. If the activity is not a BaseActivity, titleBar
     * keeps its earlier value.
     */
    fun initTitleBar() {
        val activity = activity
        if (activity is BaseActivity) {
            titleBar = activity.getTitleBar()
        }
        if (titleBar != null) {
            titleBar!!.setCommonClickListener(this)
            titleBar!!.setSelectedModeListener(this)
        }
    }

    override fun onBackButtonClicked() {
        val cur = System.currentTimeMillis()
        // Example: clicks at 1000 and 1300 ms; the second is ignored because 300 < 500. A click at
        // 1600 is accepted because only accepted clicks move onClickBackTime, and 600 ≥ 500.
        if (cur - onClickBackTime < 500) {
            return
        }
        onClickBackTime = cur
        back()
    }

    /**
     * In edit mode this only leaves edit mode. In view mode it moves up one folder and retitles
     * from the new currentCloudFile. At the root it does nothing.
     */
    private fun back(): Unit {
        if (!viewModel.isViewMode) {
            precessOfflineEditModeBack()
            return
        }

        if (viewModel.hasParentDir()) {
            val context = context
            if (context != null) {
                viewModel.backToParent(context)
            }
            val cloudFile = viewModel.currentCloudFile
            updateOfflineTitleBarAndHeadView(cloudFile.getFileName())
        }
    }

    override fun onRightButtonClicked(v: View?) {}

    override fun onCancelClick() {
        back()
    }

    /**
     * The selection counts as complete when its size equals the adapter count. Then everything is
     * cleared; otherwise every index from 0 to count-1 is selected through selectPosition. With an
     * empty adapter, 0 equals 0, so the clearing branch runs.
     */
    override fun onSelectAllClick() {
        val isAllSelected = isOfflineFileAllSelected()
        if (isAllSelected) {
            listView.setAllItemChecked(false)
            viewModel.selectedPositions.clear()
            titleBar?.updateSelectedCount(0, offlineFileAdapter.count)
        } else {
            listView.setAllItemChecked(true)
            titleBar?.updateSelectedCount(offlineFileAdapter.count, offlineFileAdapter.count)
            for (i in 0 until offlineFileAdapter.count) {
                viewModel.selectPosition(i)
            }
        }

        // Deleting is allowed only while at least one position is selected.
        btnDelete.isEnabled = viewModel.selectedPositions.isNotEmpty()
    }

    /**
     * @return 离线列表是否被全选了
     */
    private fun isOfflineFileAllSelected(): Boolean {
        return viewModel.selectedPositions.size == offlineFileAdapter.count
    }

    fun updateTitleBar() {
        val cloudFile = viewModel.currentCloudFile
        updateOfflineTitleBarAndHeadView(cloudFile.getFileName())
    }

    /**
     * Title bar mode 0 is sent for the root folder and 1 for any subfolder. The cast below assumes
     * the activity's TitleBar2 is also a TitleBar.
     */
    private fun updateOfflineTitleBarAndHeadView(title: String) {
        val localTitleBar = titleBar ?: return

        localTitleBar.setLeftVisible(true)
        localTitleBar.setTitleText(title)
        if (viewModel.isRootDir()) {
            mUpdateTitleBarListener?.updateTitleBarMode(0)
        } else {
            mUpdateTitleBarListener?.updateTitleBarMode(1)
        }
        localTitleBar.setRootState(viewModel.isRootDir())

        (localTitleBar as TitleBar).apply {
            setSearchVisible(false)
            setMoreVisible(true)
            setRootMode(viewModel.isRootDir())
        }

        // The title view model may not be found, in which case its root mode is simply not
        // updated.
        FragmentExtensions.findViewModel(this, OfflineFileTitleViewModel::class.java)
                ?.updateRootMode(viewModel.isRootDir())
    }

    fun setEditModeListener(editModeListener: IEditModeListener?) {
        mEditModeListener = editModeListener
        initTitleBar()
    }

    private fun showDeleteOfflineFilesDialog() {
        val ctr = CommonDialogController()
        // Both buttons dismiss the dialog, and only OK goes on to delete.
        val dialog = ctr.showDialog(
                activity,
                2132280009,
                R.string.delete_offline_files_dialog_content,
                R.string.delete, R.string.cancel, null
        )
        ctr.setListener(object : DialogCtrListener {
            override fun onOkBtnClick() {
                dialog.dismiss()
                deleteOfflineFiles()
            }

            override fun onCancelBtnClick() {
                dialog.dismiss()
            }
        })
    }

    /**
     * 删除选中的离线文件及目录
     */
    internal fun deleteOfflineFiles() {
        // Selected positions are header-free indexes into the adapter. Entries equal to -1 are
        // skipped, and the view model is not called when nothing is left to delete.
        if (offlineFileAdapter.isEmpty) {
            return
        }
        val checkedItems = viewModel.selectedPositions
        val cloudFiles = mutableListOf<CloudFile>()
        for (checkedItem in checkedItems) {
            if (checkedItem == -1) {
                continue
            }
            cloudFiles.add(offlineFileAdapter.getItem(checkedItem))
        }
        if (cloudFiles.isEmpty()) {
            return
        }
        context?.let {
            viewModel.deleteFiles(it, cloudFiles)
        }
    }

    override fun addHeaderView(view: View) {
        listView.addHeaderView(view)
    }

    override fun removeHeaderView(view: View) {
        listView.removeHeaderView(view)
    }

    /**
     * Handles the title bar search box and the per-item action buttons. An action button's tag
     * holds its header-free position. Adding headerViewsCount turns it back into the list position
     * that processOfflineItemLongClick expects, and the button is ignored once multiple choice is
     * already on.
     */
    override fun onClick(v: View) {
        if (v.id == R.id.layout_title_bar_search_container) {
            if (viewModel.isViewMode) {
                onTitleBarSearchClick(v)
            }
        } else {
            val positionWithoutHeader = v.tag as Int
            if (listView.choiceMode == AbsListView.CHOICE_MODE_MULTIPLE) {
                return
            }
            processOfflineItemLongClick(positionWithoutHeader + listView.headerViewsCount)
        }
    }

    /**
     * The search hint is taken from whichever child the keyword flipper is showing, provided that
     * child is a TextView.
     */
    private fun onTitleBarSearchClick(v: View) {
        val context = context ?: return
        val keywordVF = v.findViewById<ViewFlipper>(R.id.vf_keyword)
        val current = keywordVF.currentView
        val keywordTextView = if (current is TextView) current else null
        val keywordText = keywordTextView?.text
        DriveContext.openRouter(context, "synetor://resources/search" +
                "?param_jump_from=extra_from_file_list" +
                "&category_extra=0" +
                "&darkmode=false" +
                "&extra_params_search_hint=$keywordText"
        )
        StatisticsLogger.logEvent("search_entrance_click_filelist")
    }

    /**
     * True only in view mode, meaning no selection is in progress.
     */
    fun onCheckEvent(): Boolean {
        return viewModel.isViewMode
    }

    /**
     * Always returns true, so the long press is consumed even when it is ignored in edit mode or
     * on an empty list.
     */
    override fun onItemLongClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long): Boolean {
        if (viewModel.isViewMode) {
            if (!offlineFileAdapter.isEmpty) {
                processOfflineItemLongClick(position)
            }
        }
        return true
    }

    /**
     * Toggles one header-free position. If removing it empties the selection, edit mode ends and
     * the counters below are not updated.
     */
    override fun editorModeOfflineFileSelect(positonWithoutHeader: Int) {
        val selectedItems = viewModel.selectedPositions
        if (selectedItems.contains(positonWithoutHeader)) {
            selectedItems.remove(positonWithoutHeader)
        } else {
            selectedItems.add(positonWithoutHeader)
        }

        if (selectedItems.isEmpty()) {
            precessOfflineEditModeBack()
            return
        }

        // 选中个数变化
        titleBar?.updateSelectedCount(viewModel.selectedPositions.size, offlineFileAdapter.count)
        btnDelete.isEnabled = viewModel.selectedPositions.isNotEmpty()
    }

    override fun enterOfflineDir(cloudFile: CloudFile) {
        // The scroll position is saved before clearData, while the old rows are still laid out.
        viewModel.saveScrollPosition(getListViewPosition())
        offlineFileAdapter.clearData()
        ViewVisibilityUtils.changeVisibility(listView)
        listView.onRefreshComplete(false)
        emptyView.setLoading(R.string.offline_loading)
        viewModel.loadFiles(
                requireContext(),
                cloudFile
        )
        updateOfflineTitleBarAndHeadView(cloudFile.getFileName())
    }

    /**
     * Returns the first visible adapter position paired with the top offset, in pixels, of the
     * first child view.
     */
    private fun getListViewPosition(): android.util.Pair<Int, Int> {
        val firstVisiblePosition = listView.firstVisiblePosition
        val child: View = listView.getChildAt(0)
        val top = child.top
        return android.util.Pair(firstVisiblePosition, top)
    }

    /**
     * pressItemPosition counts list headers. Example: with 2 headers, a press at 5 stores position
     * 3 in the selection and checks list row 5. Nothing happens while the fragment is hidden.
     */
    private fun processOfflineItemLongClick(pressItemPosition: Int) {
        if (isHidden) {
            return
        }

        homeFileSwitchViewModel.editModeState.value = 1
        homeFileSwitchViewModel.rootDirState.value = false

        // Refresh is turned off and any refresh in progress is ended, so a pull cannot reload the
        // list during selection.
        viewModel.setViewMode(false)
        listView.setIsRefreshable(false)
        if (listView.isRefreshing) {
            listView.onRefreshComplete(false)
        }

        activity?.let {
            DriveContext.showMainActivityTabs(it, false)
        }

        // 点中文件，把选择框勾选上
        viewModel.selectPosition(pressItemPosition - listView.headerViewsCount)
        listView.choiceMode = AbsListView.CHOICE_MODE_MULTIPLE
        listView.setCurrentItemChecked(pressItemPosition)

        titleBar?.let {
            it.setLeftVisible(true)
            it.switchToEditMode()
            it.updateSelectedCount(viewModel.selectedPositions.size, offlineFileAdapter.count)
        }

        mEditModeListener?.onSelectedCountChanged(pressItemPosition)
        bottomView?.let {
            ViewVisibilityUtils.hideView(it)
        }
        ViewVisibilityUtils.changeVisibility(btnDelete)
        btnDelete.isEnabled = viewModel.selectedPositions.isNotEmpty()
    }

    /**
     * Returns true when the press was handled: edit mode is left, or the view moves up one folder.
     * Returns false at the root in view mode, or when the mode check throws IllegalStateException,
     * so the caller can deal with the press.
     */
    override fun onBackKeyPressed(): Boolean {
        try {
            if (!viewModel.isViewMode) {
                precessOfflineEditModeBack()
                return true
            }
        } catch (ex: IllegalStateException) {
            ex.printStackTrace()
            return false
        }

        if (viewModel.hasParentDir()) {
            context?.let {
                viewModel.backToParent(it)
            }
            val cloudFile = viewModel.currentCloudFile
            updateOfflineTitleBarAndHeadView(cloudFile.getFileName())
            return true
        }
        return false
    }

    /**
     * The hidden state is forwarded to the search header and recorded for
     * processOfflineAdapterStatus and processOfflineItemLongClick.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        searchView?.updateHiddenState(hidden)
        isHidden = hidden
    }

    /**
     * Fixed name under which this screen is reported for statistics.
     */
    override fun statisticClassName(): String? {
        return "offlineFileTab"
    }
}
