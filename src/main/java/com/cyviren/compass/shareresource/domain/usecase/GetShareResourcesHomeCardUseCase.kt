/*
 * Returns, each time action is invoked, a LiveData list of share resources read from the local
 * database for the home card, filtered by type and capped by count. The LiveData is a
 * CursorLiveData built from two lambdas. One asks a repository for the cursor. The other maps
 * every row through ShareResourceDataItem.fromCursor into an ArrayList.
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
 * 从本地数据库读取首页卡片的分享资源
 */
@Tag("GetShareResourcesHomeCardUseCase")
class GetShareResourcesHomeCardUseCase(
    context: Context,
    type: Int,
    count: Int
) : UseCase<LiveData<List<ShareResourceDataItem>>, () -> LiveData<List<ShareResourceDataItem>>> {

    /**
     * The repository is created inside the lambda, so the access token is read when action runs,
     * not when the use case is built.
     */
    override val action: () -> LiveData<List<ShareResourceDataItem>> = {
        val repo = ShareResourcesRepository(context, Account.instance.accessToken)
        CursorLiveData<List<ShareResourceDataItem>>({ cursor: Cursor ->
            cursor.asSequence().map { ShareResourceDataItem.fromCursor(it) }.toArrayList()
        }) {
            // This query, unlike the total-list use case, also passes count as a limit.
            repo.getShareResourceLocalCursor(type, count)
        }
    }
}
