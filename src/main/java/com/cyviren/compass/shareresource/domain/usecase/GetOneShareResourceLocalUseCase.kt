/*
 * Loads a single share resource from a local content provider as a LiveData. The query resolves a
 * shard URI for the current account. It then matches shareResourceId against keyColumn, which is
 * the resource id by default, and limits the result to one row. If no shard URI resolves, the
 * query returns no cursor. If no row matches, convert yields null.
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
import com.torsavio.kotlin.extension.asSequence
import com.cyviren.compass.account.Account
import com.cyviren.compass.dynamic.business.db.shareresource.model.ShareResourceContract
import com.cyviren.compass.shareresource.model.ShareResourceDataItem
import com.cyviren.compass.util.ShardUriLoader

/**
 * 从本地数据库获取一1个分享资源信息
 */
@Tag("GetShareResourcesLocalUseCase")
class GetOneShareResourceLocalUseCase(
    context: Context,
    shareResourceId: Long,
    // The column that shareResourceId is matched against: the resource id, or e.g. the share id.
    keyColumn: Column = ShareResourceContract.ID,
) :
    UseCase<LiveData<ShareResourceDataItem>, () -> LiveData<ShareResourceDataItem>> {
    /**
     * The access token is read once per invocation and used to build the per-account URI.
     */
    override val action: () -> LiveData<ShareResourceDataItem> = {
        val uid = Account.accessToken
        CursorLiveData(
            convert = {
                it.asSequence()
                    .map {
                        // With the query limited to one row, at most one item is mapped, and an
                        // empty cursor makes convert return null.
                        ShareResourceDataItem.fromCursor(it)
                    }.firstOrNull()
            },
            query = {
                val shareResourceUri = ShardUriLoader.getShardUri(
                    CONTENT_PROVIDER_PATH, V_SHARERESOURCE_FILE)
                if (shareResourceUri == null) {
                    // Taken when getShardUri cannot resolve a URI for the provider path and view
                    // name.
                    null
                } else {
                    // shareResourceUri is called with uid to get the account-specific URI before
                    // the select is built.
                    shareResourceUri(uid)
                        .select()
                        .where(keyColumn)
                        .and(shareResourceId)
                        .limit(1)
                        .toCursor(context)
                }
            }
        )
    }
}

/**
 * Second argument to getShardUri, naming the view to resolve under the provider path.
 */
private const val V_SHARERESOURCE_FILE = "V_SHARERESOURCE_FILE"

/**
 * Provider path passed as the first argument to getShardUri.
 */
private const val CONTENT_PROVIDER_PATH = "com.cyviren.compass.dynamic.business.db.shareresource"
