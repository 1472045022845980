/*
 * Loads email contacts from the IShareLink service, passing the limit, the type and the account's
 * common parameters. The result is reposted to a fresh LiveData, observed for the given lifecycle
 * owner. When the service is not registered, nothing is requested and the LiveData stays without a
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
import com.cyviren.compass.sharelink.model.EmailContact

@Tag("GetContactEmailsUseCase")
class GetContactEmailsUseCase(
    context: Context,
    owner: LifecycleOwner,
    limit: Int,
    type: String
) : UseCase<LiveData<List<EmailContact>?>,
        () -> LiveData<List<EmailContact>?>> {

    override val action: () -> LiveData<List<EmailContact>?> = {
        val liveData = MutableLiveData<List<EmailContact>?>()
        val shareLink = ComponentManager.getInstance().getBaseActivityCallback()
            ?.getService(IShareLink::class.java.name) as IShareLink?
        shareLink?.getEmailContacts(
            limit,
            type,
            buildCommonParameters(Account, context)
        )?.observe(owner) {
            // Only a success carries the list. Network errors and every other result post null, so
            // observers cannot tell the failure kinds apart.
            when (it) {
                is Result.Success -> liveData.postValue(it.data)
                is Result.NetworkError -> liveData.postValue(null)
                else -> liveData.postValue(null)
            }
        }
        liveData
    }
}
