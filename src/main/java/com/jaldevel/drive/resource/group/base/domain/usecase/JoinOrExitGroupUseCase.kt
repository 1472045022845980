/*
 * Subscribes to or unsubscribes from a group through the resource group service and reports
 * whether the change worked. The action returns a new Boolean LiveData right away. The service's
 * result, observed under the owner's lifecycle, later posts true only for a Success whose data is
 * exactly true.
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
import com.jaldevel.drive.resource.group.base.domain.job.server.response.ResourceGroupInfo
import com.torsavio.kotlin.service.Result

/**
 * 订阅或退订群组
 */
class JoinOrExitGroupUseCase constructor(
    private val context: Context,
    private val owner: LifecycleOwner,
    private val commonParameters: CommonParameters,
    private val groupInfo: ResourceGroupInfo,
    private val isJoinGroup: Boolean,
) : UseCase<LiveData<Boolean>, () -> LiveData<Boolean>> {
    override val action: () -> LiveData<Boolean> = {
        val liveData = MutableLiveData<Boolean>()

        val service: IResourceGroup? =
            ComponentManager.getInstance().getBaseActivityCallback()?.getService(IResourceGroup::class.java.name) as? IResourceGroup
        service?.run {
            // 修改群组的订阅状态
            setGroupSubscribed(groupInfo, isJoinGroup, commonParameters)?.run {
                // The observer is tied to owner, so a result arriving after the owner is destroyed
                // is not delivered and nothing is posted.
                observe(owner, Observer {
                    if (it is Result.Success) {
                        // 操作成功以后，发送数据更新通知
                        liveData.postValue(it.data == true)
                        // A Success with data true broadcasts groupInfo with the requested state through the
                        // shared holder, so other observers can update their subscription state.
                        if (it.data == true) {
                            // postValue hands the pair to the main thread, so several quick
                            // changes can collapse into the last one before observers see it.
                            ResourceGroupLiveDataHolder.getGroupUpdateLiveData().postValue(Pair(groupInfo, isJoinGroup))
                        }
                    } else {
                        // Errors and other non-Success results post false, the same value as a
                        // Success whose data is false or null.
                        liveData.postValue(false)
                    }
                })
            }
        }
        liveData
    }
}
