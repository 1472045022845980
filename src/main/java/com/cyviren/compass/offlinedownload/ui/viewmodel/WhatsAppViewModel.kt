/*
 * Lists WhatsApp status images and videos through a file manager chosen by
 * WhatsFileManagerFactory, and lets the screen save, share or preview them. registerManager must
 * run first: permission checks, loading and local-file lookups all go through that manager and
 * return false, null or nothing until it is set. loadData runs the listing off the main thread,
 * keeps only image and video MIME types, reads video durations and posts the result to fileList.
 * downloadedNames is shared state: each listed name is remembered, so a later load returns only
 * files not listed before. onCleared releases the manager.
 */
package com.cyviren.compass.offlinedownload.ui.viewmodel

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.documentfile.provider.DocumentFile
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.kernel.BaseShellApplication
import com.jaldevel.drive.kernel.util.ToastUtils
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.R
import com.cyviren.compass.account.Account
import com.cyviren.compass.asLiveData
import com.cyviren.compass.base.settings.DownloadPathUtils
import com.cyviren.compass.cloudimage.cursor.CloudImagePreviewBeanLoader
import com.cyviren.compass.media.MediaDurationReader
import com.cyviren.compass.offlinedownload.module.WhatsFileItem
import com.cyviren.compass.offlinedownload.whatsapp.IWhatsFileManageListener
import com.cyviren.compass.offlinedownload.whatsapp.WhatsAppHelper
import com.cyviren.compass.offlinedownload.whatsapp.WhatsFileManagerFactory
import com.cyviren.compass.offlinedownload.whatsapp.d.MediaFileUtils
import com.cyviren.compass.offlinedownload.whatsapp.finish.DownloadFileInfoGenerator
import com.cyviren.compass.offlinedownload.whatsapp.finish.DownloadTaskGenerator
import com.cyviren.compass.offlinedownload.whatsapp.finish.DownloadableWhatsFile
import com.cyviren.compass.offlinedownload.whatsapp.finish.WhatsAppProcessorFactory
import com.cyviren.compass.offlinedownload.whatsapp.manager.IWhatsFileManager
import com.cyviren.compass.transfer.task.DownloadTaskManager
import com.cyviren.compass.transfer.task.TaskResultReceiver
import com.cyviren.compass.ui.preview.ImagePreviewHelper
import com.cyviren.compass.ui.transfer.RejectAddTaskListener
import com.cyviren.compass.viewmodel.BaseViewModel
import java.io.File
import java.util.ArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext

@Tag("WhatsAppViewModel")
class WhatsAppViewModel(
    application: Application
) : BaseViewModel(application) {

    /**
     * Created on first use and shared by the processor factory of every saveToLocal call.
     */
    private val linkFileInfoGenerator by lazy {
        DownloadFileInfoGenerator()
    }

    private val downloadTaskManager by lazy {
        // Created on the first saveToLocal call, using the account's key and token as they are at
        // that moment.
        DownloadTaskManager(Account.secretKey, Account.accessToken)
    }

    /**
     * Holds the name of every item that loadData has already posted. Later loads skip those names.
     */
    private val downloadedNames = HashSet<String>()

    private val whatsFileList = MutableLiveData<List<WhatsFileItem>>()

    val fileList: LiveData<List<WhatsFileItem>> = whatsFileList.asLiveData()

    /**
     * Null until registerManager runs, and reset to null in onCleared.
     */
    private var manager: IWhatsFileManager? = null

    override fun onCleared() {
        super.onCleared()
        manager?.release()
        manager = null
    }

    /**
     * Read and written only inside viewModelScope on the main thread. It is set when the coroutine
     * starts and cleared after the result is posted.
     */
    private var loading = false

    fun registerManager(
        activity: BaseActivity,
        listener: IWhatsFileManageListener
    ) {
        // Replaces any manager registered earlier.
        manager = WhatsFileManagerFactory.createFileManager(activity)
        manager?.setListener(listener)
    }

    fun requestFilePermission() {
        manager?.requestPermission()
    }

    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        manager?.onActivityResult(
            requestCode,
            resultCode, data
        )
    }

    fun isPermissionGranted(): Boolean {
        // Returns false while no manager is registered.
        return manager?.checkPermission() ?: false
    }

    // 辅助方法来排除展示过的项目
    fun excludeShownItems(
        allItems: List<WhatsFileItem>?,
        showItems: List<WhatsFileItem>
    ): List<WhatsFileItem>? {
        // When nothing is shown, the input comes back unchanged, including null.
        if (allItems.isNullOrEmpty() || showItems.isEmpty()) {
            return allItems
        }

        // Items are matched by document name. For example, all = [a.jpg, b.mp4, an unnamed file]
        // and shown = [a.jpg] gives [b.mp4].
        return allItems.filter { item ->
            val itemName = item.documentFile.name
            // 如果找不到对应的已展示项，则保留此项；没有文件名的项不保留
            itemName != null && showItems.none { it.documentFile.name == itemName }
        }
    }


    fun loadData() {
        // Without permission the list is set to empty and returned early, even if an earlier load
        // is still running.
        if (!isPermissionGranted()) {
            "没有权限,读不了数据".d()
            whatsFileList.value = emptyList()
            return
        }
        // A call made while a load is in progress is ignored, not queued.
        if (loading) return
        viewModelScope.launch {
            loading = true
            // Listing, type checks and duration reads all run on the IO dispatcher. Only the
            // assignment below runs back on the main thread.
            val resultList = withContext(Dispatchers.IO) {
                manager?.loadWhatsFileList().also {
                    "${it}".d()
                }?.filter { !downloadedNames.contains(it.name) }
                    ?.mapNotNull {
                        // 1: 图片, 2: 视频
                        val type = when {
                            // Files whose type is neither image nor video are dropped before their
                            // name is recorded, so they are checked again on every load.
                            MediaFileUtils.imageMimeTypes.contains(it.type) -> 1
                            MediaFileUtils.videoMimeTypes.contains(it.type) -> 2
                            else -> null
                        }
                        if (type == null) {
                            return@mapNotNull null
                        }
                        WhatsFileItem(it, type).apply {
                            // The name is recorded as soon as the item is built, before its
                            // duration is read.
                            downloadedNames.add(it.name ?: "")
                        }

                    }.let {
                        // A null result, which happens when no manager is registered, becomes an
                        // empty list, so observers receive empty.
                        loadVideoDurations(it ?: emptyList())
                    }
            }
            whatsFileList.value = resultList
            loading = false
        }
    }

    /**
     * Sets videoDuration on each item in place and returns the same list instance.
     */
    private fun loadVideoDurations(list: List<WhatsFileItem>): List<WhatsFileItem> {
        list.let {
            it.forEach { wfi ->
                // 只有视频需要读取时长
                val duration = if (wfi.fileType == 2) {
                    MediaDurationReader.readDuration(
                        getApplication(),
                        wfi.documentFile
                    )
                } else {
                    // Non-video items get a duration of 0.
                    0L
                }
                wfi.videoDuration = duration
            }
            return it
        }
    }

    fun saveToLocal(
        whatsFileItem: WhatsFileItem, isSaveLocalOnly: Boolean,
        category: String? = null
    ) {
        val cloudFile = whatsFileItem.documentFile
        val url = cloudFile.uri.toString()
        var size = cloudFile.length()
        var name: String? = cloudFile.name
        // When the document has no name, the URI string is read as a plain file path. Any
        // exception is swallowed, so name and size keep their earlier values.
        if (name == null) {
            runCatching {
                val file = File(url)
                name = file.name
                size = file.length()
            }
        }
        // The generator is built from the document URI string and the size found above.
        val generator = DownloadTaskGenerator(url, size)
        val factory = WhatsAppProcessorFactory(
            linkFileInfoGenerator,
            generator, RejectAddTaskListener(), 0
        )
        // The category is passed only when the file is not being saved locally only. Otherwise it
        // is null.
        val whatFileLink = DownloadableWhatsFile(
            url,
            name ?: "",
            size, if (isSaveLocalOnly) null else category
        )
        // Results are handed over through a main-looper Handler, so the toast below is shown from
        // the main thread.
        val handler = Handler(Looper.getMainLooper())
        downloadTaskManager.addTask(
            whatFileLink, factory,
            object :
                TaskResultReceiver<Any>(cloudFile, handler) {
                override fun handleSuccess(reference: Any) {
                    if (isSaveLocalOnly) {
                        // The success toast appears only for save-only requests.
                        ToastUtils.showToast(R.string.move_success)
                    }
                }

                // Failures get no feedback here.
                override fun handleFailed(reference: Any) {}
            }, 1
        )
    }

    fun shareStatusItem(
        activity: Activity, whatsFileItem: WhatsFileItem,
        category: String? = null
    ) {
        ToastUtils.showToast(R.string.moving_file)
        viewModelScope.launch {
            // On API 29 or lower with a non-empty category, the category is parsed as a URI and
            // the file at its path is shared directly. In every other case the manager supplies a
            // local copy of the document, and nothing is shared if it returns null.
            if (Build.VERSION.SDK_INT <= 29) {
                if (!category.isNullOrEmpty()) {
                    val cloudFilePath = category
                    val shareFile = File(Uri.parse(cloudFilePath).path ?: "")
                    WhatsAppHelper.shareFileToWhatsApp(activity, shareFile)
                    return@launch
                }
            }
            // 高于29 强制走常规分享
            getLocalFile(whatsFileItem.documentFile)?.let { file ->
                WhatsAppHelper.shareFileToWhatsApp(activity, file)
            }
        }
    }

    fun openFilePreview(
        activity: BaseActivity,
        clickFileItem: WhatsFileItem, allWhatsFileItems: List<WhatsFileItem>
    ) {
        val mediumFileList = ArrayList<CloudFile>()
        // 2: 视频
        if (clickFileItem.fileType == 2) {
            // findVideoIndex fills mediumFileList as a side effect, so the player receives every
            // video in the list, not only the clicked one.
            val currentVideoIndex =
                findVideoIndex(clickFileItem, allWhatsFileItems, mediumFileList)
            DriveContext.openLocalVideo(
                activity,
                mediumFileList,
                19,
                currentVideoIndex
            )
        } else {
            // Images open a preview holding only the clicked item.
            openImagePreviewPage(activity, clickFileItem, mediumFileList)
        }

    }

    private fun findVideoIndex(
        clickFileItem: WhatsFileItem,
        allWhatsFileItems: List<WhatsFileItem>,
        mediumFileList: ArrayList<CloudFile>
    ): Int {
        // Non-video items get -1 and add nothing to the list.
        if (clickFileItem.fileType != 2) {
            return -1
        }
        var currentVideoIndex = -1
        var currentIndex = -1
        // Every item with the clicked item's type is added in list order, and the index counts
        // only those items. For example, [image, video A, image, video B] with B clicked gives [A,
        // B] and index 1.
        for (documentFile in allWhatsFileItems) {
            if (documentFile.fileType == clickFileItem.fileType) {
                val mediumFile = CloudFile()
                mediumFile.filename = documentFile.documentFile.name
                mediumFile.category = 1
                mediumFile.size = documentFile.documentFile.length()
                mediumFile.duration = documentFile.videoDuration
                mediumFile.path = documentFile.documentFile.uri.toString()
                mediumFile.localThumbnailUrl = documentFile.documentFile.uri.toString()
                mediumFile.localUrl = documentFile.documentFile.uri.toString()
                mediumFile.localUri = documentFile.documentFile.uri.toString()
                mediumFileList.add(mediumFile)
                currentIndex++
                if (currentVideoIndex == -1) {
                    // The first equal item sets the index. If no item matches, the method returns
                    // -1.
                    if (documentFile == clickFileItem) {
                        currentVideoIndex = currentIndex
                    }
                }
            }
        }
        return currentVideoIndex
    }

    private suspend fun getLocalFile(cloudFile: DocumentFile): File? {
        // Returns null while no manager is registered.
        return manager?.getFileFromDocument(cloudFile)
    }

    private fun openImagePreviewPage(
        baseActivity: BaseActivity,
        file: WhatsFileItem,
        mediaFileList: ArrayList<CloudFile>
    ) {
        // The copy finishes on IO before the preview opens, because the preview is launched only
        // after withContext returns.
        viewModelScope.launch {
            val mediumFile = CloudFile()
            mediumFile.filename = file.documentFile.name
            mediumFile.category = 6
            mediumFile.size = file.documentFile.length()
            // The file is copied into the preview download directory, wrapped as a DocumentFile
            // target.
            val dir = File(DownloadPathUtils.getPreviewDownloadDir())
            withContext(Dispatchers.IO) {
                MediaFileUtils.copyFile(
                    baseActivity,
                    file.documentFile,
                    DocumentFile.fromFile(dir)
                )
            }
            // The path is "/" followed by the document name, which is a path relative to that
            // preview directory.
            val path = "/" + file.documentFile.name
            mediumFile.path = path
            mediumFile.localThumbnailUrl = file.documentFile.uri.toString()
            mediumFile.localUrl = file.documentFile.uri.toString()
            mediumFile.localUri = file.documentFile.uri.toString()
            mediaFileList.add(mediumFile)
            // The loader receives only the single clicked image.
            val loader = CloudImagePreviewBeanLoader(
                -1,
                ArrayList<CloudFile?>(mediaFileList),
                true
            )
            ImagePreviewHelper().openImagePagerWithLoader(baseActivity, loader)
        }
    }

    // 检查文件是否已缓存
    fun isCachedFile(documentFile: DocumentFile?): Boolean {
        // A null document counts as not cached.
        if (documentFile == null)
            return false
        val name = documentFile.name ?: ""

        // Only whether a file with that name exists in the download directory is checked. Size and
        // content are not compared.
        return File(
            DownloadPathUtils.getDownloadDirectory(
                BaseShellApplication
                    .getInstance()
            ), name
        ).exists()
    }

    // 检查是否记录过已加载的文件名
    fun hasDownloadedNames(): Boolean {
        // True once any load has posted at least one item. No shown code clears the set.
        return downloadedNames.isNotEmpty()
    }
}
