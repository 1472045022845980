/*
 * Builds a deferred request for one page of share resources. Each call to action looks up the
 * IShareResource service through ComponentManager and forwards the constructor arguments together
 * with common parameters. Nothing runs at construction, and each invocation repeats both the
 * lookup and the request. The result is null when there is no activity callback or no registered
 * service.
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
import com.cyviren.compass.shareresource.model.ShareResourceDataItem

/**
 * The constructor arguments are not kept as properties and exist only inside the action closure.
 * Different paging or filters therefore need a new instance.
 */
@Tag("GetShareResourcesRemoteUseCase2")
@Deprecated("从PavoBox 3.5.0改为GetShareResourcesRemoteUseCase3")
internal class GetShareResourcesRemoteUseCase2(
    context: Context,
    count: Int = REMOTE_COUNT_ONE_FETCH,
    page: Int,
    needAreaData: Int,
    needSort: Int,
    year: String = "",
    resourceCategory: String = "",
    clearCache: Pair<Boolean, Boolean>,
    type: Int = ShareResourceDataItem.ShareResourceType.MIX_MOVIE_SERIES.type
) : UseCase<LiveData<Result<ShareResourcesResponse>>, () -> LiveData<Result<ShareResourcesResponse>>?> {

    /**
     * clearCache and the default mixed movie/series type are passed through unchanged. The cast
     * assumes that whatever is registered under the IShareResource name implements that interface.
     */
    override val action: () -> LiveData<Result<ShareResourcesResponse>>? = {
        ComponentManager.instance.activityCallback
            ?.getService(IShareResource::class.java.name)
            ?.let {
                (it as IShareResource)
                    .getShareResourcesPageRemote(
                        type, count, page, needAreaData, needSort, year, resourceCategory, clearCache,
                        buildCommonParameters(Account, context)
                    )
            }
    }

}
