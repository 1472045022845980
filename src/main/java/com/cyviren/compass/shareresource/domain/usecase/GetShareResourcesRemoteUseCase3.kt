/*
 * Follows the same lookup-and-forward pattern, but calls getShareResourcesPageRemote3 with fewer
 * arguments: there is no type, area flag or cache pair. The action returns null when the activity
 * callback or the service is missing. Otherwise it returns the service's LiveData as is.
 */
package com.cyviren.compass.shareresource.domain.usecase

import android.content.Context
import androidx.lifecycle.LiveData
import com.jaldevel.drive.common.component.ComponentManager
import com.jaldevel.drive.kernel.craft.UseCase
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.service.Result
import com.cyviren.compass.account.Account
import com.cyviren.compass.login.buildCommonParameters
import com.cyviren.compass.shareresource.domain.IShareResource
import com.cyviren.compass.shareresource.domain.job.server.response.ShareResourcesResponse

@Tag("GetShareResourcesRemoteUseCase3")
internal class GetShareResourcesRemoteUseCase3(
    context: Context,
    count: Int = REMOTE_COUNT_ONE_FETCH,
    page: Int,
    needSort: Int,
    year: String = "",
    resourceCategory: String = "",
) : UseCase<LiveData<Result<ShareResourcesResponse>>, () -> LiveData<Result<ShareResourcesResponse>>?> {

    /**
     * The common parameters are rebuilt from Account and context on every invocation, so they
     * reflect the account state at call time.
     */
    override val action: () -> LiveData<Result<ShareResourcesResponse>>? = {
        ComponentManager.instance.activityCallback
            ?.getService(IShareResource::class.java.name)
            ?.let {
                (it as IShareResource)
                    .getShareResourcesPageRemote3(
                        count, page, needSort, year, resourceCategory,
                        buildCommonParameters(Account, context)
                    )
            }
    }

}
