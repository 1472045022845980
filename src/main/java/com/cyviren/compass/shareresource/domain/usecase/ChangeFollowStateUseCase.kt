/*
 * Sends a follow or unfollow request for an id through the IShareResource service found via the
 * component manager, shows a toast for the outcome and forwards the reply. The action returns a
 * new LiveData at once, which gets a value only after the service's result arrives; if the
 * activity callback or the service is missing, the ?. chain skips the call and no value ever
 * comes.
 */
package com.cyviren.compass.shareresource.domain.usecase

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jaldevel.drive.common.component.ComponentManager
import com.jaldevel.drive.kernel.BaseShellApplication
import com.jaldevel.drive.kernel.craft.UseCase
import com.jaldevel.drive.kernel.util.ToastUtils
import com.jaldevel.drive.network.base.Response
import com.torsavio.united.core.os.livedata.observeValue
import com.cyviren.compass.account.Account
import com.cyviren.compass.login.buildCommonParameters
import com.cyviren.compass.shareresource.domain.IShareResource
import com.valnetec.drive.R

/**
 * 关注和取关都走这里
 */
class ChangeFollowStateUseCase(
    id: Long,
    isFollow: Boolean
) : UseCase<LiveData<Response>, (() -> LiveData<Response>)> {
    override val action: () -> LiveData<Response> = {
        val application = BaseShellApplication.getInstance()
        val liveData = MutableLiveData<Response>()
        val shareResource =
            ComponentManager.getInstance().getActivityCallback()
                ?.getService(IShareResource::class.java.name) as IShareResource?
        shareResource?.changeFollowState(
            buildCommonParameters(Account, application),
            id,
            isFollow
        )?.observeValue {
            // A null result, or a null or unsuccessful data, falls to the fail branch; for
            // example, isFollow false with a successful reply shows unfollow_profile_success.
            when {
                (it?.data?.isSuccess() == true) -> {
                    ToastUtils.showToast(if (isFollow) R.string.follow_profile_success else R.string.unfollow_profile_success)
                }
                else -> {
                    ToastUtils.showToast(if (isFollow) R.string.follow_profile_fail else R.string.unfollow_profile_fail)
                }
            }
            liveData.postValue(it?.data)
        }
        liveData
    }
}
