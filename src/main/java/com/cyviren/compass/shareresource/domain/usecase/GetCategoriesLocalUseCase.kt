/*
 * Builds a LiveData list of share-resource categories read from local storage through a cursor.
 * Each call of action reads the current access token, makes a new ShareResourcesRepository with
 * it, and returns a new CursorLiveData. That CursorLiveData wraps the repository's all-categories
 * cursor query, and its mapper turns the rows into ShareResourceCategory objects.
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
import com.cyviren.compass.dynamic.business.db.shareresource.model.ShareResourceCategory
import com.cyviren.compass.shareresource.domain.ShareResourcesRepository

private const val CATEGORIES_NUM = 6
@Tag("GetCategoriesLocalUseCase")
class GetCategoriesLocalUseCase(context: Context): UseCase<LiveData<List<ShareResourceCategory>>,
        () -> LiveData<List<ShareResourceCategory>>> {
    /**
     * The query is passed as a lambda rather than run here, so when the cursor is opened is up to
     * CursorLiveData.
     */
    override val action: () -> LiveData<List<ShareResourceCategory>> = {
        val token = Account.accessToken
        val shareResourcesRepository = ShareResourcesRepository(context, token);
        CursorLiveData(
            { cursor ->
                cursor.asSequence().map {
                    // Each cursor row becomes one category, collected in cursor order into an
                    // ArrayList.
                    ShareResourceCategory.fromCursor(it)
                }.toArrayList()
            },
            query = { shareResourcesRepository.getCategoriesAllCursor() }
        )
    }
}
