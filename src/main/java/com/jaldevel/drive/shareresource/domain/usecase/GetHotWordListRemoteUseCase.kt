/*
 * Requests hot words from the server through the IShareResource service and reports the outcome
 * through the finish callback given to the constructor. The service is looked up from
 * ComponentHolder's activity callback; if it is absent, action does nothing and finish is never
 * called.
 */
package com.jaldevel.drive.shareresource.domain.usecase

import android.content.Context
import com.jaldevel.drive.account.AccountManager
import com.jaldevel.drive.common.component.ComponentHolder
import com.jaldevel.drive.kernel.craft.UseCase
import com.jaldevel.drive.login.createRequestParams
import com.jaldevel.drive.shareresource.domain.IShareResource
import com.jaldevel.drive.shareresource.domain.job.server.response.ShareResourcesHotWordsResponse
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.service.Result
import com.torsavio.united.core.os.livedata.observe

/**
 * 从服务端拉取热词的 UseCase，结果通过 finish 回调
 */
@Tag("GetHotWordListRemoteUseCase")
class GetHotWordListRemoteUseCase(
    context: Context,
    finish: (succ: Boolean) -> Unit
) : UseCase<Unit, () -> Unit> {

    /**
     * action returns at once; finish runs later, once per non-null emission of the observed
     * LiveData.
     */
    override val action: () -> Unit = {
        val shareResourceService =
            ComponentHolder.instance.activityCallback?.getService(IShareResource::class.java.name) as? IShareResource
        shareResourceService?.getHotWords(AccountManager.createRequestParams(context))?.observe {
            // Null emissions are ignored, so finish is only called once a real Result arrives.
            if (it == null) {
                return@observe
            }
            // Only Success maps to true; NetworkError, ServerError and any other Result all report
            // false.
            when (it) {
                is Result.Success -> {
                    finish(true)
                }

                is Result.NetworkError -> {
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
