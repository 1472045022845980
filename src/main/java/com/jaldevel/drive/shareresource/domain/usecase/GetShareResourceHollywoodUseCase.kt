/*
 * Builds a CursorLiveData from the current account's share resource repository. It runs the
 * Hollywood cursor query with the given type and count and turns every row into a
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
import com.torsavio.kotlin.extension.asSequence
import com.torsavio.kotlin.extension.toArrayList

class GetShareResourceHollywoodUseCase(
    context: Context,
    type: Int,
    count: Int
) : UseCase<LiveData<List<ShareResourceDataItem>>, () -> LiveData<List<ShareResourceDataItem>>> {

  /**
   * The uid is read when action runs. The repository is created for that uid, so an account that
   * signs in later is picked up only by a new invocation.
   */
  override val action: () -> LiveData<List<ShareResourceDataItem>> = {
    val uid = AccountManager.AccountSession.uid
    val repository = ShareResourcesRepository(context, uid)
    CursorLiveData(
        { cursor ->
          cursor.asSequence().map {
            // Each cursor row becomes one item, kept in cursor order and collected into an
            // ArrayList.
            ShareResourceDataItem.fromCursor(it)
          }.toArrayList()
        },
        query = {
          repository.getShareResourceHollywoodCursor(type, count)
        }
    )
  }
}
