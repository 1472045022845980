/*
 * Requests one page of share resources from the share-resource service, using the filters given at
 * construction and a one-time login token read on every call, and hands back the service's
 * LiveData of the result, or null.
 */
package com.jaldevel.drive.shareresource.domain.usecase

import android.content.Context
import androidx.lifecycle.LiveData
import com.jaldevel.drive.account.AccountManager
import com.jaldevel.drive.common.component.ComponentHolder
import com.jaldevel.drive.kernel.craft.UseCase
import com.jaldevel.drive.login.LoginUtils
import com.jaldevel.drive.shareresource.domain.IShareResource
import com.jaldevel.drive.shareresource.domain.job.server.response.ShareResourcesResponse
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.service.Result

@Tag("GetShareResourcesRemoteUseCase3")
class GetShareResourcesRemoteUseCase3(
    context: Context,
    count: Int = REMOTE_COUNT_ONE_FETCH,
    page: Int,
    needSort: Int,
    year: String = "",
    resourceCategory: String = "",
) : UseCase<LiveData<Result<ShareResourcesResponse>>?, () -> LiveData<Result<ShareResourcesResponse>>?> {
    /**
     * The constructor values are captured here, so every invocation repeats the same request;
     * another page needs a new instance. Null when there is no activity callback or it yields no
     * IShareResource.
     */
    override val action: () -> LiveData<Result<ShareResourcesResponse>>? = {
        val shareResource = ComponentHolder.getInstance().getBaseActivityCallback()
            ?.getService(IShareResource::class.java.name) as IShareResource?
        shareResource?.getShareResourcesPageRemote3(
            count,
            page,
            needSort,
            year,
            resourceCategory,
            LoginUtils.getOneTimeToken(
                AccountManager.AccountSession,
                context
            )
        )
    }
}
