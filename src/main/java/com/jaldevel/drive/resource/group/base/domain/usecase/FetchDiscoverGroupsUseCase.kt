/*
 * Loads the discover list of resource groups for one class id and exposes it as a LiveData of
 * ResourceGroupInfo lists. Each call of action fetches from the group service and observes the
 * response with owner. It then posts either the list, filtered by canShowAdultGroup, or null.
 * Observers must treat null as a failed load, not as an empty list.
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
import com.jaldevel.drive.resource.group.base.domain.job.server.response.ResourceGroupInfo
import com.torsavio.kotlin.service.Result

class FetchDiscoverGroupsUseCase constructor(
    private val context: Context,
    private val owner: LifecycleOwner,
    private val commonParameters: CommonParameters,
    private val canShowAdultGroup: Boolean,
    private val classId: Long,
) :
    UseCase<LiveData<List<ResourceGroupInfo>>, () -> LiveData<List<ResourceGroupInfo>>> {
    override val action: () -> LiveData<List<ResourceGroupInfo>> = {
        val liveData: MutableLiveData<List<ResourceGroupInfo>> = MutableLiveData()
        val groupService = ComponentManager
            .getInstance().getActivityCallback()?.getService(IResourceGroup::class.java.name) as IResourceGroup?
        groupService?.let { group ->
            val response = group.fetchDiscoverGroups(commonParameters, classId)
            response?.observe(owner) {
                // A Success whose data is null still posts null, the same as a failure.
                if (it is Result.Success) {
                    // Adult groups are filtered out unless they may be shown
                    val groupList = it.data?.let { list ->
                        if (canShowAdultGroup) {
                            list
                        } else {
                            // With three groups of which one is adult and canShowAdultGroup false,
                            // two are posted; filter builds a new list and leaves the response's
                            // list as it was.
                            list.filter { group ->
                                !group.isAdultGroup
                            }
                        }
                    }
                    liveData.postValue(groupList)
                } else {
                    liveData.postValue(null)
                }
            }
        }

        liveData
    }
}
