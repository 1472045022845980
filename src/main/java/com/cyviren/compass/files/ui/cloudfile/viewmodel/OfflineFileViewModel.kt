/*
 * Drives browsing of the local download directory: it tracks the current folder, a back stack of
 * parent folders and saved list positions, and publishes listings through LiveData. enterDirectory
 * pushes the current folder before loading the new one, and goBack pops both stacks and reloads.
 * Listings arrive asynchronously from the IFiles service, and a reply is applied only if its
 * folder still equals currentDir, so late replies for folders already left are dropped.
 * deleteFiles removes the paths from the download list, shows a loading dialog and publishes the
 * service's reply for the current folder into subFiles.
 */
package com.cyviren.compass.files.ui.cloudfile.viewmodel

import android.app.Application
import android.content.Context
import android.net.Uri
import android.util.Pair
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.common.component.ComponentManager
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.service.Result
import com.torsavio.united.core.os.livedata.SingleObserver
import com.cyviren.compass.R
import com.cyviren.compass.base.settings.DownloadPathUtils
import com.cyviren.compass.files.domain.IFiles
import com.cyviren.compass.files.helper.CloudDownloadListHelper
import com.cyviren.compass.ui.widget.LoadingDialog
import com.cyviren.compass.viewmodel.BaseViewModel
import java.util.LinkedHashSet
import java.util.Stack

@Tag("OfflineFileViewModel")
class OfflineFileViewModel(application: Application) : BaseViewModel(application) {
    /**
     * Built from the configured download directory; isAtRoot compares currentDir against this
     * instance.
     */
    private val root: CloudFile = CloudFile(DownloadPathUtils.getDownloadDirectory(application))
    private val dirStack: Stack<CloudFile> = Stack()
    /**
     * Filled by callers through pushPosition; goBack moves the top pair into currentPosition so
     * the view can restore its place.
     */
    private val positionsStack: Stack<Pair<Int, Int>> = Stack()
    internal var currentDir: CloudFile = root
        private set
    internal val mainFiles: MutableLiveData<List<CloudFile>> = MutableLiveData()
    internal val subFiles: MutableLiveData<List<CloudFile>> = MutableLiveData()
    var isEnabled: Boolean = true

    fun getRootFile(): CloudFile = root
    fun isAtRoot(): Boolean = root == currentDir
    fun getCurrentDir(): CloudFile = currentDir
    val subFilesList: LiveData<List<CloudFile>> get() = subFiles
    val mainFilesList: LiveData<List<CloudFile>> get() = mainFiles
    val selectedPositions: MutableSet<Int> = LinkedHashSet()
    var currentPosition: Pair<Int, Int>? = null

    fun pushPosition(pair: Pair<Int, Int>) {
        positionsStack.push(pair)
    }

    fun addSelected(index: Int) {
        selectedPositions.add(index)
    }

    fun loadDirectory(context: Context, dir: CloudFile) {
        // Without an activity callback or an IFiles service nothing loads, and mainFiles keeps its
        // previous value.
        val iFiles = ComponentManager.getInstance().getActivityCallback()?.getService(IFiles::class.java.name) as IFiles?
        iFiles?.getFileWithChildren(dir)?.let { liveData ->
            SingleObserver<Result<kotlin.Pair<CloudFile, List<CloudFile>>>>().observe(liveData, null) { result ->
                val data = result?.data
                if (data != null) {
                    // Drops out-of-order replies: after entering A and then B, a late reply for A
                    // is ignored because currentDir is already B.
                    if (currentDir == data.first) {
                        this.mainFiles.value = data.second
                    }
                } else {
                    // A null result or null data publishes an empty list, so the view still leaves
                    // its loading state.
                    this.mainFiles.value = emptyList()
                }
            }
        }
    }

    fun enterDirectory(context: Context, folder: CloudFile) {
        dirStack.push(currentDir)
        currentDir = folder
        loadDirectory(context, folder)
    }

    fun goBack(context: Context) {
        // With an empty back stack, at the root, goBack changes nothing and starts no load.
        if (dirStack.size <= 0) {
            return
        }
        // Popped apart from dirStack and only when not empty, so the two stacks may differ in
        // size.
        if (positionsStack.isNotEmpty()) {
            currentPosition = positionsStack.pop()
        }
        currentDir = dirStack.pop()
        loadDirectory(context, currentDir)
    }

    fun canGoBack(): Boolean = dirStack.isNotEmpty()

    fun clearBackStack() {
        dirStack.clear()
    }

    fun deleteFiles(context: Context, files: ArrayList<CloudFile>) {
        val paths = ArrayList<String>(files.size)
        files.forEach { cloudFile ->
            val path = Uri.parse(cloudFile.path)?.path.toString()
            paths.add(path)
        }
        // Runs before the service call, so the download list drops these paths even if no reply
        // arrives.
        CloudDownloadListHelper.getInstance().removeFiles(paths)

        val dialog =
            LoadingDialog.show(
                context,
                context.resources.getString(R.string.delete_running),
            )
        val iFiles = ComponentManager.getInstance().getActivityCallback()?.getService(IFiles::class.java.name) as IFiles?
        iFiles?.getFilesWithParent(currentDir, files)?.let { liveData ->
            SingleObserver<Result<kotlin.Pair<CloudFile, List<CloudFile>>>>().observe(liveData, null) { result ->
                dialog.dismiss()

                val data = result?.data
                if (data != null) {
                    if (currentDir == data.first) {
                        this.subFiles.value = data.second
                    }
                } else {
                    this.mainFiles.value = emptyList()
                }
            }
        }
    }
}
