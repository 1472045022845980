/*
 * Builds a LiveData list of share resources for one type and category, read from local storage
 * through a cursor. Each call of action reads the current access token, makes a new repository,
 * and wraps the repository's type-and-category cursor query in a new CursorLiveData.
 */
package com.cyviren.compass.shareresource.domain.usecase

import android.content.Context
import androidx.lifecycle.LiveData
import com.jaldevel.drive.common.database.CursorLiveData
import com.jaldevel.drive.kernel.craft.UseCase
import com.torsavio.kotlin.extension.asSequence
import com.torsavio.kotlin.extension.toArrayList
import com.cyviren.compass.account.Account
import com.cyviren.compass.shareresource.domain.ShareResourcesRepository
import com.cyviren.compass.shareresource.model.ShareResourceDataItem

/**
 * type and categoryId are fixed at construction and passed unchanged to the query on every call of
 * action.
 */
class GetCategoryShareResourcesLocalUseCase(context: Context, type: Int, categoryId: Long) :
    UseCase<LiveData<List<ShareResourceDataItem>>, () -> LiveData<List<ShareResourceDataItem>>> {
    override val action: () -> LiveData<List<ShareResourceDataItem>> = {
        val token = Account.accessToken
        val shareResourcesRepository = ShareResourcesRepository(context, token)
        CursorLiveData(
            { cursor ->
                cursor.asSequence().map {
                    // Each cursor row becomes one ShareResourceDataItem, kept in cursor order in
                    // an ArrayList.
                    ShareResourceDataItem.fromCursor(it)
                }.toArrayList()
            },
            query = {
                shareResourcesRepository.getShareResourceTotalCategoryCursor(type, categoryId)
            }
        )
    }
}
