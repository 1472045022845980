/*
 * Requests one page of share resources for a category from the IShareResource component and
 * reports the outcome as a Boolean through finish. Each time action runs, it looks up the
 * component from the current activity callback and calls the page request with the current account
 * info. It then observes the returned LiveData through LiveDataUtils.observeResult, and only a
 * Success result maps to true.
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
import com.torsavio.united.core.os.livedata.LiveDataUtils

@Tag("GetShareResourcesRemoteByCategoryUseCase")
@Deprecated(message = "后续迭代没再调用")
class GetShareResourcesRemoteByCategoryUseCase(
    context: Context,
    count: Int = 12,
    categoryId :Long,
    page: Int,
    needSort :Int,
    clearCache:Boolean,
    finish: (Boolean) -> Unit
) : UseCase<Unit, () -> Unit>{

    /**
     * If there is no activity callback or the service lookup yields null, the block does nothing
     * and finish is never invoked.
     */
    override val action: () -> Unit = {
        val shareResourcesComponent =
            ComponentHolder.getInstance().getActivityCallback()?.getService(IShareResource::class.java.name) as IShareResource?
        shareResourcesComponent?.let {
            // Account info is built from the session and context at the moment the action runs;
            // count defaults to 12.
            val liveData = shareResourcesComponent.getCategoryShareResourcesPageRemote(
                count,
                categoryId,
                page,
                needSort,
                clearCache,
                LoginUtils.getAccountInfo(AccountManager.AccountSession, context)
            )
            // A null LiveData from the component also leaves finish uncalled.
            liveData?.let {
                // A null result is skipped, so finish only reacts to non-null Result values.
                // NetworkError, ServerError and any other Result subtype all report false.
                LiveDataUtils.observeResult(it, onResponse = {result ->
                    result ?: return@observeResult
                    when (result) {
                        is Result.Success -> {
                            finish.invoke(true)
                        }
                        is Result.NetworkError -> {
                            finish.invoke(false)
                        }
                        is Result.ServerError -> {
                            finish.invoke(false)
                        }
                        else -> {
                            finish.invoke(false)
                        }
                    }
                })
            }
        }
    }
}
