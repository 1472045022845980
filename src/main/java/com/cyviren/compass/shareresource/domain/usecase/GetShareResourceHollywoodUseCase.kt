/*
 * Builds a CursorLiveData over the share resources that ShareResourcesRepository returns for the
 * given type and count, using the current account's access token. The second lambda supplies the
 * cursor and the first maps every row into a ShareResourceDataItem, collected into an ArrayList;
 * when each lambda runs is up to CursorLiveData. A new repository is created on each call of the
 * action.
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

internal class GetShareResourceHollywoodUseCase(
    context: Context, type: Int, count: Int
) : UseCase<LiveData<List<ShareResourceDataItem>>, () -> LiveData<List<ShareResourceDataItem>>> {
    override val action: () -> LiveData<List<ShareResourceDataItem>> = {
        val repository = ShareResourcesRepository(context, Account.instance.accessToken)
        val cursorLiveData = CursorLiveData<List<ShareResourceDataItem>>(
            { cursor -> cursor.asSequence().map { ShareResourceDataItem.fromCursor(it) }.toArrayList() }
        ) { repository.getShareResourceHollywoodCursor(type, count) }
        cursorLiveData
    }
}
