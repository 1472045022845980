/*
 * Exposes, as a LiveData, whether the current account's share-resource table holds any rows. Each
 * call of action reads AccountManager.uid, then builds a CursorLiveData whose cursor lambda runs a
 * single count query against ContentProvider.SHARE_RESOURCES(uid) and whose transform turns that
 * count into a Boolean.
 */
package com.jaldevel.drive.shareresource.domain.usecase

import android.content.Context
import androidx.lifecycle.LiveData
import com.valnetec.drive.dynamic.business.db.shareresource.ContentProvider
import com.jaldevel.drive.account.AccountManager
import com.jaldevel.drive.common.database.CursorLiveData
import com.jaldevel.drive.kernel.craft.UseCase
import com.torsavio.kotlin.database.Column
import com.torsavio.kotlin.database.extension.select
import com.torsavio.kotlin.database.extension.toCursor
import com.torsavio.kotlin.extension.Tag

/**
 * 获取本地是否有预携带数据的 UseCase
 */
@Tag("GetHasShareResourceLocalUseCase")
class GetHasShareResourceLocalUseCase(context: Context) : UseCase<LiveData<Boolean>, () -> LiveData<Boolean>> {

    /**
     * The uid is captured when action runs, so a later account switch needs a new call; a count of
     * 0 gives false, 3 gives true.
     */
    override val action: () -> LiveData<Boolean> = {
        val uid = AccountManager.uid
        CursorLiveData(
            transform = {
                // 第一列为记录数
                it.getInt(0) > 0
            },
            cursor = {
                ContentProvider.SHARE_RESOURCES(uid)
                    .select(Column("*").count())
                    .toCursor(context)
            }
        )
    }
}
