/*
 * Shows downloaded local files in a pull-down list. Taps are routed to a player, an image preview
 * or a file opener, and concrete subclasses supply directory entry, edit-mode selection and
 * edit-mode exit. Data arrives through the CloudFileViewModel2 LiveData observed in initViewModel.
 * Every emission goes through processOfflineAdapterStatus, which refills the adapter and toggles
 * an empty-guide header. A ContentObserver on the download-task URI asks the view model to refresh
 * download status whenever that data changes, and the list's pull-down state is pushed into a
 * HomeFileSwitchViewModel held in a store keyed by class name.
 */
package com.jaldevel.drive.files.ui.cloudfile

import android.database.ContentObserver
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import com.jaldevel.drive.R
import com.jaldevel.drive.account.AccountManager
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.cloudfile.utils.FileType
import com.jaldevel.drive.db.transfer.contract.TransferContract
import com.jaldevel.drive.extension.ViewModelStoreHolder
import com.jaldevel.drive.extension.getFragmentViewModel
import com.jaldevel.drive.extension.viewModelStoreHolders
import com.jaldevel.drive.files.ui.cloudfile.adapter.OfflineFileAdapter
import com.jaldevel.drive.files.ui.cloudfile.viewmodel.CloudFileViewModel2
import com.jaldevel.drive.files.ui.cloudfile.viewmodel.HomeFileSwitchViewModel
import com.jaldevel.drive.kernel.android.util.file.AndroidFileUtils
import com.jaldevel.drive.preview.image.PreviewBeanLoaderParams
import com.jaldevel.drive.statistics.logEvent
import com.jaldevel.drive.statistics.logEventWithParam
import com.jaldevel.drive.ui.widget.BaseFragment
import com.jaldevel.drive.ui.widget.EmptyView
import com.jaldevel.drive.ui.widget.PullWidgetListView
import com.torsavio.united.widget.setViewGone
import com.torsavio.united.widget.setViewVisible
import java.io.File
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext

/**
 * 展示下载下来的本地文件，headerView 给空白界面使用
 */
abstract class BaseOfflineFileFragment : BaseFragment(), AdapterView.OnItemClickListener {
    // 按类名共享 ViewModelStore 获取的 ViewModel，用于同步列表下拉状态
    protected val homeFileSwitchViewModel: HomeFileSwitchViewModel by run {
        // Keying by class name means any owner reading this map with the same key reuses one
        // holder, and so one view model instance.
        val name = HomeFileSwitchViewModel::class.java.name
        val holders = viewModelStoreHolders()
        val holder = if (holders.keys.contains(name)) {
            holders[name]!!
        } else {
            ViewModelStoreHolder().also { holders[name] = it }
        }
        // The fragment is bound to the holder before the lazy view model is read, and
        // NewInstanceFactory builds it with its no-argument constructor on first access.
        holder.bindOwner(this)
        ViewModelLazy(
            HomeFileSwitchViewModel::class,
            { holder.viewModelStore },
            { ViewModelProvider.NewInstanceFactory() }
        )
    }

    /**
     * Views are looked up on first access and cached, so these properties must only be read after
     * onCreateView has inflated the layout.
     */
    protected val listView by lazy {
        findViewById(R.id.file_list_view) as PullWidgetListView
    }

    protected val emptyView by lazy {
        findViewById(R.id.offline_empty_view) as EmptyView
    }

    protected val topShadowView: View by lazy {
        findViewById(R.id.top_gradient_view)
    }

    protected val offlineFileAdapter by lazy {
        OfflineFileAdapter(listView)
    }

    protected val viewModel by lazy {
        getFragmentViewModel(CloudFileViewModel2::class.java)
    }

    /**
     * Guide view shown as a list header when the list is empty; it is assigned in onCreateView, so
     * reading it earlier throws.
     */
    private lateinit var emptyGuide: View
    protected var bottomView: View? = null
        get() {
            if (field == null) {
                field = findViewById(R.id.offline_bottom_empty_view)
            }
            return field
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mLayoutView = inflater.inflate(R.layout.fragment_base_offline_view, container, false)
        // Inflated with no parent because it is attached later as a list header rather than into
        // this layout.
        emptyGuide = inflater.inflate(R.layout.offline_file_empty_view, null)

        return mLayoutView
    }

    /**
     * 注册数据监听
     */
    protected fun initViewModel() {
        // Subclasses must call this once the view exists, since the observers bind to
        // viewLifecycleOwner and stop with the view.
        viewModel.cloudFilesLiveData().observe(viewLifecycleOwner) {
            processOfflineAdapterStatus(it)
        }

        // The subclass resets its edit state first, and then the list is redrawn with the emitted
        // files.
        viewModel.editModeBackLiveData().observe(viewLifecycleOwner) {
            precessOfflineEditModeBack()
            processOfflineAdapterStatus(it)
        }
        // The true flag also reports changes under descendant URIs; the observer is removed again
        // in onDestroyView.
        context?.contentResolver?.registerContentObserver(
            TransferContract.DownloadTasks.getContentUri(AccountManager.AccountSession.currentSession(), true),
            true,
            downloadContentObserver
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        context?.contentResolver?.unregisterContentObserver(downloadContentObserver)
    }

    private val downloadContentObserver by lazy {
        // Callbacks are posted to the main looper, so the refresh runs on the main thread; a
        // detached fragment has no context and skips it.
        object : ContentObserver(Handler(Looper.getMainLooper())) {
            override fun onChange(selfChange: Boolean) {
                context?.run {
                    viewModel.refreshDownloadStatus(this, viewModel.currentFilter())
                }
            }
        }
    }

    /**
     * 编辑模式会退时的处理
     */
    protected abstract fun precessOfflineEditModeBack()

    /**
     * 列表状态变更
     */
    open fun processOfflineAdapterStatus(cloudFiles: List<CloudFile>) {
        offlineFileAdapter.data = cloudFiles
        // Removing the guide first keeps it from being added twice across repeated updates, since
        // it is re-added below only when the list is empty.
        listView.removeHeaderView(emptyGuide)
        listView.registerPullDownCallBack {
            // Writes only on a change, so observers of the shared pull-down LiveData are not
            // notified again with the same value.
            if (homeFileSwitchViewModel.pullDownLiveData().value != it) {
                homeFileSwitchViewModel.pullDownLiveData().value = it
            }
        }

        setViewGone(emptyView)
        setViewVisible(listView)

        if (offlineFileAdapter.count > 0) {
            // A saved scroll position is applied once and then cleared, so later updates do not
            // jump back; the pair holds the item index and its top offset.
            viewModel.getScrollPosition()?.run {
                listView.setSelectionFromTop(first.toInt(), second.toInt())
                viewModel.setScrollPosition(null)
            }
        } else {
            emptyGuide.setPadding(0, 0, 0, 0)
            listView.addHeaderView(emptyGuide)
        }
        logEventWithParam(
            "offline_tab_list",
            offlineFileAdapter.count.toString(),
            statisticClassName()
        )
    }

    /**
     * Default empty tag for the statistics event; subclasses override it to tell their lists
     * apart.
     */
    open fun statisticClassName(): String {
        return ""
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Header views take the first positions; with the empty guide as the only header, a tap on
        // position 0 becomes -1 and is ignored below.
        processOfflineFileItemClick(position - listView.headerViewsCount)
    }

    private fun processOfflineFileItemClick(pos: Int) {
        if (pos < 0 || pos >= offlineFileAdapter.count) {
            return
        }

        // In view mode a tap opens or enters the item; otherwise the header-free position goes to
        // the subclass for selection.
        if (viewModel.isViewMode()) {
            val cloudFile = offlineFileAdapter.getItem(pos)
            if (cloudFile.isDir) {
                // 进入目录
                enterOfflineDir(cloudFile)
            } else {
                processOfflineViewClick(cloudFile)
            }
        } else {
            editorModeOfflineFileSelect(pos)
        }
    }

    /**
     * 进入指定目录
     */
    protected abstract fun enterOfflineDir(cloudFile: CloudFile)

    private fun processOfflineViewMedia(itemCloudFile: CloudFile) {
        val activity = this.activity ?: return

        // Collects the adapter items that share the tapped item's type, in list order, and finds
        // the tapped one by identity. For example, types [1,3,1] with the third item tapped give
        // two files and index 1. The index stays -1 if the item is not in the adapter.
        var findIndex = -1
        val files = ArrayList<CloudFile>()
        var i = -1
        for (cloudFile in offlineFileAdapter.data) {
            if (cloudFile.fileType == itemCloudFile.fileType) {
                files.add(cloudFile)
                i++
                if (findIndex == -1 && cloudFile === itemCloudFile) {
                    findIndex = i
                }
            }
        }
        DriveContext.openLocalVideo(activity, files, 19, findIndex)
    }

    private fun processOfflineViewImage(itemCloudFile: CloudFile) {
        val previewList = ArrayList<CloudFile>()
        var index = -1
        var clickIndex = -1
        for (cloudFile in offlineFileAdapter.data) {
            // Same filtering as the media case but for the fixed type 3; clickIndex is the tapped
            // item's place among those files.
            if (cloudFile.fileType == 3) {
                previewList.add(cloudFile)
                index++
                if (clickIndex == -1 && cloudFile === itemCloudFile) {
                    clickIndex = index
                }
            }
        }
        // clickIndex tells the preview which entry of previewList to show first.
        val params = PreviewBeanLoaderParams(null, null, null, clickIndex, 26, 0, 0)
        DriveContext.openPhotoPreview(requireActivity(), params, previewList)
    }

    private fun processOfflineViewClick(cloudFile: CloudFile) {
        // Type 4 and any unlisted type both go to the generic file opener; type 7 is opened from
        // its local path as a file Uri.
        when (cloudFile.fileType) {
            1 -> {
                // 视频模式,跳转到遍历所有视频的播放器当中
                processOfflineViewMedia(cloudFile)
                logEvent("offline_video_click")
            }
            2 -> {
                processOfflineViewMedia(cloudFile)
            }
            3 -> {
                processOfflineViewImage(cloudFile)
                logEvent("offline_img_click")
            }
            4 -> {
                activity?.run {
                    DriveContext.openFile(this, this@BaseOfflineFileFragment, cloudFile, "file_form_local")
                }
            }
            7 -> {
                activity?.run {
                    DriveContext.openBtDownloadActivity(this, Uri.fromFile(File(cloudFile.localUrl)))
                }
            }
            else -> {
                activity?.run {
                    DriveContext.openFile(this, this@BaseOfflineFileFragment, cloudFile, "file_form_local")
                }
            }
        }

        // Checked by file name after the dispatch, so the music event is logged whichever branch
        // handled the tap.
        if (FileType.isMusic(AndroidFileUtils.getFileName(cloudFile.filename))) {
            logEvent("offline_music_click")
        }
    }

    /**
     * 编辑模式下的选中事件
     */
    protected abstract fun editorModeOfflineFileSelect(posWithoutHeader: Int)

    /**
     * Replaces the cached bottom view; passing null makes the getter look it up in the layout
     * again.
     */
    fun setBottomEmptyView(bottomEmptyView: View?) {
        bottomView = bottomEmptyView
    }
}
