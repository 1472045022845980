/*
 * Asks the IShareResource service whether the given id is followed and relays the reply's data
 * through a new LiveData that the action returns straight away. If the activity callback or the
 * service is absent, no request is made and the LiveData never gets a value.
 */
package com.cyviren.compass.shareresource.domain.usecase

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jaldevel.drive.common.component.ComponentManager
import com.jaldevel.drive.kernel.BaseShellApplication
import com.jaldevel.drive.kernel.craft.UseCase
import com.torsavio.united.core.os.livedata.observeValue
import com.cyviren.compass.account.Account
import com.cyviren.compass.login.buildCommonParameters
import com.cyviren.compass.shareresource.domain.IShareResource
import com.cyviren.compass.shareresource.model.FollowStateDataResponse

class CheckFollowStateUseCase(
    id: Long
) : UseCase<LiveData<FollowStateDataResponse>, (() -> LiveData<FollowStateDataResponse>)> {
    override val action: () -> LiveData<FollowStateDataResponse> = {
        val application = BaseShellApplication.getInstance()
        val liveData = MutableLiveData<FollowStateDataResponse>()
        val shareResource =
            ComponentManager.getInstance().getActivityCallback()
                ?.getService(IShareResource::class.java.name) as IShareResource?
        shareResource?.checkFollowState(
            buildCommonParameters(Account, application),
            id
        )?.observeValue {
            // postValue lets the result arrive from any thread; a null result posts null.
            liveData.postValue(it?.data)
        }
        liveData
    }

}
