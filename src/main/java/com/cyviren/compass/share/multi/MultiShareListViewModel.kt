/*
 * Loads several share links, lets the user browse into their folders, and copies chosen files into
 * a save folder while tracking each copy. loadMultiShareList stores one ShareLinkInfo per link in
 * shareItems and republishes it as each response arrives. The lazy mediator turns that list into a
 * flat item list with a leading count item. enterDirectory and goBack keep pathStack, and while it
 * is non-empty, root responses are stored but not shown; dirRequestId drops stale folder
 * responses. saveFiles sends one transfer per shareId/uk pair, and results update
 * transferTasksData and mark matching visible items as saved.
 */
package com.cyviren.compass.share.multi

import android.app.Application
import android.content.Context
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.cloudfile.io.model.ManageResponse
import com.jaldevel.drive.cloudfile.service.CloudFileIntentHandler
import com.jaldevel.drive.cloudfile.service.CloudFileTaskLauncher
import com.jaldevel.drive.cloudfile.storage.db.CloudFileDao
import com.jaldevel.drive.cloudfile.utils.convertMd5
import com.jaldevel.drive.kernel.BaseShellApplication
import com.torsavio.united.core.os.livedata.observeValue
import com.cyviren.compass.R
import com.cyviren.compass.account.Account
import com.cyviren.compass.login.buildCommonParameters
import com.cyviren.compass.share.multi.sharelink.ShareFileItem
import com.cyviren.compass.share.multi.sharelink.ShareFileSelection
import com.cyviren.compass.share.multi.sharelink.ShareLinkInfo
import com.cyviren.compass.share.multi.sharelink.ShareMultiBaseItem
import com.cyviren.compass.share.multi.sharelink.ShareMultiIndexItem
import com.cyviren.compass.sharelink.ShareLinkParser
import com.cyviren.compass.sharelink.domain.job.ShareListPara
import com.cyviren.compass.sharelink.domain.job.TransferShareListPara
import com.cyviren.compass.sharelink.domain.job.server.response.ShareListResponse
import com.cyviren.compass.sharelink.domain.usecase.GetShareListUseCase
import com.cyviren.compass.sharelink.domain.usecase.TransferShareListUseCase
import com.cyviren.compass.util.toast.showCustomToast
import com.cyviren.compass.util.toast.showEncryptPreparingToast
import com.cyviren.compass.viewmodel.BaseViewModel
import kotlinx.coroutines.launch
import java.util.LinkedList
import java.util.Stack

class MultiShareListViewModel(application: Application) : BaseViewModel(application) {

    /**
     * Root listing only; it is the mediator's single source, so setting it rebuilds the list
     * through buildFileItems.
     */
    private val shareListLiveData: MutableLiveData<List<ShareLinkInfo>?> = MutableLiveData(null)
    /**
     * One entry per input URL, in input order, with responses filled in later; the same list
     * instance is published each time.
     */
    private val shareItems = ArrayList<ShareLinkInfo>()

    // 1 = loading, 2 = success, 3 = failed
    private val loadState: MutableLiveData<Int?> = MutableLiveData(null)
    val loadStateData: LiveData<Int?> = loadState

    /**
     * Besides its source, this is set directly by getShareList and markSavedFiles, so it shows
     * either the merged root view or the open folder.
     */
    private val fileListMutable by lazy {
        MediatorLiveData<List<ShareMultiBaseItem>?>().apply {
            addSource(shareListLiveData) {
                value = buildFileItems(it)
            }
        }
    }
    val fileListData: LiveData<List<ShareMultiBaseItem>?> = fileListMutable

    /**
     * The top entry is the folder on screen; an empty stack means the root view.
     */
    val pathStack: Stack<ShareFileItem> = Stack()
    /**
     * Raised for every folder request and on return to root; a response whose captured id no
     * longer matches is ignored.
     */
    private var dirRequestId = 0
    val currentDirData: MutableLiveData<ShareFileItem?> = MutableLiveData()

    /**
     * Holds one ShareFileSelection per shareId/uk group of the latest saveFiles call, and is
     * republished as the same mutable list.
     */
    private val transferTasks: ArrayList<ShareFileSelection> = arrayListOf()
    private val transferTasksLiveData = MutableLiveData<List<ShareFileSelection>?>(null)
    val transferTasksData: LiveData<List<ShareFileSelection>?> = transferTasksLiveData

    private val saveDirMutable: MutableLiveData<String?> = MutableLiveData()
    val saveDirData: MutableLiveData<String?> = saveDirMutable

    private val autoSaveDirLiveData = MutableLiveData<String?>()
    val autoSaveDirData: LiveData<String?> = autoSaveDirLiveData

    /**
     * Falls back to "/" while no save folder has been set.
     */
    val savePath: String
        get() {
            return saveDirMutable.value ?: "/"
        }

    fun loadMultiShareList(
        activity: FragmentActivity,
        lifecycleOwner: LifecycleOwner,
        shortUrlList: List<String>?
    ) {
        // An empty list clears the shown items, while a null list leaves them as they are;
        // loadState still moves to 1 in both cases.
        shareItems.clear()
        if (shortUrlList?.isEmpty() == true) {
            fileListMutable.value = null
        }
        // A link that fails to parse, or yields no second element, is kept with an empty short
        // code.
        shortUrlList?.forEach { url ->
            val short = ShareLinkParser.parseShareLink(url)?.getOrNull(1) ?: ""
            shareItems.add(ShareLinkInfo(short, null))
        }
        loadState.value = 1

        shareItems.forEach {
            // Compared with folder requests, shareId and uk are empty, the sixth argument is 1
            // instead of 0, and the path is an encoded empty string.
            val para = ShareListPara(
                "", "", it.shortUrl, 0, 100,
                1, Uri.encode("")
            )
            GetShareListUseCase(
                activity, lifecycleOwner, Account.buildCommonParameters(BaseShellApplication.getContext()), para
            ).action.invoke().observeValue { data: ShareListResponse? ->
                    it.shareListResponse = data
                    // With a folder open, the response is still saved on its ShareLinkInfo so that
                    // goBack can show it later without refetching.
                    if (!pathStack.isEmpty()) return@observeValue
                    shareListLiveData.value = shareItems
                    // This is re-evaluated over all links on each response, and one success is
                    // enough: if the first of three fails, the state is 3, and if the next
                    // succeeds, it becomes 2.
                    loadState.value = when {
                        shareItems.any { it.shareListResponse?.isSuccess == true } -> {
                            2
                        }
                        else -> {
                            3
                        }
                    }
                }
        }
    }

    private fun getShareList(activity: FragmentActivity, lifecycleOwner: LifecycleOwner, para: ShareListPara) {
        loadState.value = 1
        // If folder B is requested (id 2) before folder A's reply (id 1) arrives, A's reply is
        // discarded.
        val requestId = ++dirRequestId
        GetShareListUseCase(
            activity, lifecycleOwner, Account.buildCommonParameters(BaseShellApplication.getContext()), para
        ).action.invoke().observeValue { response: ShareListResponse? ->
                if (requestId != dirRequestId) return@observeValue
                // buildFileItems reads shareId and uk from the response, so copying them here lets
                // nested items open further folders.
                response?.shareId = para.shareId
                response?.uk = para.uk
                // This bypasses the mediator; the count item reflects only this folder's files.
                fileListMutable.value = buildFileItems(listOf(ShareLinkInfo(para.shortUrl, response)))
                loadState.value =
                    if (response?.isSuccess == true) {
                        2
                    } else {
                        3
                    }
            }
    }

    fun enterDirectory(
        activity: FragmentActivity,
        lifecycleOwner: LifecycleOwner,
        data: ShareFileItem
    ) {
        // Pushing before the request makes root responses that arrive meanwhile stay hidden.
        pathStack.push(data)
        currentDirData.value = data
        val para = ShareListPara(
            data.shareId, data.uk, data.surl,
            0, 100, 0, data.cloudFile.filePath
        )
        getShareList(activity, lifecycleOwner, para)
    }

    fun goBack(activity: FragmentActivity, lifecycleOwner: LifecycleOwner) {
        // Popping an empty stack throws, and the exception is swallowed, so goBack at root just
        // republishes the root view.
        runCatching { pathStack.pop() }

        if (pathStack.isEmpty()) {
            // Invalidates any folder request still in flight so its reply can't overwrite the root
            // view.
            dirRequestId++
            shareListLiveData.value = shareItems
            // The state is rebuilt from stored root responses; nothing is requested again.
            loadState.value = if (shareItems.any { it.shareListResponse?.isSuccess == true }) 2 else 3
            currentDirData.value = null
            return
        }
        // The parent folder is fetched again rather than restored from a cache.
        val data = pathStack.peek()
        val para = ShareListPara(
            data.shareId, data.uk, data.surl, 0,
            100, 0, data.cloudFile.filePath
        )
        getShareList(activity, lifecycleOwner, para)
        currentDirData.value = data
    }

    /**
     * Only videos with an md5 are matched; flags are set on the existing items in place.
     */
    fun markSavedFiles(mergeList: List<CloudFile>) {
        val uiList = fileListMutable.value
        val videosHasMd5 = mergeList.filter { it.isVideo && !it.md5.isNullOrBlank() }
        videosHasMd5.forEach { file ->
            uiList?.filter {
                // The visible item's md5 passes through convertMd5 before comparison; every match
                // is marked.
                it is ShareFileItem && !it.cloudFile.md5.isNullOrBlank() && file.md5 == it.cloudFile.md5.convertMd5()
            }?.forEach { (it as ShareFileItem).cloudFile.isSaved = true }
        }
        // Reassigning the same list instance is what notifies observers of the changed flags.
        fileListMutable.value = uiList
    }

    /**
     * Grouping example: A(s1,u1), B(s1,u1) and C(s2,u1) give two transfers, [A,B] and [C]; the
     * previous tasks are cleared first.
     */
    fun saveFiles(context: Context, lifecycleOwner: LifecycleOwner, files: List<ShareFileItem>) {
        showEncryptPreparingToast {
            transferTasks.clear()
            files.groupBy { it.shareId }
                .forEach { (shareId, filesWithSameShareId) ->
                    filesWithSameShareId.groupBy { it.uk }
                        .forEach { (uk, filesWithSameUk) ->
                            transferShareList(context, lifecycleOwner, savePath, shareId, uk, filesWithSameUk)
                        }
                }
        }
    }

    /**
     * Unlike saveFiles, this adds no task and marks nothing saved; the caller handles the returned
     * result.
     */
    fun transferSingleFile(
        context: Context,
        lifecycleOwner: LifecycleOwner,
        fileData: ShareFileItem
    ): LiveData<ManageResponse?> {
        val para = TransferShareListPara(
            fileData.shareId, fileData.uk, savePath, CloudFileIntentHandler.TYPE_ONE, listOf(fileData.cloudFile.fileId), CloudFileIntentHandler.ONDUP_NEWCOPY
        )
        return TransferShareListUseCase(
            context, lifecycleOwner, Account.buildCommonParameters(BaseShellApplication.getContext()), para
        ).action.invoke()
    }

    private fun transferShareList(
        context: Context,
        lifecycleOwner: LifecycleOwner,
        dest: String,
        rShareId: String,
        uk: String,
        files: List<ShareFileItem>,
    ) {
        // Duplicate file ids in the selection are sent only once.
        val para = TransferShareListPara(
            rShareId, uk, dest, CloudFileIntentHandler.TYPE_ONE, files.map {it.cloudFile.fileId}.distinct(), CloudFileIntentHandler.ONDUP_NEWCOPY
        )
        // mode: 1 = in progress, 2 = success, 3 = failed
        val task = ShareFileSelection(rShareId, 1, null)
        // Published right away in mode 1 so the UI shows the task before the result arrives.
        transferTasks.add(task)
        transferTasksLiveData.value = transferTasks

        TransferShareListUseCase(
            context, lifecycleOwner, Account.buildCommonParameters(BaseShellApplication.getContext()), para
        ).action.invoke().observeValue { result ->
                if (result?.isSuccess == true) {
                    // The mode is changed on the shared task object, then made visible by the
                    // republish below.
                    task.mode = 2
                    val savedFiles = result.extra.files
                    // The md5 values of the returned files are matched against the visible items.
                    markSavedFiles(savedFiles)
                    task.files = savedFiles
                } else {
                    task.mode = 3
                }
                transferTasksLiveData.value = transferTasks
            }
    }

    /**
     * The first callback publishes the value it receives; the second shows an error toast with its
     * argument in parentheses and clears the value.
     */
    fun checkAutoSaveDir(activity: FragmentActivity) {
        val path = savePath
        CloudFileTaskLauncher.startFilePathExists(
            activity, path, IsAutoSaveFilePathExistResultRceiver(
                activity,
                path,
                {
                    autoSaveDirLiveData.value = it
                },
                {
                    showCustomToast(activity.getString(R.string.auto_save_error) + "($it)")
                    autoSaveDirLiveData.value = null
                })
        )
    }

    /**
     * Entries without a response or list are skipped, and missing uk or shareId become empty
     * strings.
     */
    private fun buildFileItems(saved: List<ShareLinkInfo>?) : List<ShareMultiBaseItem> {
        val list = LinkedList<ShareMultiBaseItem>()
        saved?.filterNotNull()?.forEach {
            val shareListResponse = it.shareListResponse ?: return@forEach
            val dataList = shareListResponse.list ?: return@forEach
            val uk = shareListResponse.uk ?: ""
            val shareId = shareListResponse.shareId ?: ""
            dataList.forEach { item ->
                list.add(ShareFileItem(shareId, uk, it.shortUrl, item))
            }
        }
        // With shares of 3 and 2 files this gives [count(5), five files]; if every share failed it
        // gives [count(0)]; with null or empty input it gives an empty list.
        if (saved?.isNotEmpty() == true) {
            list.add(0, ShareMultiIndexItem(list.size))
        }
        return list
    }

    fun updateSaveDirPath(context: Context, lifecycleOwner: LifecycleOwner, dir: String?) {
        // Each call adds another observer on lifecycleOwner that writes the resulting path.
        UpdateSaveFileDirPathUseCase(context, dir)
            .action.invoke()
            .observe(lifecycleOwner) { path ->
                saveDirMutable.value = path
            }
    }

    /**
     * Looks up local records by md5 and posts the first match, or null when there is none.
     */
    fun checkFileIsSaved(md5: String): LiveData<CloudFile?> {
        val isSaved = MutableLiveData<CloudFile?>()
        viewModelScope.launch {
            val cloudFiles = CloudFileDao.getFilesByMd5(listOf(md5), Account.secretKey)
            // postValue is usable from any thread and delivers on the main thread.
            isSaved.postValue(cloudFiles?.firstOrNull())
        }
        return isSaved
    }

}
