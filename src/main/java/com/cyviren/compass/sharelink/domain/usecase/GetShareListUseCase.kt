/*
 * Builds a LiveData holding the share list. The action looks up the IShareLink service through
 * ComponentManager's base activity callback, calls getShareList with para and commonParameters,
 * and republishes the result. The value is the response only when it is a ShareListResponse whose
 * isSuccess is true, and null otherwise. If the callback or the service is missing, the returned
 * LiveData is never given a value.
 */
package com.cyviren.compass.sharelink.domain.usecase

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jaldevel.drive.common.component.ComponentManager
import com.jaldevel.drive.kernel.craft.UseCase
import com.jaldevel.drive.network.base.CommonParameters
import com.cyviren.compass.sharelink.domain.IShareLink
import com.cyviren.compass.sharelink.domain.job.ShareListPara
import com.cyviren.compass.sharelink.domain.job.server.response.ShareListResponse
import com.torsavio.united.core.os.livedata.observeData

class GetShareListUseCase(
    private val context: Context,
    owner: LifecycleOwner,
    private val commonParameters: CommonParameters,
    private val para: ShareListPara,
) : UseCase<LiveData<ShareListResponse>, () -> LiveData<ShareListResponse>> {

    /**
     * Each invocation creates its own MutableLiveData, so callers must observe the instance
     * returned by that call.
     */
    override val action = {
        val data = MutableLiveData<ShareListResponse>()
        val shareLink =
            ComponentManager.getInstance().getBaseActivityCallback()?.getService(IShareLink::class.java.name) as IShareLink?
        shareLink?.getShareList(para, commonParameters)
            ?.observeData { result ->
                when (result?.data) {
                    is ShareListResponse -> {
                        val response = result?.data as? ShareListResponse
                        // Comparing with true makes a null response or a null isSuccess count as
                        // failure, so observers receive null.
                        if (response?.isSuccess == true) {
                            data.value = result?.data
                        } else {
                            data.value = null
                        }
                    }
                    else -> data.value = null
                }
            }
        data
    }


}
