/*
 * Keeps a save screen's state in LiveData: the target directory, the storage capacity, and the
 * select-all, save-to-device and finished flags. The toggles and setFinished use postValue, so a
 * read of value shows the change only after the main thread dispatches it. isSaveEnabled combines
 * the three flags.
 */
package com.cyviren.compass.ui.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.cyviren.compass.business.core.domain.job.server.response.CapacityResponse
import com.cyviren.compass.business.core.domain.usecase.GetCapacityUseCase
import com.cyviren.compass.viewmodel.BaseViewModel

class SaveViewModel(application: Application) : BaseViewModel(application) {
    /**
     * The directory starts at root "/", and its LiveData is built on the first getSaveDirLiveData
     * call.
     */
    private val saveDirLiveData = lazy { MutableLiveData<CloudFile>(CloudFile("/")) }
    private val capacityLiveData = lazy {
        // The use case's action runs once, on the first getCapacityLiveData call, and later calls
        // return that same LiveData.
        GetCapacityUseCase(getApplication<Application>()).action.invoke()
    }

    private val selectAllLiveData = MutableLiveData<Boolean>(true)
    private val editModeLiveData = MutableLiveData<Boolean>(false)
    val finishedLiveData = MutableLiveData<Boolean>(false)

    /** Whether the files are also saved on the device: the option toggled by toggleEditMode. */
    val save2Local: MutableLiveData<Boolean>
        get() = editModeLiveData

    fun toggleEditMode() {
        // A null value counts as false, so the first toggle posts true.
        editModeLiveData.postValue(!(editModeLiveData.value ?: false))
    }

    fun toggleSelectAll() {
        selectAllLiveData.postValue(!(selectAllLiveData.value ?: false))
    }

    fun getCapacityLiveData(): LiveData<CapacityResponse> {
        return capacityLiveData.value
    }

    fun getEditModeLiveData(): MutableLiveData<Boolean> {
        return editModeLiveData
    }

    fun getSelectAllLiveData(): MutableLiveData<Boolean> {
        return selectAllLiveData
    }

    fun getSaveDirLiveData() = saveDirLiveData.value

    /**
     * Example: select-all true, save-to-device false and finished false gives true, while finished
     * true gives false whatever the other two flags are.
     */
    val isSaveEnabled: Boolean
        get() = (selectAllLiveData.value == true || editModeLiveData.value == true)
                && finishedLiveData.value != true

    val isFinished
        get() = finishedLiveData

    fun setFinished() {
        finishedLiveData.postValue(true)
    }
}
