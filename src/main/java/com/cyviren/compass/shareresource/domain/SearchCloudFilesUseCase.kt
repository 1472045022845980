/*
 * Searches cloud files by content and category and returns a LiveData that fills in later. When
 * local search is available, it queries local rows by content. Otherwise it starts a cloud search
 * from the current FragmentActivity and reads that category's local rows. The cursor is wrapped in
 * a CursorLiveData, and each emission is posted to liveData.
 */
package com.cyviren.compass.shareresource.domain

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.cloudfile.storage.db.CloudFileDao
import com.jaldevel.drive.common.database.CursorLiveData
import com.jaldevel.drive.kernel.craft.UseCase
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.toList
import com.torsavio.united.core.os.livedata.observeValue
import com.cyviren.compass.ActivityLifecycleManager
import com.cyviren.compass.account.Account

import com.jaldevel.drive.files.diff.helper.FileDiffHelper

import rubik.generate.context.jaldevel_com_jaldevel_drive_files.FilesContext

/**
 * 按分类搜索云端文件
 */
@Tag("SearchCloudFilesUseCase")
class SearchCloudFilesUseCase(
    var content: String,
    var category: Int
) : UseCase<LiveData<List<CloudFile>>, () -> LiveData<List<CloudFile>>> {

    private val liveData = MutableLiveData<List<CloudFile>>()

    /**
     * Returns liveData at once; results are posted only after the cursor emits.
     */
    override val action: () -> LiveData<List<CloudFile>> = {
        searchCloudContent()
        liveData
    }

    private fun searchCloudContent() {
        val cursor = if (FileDiffHelper.isLocalSearchAvailable()) {
            CloudFileDao(Account.secretKey).searchByContent(content, false, category)
        } else {
            // The cloud search fires only when the current activity is a FragmentActivity, but the
            // category query below runs either way.
            val context = ActivityLifecycleManager.currentActivity()
            (context as? FragmentActivity)?.let {
                // 触发云端搜索
                FilesContext.cloudSearch(
                    it,
                    content,
                    category
                )
            }
            CloudFileDao(Account.secretKey).queryByCategory(category)
        }
        // Created once per search and shared by every observer callback, so each emission's files
        // are added to those from earlier ones.
        val result = mutableListOf<CloudFile>()
        val cursorLiveData =
            CursorLiveData({ it.toList { CloudFile.FACTORY.createFormCursor(it) }?.toList() ?: emptyList() }) { cursor }
        cursorLiveData.observeValue { files ->
            if (!files.isNullOrEmpty()) {
                result.addAll(files)
            }
            // Posted even when nothing matched, so observers still receive an empty list.
            liveData.postValue(result)
        }
    }
}
