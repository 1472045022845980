/*
 * Loads the details of one shared resource through the IShareResource service. A message id takes
 * priority over a resource id. The action returns the service's Result LiveData unchanged, or null
 * when the activity callback or the service is unavailable. Both branches send login parameters
 * built from the current account session.
 */
package com.jaldevel.drive.shareresource.domain.usecase

import android.content.Context
import androidx.lifecycle.LiveData
import com.jaldevel.drive.account.AccountManager
import com.jaldevel.drive.common.component.ComponentHolder
import com.jaldevel.drive.kernel.craft.UseCase
import com.jaldevel.drive.login.LoginUtils
import com.jaldevel.drive.shareresource.domain.IShareResource
import com.jaldevel.drive.shareresource.domain.job.server.response.ShareResourcesDetailResponse
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.service.Result

/**
 * 获取资源详情
 *
 * @param context 上下文
 * @param messageId messageId
 * @param resourcesId resourcesId
 */
@Tag("GetResourceDetailUseCase")
class GetResourceDetailUseCase(
    context: Context,
    messageId: String,
    resourcesId: String
) : UseCase<LiveData<Result<ShareResourcesDetailResponse>>?,
        () -> LiveData<Result<ShareResourcesDetailResponse>>?> {

    /**
     * The lookup happens on each call, so the service returned by the current activity callback is
     * used.
     */
    override val action: () -> LiveData<Result<ShareResourcesDetailResponse>>? = {
        val shareResource = ComponentHolder.instance
            .activityCallback
            ?.getService(IShareResource::class.java.name)
            as IShareResource?

        if (messageId.isEmpty()) {
            // An empty messageId selects lookup by resource id. For example, messageId "" with
            // resourcesId "r1" calls getResourceDetailByResourceId("r1", ...).
            shareResource?.getResourceDetailByResourceId(
                resourcesId = resourcesId,
                params = LoginUtils.createParams(
                    AccountManager.AccountSession,
                    context
                )
            )
        } else {
            // Any non-empty messageId wins, and resourcesId is ignored in this branch.
            shareResource?.getResourceDetail(
                messageId = messageId,
                params = LoginUtils.createParams(
                    AccountManager.AccountSession,
                    context
                )
            )
        }
    }
}
