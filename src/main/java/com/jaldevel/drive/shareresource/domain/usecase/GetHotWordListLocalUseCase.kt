/*
 * Exposes locally stored hot search words for the current account as LiveData, falling back to
 * default words when none are stored. Each call creates a ShareResourcesRepository bound to the
 * current uid and passes HOT_WORDS_NUM to its hot-words cursor, which feeds a CursorLiveData. The
 * transform maps every row to a word and substitutes the FeatureSwitch defaults when the result is
 * empty.
 */
package com.jaldevel.drive.shareresource.domain.usecase

import android.content.Context
import androidx.lifecycle.LiveData
import com.jaldevel.drive.account.AccountManager
import com.jaldevel.drive.common.database.CursorLiveData
import com.jaldevel.drive.dynamic.business.db.shareresource.model.ShareResourceSearchHotWord
import com.jaldevel.drive.kernel.craft.UseCase
import com.jaldevel.drive.shareresource.domain.ShareResourcesRepository
import com.jaldevel.drive.util.FeatureSwitch
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.asSequence
import com.torsavio.kotlin.extension.toArrayList

/**
 * Number of hot words requested from the repository's cursor query.
 */
private const val HOT_WORDS_NUM = 10

/**
 * 获取本地热词列表的 UseCase，本地为空时使用默认热词
 */
@Tag("GetShareResourcesHomeCardUseCase")
class GetHotWordListLocalUseCase(context: Context) : UseCase<LiveData<List<String>>, () -> LiveData<List<String>>> {

    override val action: () -> LiveData<List<String>> = {
        val uid = AccountManager.uid
        val repository = ShareResourcesRepository(context = context, uid = uid)
        CursorLiveData(
            transform = { cursor ->
                cursor.asSequence().map {
                    // Each row is parsed into a ShareResourceSearchHotWord and only its addition
                    // value is kept.
                    ShareResourceSearchHotWord.createFromCursor(it).addition
                }.toArrayList().run {
                    // An empty cursor, such as no stored rows for this uid, gives an empty list
                    // and triggers the fallback.
                    if (this.isEmpty()) {
                        FeatureSwitch.getDefaultHotWords(context)
                    } else {
                        // Any non-empty list, even a single word, is returned as read, without
                        // being padded with defaults.
                        this
                    }
                }
            },
            cursor = {
                repository.getHotWordsCursor(HOT_WORDS_NUM)
            }
        )
    }
}
