/*
 * Likes or unlikes a post in a group through the resource group service. The outcome is exposed as
 * a Boolean LiveData that the action returns before the request completes.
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
import com.torsavio.kotlin.service.Result

/**
 * 点赞或取消赞
 */
class LikeOrUnlikePostUseCase constructor(
    private val context: Context,
    private val owner: LifecycleOwner,
    private val commonParameters: CommonParameters,
    private val groupId: String,
    private val postId: String,
    private val isLike: Boolean,
) : UseCase<LiveData<Boolean>, () -> LiveData<Boolean>> {
    override val action: () -> LiveData<Boolean> = {
        val liveData = MutableLiveData<Boolean>()

        val service: IResourceGroup? =
            ComponentManager.getInstance().getBaseActivityCallback()?.getService(IResourceGroup::class.java.name) as? IResourceGroup
        service?.run {
            setLikeState(groupId, postId, isLike, commonParameters)?.observe(owner, Observer {
                if (it is Result.Success) {
                    // Only a Success whose data is exactly true gives true; false or null data
                    // gives false.
                    liveData.postValue(it.data == true)
                } else {
                    // Errors also post false, so a false value does not tell a failed call apart
                    // from a Success carrying false.
                    liveData.postValue(false)
                }
            })
        }
        liveData
    }
}
