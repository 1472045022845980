/*
 * Fetches the list of group topics from the resource group service and relays it through a new
 * LiveData, observing the service result with the given lifecycle owner.
 */
package com.jaldevel.drive.resource.group.base.domain.usecase

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.jaldevel.drive.common.component.ComponentManager
import com.jaldevel.drive.kernel.craft.UseCase
import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.resource.group.base.domain.IResourceGroup
import com.jaldevel.drive.resource.group.base.domain.job.server.response.GroupTopic
import com.torsavio.kotlin.service.Result

/**
 * 获取群组标签列表数据
 */
class GetGroupTopicListUseCase(
    private val context: Context,
    private val owner: LifecycleOwner,
    private val commonParameters: CommonParameters
) : UseCase<LiveData<List<GroupTopic>>, () -> LiveData<List<GroupTopic>>> {
    override val action: () -> MutableLiveData<List<GroupTopic>> = {
        val liveData = MutableLiveData<List<GroupTopic>>()

        val service: IResourceGroup? =
            ComponentManager.getInstance().getBaseActivityCallback()?.getService(IResourceGroup::class.java.name) as? IResourceGroup
        service?.run {
            // Observing with owner means updates arrive only while the owner is active, and the
            // observer is dropped when the owner is destroyed.
            getGroupTopics(commonParameters)?.observe(owner, Observer {
                if (it is Result.Success) {
                    liveData.value = it.data
                } else {
                    // Any result other than Success turns into null, so observers see null both
                    // for a failure and for a Success carrying null data.
                    liveData.value = null
                }
            })
        }

        liveData
    }
}
