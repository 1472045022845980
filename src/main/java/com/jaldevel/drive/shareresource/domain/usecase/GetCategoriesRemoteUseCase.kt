/*
 * Asks the IShareResource service, found through the base activity callback, for categories and
 * reports the outcome through finish. The request carries a guid built from the account manager
 * and context. finish gets true only for Result.Success and false for any other result. If the
 * callback, the service or the returned LiveData is null, nothing is observed and finish is not
 * called.
 */
package com.jaldevel.drive.shareresource.domain.usecase

import android.content.Context
import com.jaldevel.drive.account.AccountManager
import com.jaldevel.drive.common.component.ComponentHolder
import com.jaldevel.drive.kernel.craft.UseCase
import com.jaldevel.drive.login.LoginUtils
import com.jaldevel.drive.shareresource.domain.IShareResource
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.service.Result
import com.torsavio.united.core.os.livedata.observeValue

@Tag("GetCategoriesRemoteUseCase")
@Deprecated("后续迭代没再调用，改为getResCycleTags")
class GetCategoriesRemoteUseCase(context: Context, finish: (Boolean) -> Unit) : UseCase<Unit, () -> Unit> {

    override val action: () -> Unit = {
        ComponentHolder.getInstance().getBaseActivityCallback()
            ?.getService(IShareResource::class.java.name)
            ?.let {
            it.getCategories(
                guid = LoginUtils.getRequestParams(AccountManager, context))
                ?.observeValue {
                    // A null value is skipped, so finish runs only once a non-null result arrives.
                    it ?: return@observeValue
                    when (it) {
                        is Result.Success -> {
                            finish(true)
                        }
                        is Result.NetworkError -> {  // 网络失败
                            finish(false)
                        }
                        is Result.ServerError -> {
                            finish(false)
                        }
                        else -> {
                            finish(false)
                        }
                    }
                }
        }
    }

}
