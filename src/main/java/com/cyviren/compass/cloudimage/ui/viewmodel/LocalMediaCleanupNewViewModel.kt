/*
 * Loads the local cleanup list once on a background dispatcher and publishes it either as a file
 * list or as an empty flag. getLocalBackedFileList reads the first page from TimelineRepository
 * and maps each cursor row to a CloudFile. It then posts to exactly one of the two LiveData
 * streams.
 */
package com.cyviren.compass.cloudimage.ui.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.common.scheduler.TaskSchedulerImpl
import com.torsavio.kotlin.extension.asSequence
import com.cyviren.compass.account.Account
import com.cyviren.compass.asLiveData
import com.cyviren.compass.business.widget.TimelineFilter
import com.cyviren.compass.cloudimage.domain.TimelineRepository
import com.cyviren.compass.cloudimage.model.LocalMediaFileWrapper
import com.cyviren.compass.viewmodel.BaseViewModel
import kotlinx.coroutines.launch

class LocalMediaCleanupNewViewModel(application: Application) : BaseViewModel(application) {
    private val timelineRepository by lazy {
        TimelineRepository(application)
    }

    private val mutableFiles = MutableLiveData<List<CloudFile>?>()
    val files: LiveData<List<CloudFile>?> = mutableFiles.asLiveData()

    // 没有数据返回说明已经没有需要清理的内容
    private val mutableEmpty = MutableLiveData<Boolean?>()
    val empty: LiveData<Boolean?> = mutableEmpty.asLiveData()

    /**
     * The delay runs after the rows are mapped and before the cursor is closed. So each call posts
     * at least LOAD_DELAY milliseconds after the query, at least one second later with the default
     * of 1000.
     */
    fun getLocalBackedFileList(LOAD_DELAY : Long = 1000L) {
        viewModelScope.launch(TaskSchedulerImpl.backgroundDispatcher) {
            val cursor = timelineRepository.queryLocalCleanupPage(
                Account.accessToken,
                null,
                0,
                TimelineFilter(),
            )
            val result = cursor?.asSequence()?.map {
                LocalMediaFileWrapper.factory.createFormCursor(it)
            }?.toList()
            // runCatching swallows an interrupt from the sleep, so the cursor is still closed and
            // a result is still posted.
            kotlin.runCatching {
                Thread.sleep(LOAD_DELAY)
            }
            kotlin.runCatching {
                cursor?.close()
            }
            // A null cursor gives a null result and is treated as empty, the same as zero rows. In
            // that case files keeps whatever value it held before.
            if (result.isNullOrEmpty()) {
                mutableEmpty.postValue(true)
            } else {
                mutableFiles.postValue(result)
            }
        }
    }
}
