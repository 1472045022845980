/*
 * Asks the share-resource service to fetch categories with the common request parameters built
 * from Account and context. The outcome is reported through finish. The service is looked up by
 * its class name through ComponentManager's base activity callback. If the callback or service is
 * absent, or getCategories returns null, nothing runs and finish is never called.
 */
package com.cyviren.compass.shareresource.domain.usecase

import android.content.Context
import com.jaldevel.drive.common.component.ComponentManager
import com.jaldevel.drive.kernel.craft.UseCase
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.service.Result
import com.torsavio.united.core.os.livedata.observeOnce
import com.cyviren.compass.account.Account
import com.cyviren.compass.login.buildCommonParameters
import com.cyviren.compass.shareresource.domain.IShareResource

@Tag("GetCategoriesRemoteUseCase")
@Deprecated("后续迭代没再调用，改为getResCycleTags")
class GetCategoriesRemoteUseCase(context: Context, finish: ((success: Boolean) -> Unit)):
        UseCase<Unit, () -> Unit> {
    /**
     * The cast is nullable, so a missing service or a service of another type silently skips the
     * whole request.
     */
    override val action: () -> Unit = {
        (ComponentManager.getInstance().getBaseActivityCallback()
            ?.getService(IShareResource::class.java.name) as IShareResource?)?.let {
            it.getCategories(buildCommonParameters(Account, context))
                ?.observeOnce(onComplete =  { categoryResults ->
                    when(categoryResults) {
                        // A null result is ignored and finish is not called for it.
                        null -> {}
                        is Result.Success -> {
                            finish(true)
                        }
                        is Result.NetworkError -> {
                            // Network errors, server errors and any other result all report false,
                            // so callers cannot tell the failure kinds apart.
                            finish(false)
                        }
                        is Result.ServerError -> {
                            finish(false)
                        }
                        else -> {
                            finish(false)
                        }
                    }
                })
        }
    }
}
