/*
 * Loads the recent-upload file list for one group and timestamp, and publishes delete outcomes
 * through deleteResult. Call setFilter before recentUploadFileData is first read. The lazy list
 * captures groupId and timestamp at that read, so unset filters reach the use case as -1 and 0.
 */
package com.torsavio.united.record.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.cyviren.compass.viewmodel.BaseViewModel
import com.torsavio.united.record.domain.usecase.DeleteRecordUseCase
import com.torsavio.united.record.domain.usecase.GetRecentUploadFileUseCase
import com.torsavio.united.record.model.RecentRecordDeleteWithFsIds
import com.torsavio.united.record.model.RecentRecordItem

class RecentUploadFileDetailViewModel(application: Application) : BaseViewModel(application) {

    var timestamp: Long = 0
        private set

    val loadingState: MutableLiveData<Boolean> = MutableLiveData()
    val deleteResult: MutableLiveData<Boolean> = MutableLiveData()

    var groupId: Int = -1
        private set

    fun setFilter(groupId: Int, timestamp: Long) {
        this.groupId = groupId
        this.timestamp = timestamp
    }

    val recentUploadFileData: LiveData<List<RecentRecordItem>> by lazy {
        GetRecentUploadFileUseCase(application, timestamp, groupId).action.invoke()
    }

    fun deleteRecords(
        context: Context,
        lifecycleOwner: LifecycleOwner,
        deleteData: RecentRecordDeleteWithFsIds
    ) {

        // A null result from the use case means nothing is observed and deleteResult keeps its old
        // value. Otherwise, values emitted while lifecycleOwner is active are copied into it, and
        // each call adds one more observer.
        DeleteRecordUseCase(context, lifecycleOwner, null, deleteData).action.invoke()?.observe(lifecycleOwner) {
            deleteResult.value = it
        }
    }
}
