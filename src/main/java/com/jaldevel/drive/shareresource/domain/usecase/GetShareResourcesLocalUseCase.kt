/*
 * Builds a LiveData list of share resources read from local storage for the signed-in account and
 * one resource type. Each run of action creates a ShareResourcesRepository for the current session
 * uid. It then hands CursorLiveData a query for that type's cursor and a conversion that turns
 * each cursor row into a ShareResourceDataItem.
 */
package com.jaldevel.drive.shareresource.domain.usecase

import android.content.Context
import androidx.lifecycle.LiveData
import com.jaldevel.drive.account.AccountManager
import com.jaldevel.drive.common.database.CursorLiveData
import com.jaldevel.drive.kernel.craft.UseCase
import com.jaldevel.drive.shareresource.domain.ShareResourcesRepository
import com.jaldevel.drive.shareresource.model.ShareResourceDataItem
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.asSequence
import com.torsavio.kotlin.extension.toArrayList

@Tag("GetShareResourcesLocalUseCase")
class GetShareResourcesLocalUseCase(
    context: Context,
    type: Int
) : UseCase<LiveData<List<ShareResourceDataItem>>, () -> LiveData<List<ShareResourceDataItem>>>{

    /**
     * The uid is read inside the lambda rather than at construction, so each invocation uses
     * whichever account session is current and returns a new CursorLiveData. The rows are
     * collected into an ArrayList, so an empty cursor gives an empty list.
     */
    override val action: () -> LiveData<List<ShareResourceDataItem>> = {
        val uid = AccountManager.AccountSession.uid
        val repository = ShareResourcesRepository(context = context, uid)
        CursorLiveData(
            convert = {
                it.asSequence().map { cursor ->
                    ShareResourceDataItem.fromCursor(cursor)
                }.toArrayList()
            },
            query = {
                repository.getShareResourceTotalLocalCursor(type)
            }
        )
    }
}
