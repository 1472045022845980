/*
 * Lists offline files in a pull-to-refresh list backed by a view model that holds the current
 * directory, receives saved scroll positions and keeps the selected indices. The view model's
 * isEnabled flag is the mode switch: true is browsing, false is multi-select edit mode. Edit mode
 * is entered by a long click or an item's action button, and left by back, cancel or an emptied
 * selection. Each switch toggles the title bar, bottom view, delete button, activity tabs and
 * switch live data together.
 */
package com.cyviren.compass.files.ui.cloudfile

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.util.Pair
import android.view.View
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.Button
import android.widget.TextView
import android.widget.ViewFlipper
import com.valnetec.drive.R
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.torsavio.united.widget.ViewUtils
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.extension.findViewModel
import com.cyviren.compass.files.ui.cloudfile.header.EmptyGuideHeader
import com.cyviren.compass.files.ui.cloudfile.header.FlipperSearchHeaderView
import com.cyviren.compass.files.ui.cloudfile.header.HeaderManager
import com.cyviren.compass.files.ui.cloudfile.viewmodel.HomeFileTopBgViewModel
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.ui.cloudfile.IUpdateTitleBarListener
import com.cyviren.compass.ui.cloudfile.view.IHeaderView
import com.cyviren.compass.ui.manager.CommonDialogManager
import com.cyviren.compass.ui.manager.DialogCtrListener
import com.cyviren.compass.ui.widget.titlebar.FileListTitleBar
import com.cyviren.compass.ui.widget.titlebar.GeneralTitleBar
import com.cyviren.compass.ui.widget.titlebar.ICommonTitleBarClickListener
import com.cyviren.compass.ui.widget.titlebar.ITitleBarSelectedModeListener
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext

class OfflineFileFragment : BaseOfflineFileFragment(),
    ICommonTitleBarClickListener,
    ITitleBarSelectedModeListener,
    View.OnClickListener,
    IHeaderView,
    AdapterView.OnItemLongClickListener {
    private var titleBar: GeneralTitleBar? = null

    override fun isDestroying(): Boolean = super<BaseOfflineFileFragment>.isDestroying()

    override fun getContext(): Context? = super<BaseOfflineFileFragment>.getContext()
    private var mUpdateTitleBarListener: IUpdateTitleBarListener? = null
    private var mEditModeListener: IEditModeListener? = null

    /**
     * Follows onHiddenChanged; while true, long-click edit mode is refused and
     * processOfflineAdapterStatus leaves the switch-visibility live data alone.
     */
    private var isHidden: Boolean = false

    // Time of the last accepted back button click, used to ignore rapid repeats
    private var onClickBackTime: Long = 0

    private var searchView: FlipperSearchHeaderView? = null

    private val btnDelete: Button by lazy {
        findViewById(R.id.btn_to_delete) as Button
    }

    /**
     * Gets this fragment as its IHeaderView, so the headers it manages are added to and removed
     * from listView through addHeaderView and removeHeaderView.
     */
    private val headerExtension = HeaderManager(this)

    private val refreshCompleteDelayRunnable = Runnable {
        listView.onRefreshComplete(false)
    }

    /**
     * Captures scroll state as (first visible position, top offset of the first laid-out row); row
     * 12 scrolled 40 px up gives (12, -40).
     */
    private fun getListViewPosition(): Pair<Int, Int> {
        return Pair(listView.firstVisiblePosition, listView.getChildAt(0).top)
    }

    /**
     * In edit mode this only leaves edit mode; in browse mode it pops one directory and retitles,
     * and at the root it does nothing.
     */
    private fun back() {
        if (!viewModel.isEnabled) {
            precessOfflineEditModeBack()
            return
        } else {
            if (viewModel.canGoBack()) {
                context?.let {
                    viewModel.goBack(it)
                }
                val title = viewModel.getCurrentDir().fileName
                updateOfflineTitleBarAndHeadView(title)
            }
        }
    }

    /**
     * Undoes each step of processOfflineItemLongClick: edit-mode live data goes to -1, the
     * selection is cleared, tabs, bottom view and pulling come back, and the delete button hides.
     */
    public override fun precessOfflineEditModeBack() {
        //回退到完成状态
        homeFileSwitchViewModel.editModeLiveData().value = -1
        homeFileSwitchViewModel.switchVisibleLiveData().value = viewModel.isAtRoot()
        // Setting isEnabled back to true is what marks browse mode for back, click and long-click
        // handling.
        viewModel.isEnabled = true
        viewModel.selectedPositions.clear()
        activity?.let {
            DriveContext.showMainActivityTabs(it, true)
        }
        ViewUtils.gone(btnDelete)
        titleBar?.exitEditMode()
        mEditModeListener?.onEditModeChanged()
        listView.setIsRefreshable(true)
        listView.choiceMode = AbsListView.CHOICE_MODE_NONE
        bottomView?.let {
            ViewUtils.show(it)
        }
        if (viewModel.isAtRoot()) {
            updateTitleBar()
        }
    }

    /**
     * Enters multi-select edit mode with one item selected; pressItemPosition is a list position
     * that still counts header rows.
     */
    private fun processOfflineItemLongClick(pressItemPosition: Int) {
        if (isHidden) {
            return
        }
        //进入编辑模式
        homeFileSwitchViewModel.editModeLiveData().value = 1
        homeFileSwitchViewModel.switchVisibleLiveData().value = false
        viewModel.isEnabled = false
        listView.setIsRefreshable(false)
        // A pull already in progress is closed, since pulling stays disabled for the whole edit
        // session.
        if (listView.isRefreshing()) {
            listView.onRefreshComplete(false)
        }
        activity?.let {
            DriveContext.showMainActivityTabs(it, false)
        }
        // Selection stores header-free indices: with 2 headers, list position 5 selects adapter
        // item 3.
        viewModel.addSelected(pressItemPosition - listView.headerViewsCount)
        listView.choiceMode = AbsListView.CHOICE_MODE_MULTIPLE
        listView.setCurrentItemChecked(pressItemPosition)
        titleBar?.setTitleVisible(true)
        titleBar?.enterEditMode()
        titleBar?.setSelectedCount(viewModel.selectedPositions.size, offlineFileAdapter.count)
        mEditModeListener?.onSelectedCountChanged(pressItemPosition)
        bottomView?.let {
            ViewUtils.gone(it)
        }
        ViewUtils.visible(btnDelete)
        btnDelete.isEnabled = !viewModel.selectedPositions.isEmpty()
    }

    /**
     * Passes the search header's currently shown hint text to the search screen as a router query
     * parameter and reports the entrance click.
     */
    private fun onTitleBarSearchClick(v: View) {
        val context = context ?: return
        val hintView = v.findViewById<ViewFlipper>(R.id.viewflipper)
        var hintText: String? = null
        val hintTextView = hintView.currentView
        if (hintTextView is TextView) {
            hintText = hintTextView.text.toString()
        }

        DriveContext.openRouter(
            context,
            "moder://resources/search" +
                    "?param_jump_from=extra_from_file_list" +
                    "&category_extra=0" +
                    "&darkmode=false" +
                    "&extra_params_search_hint=$hintText"
        )
        StatisticsReporter.reportEvent("search_entrance_click_filelist")
    }

    /**
     * Turns the header-free selected indices into adapter items and asks the view model to delete
     * them; nothing happens when the adapter or the resulting list is empty, or when there is no
     * context.
     */
    internal fun deleteOfflineFiles() {
        if (offlineFileAdapter.isEmpty) {
            return
        }
        val selectedPositions = viewModel.selectedPositions
        val deleteFiles = arrayListOf<CloudFile>()
        repeat(selectedPositions.size) {
            val selectedPosition = selectedPositions.elementAt(it)
            // Item -1 is header.
            if (selectedPosition == -1) return@repeat
            deleteFiles.add(offlineFileAdapter.getItem(selectedPosition))
        }
        if (deleteFiles.isEmpty()) return
        context?.let {
            viewModel.deleteFiles(it, deleteFiles)
        }
    }

    private fun isOfflineFileAllSelected(): Boolean {
        return viewModel.selectedPositions.size == (offlineFileAdapter.count)
    }

    private fun showDeleteOfflineFilesDialog() {
        val commonDialogManager = CommonDialogManager()
        val mainDialog = commonDialogManager.showDialog(
            activity, 2132280059,
            2132280063,
            2132281030,
            2132279741, null
        )
        val listener = DeleteDialogListener(mainDialog, this)
        commonDialogManager.setOnDialogCtrListener(listener)
    }

    /**
     * Both buttons dismiss the dialog first; OK then deletes whatever is selected at that moment.
     */
    class DeleteDialogListener(private val dialog: Dialog, private val fragment: OfflineFileFragment) :
        DialogCtrListener {

        override fun onCancelBtnClick() {
            dialog.dismiss()
        }

        override fun onOkBtnClick() {
            dialog.dismiss()
            fragment.deleteOfflineFiles()
        }
    }

    /**
     * Runs from onViewCreated and again from setEditModeListener, registering this fragment for
     * title bar clicks and select-mode events; outside a BaseActivity the previous titleBar is
     * kept.
     */
    fun initTitleBar() {

        if (activity is BaseActivity) {
            titleBar = (activity as BaseActivity).getTitleBar()
        }
        titleBar?.setTopTitleBarClickListener(this)
        titleBar?.setSelectedModeListener(this)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is IUpdateTitleBarListener) {
            mUpdateTitleBarListener = context
        }
    }

    /**
     * The title bar and view model are prepared before the list gets its adapter and listeners,
     * and before the root directory starts loading.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initTitleBar()
        initViewModel()

        btnDelete.setOnClickListener {
            showDeleteOfflineFilesDialog()
        }

        // 初始化下载列表
        val context = requireContext()
        listView.setAdapter(offlineFileAdapter)
        offlineFileAdapter.actionButtonClickListener = this
        listView.setOnItemClickListener(this)
        listView.setOnItemLongClickListener(this)
        listView.setHeaderDividersEnabled(false)
        listView.setOnRefreshListener {
            viewModel.loadDirectory(requireContext(), viewModel.getCurrentDir())
        }

        emptyView.setLoading(2132280841)
        viewModel.enterDirectory(context, viewModel.getRootFile())

        // Both headers are added and then hidden at once; processOfflineAdapterStatus later
        // adjusts them by whether the current directory is the root.
        headerExtension.addHeaders(
            FlipperSearchHeaderView(context, 1, this, viewLifecycleOwner).also { searchView = it },
            EmptyGuideHeader(context, 2)
        )
        headerExtension.showHeaders(false)
    }

    /**
     * The search layout opens search only in browse mode; any other view is an item action button
     * whose tag holds a header-free index.
     */
    override fun onClick(v: View) {
        if (v.id == R.id.layout_search) {
            if (viewModel.isEnabled) {
                onTitleBarSearchClick(v)
            }
        } else {
            val pressItemPosition = v.tag as Int
            if (listView.choiceMode == AbsListView.CHOICE_MODE_MULTIPLE) {
                return
            }
            // Headers are added back because processOfflineItemLongClick expects a list position:
            // tag 0 with 2 headers becomes 2, which again selects item 0.
            processOfflineItemLongClick(pressItemPosition + listView.headerViewsCount)
        }
    }

    /**
     * Runs on each data update: it changes switch visibility only while shown and re-evaluates
     * headers for the root before deferring to the base class.
     */
    override fun processOfflineAdapterStatus(cloudFiles: List<CloudFile>) {
        if (!isHidden) {
            homeFileSwitchViewModel.switchVisibleLiveData().value = viewModel.isAtRoot()
        }
        headerExtension.onExpandChanged(viewModel.isAtRoot())
        super.processOfflineAdapterStatus(cloudFiles)
        // Removing before posting keeps only one pending completion, so updates 300 ms apart end
        // the refresh 1000 ms after the later one.
        listView.removeCallbacks(refreshCompleteDelayRunnable)
        listView.postDelayed(refreshCompleteDelayRunnable, 1000)
    }

    /**
     * The scroll position is pushed while the current rows are still laid out, before the adapter
     * is cleared and the child directory loads.
     */
    override fun enterOfflineDir(cloudFile: CloudFile) {
        viewModel.pushPosition(getListViewPosition())
        offlineFileAdapter.clearData()
        ViewUtils.visible(listView)
        listView.onRefreshComplete(false)
        emptyView.setLoading(2132280841)
        viewModel.enterDirectory(requireContext(), cloudFile)
        val title = cloudFile.fileName
        updateOfflineTitleBarAndHeadView(title)
    }

    override fun onCancelClick() {
        back()
    }

    /**
     * Toggles between none and all: with 5 items and 2 selected, all 5 indices become selected;
     * clearing keeps edit mode open with the delete button disabled.
     */
    override fun onSelectAllClick() {
        if (isOfflineFileAllSelected()) {
            listView.setAllItemChecked(false)
            viewModel.selectedPositions.clear()
            titleBar?.setSelectedCount(0, (offlineFileAdapter.count))
        } else {
            listView.setAllItemChecked(true)
            titleBar?.setSelectedCount((offlineFileAdapter.count), (offlineFileAdapter.count))
            repeat(offlineFileAdapter.count) {
                viewModel.addSelected(it)
            }
        }
        btnDelete.isEnabled = !viewModel.selectedPositions.isEmpty()
    }

    override fun onRightButtonClicked(v: View?) {
    }

    /**
     * Ignores clicks within 500 ms of the last accepted one: clicks at 1000 and 1300 ms run back
     * once, and a click at 1600 ms runs it again.
     */
    override fun onBackButtonClicked() {
        val currentTimeMillis = System.currentTimeMillis()
        if (currentTimeMillis - onClickBackTime < 500L) return
        onClickBackTime = currentTimeMillis
        back()
    }

    /**
     * Returns true when leaving edit mode or going up a directory consumed the key. It returns
     * false at the root so the host can handle the key, and also when leaving edit mode throws an
     * IllegalStateException.
     */
    override fun onBackKeyPressed(): Boolean {
        try {
            if (!viewModel.isEnabled) {
                precessOfflineEditModeBack()
                return true
            }
        } catch (e: IllegalStateException) {
            e.printStackTrace()
            return false
        }
        if (viewModel.canGoBack()) {
            context?.let {
                viewModel.goBack(it)
            }
            val title = viewModel.getCurrentDir().fileName

            updateOfflineTitleBarAndHeadView(title)
            return true
        } else {
            return false
        }
    }

    fun onCheckEvent(): Boolean {
        return viewModel.isEnabled
    }

    /**
     * Toggles one header-free index; deselecting the last item leaves edit mode entirely instead
     * of showing a zero count.
     */
    override fun editorModeOfflineFileSelect(posWithoutHeader: Int) {
        val selectedPositions = viewModel.selectedPositions
        // Do select work first.
        if (selectedPositions.contains(posWithoutHeader)) {
            selectedPositions.remove(posWithoutHeader)
        } else {
            selectedPositions.add(posWithoutHeader)
        }
        if (selectedPositions.isEmpty()) {
            precessOfflineEditModeBack()
        } else {
            val selectedPosSize = viewModel.selectedPositions.size
            titleBar?.setSelectedCount(selectedPosSize, offlineFileAdapter.count)
            btnDelete.isEnabled = !viewModel.selectedPositions.isEmpty()
        }

    }

    /**
     * Starts edit mode only in browse mode, with data present, on a non-header row; it returns
     * true in all cases so the long click counts as consumed.
     */
    override fun onItemLongClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long): Boolean {
        if (viewModel.isEnabled && !offlineFileAdapter.isEmpty && position >= listView.headerViewsCount) {
            processOfflineItemLongClick(position)
        }
        return true
    }

    fun setEditModeListener(editModeListener: IEditModeListener?) {
        mEditModeListener = editModeListener
        initTitleBar()
    }

    fun setUpdateTitleBarListener(l: IUpdateTitleBarListener?) {
        mUpdateTitleBarListener = l
    }

    // update titleBar
    fun updateTitleBar() {
        updateOfflineTitleBarAndHeadView(viewModel.getCurrentDir().fileName)
    }

    /**
     * Root state sets the title bar mode (0 at the root, 1 elsewhere), the root style and the top
     * background, and the sort button is hidden and search shown each time.
     */
    private fun updateOfflineTitleBarAndHeadView(title: String) {
        val titleBar = titleBar ?: return
        titleBar.setTitleVisible(true)
        titleBar.setMiddleTitle(title)
        if (viewModel.isAtRoot()) {
            mUpdateTitleBarListener?.updateTitleBarMode(0)
        } else {
            mUpdateTitleBarListener?.updateTitleBarMode(1)
        }
        titleBar.setRootMode(viewModel.isAtRoot())
        val fileListTitleBar = titleBar as FileListTitleBar
        fileListTitleBar.setSortButtonVisible(false)
        fileListTitleBar.setSearchButtonVisible(true)
        fileListTitleBar.setRootStyle(viewModel.isAtRoot())
        findViewModel(this, HomeFileTopBgViewModel::class.java)?.setTopBgValue(viewModel.isAtRoot())
    }

    override fun statisticClassName() = "offlineFileTab"

    /**
     * Records visibility so long clicks and switch-visibility updates are suppressed while hidden,
     * and passes the flag to the search header's flipping.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        searchView?.setFlipping(hidden)
        isHidden = hidden
    }

    override fun addHeaderView(view: View) {
        listView.addHeaderView(view)
    }

    override fun removeHeaderView(view: View) {
        listView.removeHeaderView(view)
    }
}
