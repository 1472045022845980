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
 * Sends the application to create a group. True only for a server answer with errno 0; the
 * LiveData stays empty when the group service is missing.
 */
class SubmitCreateGroupUseCase(
    private val context: Context,
    private val owner: LifecycleOwner,
    private val commonParameters: CommonParameters,
    private val groupName: String,
    private val tags: String,
    private val email: String,
    private val desc: String,
) : UseCase<LiveData<Boolean>, () -> LiveData<Boolean>> {

    override val action: () -> LiveData<Boolean> = {
        val liveData = MutableLiveData<Boolean>()
        val service = ComponentManager.getInstance().getActivityCallback()
            ?.getService(IResourceGroup::class.java.name) as IResourceGroup?
        service?.createPost(groupName, tags, email, desc, commonParameters)?.observe(owner) {
            val response = (it as? Result.Success)?.data
            liveData.value = response != null && response.isSuccess && response.errorNo == 0
        }
        liveData
    }
}
