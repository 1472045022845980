/*
 * Asks the group service for the joined-group total for a set of group ids and exposes that count
 * as a LiveData<Int>. Each call of action sends the ids as one string and observes the response
 * with owner. It posts the count, or 0 for any non-Success result.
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
import com.torsavio.kotlin.service.Result

class FetchJoinedGroupsUseCase constructor(
    private val context: Context,
    private val owner: LifecycleOwner,
    private val commonParameters: CommonParameters,
    private val groupIdList: List<String>?,
) :
    UseCase<LiveData<Int>, () -> LiveData<Int>> {
    override val action: () -> LiveData<Int> = {
        val liveData = MutableLiveData<Int>()
        val groupService = ComponentManager
            .getInstance().getActivityCallback()?.getService(IResourceGroup::class.java.name) as IResourceGroup?
        groupService?.let { groupManager ->
            // Group ids are sent as a comma separated string, empty when there are none
            val groupIds = groupIdList?.run {
                // joinToString uses its default separator of a comma and a space, so ["a", "b"]
                // becomes "a, b"; a null list also ends up as an empty string.
                if (isEmpty()) "" else joinToString()
            } ?: ""
            val response = groupManager.fetchJoinedGroups(groupIds, commonParameters)
            response?.observe(owner) {
                val totalJoinedCount = if (it is Result.Success) {
                    it.data
                } else {
                    0
                }
                liveData.postValue(totalJoinedCount)
            }
        }
        liveData
    }
}
