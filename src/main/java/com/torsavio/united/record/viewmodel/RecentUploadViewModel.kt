/*
 * Exposes the recent-upload list, either for all uploads or for one group, and copies delete
 * outcomes into deleteResult. setGroupId must be called before listData is first read, because the
 * lazy list chooses its use case only once.
 */
package com.torsavio.united.record.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.cyviren.compass.viewmodel.BaseViewModel
import com.torsavio.united.record.domain.usecase.DeleteRecordUseCase
import com.torsavio.united.record.domain.usecase.GetRecentUploadByDateUseCase
import com.torsavio.united.record.domain.usecase.GetRecentUploadUseCase
import com.torsavio.united.record.model.RecentRecordDeleteWithFsIds
import com.torsavio.united.record.model.RecordState

class RecentUploadViewModel(application: Application) : BaseViewModel(application) {

    val loadingState: MutableLiveData<Boolean> = MutableLiveData()
    val deleteResult: MutableLiveData<Boolean> = MutableLiveData()

    var groupId: Int = -1
        private set

    fun setGroupId(groupId: Int) {
        this.groupId = groupId
    }

    /**
     * -1 is the unset default and selects GetRecentUploadUseCase. Any other value, for example 7,
     * selects GetRecentUploadByDateUseCase(application, 7).
     */
    val listData: LiveData<List<RecordState>> by lazy {
        if (groupId == -1) {
            GetRecentUploadUseCase(application).action.invoke()
        } else {
            GetRecentUploadByDateUseCase(application, groupId).action.invoke()
        }
    }

    fun deleteRecords(
        context: Context,
        lifecycleOwner: LifecycleOwner,
        deleteData: RecentRecordDeleteWithFsIds
    ) {

        // If the use case returns null, nothing is observed and deleteResult is left unchanged.
        // Otherwise each value emitted while lifecycleOwner is active is copied into deleteResult
        // on the main thread.
        DeleteRecordUseCase(context, lifecycleOwner, null, deleteData).action.invoke()?.observe(lifecycleOwner) {
            deleteResult.value = it
        }
    }
}
