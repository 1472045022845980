/*
 * Requests a page of tag profile data and delivers it through a LiveData that this use case
 * creates. Each call to action makes a new MutableLiveData, resolves IShareResource from
 * ComponentManager and relays the service's result into it. The caller always gets a non-null
 * holder, which stays empty if the callback or service cannot be found.
 */
package com.cyviren.compass.shareresource.domain.usecase

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jaldevel.drive.common.component.ComponentManager
import com.jaldevel.drive.kernel.BaseShellApplication
import com.jaldevel.drive.kernel.craft.UseCase
import com.jaldevel.drive.network.base.CommonParameters
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.service.Result
import com.torsavio.united.core.os.livedata.observeOnce
import com.cyviren.compass.account.Account
import com.cyviren.compass.login.buildCommonParameters
import com.cyviren.compass.shareresource.domain.IShareResource
import com.cyviren.compass.shareresource.model.TagProfileResponse

/**
 * commonParameters is a default argument, unlike the other use cases here. It is built once, when
 * the instance is created, and every action call reuses it.
 */
@Tag("GetTagProfileRemoteUseCase")
class GetTagProfileRemoteUseCase(
    page: Int,
    profileTag: String,
    profileType: Int,
    resId: String,
    adult: Int,
    limit: Int = DEFAULT_LIMIT,
    commonParameters: CommonParameters =
        buildCommonParameters(Account, BaseShellApplication.getContext())
) : UseCase<LiveData<Result<TagProfileResponse>>, () -> LiveData<Result<TagProfileResponse>>> {

    override val action: () -> LiveData<Result<TagProfileResponse>> = {
        BaseShellApplication.getContext().let { app ->
            val result = MutableLiveData<Result<TagProfileResponse>>()
            ComponentManager.instance.activityCallback
                ?.getService(IShareResource::class.java.name)
                ?.let { serviceForComponent -> (serviceForComponent as IShareResource) }
                ?.getTagProfile(commonParameters, page, limit, profileTag, profileType, resId, adult)
                ?.let { live ->
                    live.observeOnce {
                        // postValue hands the value to the main thread. If several values arrive
                        // before dispatch, only the last one is seen.
                        result.postValue(it)
                    }
                }
            result
        }
    }
}

/**
 * Page size used when the caller gives no limit.
 */
private const val DEFAULT_LIMIT = 12
