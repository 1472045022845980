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

/**
 * The recommended groups, without adult groups unless [canShowAdultGroup]. A failed request posts
 * null; nothing is posted when the group service is missing.
 */
class FetchRecommendGroupsUseCase(
    private val context: Context,
    private val owner: LifecycleOwner,
    private val commonParameters: CommonParameters,
    private val canShowAdultGroup: Boolean,
) : UseCase<LiveData<List<ResourceGroupInfo>>, () -> LiveData<List<ResourceGroupInfo>>> {

    override val action: () -> LiveData<List<ResourceGroupInfo>> = {
        val liveData = MutableLiveData<List<ResourceGroupInfo>>()
        val service = ComponentManager.getInstance().getActivityCallback()
            ?.getService(IResourceGroup::class.java.name) as IResourceGroup?
        service?.getResourceGroups(commonParameters)?.observe(owner) {
            if (it is Result.Success) {
                liveData.postValue(it.data?.filter { group -> canShowAdultGroup || !group.isAdultGroup })
            } else {
                liveData.postValue(null)
            }
        }
        liveData
    }
}
