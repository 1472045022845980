/*
 * Fetches one page of share resources from the server, filtered by type, area, sort, year and
 * resource category, and tells finish whether the fetch succeeded. The IShareResource service is
 * found by class name through the base activity callback and returns the LiveData of results.
 * LiveDataUtils.observeResult turns each non-null result into true for Success and false
 * otherwise. The file also holds shared page-size constants.
 */
package com.cyviren.compass.shareresource.domain.usecase

import android.content.Context
import com.jaldevel.drive.common.component.ComponentManager
import com.jaldevel.drive.kernel.craft.UseCase
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.service.Result
import com.torsavio.united.core.os.livedata.LiveDataUtils
import com.cyviren.compass.account.Account
import com.cyviren.compass.login.buildCommonParameters
import com.cyviren.compass.shareresource.domain.IShareResource
import com.cyviren.compass.shareresource.model.ShareResourceDataItem

/**
 * 获取分享资源列表
 */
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
     * When the callback or the service is missing, the safe-call chain stops, no request is sent,
     * and finish is not called at all.
     */
    override val action: () -> Unit = {
        (ComponentManager.getInstance().getBaseActivityCallback()
            ?.getService(IShareResource::class.java.name) as IShareResource?)?.let {
            // Both clearCache flags go through as one pair; count defaults to 12 items per page.
            val shareResourecesLiveData = it
                .getShareResourcesPageRemote(
                    type = type,
                    count = count,
                    page = page,
                    needAreaData = needAreaData,
                    needSort = needSort,
                    year = year,
                    resourceCategory = resourceCategory,
                    clearCache = clearCache,
                    commonParameters = Account.instance.buildCommonParameters(context)
                )
            // Observation starts right after the request is issued, and each call of action sets
            // up its own observer.
            LiveDataUtils.observeResult(shareResourecesLiveData) { result ->
                if (result == null) {
                    // A null result is skipped rather than reported as a failure.
                    return@observeResult
                }
                // NetworkError, ServerError and any unlisted Result type all map to false, so
                // callers see only success or not.
                when (result) {
                    is Result.Success -> finish(true)
                    is Result.NetworkError -> finish(false)
                    is Result.ServerError -> finish(false)
                    else -> finish(false)
                }
            }

        }
    }
}

/**
 * This equals the default count of 12 used by both remote use cases here.
 */
const val REMOTE_COUNT_ONE_FETCH = 12                   //远程单次拉取数目
const val FEED_COUNT = 12                               //胶片单次数目
/**
 * This is one less than FEED_COUNT, 11 against 12.
 */
const val MORE_COUNT = 11                               //更多界面单次数目
const val HOME_CARD_COUNT = 8                           //首页每次的卡片数目
const val HOLLYWOOD_HEADER_COUNT = 20                   //荷里活专辑头部单次数目
const val HOLLYWOOD_MORE_COUNT = 5                      //荷里活专辑尾部加载单次数目
