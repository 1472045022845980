/*
 * Builds a CursorLiveData that lists locally stored share resources for the current account's uid.
 * It queries the repository's local cursor with the given type and count and maps every row to a
 * ShareResourceDataItem.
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

@Tag("GetShareResourcesHomeCardUseCase")
class GetShareResourcesHomeCardUseCase(
    context: Context,
    type: Int,
    count: Int
) : UseCase<LiveData<List<ShareResourceDataItem>>, () -> LiveData<List<ShareResourceDataItem>>> {

  /**
   * A new repository is built for the uid read at the moment action runs. Each invocation
   * therefore gives an independent LiveData with its own query.
   */
  override val action: () -> LiveData<List<ShareResourceDataItem>> = {
    val uid = AccountManager.AccountSession.uid
    val repository = ShareResourcesRepository(context, uid)
    CursorLiveData(
        { cursor ->
          cursor.asSequence().map {
            // Rows are converted one by one in the order the cursor returns them, so any sorting
            // comes from the query.
            ShareResourceDataItem.fromCursor(it)
          }.toArrayList()
        },
        query = {
          repository.getShareResourceLocalCursor(type, count)
        }
    )
  }
}
