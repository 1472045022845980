/*
 * Builds a LiveData of share resource categories read from the local repository of the current
 * account. Each call to action creates a new ShareResourcesRepository for AccountManager.uid and a
 * new CursorLiveData. The cursor from getCategoriesAllCursor is mapped row by row through
 * ShareResourceCategory.fromCursor into an ArrayList.
 */
package com.jaldevel.drive.shareresource.domain.usecase

import android.content.Context
import androidx.lifecycle.LiveData
import com.jaldevel.drive.account.AccountManager
import com.jaldevel.drive.common.database.CursorLiveData
import com.jaldevel.drive.dynamic.business.db.shareresource.model.ShareResourceCategory
import com.jaldevel.drive.kernel.craft.UseCase
import com.jaldevel.drive.shareresource.domain.ShareResourcesRepository
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.asSequence
import com.torsavio.kotlin.extension.toArrayList

@Tag("GetCategoriesLocalUseCase")
class GetCategoriesLocalUseCase(context: Context)
    : UseCase<LiveData<List<ShareResourceCategory>>, () -> LiveData<List<ShareResourceCategory>>> {
    /**
     * The repository is built inside the lambda, so the uid is read each time action runs, not
     * when the use case is constructed.
     */
    override val action: () -> LiveData<List<ShareResourceCategory>> = {
        val repository = ShareResourcesRepository(context, AccountManager.uid)
        CursorLiveData(
            convert = {
                return@CursorLiveData it.asSequence().map { ShareResourceCategory.fromCursor(it) }.toArrayList()
            },
            queryOnThread = {
               return@CursorLiveData repository.getCategoriesAllCursor()
            },
        )
    }
}

private const val CATEGORIES_NUM = 6
