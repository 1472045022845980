/*
 * Requests one page of share resources, filtered by type, year and resource category, from the
 * IShareResource component and reports success through finish. The flow matches the category
 * variant: look up the component, request the page with current account info, then observe the
 * LiveData. Success maps to true and every other non-null Result maps to false. The file also
 * defines fixed item counts as top-level constants.
 */
package com.jaldevel.drive.shareresource.domain.usecase

import android.content.Context
import com.jaldevel.drive.account.AccountManager
import com.jaldevel.drive.common.component.ComponentHolder
import com.jaldevel.drive.kernel.craft.UseCase
import com.jaldevel.drive.login.LoginUtils
import com.jaldevel.drive.shareresource.domain.IShareResource
import com.jaldevel.drive.shareresource.model.ShareResourceDataItem
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.service.Result
import com.torsavio.united.core.os.livedata.LiveDataUtils

@Tag("GetShareResourcesRemoteUseCase")
class GetShareResourcesRemoteUseCase(
    context: Context,
    count: Int = 12,
    page: Int,
    needAreaData: Int,
    needSort: Int,
    year: String = "",
    resourceCategory: String = "",
    clearCache: Pair<Boolean, Boolean>,
    type: Int = ShareResourceDataItem.ShareResourceType.MIX_MOVIE_SERIES.type,
    finish: (Boolean) -> Unit
) : UseCase<Unit, () -> Unit> {

    /**
     * When the component lookup or the returned LiveData is null, nothing is requested or observed
     * and finish is not invoked.
     */
    override val action: () -> Unit = {
        val shareResourcesComponent =
            ComponentHolder.getInstance().getActivityCallback()?.getService(IShareResource::class.java.name) as IShareResource?
        shareResourcesComponent?.let {
            // Defaults are type MIX_MOVIE_SERIES, count 12, and empty year and resourceCategory
            // strings. clearCache is forwarded unchanged as a pair of flags.
            val liveData = shareResourcesComponent.getShareResourcesPageRemote(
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
            liveData?.let {
                // Null results are ignored; only Result.Success reports true.
                LiveDataUtils.observeResult(it, onResponse = {result ->
                    result ?: return@observeResult
                    when (result) {
                        is Result.Success -> {
                            finish.invoke(true)
                        }
                        is Result.NetworkError -> {
                            finish.invoke(false)
                        }
                        is Result.ServerError -> {
                            finish.invoke(false)
                        }
                        else -> {
                            finish.invoke(false)
                        }
                    }
                })
            }
        }
    }
}

/**
 * This has the same value as the literal default count of 12 in the constructors above. Those
 * defaults do not reference the constant, so changing one leaves the other unchanged.
 */
const val REMOTE_COUNT_ONE_FETCH = 12

/**
 * None of these counts is referenced in this file.
 */
const val HOME_CARD_COUNT = 8
const val MORE_COUNT = 11
const val FEED_COUNT = 12
const val HOLLYWOOD_HEADER_COUNT = 20
const val HOLLYWOOD_MORE_COUNT = 5
