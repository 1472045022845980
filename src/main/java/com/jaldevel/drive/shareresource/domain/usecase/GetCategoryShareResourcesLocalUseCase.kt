/*
 * Builds a LiveData list of share resource items from the local repository, limited to the given
 * type and categoryId. Each call to action makes a new repository for the current
 * AccountManager.uid and a new CursorLiveData. That LiveData maps the cursor row by row through
 * ShareResourceDataItem.fromCursor.
 */
package com.jaldevel.drive.shareresource.domain.usecase

import android.content.Context
import androidx.lifecycle.LiveData
import com.jaldevel.drive.account.AccountManager
import com.jaldevel.drive.common.database.CursorLiveData
import com.jaldevel.drive.kernel.craft.UseCase
import com.jaldevel.drive.shareresource.domain.ShareResourcesRepository
import com.jaldevel.drive.shareresource.model.ShareResourceDataItem
import com.torsavio.kotlin.extension.asSequence
import com.torsavio.kotlin.extension.toArrayList

class GetCategoryShareResourcesLocalUseCase(context: Context, type: Int, categoryId: Long)
    : UseCase<LiveData<List<ShareResourceDataItem>>, () -> LiveData<List<ShareResourceDataItem>>> {

    override val action: () -> LiveData<List<ShareResourceDataItem>> = {
        val repository = ShareResourcesRepository(context, AccountManager.uid)
        CursorLiveData(
            convert = {
                return@CursorLiveData it.asSequence().map { ShareResourceDataItem.fromCursor(it) }.toArrayList()
            },
            queryOnThread = {
                return@CursorLiveData repository.getShareResourceTotalCategoryCursor(type, categoryId)
            },
        )
    }

}
