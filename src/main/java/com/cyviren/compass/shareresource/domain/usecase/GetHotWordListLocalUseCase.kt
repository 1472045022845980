/*
 * Builds a LiveData of search hot words from the local share-resource database, mapping each
 * cursor row to its addition text. When the query returns no rows, the device default hot words
 * are emitted instead, so observers get a fallback list rather than an empty one.
 */
package com.cyviren.compass.shareresource.domain.usecase

import android.content.Context
import androidx.lifecycle.LiveData
import com.jaldevel.drive.common.database.CursorLiveData
import com.jaldevel.drive.kernel.craft.UseCase
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.asSequence
import com.torsavio.kotlin.extension.toArrayList
import com.cyviren.compass.account.Account
import com.cyviren.compass.dynamic.business.db.shareresource.model.ShareResourceSearchHotWord
import com.cyviren.compass.shareresource.domain.ShareResourcesRepository
import com.cyviren.compass.util.DeviceUtil

/**
 * 从本地数据库获取搜索词列表、默认词
 */
@Tag("GetShareResourcesHomeCardUseCase")
class GetHotWordListLocalUseCase(context: Context) :
    UseCase<LiveData<List<String>>, () -> LiveData<List<String>>> {
    /**
     * Each invocation creates a new repository bound to the access token read at that moment.
     */
    override val action: () -> LiveData<List<String>> = {
        val repository = ShareResourcesRepository(
            context = context,
            uid = Account.accessToken
        )
        CursorLiveData(
            convert = { cursor ->
                val result = cursor.asSequence()
                    .map {
                        // Only the addition field of each row is kept, in cursor order.
                        ShareResourceSearchHotWord.fromCursor(it).addition
                    }.toArrayList()
                result.ifEmpty {
                    // ifEmpty returns this default list only when the mapped list has no elements.
                    DeviceUtil.getDefaultHotWords(context)
                }
            },
            query = {
                repository.getHotWordsCursor(HOT_WORDS_NUM)
            }
        )
    }
}

/**
 * Passed to getHotWordsCursor as the number of hot words to query.
 */
private const val HOT_WORDS_NUM = 10
