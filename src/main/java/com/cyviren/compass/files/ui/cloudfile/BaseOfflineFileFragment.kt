/*
 * Shows offline-downloaded cloud files in a pull-down list and handles taps on them. A tap opens a
 * folder, a media or image preview, or a file. In edit mode the tap goes to selection instead.
 * Subclasses supply folder navigation, selection and leaving edit mode. initViewModel must run
 * once the view exists: it feeds both the mainFiles and subFiles lists into
 * processOfflineAdapterStatus, and it registers a download-task observer that reloads the current
 * folder. onDestroyView undoes that registration and drops the cached adapter and empty view. The
 * list's pull-down visibility is written to a HomeFileSwitchViewModel that is kept in a shared
 * registry store.
 */
package com.cyviren.compass.files.ui.cloudfile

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
import com.valnetec.drive.R
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.cloudfile.utils.FileType
import com.jaldevel.drive.db.transfer.contract.TransferContract
import com.jaldevel.drive.kernel.system.util.file.PathUtils
import com.torsavio.united.widget.ViewUtils
import com.cyviren.compass.account.Account
import com.cyviren.compass.extension.VMStore
import com.cyviren.compass.extension.VMStoreRegistry
import com.cyviren.compass.extension.getViewModel
import com.cyviren.compass.files.ui.cloudfile.adapter.OfflineFileAdapter
import com.cyviren.compass.files.ui.cloudfile.viewmodel.HomeFileSwitchViewModel
import com.cyviren.compass.files.ui.cloudfile.viewmodel.OfflineFileViewModel
import com.cyviren.compass.preview.image.PreviewBeanLoaderParams
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.ui.widget.BaseFragment
import com.cyviren.compass.ui.widget.EmptyView
import com.cyviren.compass.ui.widget.PullWidgetListView
import java.io.File
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext

/**
 * 离线下载文件
 *
 */
abstract class BaseOfflineFileFragment : BaseFragment(), AdapterView.OnItemClickListener {

    protected val listView: PullWidgetListView
        get() = findViewById(R.id.rv_list) as PullWidgetListView
    // Cached per layout: once emptyGuide is a list header, its own R.id.empty view is found first.
    private var emptyViewCache: EmptyView? = null
    protected val emptyView: EmptyView
        get() = emptyViewCache ?: (findViewById(R.id.empty) as EmptyView).also { emptyViewCache = it }
    protected val topShadowView: View
        get() = findViewById(R.id.v_shadow)
    /**
     * The adapter is built around the current listView. onDestroyView clears this cache, so a
     * recreated view gets a new adapter instead of one bound to the old list.
     */
    private var offlineFileAdapterCache: OfflineFileAdapter? = null
    protected val offlineFileAdapter: OfflineFileAdapter
        get() = offlineFileAdapterCache ?: OfflineFileAdapter(listView).also { offlineFileAdapterCache = it }

    protected val viewModel: OfflineFileViewModel by lazy {
        getViewModel(OfflineFileViewModel::class.java)
    }

    /**
     * The getter falls back to R.id.bottom_empty_view and caches only a non-null result. A lookup
     * that fails before the layout exists is retried on the next access, and setBottomEmptyView
     * replaces the value directly.
     */
    protected var bottomView: View? = null
        get() {
            var ret = field
            if (ret == null) {
                ret = findViewById(R.id.bottom_empty_view)
                if (ret != null) {
                    field = ret
                }
            }
            return ret
        }
    /**
     * This view is inflated without a parent in onCreateView. It is attached to the list as a
     * header only while the list is empty.
     */
    private lateinit var emptyGuide: View
    /**
     * onChange is delivered on the main thread and reloads the folder currently shown. The reload
     * is skipped while the fragment has no context. The same instance is registered in
     * initViewModel and unregistered in onDestroyView.
     */
    private val downloadContentObserver: ContentObserver by lazy {
        object : ContentObserver(Handler(Looper.getMainLooper())) {
            override fun onChange(selfChange: Boolean) {
                context?.let {
                    viewModel.loadDirectory(it, viewModel.currentDir)
                }
            }
        }
    }

    // 与其他页面共享同一个VMStore中的HomeFileSwitchViewModel
    protected val homeFileSwitchViewModel: HomeFileSwitchViewModel by run {
        // This block runs at construction. It reuses the store registered under the class name, or
        // creates and registers one. That way every fragment using this key reads the same
        // HomeFileSwitchViewModel instance, and this fragment registers itself with the store.
        val name = HomeFileSwitchViewModel::class.java.name
        val store: VMStore
        if (VMStoreRegistry.getStores().keys.contains(name)) {
            store = VMStoreRegistry.getStores()[name]!!
        } else {
            store = VMStore()
            VMStoreRegistry.getStores()[name] = store
        }
        store.register(this)
        // The view model is created with NewInstanceFactory on first access, inside the shared
        // store's ViewModelStore.
        ViewModelLazy(
            HomeFileSwitchViewModel::class,
            { store.viewModelStore },
            { ViewModelProvider.NewInstanceFactory() }
        )
    }

    private fun processOfflineFileItemClick(posWithoutHeader: Int) {
        // Positions arrive with headers already subtracted. A tap on the empty-guide header over
        // an empty adapter becomes position 0 - 1 = -1, and this check drops it.
        if (posWithoutHeader < 0 || posWithoutHeader >= offlineFileAdapter.count) {
            return
        }
        // When isEnabled is true the item is opened. Otherwise the tap is handed to the subclass's
        // selection handler.
        if (viewModel.isEnabled) {
            // 编辑模式下不跳转
            val file = offlineFileAdapter.getItem(posWithoutHeader)
            if (file.isDir()) {
                enterOfflineDir(file)
            } else {
                processOfflineViewClick(file)
            }
        } else {
            // 编辑模式
            editorModeOfflineFileSelect(posWithoutHeader)
        }
    }

    private fun processOfflineViewClick(cloudFile: CloudFile) {
        // Types 1 and 2 both open the media list, but only type 1 reports a click event. Type 3
        // opens the image preview, and type 7 passes a file Uri built from localUrl.
        when (cloudFile.fileType) {
            1 -> {
                processOfflineViewMedia(cloudFile)
                StatisticsReporter.reportEvent("offline_video_click")
            }
            2 -> {
                processOfflineViewMedia(cloudFile)
            }
            3 -> {
                processOfflineViewImage(cloudFile)
                StatisticsReporter.reportEvent("offline_img_click")
            }
            7 -> {
                activity?.let {
                    val uri = Uri.fromFile(File(cloudFile.localUrl))
                    DriveContext.openBtDownloadActivity(it, uri)
                }
            }
            4 -> {
                activity?.let {
                    DriveContext.openFile(it, this, cloudFile, "file_form_local")
                }
            }
            else -> {
                activity?.let {
                    DriveContext.openFile(it, this, cloudFile, "file_form_local")
                }
            }
        }
        // This event is checked by file extension, separately from the fileType branch above, so
        // it can fire alongside another type's event.
        if (FileType.isMusic(PathUtils.getFileExtension(cloudFile.filename))) {
            StatisticsReporter.reportEvent("offline_music_click")
        }
    }

    /**
     * 查看图片
     *
     */
    private fun processOfflineViewImage(itemCloudFile: CloudFile) {
        val imgList: ArrayList<CloudFile> = ArrayList()
        var currentOffset = -1
        var currentIndex = -1
        // The list and index are built together. For data [image A, doc, image B, image C],
        // tapping B gives imgList [A, B, C] and currentIndex 1. The match uses identity (===), so
        // the index stays -1 unless the tapped object is the same instance held in the adapter
        // data.
        offlineFileAdapter.data.forEach {
            if (it.fileType == 3) {
                imgList.add(it)
                currentOffset++
                // 只有第一次走到这个分支，才设置currentIndex的值
                if (currentIndex == -1 && it === itemCloudFile) {
                    currentIndex = currentOffset
                }
            }
        }
        val params = PreviewBeanLoaderParams(null, null, null, currentIndex, 26, 0, 0)
        // Unlike the other branches, requireActivity throws if the fragment is not attached.
        requireActivity().let {
            DriveContext.openPhotoPreview(it, params, imgList)
        }
    }

    private fun processOfflineViewMedia(itemCloudFile: CloudFile) {
        activity?.let { context ->
            val mediaList: ArrayList<CloudFile> = ArrayList()
            var currentOffset = -1
            var currentIndex = -1
            offlineFileAdapter.data.forEach {
                // This filters by the tapped item's own fileType, so items of type 1 and type 2
                // never share one playback list. The index is derived the same way as for images.
                if (it.fileType == itemCloudFile.fileType) {
                    mediaList.add(it)
                    currentOffset++
                    // 只有第一次走到这个分支，才设置currentIndex的值
                    if (currentIndex == -1 && it === itemCloudFile) {
                        currentIndex = currentOffset
                    }
                }
            }
            DriveContext.openLocalVideo(context, mediaList, 19, currentIndex)
        }
    }

    protected abstract fun enterOfflineDir(cloudFile: CloudFile)

    protected abstract fun editorModeOfflineFileSelect(posWithoutHeader: Int)

    protected abstract fun precessOfflineEditModeBack()

    /**
     * Passed as the class-name argument of the offline_tab_list statistic. The default sends an
     * empty value.
     */
    open fun statisticClassName(): String = ""

    fun setBottomEmptyView(bottomEmptyView: View?) {
        this.bottomView = bottomEmptyView
    }

    /**
     * Observers use viewLifecycleOwner, so this must be called after onCreateView. A subFiles
     * update first makes the subclass leave edit mode, then renders the list. The content observer
     * also watches descendant URIs of the download-task URI.
     */
    protected fun initViewModel() {
        viewModel.mainFiles.observe(viewLifecycleOwner) {
            processOfflineAdapterStatus(it)
        }
        viewModel.subFiles.observe(viewLifecycleOwner) {
            precessOfflineEditModeBack()
            processOfflineAdapterStatus(it)
        }
        val secret = Account.secretKey
        context?.contentResolver?.registerContentObserver(
            TransferContract.DownloadTasks.buildUri(secret, true),
            true,
            downloadContentObserver
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mLayoutView = inflater.inflate(R.layout.fragment_offline_layout, container, false)
        emptyGuide = inflater.inflate(R.layout.offline_file_empty_view, null)
        return mLayoutView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This balances the registration in initViewModel. The caches are cleared so the next view
        // looks up its own EmptyView and builds its own adapter.
        context?.contentResolver?.unregisterContentObserver(downloadContentObserver)
        offlineFileAdapterCache = null
        emptyViewCache = null
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Header views shift adapter positions. Subtracting headerViewsCount keeps the index
        // aligned with adapter data while emptyGuide is attached.
        processOfflineFileItemClick(position - listView.headerViewsCount)
    }

    open fun processOfflineAdapterStatus(cloudFiles: List<CloudFile>) {
        offlineFileAdapter.data = cloudFiles
        // The header is removed before it may be re-added below, so repeated renders never stack
        // it twice.
        listView.removeHeaderView(emptyGuide)
        // The callback is re-registered on every render. It writes visibility only when the value
        // changes, which avoids redundant LiveData notifications.
        listView.registerPullDownCallBack { visible ->
            if (homeFileSwitchViewModel.visible.value != visible) {
                homeFileSwitchViewModel.visible.value = visible
            }
        }
        ViewUtils.gone(emptyView)
        ViewUtils.show(listView)
        if (offlineFileAdapter.count > 0) {
            // A saved scroll position is applied to the first non-empty render, then cleared so
            // later updates do not jump back.
            viewModel.currentPosition?.let {
                // 恢复listView记录的位置，记住用户的位置
                listView.setSelectionFromTop(it.first, it.second)
                viewModel.currentPosition = null
            }
        } else {
            // 列表为空时把空状态引导作为header展示
            emptyGuide.setPadding(0, 0, 0, 0)
            listView.addHeaderView(emptyGuide)
        }
        // Reports the number of items just rendered, with zero for an empty list.
        StatisticsReporter.reportEventWithValue(
            "offline_tab_list", offlineFileAdapter.count.toString(),
            statisticClassName()
        )
    }
}
