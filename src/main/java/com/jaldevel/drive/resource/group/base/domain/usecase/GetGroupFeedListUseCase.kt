package com.jaldevel.drive.resource.group.base.domain.usecase

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jaldevel.drive.common.component.ComponentManager
import com.jaldevel.drive.kernel.craft.UseCase
import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.resource.group.base.domain.IResourceGroup
import com.jaldevel.drive.resource.group.base.domain.job.server.response.GroupFeedResponse
import com.torsavio.kotlin.service.Result

/**
 * One page of the question feed: [pageSize] questions after [questionId] ("0" for the first page).
 * A failed request posts null; nothing is posted when the group service is missing.
 */
class GetGroupFeedListUseCase(
    private val context: Context,
    private val lifecycleOwner: LifecycleOwner,
    private val parameters: CommonParameters,
    private val questionId: String,
    private val pageSize: Int,
) : UseCase<LiveData<GroupFeedResponse?>, () -> LiveData<GroupFeedResponse?>> {

    override val action: () -> LiveData<GroupFeedResponse?> = {
        val liveData = MutableLiveData<GroupFeedResponse?>()
        val service = ComponentManager.getInstance().getActivityCallback()
            ?.getService(IResourceGroup::class.java.name) as IResourceGroup?
        service?.getGroupFeed(questionId, pageSize, parameters)?.observe(lifecycleOwner) {
            liveData.postValue(if (it is Result.Success) it.data else null)
        }
        liveData
    }
}
