/*
 * Returns the page LiveData from the IShareResource component directly, instead of reducing the
 * outcome to a Boolean, so the caller observes and interprets the Result. It takes the same
 * arguments and defaults as GetShareResourcesRemoteUseCase. The component and account info are
 * resolved again on each call of action.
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
import com.jaldevel.drive.shareresource.model.ShareResourceDataItem
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.service.Result

/**
 * 从PavoBox 3.5.0改为[GetShareResourcesRemoteUseCase3]
 */
@Tag("GetShareResourcesRemoteUseCase2")
@Deprecated("从PavoBox 3.5.0改为GetShareResourcesRemoteUseCase3")
class GetShareResourcesRemoteUseCase2(
    context: Context,
    count: Int = 12,
    page: Int,
    needAreaData: Int,
    needSort: Int,
    year: String = "",
    resourceCategory: String = "",
    clearCache: Pair<Boolean, Boolean>,
    type: Int = ShareResourceDataItem.ShareResourceType.MIX_MOVIE_SERIES.type
    ) :
    UseCase<LiveData<Result<ShareResourcesResponse?>?>?, () -> LiveData<Result<ShareResourcesResponse>>?> {
    /**
     * This evaluates to null when there is no activity callback or the service lookup returns
     * null, so callers must handle a null LiveData. No observer is attached here.
     */
    override val action: () -> LiveData<Result<ShareResourcesResponse>>? = {
        val shareResourcesComponent =
            ComponentHolder.getInstance().getActivityCallback()?.getService(IShareResource::class.java.name) as IShareResource?

        shareResourcesComponent?.getShareResourcesPageRemote(
            type,
            count,
            page,
            needAreaData,
            needSort,
            year,
            resourceCategory,
            clearCache,
            LoginUtils.getAccountInfo(AccountManager.AccountSession, context)
        )
    }
}
