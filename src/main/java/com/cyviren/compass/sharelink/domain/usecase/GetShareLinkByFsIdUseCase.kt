/*
 * Exposes the share links attached to one file, identified by fsId, as a LiveData list, mapping
 * each cursor row through ShareLink.fromCursor.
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
import com.torsavio.kotlin.extension.invoke
import com.cyviren.compass.account.Account
import com.cyviren.compass.sharelink.model.ShareLink
import com.cyviren.compass.sharelink.model.ShareLinkContract
import com.cyviren.compass.sharelink.model.ShareLinkFileContract

@Tag("GetShareLinkByFsIdUseCase")
class GetShareLinkByFsIdUseCase(
    context: Context,
    fsId: Long
) : UseCase<LiveData<List<ShareLink>>, () -> LiveData<List<ShareLink>>> {

    /**
     * The access token is read once per call and picks which account's URI is queried. Rows come
     * back with the highest C_TIME first and are grouped by share ID, so a share linked to the
     * file more than once appears as one entry.
     */
    override val action: () -> LiveData<List<ShareLink>> = {
        val uid = Account.accessToken
        CursorLiveData({ cursor ->
            cursor.asSequence().map { ShareLink.fromCursor(it) }.toList()
        }, query = {
            ShareLinkFileContract.fileShareLinkUri(uid)("#")(fsId).select()
                .desc(ShareLinkContract.C_TIME)
                .groupBy(ShareLinkContract.ID).toCursor(context)
        })
    }
}
