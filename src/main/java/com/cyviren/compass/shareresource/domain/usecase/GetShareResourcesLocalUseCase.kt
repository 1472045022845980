/*
 * Returns, each time action is invoked, a LiveData list of every locally stored share resource of
 * one type, with no count limit. A CursorLiveData is built from two lambdas. One gets the cursor
 * from a repository. The other turns each row into a ShareResourceDataItem and collects the rows
 * into an ArrayList.
 */
package com.cyviren.compass.shareresource.domain.usecase

import android.content.Context
import android.database.Cursor
import androidx.lifecycle.LiveData
import com.jaldevel.drive.common.database.CursorLiveData
import com.jaldevel.drive.kernel.craft.UseCase
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.asSequence
import com.torsavio.kotlin.extension.toArrayList
import com.cyviren.compass.account.Account
import com.cyviren.compass.shareresource.domain.ShareResourcesRepository
import com.cyviren.compass.shareresource.model.ShareResourceDataItem

/**
 * 获取本地分享资源列表
 */
@Tag("GetShareResourcesLocalUseCase")
class GetShareResourcesLocalUseCase(
    context: Context,
    type: Int
) : UseCase<LiveData<List<ShareResourceDataItem>>, () -> LiveData<List<ShareResourceDataItem>>> {

    /**
     * The repository and access token are taken fresh on every call of action, so a token change
     * between calls is picked up.
     */
    override val action: () -> LiveData<List<ShareResourceDataItem>> = {
        val repo = ShareResourcesRepository(context, Account.instance.accessToken)
        CursorLiveData<List<ShareResourceDataItem>>({ cursor: Cursor ->
            cursor.asSequence().map { ShareResourceDataItem.fromCursor(it) }.toArrayList()
        }) {
            // The query takes only type, so the whole stored set for that type comes back.
            repo.getShareResourceTotalLocalCursor(type)
        }
    }
}
