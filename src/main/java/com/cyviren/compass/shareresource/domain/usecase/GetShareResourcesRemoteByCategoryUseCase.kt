/*
 * Fetches one page of a category's share resources from the server and reports through finish
 * whether the fetch succeeded. The IShareResource service is looked up by class name through the
 * base activity callback and supplies the LiveData of results. LiveDataUtils.observeResult watches
 * that LiveData, and each non-null result becomes a single true or false.
 */
package com.cyviren.compass.shareresource.domain.usecase

import android.content.Context
import com.jaldevel.drive.common.component.ComponentManager
import com.jaldevel.drive.kernel.craft.UseCase
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.service.Result
import com.torsavio.united.core.os.livedata.LiveDataUtils
import com.cyviren.compass.account.Account
import com.cyviren.compass.login.buildCommonParameters
import com.cyviren.compass.shareresource.domain.IShareResource

/**
 * 获取分类分享资源列表
 */
@Tag("GetShareResourcesRemoteByCategoryUseCase")
@Deprecated("后续迭代没再调用")
class GetShareResourcesRemoteByCategoryUseCase(
    context: Context,
    count: Int = 12,
    categoryId: Long,
    page: Int,
    needSort: Int,
    clearCache: Boolean,
    finish: (Boolean) -> Unit
) : UseCase<Unit, () -> Unit> {
    /**
     * If there is no base activity callback or no IShareResource service, the chain yields null,
     * no request is made, and finish is never called.
     */
    override val action: () -> Unit = {
        (ComponentManager.getInstance().getBaseActivityCallback()
            ?.getService(IShareResource::class.java.name) as IShareResource?)?.let {
            // Common parameters are rebuilt from the account and context on every call, and the
            // other arguments pass through unchanged.
            val categoryShareResourcesLiveData = it
                .getCategoryShareResourcesPageRemote(
                    count = count,
                    categoryId = categoryId,
                    page = page,
                    needSort = needSort,
                    clearCache = clearCache,
                    commonParameters = Account.instance.buildCommonParameters(context)
                )
            LiveDataUtils.observeResult(categoryShareResourcesLiveData) { result ->
                if (result == null) {
                    // A null result neither counts as failure nor calls finish.
                    return@observeResult
                }
                // Only Success reports true, while NetworkError, ServerError and any other Result
                // subtype all report false.
                when (result) {
                    is Result.Success -> finish(true)
                    is Result.NetworkError -> finish(false)
                    is Result.ServerError -> finish(false)
                    else -> finish(false)
                }
            }

        }
    }
}
