/*
 * Asks the IShareResource service whether a share resource is liked and forwards the reply's data.
 * Each run of action returns a fresh LiveData for this.
 */
package com.jaldevel.drive.shareresource.domain.usecase

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jaldevel.drive.BaseApplication
import com.jaldevel.drive.account.AccountManager
import com.jaldevel.drive.common.component.ComponentHolder
import com.jaldevel.drive.kernel.craft.UseCase
import com.jaldevel.drive.login.getSessionToken
import com.jaldevel.drive.shareresource.domain.IShareResource
import com.jaldevel.drive.shareresource.model.FollowStateDataResponse
import com.torsavio.united.core.os.livedata.observeData

/**
 * 检查【喜欢】状态
 */
class CheckFollowStateUseCase(
    id: Long
) : UseCase<LiveData<FollowStateDataResponse>, () -> LiveData<FollowStateDataResponse>> {
    override val action: () -> LiveData<FollowStateDataResponse> = {
        val context = BaseApplication.getInstance()
        val checkFollowState = MutableLiveData<FollowStateDataResponse>()

        ComponentHolder.getInstance().getBaseActivityCallback()?.getService(IShareResource::class.java.name)
            ?.run { this as IShareResource }
            ?.checkFollowState(AccountManager.getSessionToken(context), id)
            ?.let { data ->
                data.observeData {
                    // No toast is shown here. The value is forwarded as is and is null when the
                    // reply or its data is null.
                    checkFollowState.postValue(it?.data)
                }
            }

        checkFollowState
    }
}
