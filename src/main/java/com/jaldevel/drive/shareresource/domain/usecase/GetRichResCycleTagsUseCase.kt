/*
 * Requests the tag aggregation for rich resources, passing the account's login parameters and the
 * VIP type. The service is resolved through the activity callback, and its Result LiveData is
 * returned as is. The action returns null when no service is available.
 */
package com.jaldevel.drive.shareresource.domain.usecase

import android.content.Context
import androidx.lifecycle.LiveData
import com.jaldevel.drive.account.AccountManager
import com.jaldevel.drive.common.component.ComponentHolder
import com.jaldevel.drive.kernel.craft.UseCase
import com.jaldevel.drive.login.LoginUtils
import com.jaldevel.drive.shareresource.domain.IShareResource
import com.jaldevel.drive.shareresource.model.NewResTagsAggregation
import com.jaldevel.drive.vip.VipManager
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.service.Result

@Tag("GetRichResCycleTagsUseCase")
class GetRichResCycleTagsUseCase(
    context: Context
) : UseCase<LiveData<Result<NewResTagsAggregation>>?,
        () -> LiveData<Result<NewResTagsAggregation>>?> {

    /**
     * VipManager.getVipType() is read each time the action runs. A change in VIP status therefore
     * shows up on the next call.
     */
    override val action: () -> LiveData<Result<NewResTagsAggregation>>? = {
        val shareResource = ComponentHolder.instance
            .activityCallback
            ?.getService(IShareResource::class.java.name)
            as IShareResource?

        shareResource?.getRichResCycleTags(
            params = LoginUtils.createParams(
                AccountManager.AccountSession,
                context
            ),
            vipType = VipManager.getVipType(),
        )
    }
}
