/*
 * Asks the IShareLink service to verify a share code for the given email list, operation type and
 * type, using common parameters built from Account and context. The returned Result LiveData is
 * observed with owner. True is posted on Success, and false on everything else. Unlike the send
 * use case, it shows no toasts. If the service is missing, the returned LiveData is never given a
 * value.
 */
package com.cyviren.compass.sharelink.domain.usecase

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jaldevel.drive.common.component.ComponentManager
import com.jaldevel.drive.kernel.craft.UseCase
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.service.Result
import com.cyviren.compass.account.Account
import com.cyviren.compass.login.buildCommonParameters
import com.cyviren.compass.sharelink.domain.IShareLink

@Tag("UpdateContactEmailsUseCase")
class UpdateContactEmailsUseCase(
    context: Context,
    owner: LifecycleOwner,
    emailList: String,
    opType: String,
    type: String,
) : UseCase<LiveData<Boolean>, () -> LiveData<Boolean>> {

    override val action: () -> MutableLiveData<Boolean> = {
        val data = MutableLiveData<Boolean>()
        ComponentManager.getInstance().getBaseActivityCallback()?.getService(IShareLink::class.java.name)?.let {
            (it as IShareLink).verifyShareCode(
                emailList,
                opType,
                type,
                buildCommonParameters(Account, context)
            )
                ?.observe(owner) { response ->
                    if (response is Result.Success) {
                        data.postValue(true)
                    } else if (response is Result.NetworkError) {
                        // A network error and any other non-success result both post false, so
                        // callers cannot tell them apart.
                        data.postValue(false)
                    } else {
                        data.postValue(false)
                    }
                }
        }
        data
    }


}
