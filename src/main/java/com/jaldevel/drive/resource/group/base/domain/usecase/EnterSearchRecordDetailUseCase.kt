/*
 * Sends the group and search ids to the group service's joinGroup call and exposes the outcome as
 * a LiveData<Boolean>. Each call of action builds a new LiveData and observes the response with
 * owner, so results are delivered only while that lifecycle is active.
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
import com.torsavio.kotlin.service.Result

class EnterSearchRecordDetailUseCase constructor(
    private val context: Context,
    private val owner: LifecycleOwner,
    private val groupId: String,
    private val searchId: String,
    private val commonParameters: CommonParameters,
) : UseCase<LiveData<Boolean>, () -> LiveData<Boolean>> {
    override val action: () -> LiveData<Boolean> = {
        val liveData = MutableLiveData<Boolean>()
        val groupService = ComponentManager
            .getInstance().getActivityCallback()?.getService(IResourceGroup::class.java.name) as IResourceGroup?
        groupService?.let { group ->
            val response = group.joinGroup(groupId, searchId, commonParameters)
            // A null service or a null response leaves the returned LiveData without any value.
            response?.observe(owner) {
                // A Result.Success passes its data through; any other Result is mapped to false.
                liveData.value = when (it) {
                    is Result.Success -> {
                        it.data
                    }
                    else -> false
                }
            }
        }
        liveData
    }
}
