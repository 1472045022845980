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

/**
 * Tells the server that the red dot of topic [topicId] was seen (ResourceGroupManager.quitGroup
 * sends ACTION_REPORTGROUPTOPICREDPOT). Posts whether it succeeded.
 */
class ReportGroupTopicRedPotUseCase(
    private val context: Context,
    private val owner: LifecycleOwner,
    private val commonParameters: CommonParameters,
    private val topicId: String,
) : UseCase<LiveData<Boolean>, () -> LiveData<Boolean>> {

    override val action: () -> LiveData<Boolean> = {
        val liveData = MutableLiveData<Boolean>()
        val service = ComponentManager.getInstance().getActivityCallback()
            ?.getService(IResourceGroup::class.java.name) as IResourceGroup?
        service?.quitGroup(topicId, commonParameters)?.observe(owner) {
            liveData.postValue(it is Result.Success && it.data == true)
        }
        liveData
    }
}
