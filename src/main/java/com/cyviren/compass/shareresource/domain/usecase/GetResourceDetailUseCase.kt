/*
 * Fetches one shared resource's detail as LiveData of Result through the IShareResource service
 * looked up from ComponentManager's base activity callback, always passing common parameters built
 * from Account.instance and the context. If the callback is absent or the lookup gives null, the
 * action yields null instead of LiveData.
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
import com.cyviren.compass.shareresource.domain.job.server.response.ShareResourcesDetailResponse

/**
 * With messageId empty and resourcesId "r1", the action calls getResourceDetailByResourceId("r1",
 * ...); with any non-empty messageId, resourcesId is ignored.
 */
@Tag("GetResourceDetailUseCase")
internal class GetResourceDetailUseCase(
    context: Context,
    messageId: String,
    resourcesId: String
) : UseCase<LiveData<Result<ShareResourcesDetailResponse>>, () -> LiveData<Result<ShareResourcesDetailResponse>>?> {
    /**
     * Service lookup and parameters are built on each invocation, so they reflect Account.instance
     * at call time, not at construction.
     */
    override val action: () -> LiveData<Result<ShareResourcesDetailResponse>>? = {
        // Without a message id the detail is looked up by the resource id alone
        if (messageId.isEmpty()) {
            (ComponentManager
                .getInstance().getBaseActivityCallback()
                ?.getService(IShareResource::class.java.name) as IShareResource?)
                ?.getResourceDetailByResourceId(
                    resourcesId,
                    buildCommonParameters(Account.instance, context)
                )
        } else {
            (ComponentManager
                .getInstance().getBaseActivityCallback()
                ?.getService(IShareResource::class.java.name) as IShareResource?)
                ?.getResourceDetail(
                    messageId,
                    buildCommonParameters(Account.instance, context)
                )
        }
    }
}
