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
 * Reports that a post was viewed. surl names the link opened from it (empty for the post itself)
 * and saveAll is 1 when the post was expanded. The LiveData gets true once the server took it.
 */
class ReportPostViewsUseCase(
    private val context: Context,
    private val owner: LifecycleOwner,
    private val commonParameters: CommonParameters,
    private val groupId: String,
    private val postId: String,
    private val surl: String,
    private val saveAll: Int,
) : UseCase<LiveData<Boolean>, () -> LiveData<Boolean>> {

    override val action: () -> LiveData<Boolean> = {
        val liveData = MutableLiveData<Boolean>()
        val service = ComponentManager.getInstance().getActivityCallback()
            ?.getService(IResourceGroup::class.java.name) as IResourceGroup?
        service?.updatePostStatus(groupId, postId, surl, saveAll, commonParameters)?.observe(owner) {
            liveData.value = it is Result.Success && it.data == true
        }
        liveData
    }
}
