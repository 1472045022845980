package com.jaldevel.drive.shareresource.domain.usecase

import android.content.Context
import androidx.lifecycle.LiveData
import com.jaldevel.drive.account.AccountManager
import com.jaldevel.drive.common.component.ComponentHolder
import com.jaldevel.drive.kernel.craft.UseCase
import com.jaldevel.drive.login.LoginUtils
import com.cyviren.compass.shareresource.domain.IShareResource
import com.cyviren.compass.shareresource.domain.job.server.response.ShareResourcesResponse
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.service.Result

@Tag("GetUserProfileRichResourcesRemoteUseCase")
class GetUserProfileRichResourcesRemoteUseCase(
    context: Context,
    private val page: Int,
    private val count: Int = REMOTE_COUNT_ONE_FETCH,
    private val profileId: String,
    private val profileType: String,
) : UseCase<LiveData<Result<ShareResourcesResponse>>?, () -> LiveData<Result<ShareResourcesResponse>>?> {
    /**
     * Null when the service cannot be resolved. The token is fetched per invocation. The count
     * defaults to 12 per page.
     */
    override val action: () -> LiveData<Result<ShareResourcesResponse>>? = {
        val shareResource = ComponentHolder.getInstance().getBaseActivityCallback()
            ?.getService(IShareResource::class.java.name) as IShareResource?
        shareResource?.getUserProfileInfo(
            LoginUtils.getOneTimeToken(AccountManager.AccountSession, context),
            page,
            count,
            profileId, profileType
        )
    }
}
