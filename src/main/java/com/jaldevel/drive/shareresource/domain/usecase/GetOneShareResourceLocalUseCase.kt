/*
 * Builds a LiveData holding the one locally stored share resource with a matching id, or null if
 * there is none. When action runs, it reads the current account uid. It then gives CursorLiveData
 * two lambdas: a query against that uid's file URI and a transform that turns the cursor into at
 * most one ShareResourceDataItem.
 */
package com.jaldevel.drive.shareresource.domain.usecase

import android.content.Context
import androidx.lifecycle.LiveData
import com.valnetec.drive.dynamic.business.db.shareresource.ContentProvider
import com.jaldevel.drive.account.AccountManager
import com.jaldevel.drive.common.database.CursorLiveData
import com.jaldevel.drive.dynamic.business.db.shareresource.model.ShareResourceContract
import com.jaldevel.drive.kernel.craft.UseCase
import com.jaldevel.drive.shareresource.model.ShareResourceDataItem
import com.torsavio.kotlin.database.extension.select
import com.torsavio.kotlin.database.extension.toCursor
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.asSequence

@Tag("GetShareResourcesLocalUseCase")
class GetOneShareResourceLocalUseCase(
    context: Context,
    shareResourceId: Long
) : UseCase<LiveData<ShareResourceDataItem?>, () -> LiveData<ShareResourceDataItem?>> {

    /**
     * The uid is read each time action is invoked. The query lambda captures it, so any rerun of
     * that lambda keeps using the same account.
     */
    override val action: () -> LiveData<ShareResourceDataItem?> = {
        val uid = AccountManager.AccountSession.uid
        CursorLiveData(
            transform = { cursor ->
                cursor.asSequence().map {
                    // If the cursor is empty, firstOrNull yields null, and observers receive null.
                    ShareResourceDataItem.fromCursor(it)
                }.firstOrNull()
            }
        ) {
            // The query pairs the id column with shareResourceId and limits the result to one row.
            ContentProvider.fileUri(uid)
                .select()
                .where(
                    ShareResourceContract.id
                ).and(
                    shareResourceId
                ).limit(1).toCursor(context)
        }
    }
}
