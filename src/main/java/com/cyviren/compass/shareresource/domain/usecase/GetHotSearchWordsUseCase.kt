/*
 * Fetches hot search words from the IShareResource service and forwards each response's data to a
 * LiveData that is returned at once. It builds the common parameters from the application
 * instance, since no Context is passed in. Each run of action creates a new LiveData. It stays
 * empty if the callback or service lookup yields null.
 */
package com.cyviren.compass.shareresource.domain.usecase

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jaldevel.drive.common.component.ComponentManager
import com.jaldevel.drive.kernel.BaseShellApplication
import com.jaldevel.drive.kernel.craft.UseCase
import com.torsavio.kotlin.extension.Tag
import com.torsavio.united.core.os.livedata.observeData
import com.cyviren.compass.account.Account
import com.cyviren.compass.login.buildCommonParameters
import com.cyviren.compass.shareresource.domain.IShareResource
import com.cyviren.compass.shareresource.model.HotSearchWordResponse

@Tag("GetHotSearchWordsUseCase")
class GetHotSearchWordsUseCase : UseCase<LiveData<HotSearchWordResponse>, () -> LiveData<HotSearchWordResponse>> {

    override val action: () -> LiveData<HotSearchWordResponse> = {
        val context = BaseShellApplication.getInstance()
        val liveData = MutableLiveData<HotSearchWordResponse>()
        ComponentManager.getInstance().getBaseActivityCallback()?.getService(IShareResource::class.java.name)?.let {
            (it as IShareResource).getHotSearchWords(Account.buildCommonParameters(context))?.observeData {
                // Every emission is forwarded, and a response that has no data posts null.
                liveData.postValue(it?.data)
            }
        }
        liveData
    }

}
