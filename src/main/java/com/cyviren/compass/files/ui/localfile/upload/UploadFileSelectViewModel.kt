package com.cyviren.compass.files.ui.localfile.upload

import android.app.Application
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Environment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.common.scheduler.SchedulerHelper
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3
import com.jaldevel.drive.kernel.util.TimeUtil
import com.torsavio.united.core.os.livedata.LiveDataUtils
import com.cyviren.compass.account.Account
import com.cyviren.compass.localfile.utility.FilterType
import com.cyviren.compass.remoteconfig.RemoteConfigHolder
import com.cyviren.compass.transfer.task.ExcludedPathFinder
import com.cyviren.compass.transfer.transmitter.block.ConfigBlockUpload
import com.cyviren.compass.usecase.UpdateUploadDirUseCase
import com.cyviren.compass.viewmodel.BaseViewModel
import com.cyviren.compass.vip.VipInfoManager
import kotlinx.coroutines.launch
import java.io.File
import java.util.Collections
import java.util.Locale

/**
 * ViewModel for the file picker that lists local files.
 *
 * This ViewModel:
 * - Scans external storage for files (excluding hidden entries, the Android dir and zero-size files)
 * - Builds two MatrixCursors: all files, and only the files not uploaded yet
 * - Supports mode switching between all/uploadable files via [modeLiveData]
 * - Holds the current upload directory in [uploadDirLiveData]
 */
class UploadFileSelectViewModel(application: Application) : BaseViewModel(application) {

    /**
     * first holds every scanned file, second only those not uploaded yet; stays null until the
     * scan finishes, and also when storage is unmounted or its root cannot be listed
     */
    private val documentCursorsLiveData = MutableLiveData<Pair<MatrixCursor, MatrixCursor>?>()

    // Current mode: false = all files, true = uploadable only
    val modeLiveData = MutableLiveData(false)

    // Mediated cursor that re-dispatches based on mode
    val cursorLiveData = MediatorLiveData<Cursor?>()

    init {
        // Build the cursors in a coroutine and publish them
        viewModelScope.launch {
            // The scan walks the whole external storage tree, so it runs off the main thread; only
            // the finished pair is published
            val pair = SchedulerHelper.withIoContext {
                buildCursorPair()
            }
            LiveDataUtils.setValueSafely(documentCursorsLiveData, pair)
        }

        // Wire up cursor updates based on data and mode changes
        cursorLiveData.addSource(documentCursorsLiveData) {
            // Both sources read data and mode together, so the cursor follows the current mode
            // whichever changes last; before the scan finishes the pair is null and null is
            // published
            updateCursor(cursorLiveData, this, it)
        }
        cursorLiveData.addSource(modeLiveData) {
            updateCursorOnMode(cursorLiveData, this, it)
        }
    }

    private fun updateCursor(
        target: MediatorLiveData<Cursor?>,
        model: UploadFileSelectViewModel,
        cursorPair: Pair<MatrixCursor, MatrixCursor>?
    ) {
        // A null mode counts as false, so the all-files cursor is shown
        target.value = if (model.modeLiveData.value == true) {
            cursorPair?.second
        } else {
            cursorPair?.first
        }
    }

    private fun updateCursorOnMode(
        target: MediatorLiveData<Cursor?>,
        model: UploadFileSelectViewModel,
        mode: Boolean?
    ) {
        val cursorPair = model.documentCursorsLiveData.value
        target.value = if (mode == true) cursorPair?.second else cursorPair?.first
    }

    /**
     * Recursively collect all valid files from a directory tree.
     * Filters out hidden files, the Android system directory, and zero-byte files.
     */
    private fun collectFiles(
        files: Array<File>?,
        result: MutableList<File>
    ) {
        if (files.isNullOrEmpty()) {
            return
        }

        for (file in files) {
            // The lowercased compare skips "Android", "ANDROID" and so on at any depth, not only
            // at the storage root
            if (file.isHidden || file.name.lowercase(Locale.getDefault()) == "android") {
                continue
            }

            // Directories are walked whatever their size; only regular files of zero length are
            // dropped
            if (file.isDirectory) {
                collectFiles(file.listFiles(VisibleFileFilter()), result)
            } else if (file.length() > 0) {
                result.add(file)
            }
        }
    }

    /**
     * Scan external storage root for all files, sorted with [LastModifiedComparator].
     * Returns null if storage is not mounted or its root cannot be listed.
     */
    private fun listExternalFiles(): List<File>? {
        // Any state other than MEDIA_MOUNTED, including a read-only mount, gives null
        if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED) {
            return null
        }

        val files = Environment.getExternalStorageDirectory()
            .listFiles(VisibleFileFilter()) ?: return null

        val result = mutableListOf<File>()
        collectFiles(files, result)

        // A failed sort is only logged; the unsorted list is still returned
        try {
            Collections.sort(result, LastModifiedComparator(result))
        } catch (e: Throwable) {
            e.printStackTrace()
        }

        // Returns a copy, so the list handed out is separate from the one that was sorted
        return result.toList()
    }

    /**
     * Build a Pair of MatrixCursors:
     * - First: all collected files, with FILE_IS_UPLOAD set to 1 for already uploaded ones
     * - Second: only the files that are not uploaded yet
     *
     * Columns per [UploadFileColumns.columnNames]: _id, FILE_NAME, FILE_PATH, FILE_IS_UPLOAD, FILE_SIZE, FILE_TIME
     */
    private fun buildCursorPair(): Pair<MatrixCursor, MatrixCursor>? {
        // A null here means no cursors are published and the UI receives a null cursor
        val files = listExternalFiles() ?: return null

        // Get the set of excluded (already uploaded) paths
        val excludedPaths = ExcludedPathFinder(
            Account.secretKey,
            Account.accessToken
        ).getExcludedPaths(FilterType.EAllFiles)

        val allDocumentCursor = MatrixCursor(UploadFileColumns.columnNames)
        val uploadableCursor = MatrixCursor(UploadFileColumns.columnNames)

        var allId = 0
        var uploadableId = 0

        for (file in files) {
            val filePath = Uri.fromFile(file)
            val isUploaded = excludedPaths.contains(filePath.toString())
            val isUploadedInt = if (isUploaded) 1 else 0

            allDocumentCursor.addRow(
                arrayOf(
                    allId, // _id
                    file.name, // FILE_NAME
                    file.absolutePath, // FILE_PATH
                    isUploadedInt, // FILE_IS_UPLOAD
                    file.length(), // FILE_SIZE
                    file.lastModified(), // FILE_TIME
                )
            )

            // allId counts every row and uploadableId only uploadable ones, so each cursor's _id
            // runs from 0 without gaps. With three files and the middle one uploaded, all ids are
            // 0,1,2 and uploadable ids are 0,1
            if (isUploaded) {
                allId++
                continue
            }

            uploadableCursor.addRow(
                arrayOf(
                    uploadableId,
                    file.name,
                    file.absolutePath,
                    isUploadedInt,
                    file.length(),
                    file.lastModified(),
                )
            )
            allId++
            uploadableId++
        }

        return Pair(allDocumentCursor, uploadableCursor)
    }

    // ============================================================
    // Upload directory (upload target path)
    // ============================================================

    // Lazily created holder for the upload directory result.
    private val uploadDirLazy = lazy { MutableLiveData<CloudFile>() }

    /**
     * Every caller gets the same instance. uploadDirLazy must be declared above uploadDirLiveData,
     * because the property initializer forces it during construction
     */
    private fun createUploadDirLiveData(): MutableLiveData<CloudFile> {
        return uploadDirLazy.value
    }

    /** LiveData for the upload directory result. */
    val uploadDirLiveData: LiveData<CloudFile> = createUploadDirLiveData()

    /**
     * Load or update the upload directory, returning the result to [uploadDirLiveData].
     * When the use case yields no directory, the root directory "/" is used.
     */
    fun updateUploadDir(file: CloudFile?) {
        val result = UpdateUploadDirUseCase(file).action()
        LiveDataUtils.observe(result) {
            // A null result falls back to the root directory
            createUploadDirLiveData().value = it ?: CloudFile("/")
        }
    }

    // ============================================================
    // Quick upload guide logic
    // ============================================================

    /**
     * Check if a quick doc upload guide should be shown.
     * Shows when: not VIP, block upload config enabled, [totalSize] below 4 GiB,
     * [fileSize] in KB at least the remote threshold, shown less than 3 times
     * and the last show time check passes.
     */
    fun shouldShowQuickUploadGuide(fileSize: Long, totalSize: Long): Boolean {
        val manager = ConfigManager3.getInstance()
        if (VipInfoManager.isVip()) return false
        if (!ConfigBlockUpload.isEnabled()) return false
        // Do not show for 4 GiB or more
        if (totalSize >= 4294967296L) return false
        // Threshold is in KB and fileSize is divided down with truncation: a threshold of 1024
        // passes 1,048,576 bytes but not 1,048,575
        val threshold = RemoteConfigHolder.getConfigValue("speed_upload_guide_file_size_threshold")
        // Do not show if the file size in KB is below the threshold
        if (fileSize / 1024 < threshold) return false
        val uploadCount = manager.getInt("key_quick_doc_upload_count", 0)
        val lastShowTime = manager.getLong("key_quick_doc_upload_show_time")
        // True when the last show was today, so the guide appears at most once per day and at most
        // three times overall
        val showTooLong = TimeUtil.isSameDay(lastShowTime, System.currentTimeMillis())
        return uploadCount < 3 && !showTooLong
    }

    /**
     * Record that the quick upload guide has been shown (increments count).
     */
    fun recordQuickUploadShown() {
        // Must run each time the guide is shown, since both the count cap and the same-day check
        // read the keys written here
        val manager = ConfigManager3.getInstance()
        val count = manager.getInt("key_quick_doc_upload_count", 0)
        manager.putInt("key_quick_doc_upload_count", count + 1)
        manager.putLong("key_quick_doc_upload_show_time", System.currentTimeMillis())
    }
}
