/*
 * Fetches the aggregated resource tags. It resolves IShareResource through ComponentManager and
 * calls getTags with common parameters built from Account and the given context.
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

@Tag("GetTagsUseCase")
class GetTagsUseCase(
    context: Context
) : UseCase<LiveData<Result<NewResTagsAggregation>>, () -> LiveData<Result<NewResTagsAggregation>>?> {

    /**
     * Evaluates to null when no activity callback or service is registered. Otherwise it returns
     * the service's LiveData directly, without relaying it through a holder of its own.
     */
    override val action: () -> LiveData<Result<NewResTagsAggregation>>? = {
        ComponentManager.instance.activityCallback
            ?.getService(IShareResource::class.java.name)
            ?.let { serviceForComponent -> (serviceForComponent as IShareResource) }
            ?.getTags(buildCommonParameters(Account, context))
    }

}
