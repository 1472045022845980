/*
 * Reports a complaint about a group search entry to the group service and exposes the outcome as a
 * LiveData<Boolean>. Each call of action looks up the IResourceGroup service through
 * ComponentManager and sends the stored ids and payload. It returns a new LiveData that is filled
 * later, when the response arrives.
 */
package com.jaldevel.drive.resource.group.base.domain.usecase

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jaldevel.drive.common.component.ComponentManager
import com.jaldevel.drive.kernel.craft.UseCase
import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.resource.group.base.domain.IResourceGroup
import com.jaldevel.drive.resource.group.base.domain.job.server.request.ComplainPostRequest
import com.torsavio.united.core.os.livedata.observeValue

class ComplainPostUseCase constructor(
    private val context: Context,
    owner: LifecycleOwner,
    private val commonParameters: CommonParameters,
    private val groupId: String,
    private val searchId: String,
    private val info: ComplainPostRequest,
) : UseCase<LiveData<Boolean>, () -> LiveData<Boolean>> {
    /**
     * If the service lookup or the response is null, the returned LiveData is never given a value.
     */
    override val action: () -> LiveData<Boolean> = {
        val liveData = MutableLiveData<Boolean>()
        val groupService = ComponentManager
            .getInstance().getActivityCallback()?.getService(IResourceGroup::class.java.name) as IResourceGroup?
        groupService?.let { group ->
            val response = group.complainPost(groupId, searchId, info, commonParameters)
            response?.let { data ->
                data.observeValue {
                    // Any null along the chain yields false, and success needs both checks to
                    // pass, so isSuccess true with errorNo 3 still gives false.
                    liveData.value = it?.data?.run {
                        isSuccess && errorNo == 0
                    } ?: false
                }
            }
        }
        liveData
    }
}
