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
 * Asks the group to search for a resource by key word. The LiveData gets the search's status
 * from the server, or null when the request failed; it stays empty with no group service.
 */
class SearchResourceUseCase(
    private val context: Context,
    private val owner: LifecycleOwner,
    private val groupId: String,
    private val keyWord: String,
    private val commonParameters: CommonParameters,
) : UseCase<LiveData<Int?>, () -> LiveData<Int?>> {

    override val action: () -> LiveData<Int?> = {
        val liveData = MutableLiveData<Int?>()
        val service = ComponentManager.getInstance().getActivityCallback()
            ?.getService(IResourceGroup::class.java.name) as IResourceGroup?
        service?.getPostLikeCount(groupId, keyWord, commonParameters)?.observe(owner) {
            liveData.value = (it as? Result.Success)?.data
        }
        liveData
    }
}
