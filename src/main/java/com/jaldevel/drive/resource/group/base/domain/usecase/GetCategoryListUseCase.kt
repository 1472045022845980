package com.jaldevel.drive.resource.group.base.domain.usecase

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jaldevel.drive.common.component.ComponentManager
import com.jaldevel.drive.kernel.craft.UseCase
import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.resource.group.base.domain.IResourceGroup
import com.jaldevel.drive.resource.group.base.domain.job.server.response.GroupCategory
import com.torsavio.kotlin.service.Result
import com.torsavio.united.core.os.livedata.LiveDataUtils

/**
 * The group categories of the discover page. A failed request posts null; nothing is posted when
 * the group service is missing. [canShowAdultGroup] is passed on by the caller; categories carry
 * no adult flag, so it filters nothing here.
 */
class GetCategoryListUseCase(
    private val context: Context,
    private val commonParameters: CommonParameters,
    private val canShowAdultGroup: Boolean,
) : UseCase<LiveData<List<GroupCategory>>, () -> LiveData<List<GroupCategory>>> {

    override val action: () -> LiveData<List<GroupCategory>> = {
        val liveData = MutableLiveData<List<GroupCategory>>()
        val service = ComponentManager.getInstance().getActivityCallback()
            ?.getService(IResourceGroup::class.java.name) as IResourceGroup?
        // No owner: the answer is taken once, by a forever observer.
        LiveDataUtils.observeOnce(service?.getGroupCategories(commonParameters)) {
            liveData.postValue(if (it is Result.Success) it.data else null)
        }
        liveData
    }
}
