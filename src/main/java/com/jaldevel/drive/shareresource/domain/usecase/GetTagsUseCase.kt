/*
 * Fetches the resource tag aggregation from the share-resource service, authenticated by a
 * one-time token built from the account session and the given context.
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
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.service.Result

@Tag("GetTagsUseCase")
class GetTagsUseCase(
    context: Context,
) : UseCase<LiveData<Result<NewResTagsAggregation>>?, () -> LiveData<Result<NewResTagsAggregation>>?> {
    /**
     * Null when the service can't be resolved; otherwise the service's LiveData is returned as is,
     * so failures arrive inside it as non-success Result values.
     */
    override val action: () -> LiveData<Result<NewResTagsAggregation>>? = {
        val shareResource = ComponentHolder.getInstance().getBaseActivityCallback()
            ?.getService(IShareResource::class.java.name) as IShareResource?
        shareResource?.getTags(
            LoginUtils.getOneTimeToken(
                AccountManager.AccountSession,
                context
            )
        )
    }
}
