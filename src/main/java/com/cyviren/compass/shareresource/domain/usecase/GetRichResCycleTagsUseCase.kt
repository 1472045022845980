/*
 * Fetches the rich resource cycle tags as LiveData of Result through the IShareResource service
 * from ComponentManager's base activity callback, sending common parameters and
 * VipInfoManager.registerCountryName; it yields null when the callback is absent or the lookup
 * gives null.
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
import com.cyviren.compass.shareresource.model.NewResTagsAggregation
import com.cyviren.compass.vip.VipInfoManager

@Tag("GetRichResCycleTagsUseCase")
class GetRichResCycleTagsUseCase(context: Context) :
    UseCase<LiveData<Result<NewResTagsAggregation>>, () -> LiveData<Result<NewResTagsAggregation>>?> {
    /**
     * Account.instance and registerCountryName are read when the action runs, not when the use
     * case is built.
     */
    override val action: () -> LiveData<Result<NewResTagsAggregation>>? = {
        (ComponentManager.getInstance().getBaseActivityCallback()
            ?.getService(IShareResource::class.java.name) as IShareResource?)
            ?.getRichResCycleTags(
                buildCommonParameters(Account.instance, context),
                VipInfoManager.registerCountryName
            )
    }
}
