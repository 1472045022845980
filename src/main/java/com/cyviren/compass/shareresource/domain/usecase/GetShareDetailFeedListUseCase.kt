/*
 * Loads the detail feed list for one resource id through the IShareResource service found via
 * ComponentManager, and exposes it as LiveData. The action returns a new MutableLiveData at once
 * and fills it later, when the service's LiveData delivers a value; if no service or no service
 * LiveData is found, the returned LiveData never gets a value.
 */
package com.cyviren.compass.shareresource.domain.usecase

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jaldevel.drive.common.component.ComponentManager
import com.jaldevel.drive.kernel.craft.UseCase
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.service.Result
import com.torsavio.united.core.os.livedata.observeValue
import com.cyviren.compass.account.Account
import com.cyviren.compass.login.buildCommonParameters
import com.cyviren.compass.shareresource.domain.IShareResource
import com.cyviren.compass.shareresource.model.ShareResourceDataItem

@Tag("GetShareDetailFeedListUseCase")
internal class GetShareDetailFeedListUseCase(
    context: Context, resId: String
) : UseCase<LiveData<List<ShareResourceDataItem>>, () -> LiveData<List<ShareResourceDataItem>>> {
    override val action: () -> LiveData<List<ShareResourceDataItem>> = {
        val result = MutableLiveData<List<ShareResourceDataItem>>()
        ComponentManager.getInstance().getBaseActivityCallback()?.getService(IShareResource::class.java.name)?.let {
            val param = (it as IShareResource).detailFeedList(
                resId,
                buildCommonParameters(Account.instance, context)
            )
            if (param != null) {
                // Every delivered value is posted, so observers hear back even on failure: a
                // non-success result posts its data if it has any, otherwise an empty list.
                param.observeValue { data ->
                    if (data is Result.Success) {
                        result.postValue(data.data)
                    } else {
                        result.postValue(data?.data ?: listOf())
                    }
                }
            }
        }
        result
    }
}
