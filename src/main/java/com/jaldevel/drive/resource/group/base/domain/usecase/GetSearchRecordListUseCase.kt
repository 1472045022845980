/*
 * Loads one page of a group's search records, filtered by status, from the resource group service,
 * passing group id, status, page, page size and common parameters straight through. The service
 * result is observed under the owner's lifecycle and mapped into a new LiveData, which the action
 * returns immediately.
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
import com.jaldevel.drive.resource.group.base.domain.job.server.response.SearchResourceRecordData
import com.torsavio.kotlin.service.Result

/**
 * 获取群组的搜索记录列表
 */
class GetSearchRecordListUseCase constructor(
    private val context: Context,
    private val owner: LifecycleOwner,
    private val groupId: String,
    private val status: Int,
    private val page: Int,
    private val pageSize: Int,
    private val commonParameters: CommonParameters,
) : UseCase<LiveData<SearchResourceRecordData>, () -> LiveData<SearchResourceRecordData>> {
    override val action: () -> LiveData<SearchResourceRecordData> = {
        val liveData = MutableLiveData<SearchResourceRecordData>()

        val service: IResourceGroup? =
            ComponentManager.getInstance().getBaseActivityCallback()?.getService(IResourceGroup::class.java.name) as? IResourceGroup
        service?.run {
            searchRecords(groupId, status, page, pageSize, commonParameters)?.observe(owner, Observer {
                if (it is Result.Success) {
                    // Assigning value directly is allowed here because LiveData observers are
                    // called on the main thread.
                    liveData.value = it.data
                } else {
                    // Non-Success results surface as null. If the service or its LiveData is
                    // missing, the returned LiveData never receives a value.
                    liveData.value = null
                }
            })
        }
        liveData
    }
}
