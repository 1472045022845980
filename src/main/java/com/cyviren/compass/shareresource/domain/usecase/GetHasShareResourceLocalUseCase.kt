/*
 * Exposes whether the current account's share-resource shard holds any rows, as LiveData<Boolean>.
 * The query lambda resolves a shard URI for V_SHARERESOURCE_FILE, selects COUNT(*) and turns the
 * result into a cursor. CursorLiveData passes that cursor to convert.
 */
package com.cyviren.compass.shareresource.domain.usecase

import android.content.Context
import androidx.lifecycle.LiveData
import com.jaldevel.drive.common.database.CursorLiveData
import com.jaldevel.drive.kernel.craft.UseCase
import com.torsavio.kotlin.database.Column
import com.torsavio.kotlin.database.extension.select
import com.torsavio.kotlin.database.extension.toCursor
import com.torsavio.kotlin.extension.Tag
import com.cyviren.compass.account.Account
import com.cyviren.compass.util.getShardUri

private const val CONTENT_PROVIDER_PATH = "com.cyviren.compass.dynamic.business.db.shareresource"
private const val V_SHARERESOURCE_FILE = "V_SHARERESOURCE_FILE"

@Tag("GetHasShareResourceLocalUseCase")
class GetHasShareResourceLocalUseCase(context: Context) :
    UseCase<LiveData<Boolean>, () -> LiveData<Boolean>> {

    override val action: () -> LiveData<Boolean> = {
        val uid = Account.getAccessToken()
        CursorLiveData<Boolean>(query = {
            val uri = getShardUri(CONTENT_PROVIDER_PATH, V_SHARERESOURCE_FILE)?.invoke(uid)
            uri?.select(
                Column("*").count(),
            )?.toCursor(context)
        }, convert = {
            it.getInt(0) > 0
        })
    }
}
