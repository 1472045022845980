/*
 * Exposes the account's share links as a LiveData list built from a cursor query, with each row
 * mapped through ShareLink.fromCursor and ordered by C_TIME descending.
 */
package com.cyviren.compass.sharelink.domain.usecase

import android.content.Context
import androidx.lifecycle.LiveData
import com.jaldevel.drive.common.database.CursorLiveData
import com.jaldevel.drive.kernel.craft.UseCase
import com.torsavio.kotlin.database.extension.select
import com.torsavio.kotlin.database.extension.toCursor
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.asSequence
import com.cyviren.compass.account.Account
import com.cyviren.compass.sharelink.model.ShareLink
import com.cyviren.compass.sharelink.model.ShareLinkContract

@Tag("GetShareLinkListUseCase")
class GetShareLinkListUseCase(
    context: Context,
    shareId: Long? = null
) : UseCase<LiveData<List<ShareLink>>, () -> LiveData<List<ShareLink>>> {

    /**
     * The access token is read when the action runs, not when the use case is built, so the URI
     * follows the account current at that moment. A null shareId, the default, returns every share
     * link of that account.
     */
    override val action: () -> LiveData<List<ShareLink>> = {
        val uid = Account.accessToken
        CursorLiveData({ cursor ->
            cursor.asSequence().map { ShareLink.fromCursor(it) }.toList()
        }, query = {
            var query = ShareLinkContract.shareLinkUri(uid).select()
            // Restrict to a single share when an id is given
            if (shareId != null) {
                query = query.where(ShareLinkContract.ID).and(shareId)
            }
            query.desc(ShareLinkContract.C_TIME).toCursor(context)
        })
    }
}
