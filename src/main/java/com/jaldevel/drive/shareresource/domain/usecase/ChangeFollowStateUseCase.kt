/*
 * Sends a like or unlike request for a share resource through the IShareResource service, shows a
 * toast for the outcome and republishes the reply. Each run of action looks the service up, starts
 * a new request and returns a fresh LiveData. That LiveData gets a value only after the request's
 * LiveData delivers one.
 */
package com.jaldevel.drive.shareresource.domain.usecase

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jaldevel.drive.BaseApplication
import com.jaldevel.drive.R
import com.jaldevel.drive.account.AccountManager
import com.jaldevel.drive.common.component.ComponentHolder
import com.jaldevel.drive.kernel.craft.UseCase
import com.jaldevel.drive.kernel.util.ToastUtils
import com.jaldevel.drive.login.getSessionToken
import com.jaldevel.drive.network.base.Response
import com.jaldevel.drive.shareresource.domain.IShareResource
import com.torsavio.united.core.os.livedata.observeData

/**
 * 修改【喜欢】状态
 */
class ChangeFollowStateUseCase(
    id: Long,
    isFollow: Boolean,
) : UseCase<LiveData<Response>, () -> LiveData<Response>> {
    override val action: () -> LiveData<Response> = {
        val context = BaseApplication.getInstance()
        val changeFollowState = MutableLiveData<Response>()

        ComponentHolder.getInstance().getBaseActivityCallback()?.getService(IShareResource::class.java.name)
            ?.run { this as IShareResource }
            ?.changeFollowState(AccountManager.getSessionToken(context), id, isFollow)
            ?.let { data ->
                data.observeData {
                    // Success needs a non-null reply whose isSuccess is true, and isFollow then
                    // picks the like or unlike string. For example, isFollow false with a failed
                    // reply shows disfavor_resource_fail.
                    if (it?.data != null && it.data!!.isSuccess) {
                        ToastUtils.showToast(
                            if (isFollow) R.string.favor_resource_success
                            else R.string.disfavor_resource_success
                        )
                    } else {
                        ToastUtils.showToast(
                            if (isFollow) R.string.favor_resource_fail
                            else R.string.disfavor_resource_fail
                        )
                    }
                    // Posted whatever the outcome, so observers can receive null.
                    changeFollowState.postValue(it?.data)
                }
            }
        changeFollowState
    }
}
