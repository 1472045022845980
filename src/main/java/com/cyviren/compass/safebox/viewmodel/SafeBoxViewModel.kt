/*
 * Backs the main safe-box screen. It exposes the file list from SafeBoxFileListUseCase, a local
 * operation status, token and lock state from the SafeBoxTokenChecker it owns, and quota delivered
 * through a callback. loadFiles sets status 16 before requesting a page. openPreview builds a
 * content query for non-directory entries in the current directory and hands it to previewImageAt.
 * startTokenCheck and stopTokenCheck forward to the checker.
 */
package com.cyviren.compass.safebox.viewmodel

import android.app.Activity
import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.valnetec.drive.R
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.cloudfile.io.model.Quota
import com.jaldevel.drive.component.previewImageAt
import com.cyviren.compass.account.Account
import com.cyviren.compass.files.safebox.buildUri
import com.cyviren.compass.files.safebox.getProjection
import com.cyviren.compass.preview.image.PreviewBeanLoaderParams
import com.cyviren.compass.safebox.empty.MenuItem
import com.cyviren.compass.safebox.usecase.QuotaCallback
import com.cyviren.compass.safebox.usecase.SafeBoxFileListUseCase
import com.cyviren.compass.safebox.usecase.SafeBoxQuotaUseCase
import com.cyviren.compass.safebox.usecase.SafeBoxTokenChecker
import com.cyviren.compass.viewmodel.BaseViewModel

class SafeBoxViewModel(application: Application) : BaseViewModel(application) {
    private val fileUseCase: SafeBoxFileListUseCase by lazy { SafeBoxFileListUseCase(application) }
    /**
     * Reading fileUseCase.fileList here forces the lazy use case to be created during
     * construction.
     */
    private val fileListLive: LiveData<java.util.ArrayList<CloudFile>> = fileUseCase.fileList

    private val operationStatus = MutableLiveData<Int>()
    /**
     * The JvmName keeps this private getter from clashing on the JVM with the public
     * getOperationStatusLive() function, which would otherwise have the same signature.
     */
    @get:JvmName("getOperationStatusLiveValue") private val operationStatusLive: LiveData<Int>
        get() = operationStatus

    private val tokenChecker = SafeBoxTokenChecker()

    private val tokenLive: LiveData<String> = tokenChecker.tokenLive

    private val lockedLive: LiveData<Boolean> = tokenChecker.lockedLive

    private val quotaLive = MutableLiveData<Quota>()
    private val quotaLiveData: LiveData<Quota> = quotaLive

    /**
     * Assigns with value=, so the callback has to run on the main thread.
     */
    private val quotaCallback = QuotaCallback { quotaLive.value = it }

    fun getFileListLive(): LiveData<java.util.ArrayList<CloudFile>> = fileListLive

    fun getOperationStatusLive(): LiveData<Int> = operationStatusLive

    fun getTokenLive(): LiveData<String> = tokenLive

    fun getLockedLive(): LiveData<Boolean> = lockedLive

    fun getQuotaLiveData(): LiveData<Quota> = quotaLiveData

    fun setOperationStatus(status: Int) {
        operationStatus.value = status
    }

    /**
     * Ids 1 to 5 follow display order, and a new list is built on every call.
     */
    fun getMenuItems(): List<MenuItem> = arrayListOf(
        MenuItem(1, R.drawable.safe_box_add_photo, R.string.safe_box_add_picture),
        MenuItem(2, R.drawable.safe_box_add_video, R.string.add_video),
        MenuItem(3, R.drawable.safe_box_add_file, R.string.add_document),
        MenuItem(4, R.drawable.safe_box_add_music, R.string.safe_box_add_music),
        MenuItem(5, R.drawable.safe_box_create_fold, R.string.create_folder)
    )

    fun loadQuota(activity: Activity) {
        // A new use case is created on each call; its result arrives only through quotaCallback
        // into quotaLive.
        SafeBoxQuotaUseCase(activity, quotaCallback).action.invoke()
    }

    fun loadFiles(
        page: Int,
        pageSize: Int = 3000,
        forceRefresh: Boolean = false,
        token: String,
        category: CloudFile
    ) {
        // 16 marks the start of loading
        operationStatus.value = 16
        // Unless the caller says otherwise, page size is 3000 and cached data is not forced to
        // refresh.
        fileUseCase.requestFiles(page, pageSize, forceRefresh, token, category)
    }

    fun openPreview(activity: Activity, position: Int, currentDir: String) {
        val projection = getProjection()
        val accountBduss = Account.accessToken
        // The selection keeps rows with isdir=0 whose parent_path equals currentDir, bound through
        // the one-element args array; position chooses which entry the preview opens on.
        val params = PreviewBeanLoaderParams(
            accountBduss.buildUri(), projection, "isdir=0 AND parent_path=?", arrayOf(currentDir), null, position,
            8
        ).apply {
            fromPage = "file_list"
        }

        previewImageAt(activity, params, 19)
    }

    fun startTokenCheck(firstUse: Boolean) {
        // Registers the checker as an app-status listener, so stopTokenCheck has to follow to
        // remove it.
        tokenChecker.startChecking(firstUse)
    }

    fun stopTokenCheck() {
        tokenChecker.stopChecking()
    }
}
