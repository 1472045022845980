/*
 * Holds the list of cloud files for a screen. loadCloudFiles asks CloudImageManager for offline
 * video using common parameters built from Account and the application. It then posts the outcome
 * into a private MutableLiveData that is exposed read-only as cloudFiles. Any result other than
 * Result.Success becomes an empty list, so observers receive a list rather than an error.
 */
package com.cyviren.compass.cloudimage.viewmodel

import android.app.Application
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.torsavio.kotlin.service.Result
import com.cyviren.compass.asLiveData
import com.cyviren.compass.account.Account
import com.cyviren.compass.cloudimage.domain.CloudImageManager
import com.cyviren.compass.login.buildCommonParameters
import com.cyviren.compass.viewmodel.BaseViewModel

class CloudImageListViewModel(application: Application) : BaseViewModel(application) {
    private val mutableCloudFiles = MutableLiveData<List<CloudFile>>()

    /**
     * 获取云端图片列表
     */
    val cloudFiles: LiveData<List<CloudFile>>
        get() = mutableCloudFiles

    init {
        mutableCloudFiles.asLiveData()
    }

    fun loadCloudFiles(owner: LifecycleOwner) {
        // Each call builds a new manager and adds a new observer tied to owner. That observer
        // stops when owner's lifecycle ends.
        CloudImageManager(getApplication()).getOfflineVideo(
            buildCommonParameters(
                Account,
                getApplication()
            )
        ).observe(owner) { result ->
            if (result is Result.Success) {
                mutableCloudFiles.postValue(result.data)
            } else {
                // A result that is not Success clears the list rather than keeping stale data.
                mutableCloudFiles.postValue(emptyList())
            }
        }
    }
}
