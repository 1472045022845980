/*
 * Requests one page of a group's posts from the resource group service, which is found through the
 * component manager's activity callback. Paging uses the last post time and the page size. The
 * returned LiveData gets the response on success and null otherwise.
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
import com.jaldevel.drive.resource.group.base.domain.job.server.response.GroupPostResponse
import com.torsavio.united.core.os.livedata.observeValue

/**
 * 获取指定群组下的贴子列表数据
 */
class GetGroupPostListUseCase(
    private val context: Context,
    owner: LifecycleOwner,
    private val commonParameters: CommonParameters,
    private val groupId: String,
    private val lastPostTime: Long,
    private val pageSize: Int
) : UseCase<LiveData<GroupPostResponse>, () -> LiveData<GroupPostResponse>> {
    /**
     * Each call creates a fresh LiveData and repeats the service lookup. The LiveData is returned
     * at once and filled later, when the service's result arrives.
     */
    override val action: () -> LiveData<GroupPostResponse> = {
        val liveData = MutableLiveData<GroupPostResponse>()

        val service: IResourceGroup? =
            ComponentManager.getInstance().getBaseActivityCallback()?.getService(IResourceGroup::class.java.name) as? IResourceGroup
        service?.run {
            getGroupPosts(groupId, lastPostTime, pageSize, commonParameters)?.observeValue {
                val value = it?.data
                // A null response, null data, or isSuccess not being true all lead to null. If no
                // service or no source LiveData is found, nothing is ever emitted.
                if (value?.isSuccess == true) {
                    liveData.value = value
                } else {
                    liveData.value = null
                }
            }
        }

        liveData
    }
}
