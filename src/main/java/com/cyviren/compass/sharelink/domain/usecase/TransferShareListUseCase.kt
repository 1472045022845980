/*
 * Fetches the managed share list through the IShareLink service found via ComponentManager,
 * calling getManageShareList with the given TransferShareListPara and commonParameters. Inside
 * observeData, the result's data is safely cast to ManageResponse. It is republished only when
 * isSuccess is true, and null is published in every other case. A missing callback or service
 * leaves the returned LiveData without a value.
 */
package com.cyviren.compass.sharelink.domain.usecase

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jaldevel.drive.cloudfile.io.model.ManageResponse
import com.jaldevel.drive.common.component.ComponentManager
import com.jaldevel.drive.kernel.craft.UseCase
import com.jaldevel.drive.network.base.CommonParameters
import com.cyviren.compass.sharelink.domain.IShareLink
import com.cyviren.compass.sharelink.domain.job.TransferShareListPara
import com.torsavio.united.core.os.livedata.observeData

class TransferShareListUseCase(
    private val context: Context,
    owner: LifecycleOwner,
    private val commonParameters: CommonParameters,
    private val para: TransferShareListPara,
) : UseCase<LiveData<ManageResponse>, () -> LiveData<ManageResponse>> {

    override val action: () -> MutableLiveData<ManageResponse> = {
        val data = MutableLiveData<ManageResponse>()
        val shareLink =
            ComponentManager.getInstance().getBaseActivityCallback()?.getService(IShareLink::class.java.name) as IShareLink?
        shareLink?.getManageShareList(para, commonParameters)
            ?.observeData { result ->
                val response = result?.data as? ManageResponse
                // No type check precedes the safe cast, so data of any other type becomes null
                // here and is reported as failure.
                if (response?.isSuccess == true) {
                    // Assigning value uses setValue, which LiveData permits only on the main
                    // thread.
                    data.value = result?.data
                } else {
                    data.value = null
                }
            }
        data
    }

}
