/*
 * Requests one page of rich share resources from the remote service. The request is filtered by
 * resource type, hot-order type and extId. The constructor values are stored as private properties
 * and passed by name to getRichShareResourcesPageRemote, along with login parameters built at call
 * time.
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

/**
 * count defaults to 12 items per page. Because it is not the last parameter, callers using
 * defaults must pass the later arguments by name.
 */
@Tag("GetRichResourcesRemoteUseCase")
class GetRichResourcesRemoteUseCase(
    context: Context,
    private val resType: Int,
    private val count: Int = 12,
    private val page: Int,
    private val hotOrderType: String,
    private val extId: Int
) : UseCase<LiveData<Result<ShareResourcesResponse>>?,
        () -> LiveData<Result<ShareResourcesResponse>>?> {

    /**
     * The action returns null when the activity callback or IShareResource service is missing;
     * otherwise it returns the service's Result LiveData untouched.
     */
    override val action: () -> LiveData<Result<ShareResourcesResponse>>? = {
        val shareResource = ComponentHolder.instance
            .activityCallback
            ?.getService(IShareResource::class.java.name)
            as IShareResource?

        shareResource?.getRichShareResourcesPageRemote(
            resType = resType,
            count = count,
            page = page,
            hotOrderType = hotOrderType,
            extId = extId,
            params = LoginUtils.createParams(
                AccountManager.AccountSession,
                context
            )
        )
    }
}
