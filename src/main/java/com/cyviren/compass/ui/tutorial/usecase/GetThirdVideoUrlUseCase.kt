/*
 * Loads the third home-card video URL off the caller's thread. Calling action submits a
 * high-priority task and returns the shared LiveData at once. The task later posts the
 * repository's videoUrl to it, or null when the repository returns no card.
 */
package com.cyviren.compass.ui.tutorial.usecase

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jaldevel.drive.common.scheduler.TaskSchedulerImpl
import com.jaldevel.drive.kernel.architecture.job.TimedJob
import com.jaldevel.drive.kernel.craft.UseCase
import com.cyviren.compass.business.core.domain.DefaultConfigRepository

class GetThirdVideoUrlUseCase(context: Context) : UseCase<LiveData<String?>, () -> LiveData<String?>> {
    private val configRepository = DefaultConfigRepository()

    /**
     * There is one LiveData per instance. Each call to action resubmits a task and returns this
     * same object, so observers see every later result.
     */
    private val urlData = MutableLiveData<String?>()

    override val action: () -> LiveData<String?> = {
        TaskSchedulerImpl.submitHigh(GetThirdVideoUrlTask(context))
        urlData
    }


    private inner class GetThirdVideoUrlTask(private val context: Context) : TimedJob("getThirdVideoUrlTask") {
        override fun performExecute() {
            urlData.postValue(configRepository.getHomeCardThirdVideo(context)?.videoUrl)
        }
    }
}
