package com.jaldevel.drive.resource.group.base.domain.usecase

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jaldevel.drive.common.component.ComponentManager
import com.jaldevel.drive.kernel.craft.UseCase
import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.resource.group.base.domain.IResourceGroup
import com.jaldevel.drive.resource.group.base.domain.job.server.response.GroupInfoResponse
import com.torsavio.kotlin.service.Result

/**
 * The info of one group (name, members, join state). The result of the group service is handed
 * on as it is; with no group service the LiveData stays empty.
 */
class GetGroupInfoUseCase(
    private val context: Context,
    private val owner: LifecycleOwner,
    private val commonParameters: CommonParameters,
    private val groupId: String,
) : UseCase<LiveData<Result<GroupInfoResponse>>, () -> LiveData<Result<GroupInfoResponse>>> {

    override val action: () -> LiveData<Result<GroupInfoResponse>> = {
        val service = ComponentManager.getInstance().getActivityCallback()
            ?.getService(IResourceGroup::class.java.name) as IResourceGroup?
        service?.getGroupInfo(groupId, commonParameters) ?: MutableLiveData()
    }
}
