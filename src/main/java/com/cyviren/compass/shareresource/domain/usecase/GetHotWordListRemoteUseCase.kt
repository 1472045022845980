/*
 * Looks up the IShareResource service through the component manager's activity callback, asks it
 * to fetch hot words from the server, and reports the outcome through finish. A Success result
 * reports true, and any other non-null result reports false. If the callback, the service or the
 * LiveData returned by getHotWords is null, nothing is observed and finish is never called.
 */
package com.cyviren.compass.shareresource.domain.usecase

import android.content.Context
import com.jaldevel.drive.common.component.ComponentManager
import com.jaldevel.drive.kernel.craft.UseCase
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.service.Result
import com.torsavio.united.core.os.livedata.observeValue
import com.cyviren.compass.account.Account
import com.cyviren.compass.login.buildCommonParameters
import com.cyviren.compass.shareresource.domain.IShareResource
import com.cyviren.compass.shareresource.domain.job.server.response.ShareResourcesHotWordsResponse

/**
 * 从服务器端获取搜索词列表、默认词
 */
@Tag("GetHotWordListRemoteUseCase")
class GetHotWordListRemoteUseCase(context: Context, finish: (Boolean) -> Unit) :
    UseCase<Unit, () -> Unit> {
    /**
     * The response body is not used here; only success or failure reaches finish.
     */
    override val action: () -> Unit = {
        ComponentManager.getInstance().getBaseActivityCallback()
            ?.getService(IShareResource::class.java.name)
            ?.let {
                (it as IShareResource).getHotWords(
                    commonParameters = buildCommonParameters(Account, context)
                )?.let { stateData: androidx.lifecycle.LiveData<Result<ShareResourcesHotWordsResponse>> ->
                    stateData.observeValue(result = { result ->
                        when (result) {
                            // A null emission is ignored without calling finish.
                            null -> {
                            }
                            is Result.Success -> finish(true)
                            is Result.NetworkError -> finish(false)
                            is Result.ServerError -> finish(false)
                            else -> {
                                // Any Result subtype not matched above is also reported as
                                // failure.
                                finish(false)
                            }
                        }
                    })
                }
            }
    }
}
