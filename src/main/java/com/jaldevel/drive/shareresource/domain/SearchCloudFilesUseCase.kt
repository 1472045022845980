/*
 * Searches cloud files by text and category and publishes the matches through one LiveData.
 * Invoking action chooses a query: a content search when CloudFileStorageHelper reports success,
 * otherwise a category-only query after starting a cloud search from the current screen. The
 * cursor is wrapped in a CursorLiveData whose observer turns rows into CloudFile objects and posts
 * them, so results arrive after action returns.
 */
package com.jaldevel.drive.shareresource.domain

import android.database.Cursor
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jaldevel.drive.ActivityLifecycleManager
import com.jaldevel.drive.account.AccountManager
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.cloudfile.storage.util.CloudFileStorageHelper
import com.jaldevel.drive.cloudfile.storage.db.CloudFileDbUtils
import com.jaldevel.drive.common.database.CursorLiveData
import com.jaldevel.drive.kernel.craft.UseCase
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.toList
import com.torsavio.united.core.os.livedata.observe
import rubik.generate.context.jaldevel_com_jaldevel_drive_files.FilesContext

@Tag("SearchCloudFilesUseCase")
class SearchCloudFilesUseCase(
    var content: String,
    var category: Int
) : UseCase<LiveData<List<CloudFile>>, Function0<LiveData<List<CloudFile>>>> {

    /**
     * The same instance is returned on every invocation, so observers of an earlier call also
     * receive later results.
     */
    private val liveData: MutableLiveData<List<CloudFile>> = MutableLiveData()

    override val action: Function0<LiveData<List<CloudFile>>> = {
        searchCloudContent()
        liveData
    }

    private fun searchCloudContent() {
        // Created fresh per search, so an earlier call's results are not carried over.
        val list = ArrayList<CloudFile>()
        val cursor: Cursor = if (CloudFileStorageHelper.isSuccessful()) {
            CloudFileDbUtils(AccountManager.instance.getUid())
                .searchByContent(content, false, category)
        } else {
            // Start a cloud search from the current screen and fall back to the category query
            (ActivityLifecycleManager.currentActivity() as? FragmentActivity)?.let {
                // Skipped silently when the current activity is missing or not a FragmentActivity.
                FilesContext.cloudSearch(it, content, category)
            }
            CloudFileDbUtils(AccountManager.instance.getUid()).queryByCategory(category)
        }
        CursorLiveData<List<CloudFile>>(
            function = { it.toList { CloudFile.FACTORY.createFormCursor(it) }?.toList() ?: emptyList() },
            cursorFactory = { cursor })
            .observe {
                // A null or empty emission still posts, so observers get an empty list rather than
                // nothing.
                if (!it.isNullOrEmpty()) {
                    list.addAll(it)
                }
                liveData.postValue(list)
            }
    }
}
