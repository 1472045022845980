/*
 * Collects storage and backup figures by wrapping use cases. Local cleanable-media info and the
 * photo and video backups in progress are exposed as lazily created LiveData. The photo and video
 * items still needing backup are requested per call, each bound to the given activity.
 */
package com.cyviren.compass.cloudimage.ui.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import com.torsavio.kotlin.service.Result
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.account.Account
import com.cyviren.compass.cloudimage.domain.usecase.GetLocalMediaCleanInfoUseCase
import com.cyviren.compass.cloudimage.domain.usecase.GetPhotoBackupInProgressInfoUseCase
import com.cyviren.compass.cloudimage.domain.usecase.GetPhotoNeedBackupInfoUseCase
import com.cyviren.compass.cloudimage.domain.usecase.GetVideoBackupInProgressInfoUseCase
import com.cyviren.compass.cloudimage.domain.usecase.GetVideoNeedBackupInfoUseCase
import com.cyviren.compass.viewmodel.BaseViewModel

class StorageAnalyzerViewModel(application: Application) : BaseViewModel(application) {

    /**
     * Holds the access token, or an empty string when there is none; it is passed to the
     * clean-info use case.
     */
    val userId: String = Account.getAccessToken() ?: ""

    /**
     * Lazy, so the use case runs only on the first read, and later reads share its LiveData.
     */
    val cleanInfoLiveData: LiveData<Pair<Int, String>> by lazy {
        GetLocalMediaCleanInfoUseCase(getApplication(), userId).action()
    }

    val photoBackupLeftNumAndSize: LiveData<Pair<Long, String>>? by lazy {
        GetPhotoBackupInProgressInfoUseCase().action()
    }

    val videoBackupLeftNumAndSize: LiveData<Pair<Long, String>>? by lazy {
        GetVideoBackupInProgressInfoUseCase().action()
    }

    /**
     * Each call builds a new use case and returns a new LiveData, unlike the cached lazy
     * properties above.
     */
    fun requestPhotoNeedBackupInfo(owner: BaseActivity): LiveData<Result<Pair<Int, String>>>? {
        val useCase = GetPhotoNeedBackupInfoUseCase(owner)
        return useCase.action()
    }

    fun requestVideoNeedBackupInfo(owner: BaseActivity): LiveData<Result<Pair<Int, String>>>? {
        val useCase = GetVideoNeedBackupInfoUseCase(owner)
        return useCase.action()
    }
}
