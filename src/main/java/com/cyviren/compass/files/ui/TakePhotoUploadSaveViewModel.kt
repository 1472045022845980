/*
 * Holds the state of the photo upload screen: the file being saved, the cloud folder it goes to,
 * and a capacity query that starts lazily. The activity writes through setFile and updateUploadDir
 * and observes only the read-only LiveData views.
 */
package com.cyviren.compass.files.ui

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.kernel.util.RFile
import com.torsavio.united.core.os.livedata.observeValue
import com.cyviren.compass.business.core.domain.job.server.response.CapacityResponse
import com.cyviren.compass.business.core.domain.usecase.GetCapacityUseCase
import com.cyviren.compass.usecase.UpdateUploadDirUseCase
import com.cyviren.compass.viewmodel.BaseViewModel

class TakePhotoUploadSaveViewModel(application: Application) : BaseViewModel(application) {

    private val mutableUploadDir = MutableLiveData<CloudFile>()

    val uploadDir: LiveData<CloudFile> = mutableUploadDir

    private val mutableFile = MutableLiveData<RFile>()

    val file: LiveData<RFile> = mutableFile

    /**
     * GetCapacityUseCase runs only when capacity is first read, and later reads reuse the same
     * LiveData.
     */
    val capacity: LiveData<CapacityResponse> by lazy {
        GetCapacityUseCase(getApplication<Application>()).action.invoke()
    }

    fun setFile(newFile: RFile) {
        mutableFile.value = newFile
    }

    /**
     * UpdateUploadDirUseCase decides the folder from dir and isCurrentDir. Each value it delivers
     * replaces uploadDir, and a null value becomes a root CloudFile("/").
     */
    fun updateUploadDir(
        dir: CloudFile?,
        isCurrentDir: Boolean
    ) {
        UpdateUploadDirUseCase(dir, isCurrentDir).action.invoke().observeValue { entity ->
            mutableUploadDir.value = entity ?: CloudFile("/")
        }
    }
}
