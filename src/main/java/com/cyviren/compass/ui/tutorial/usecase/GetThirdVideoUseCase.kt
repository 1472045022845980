/*
 * Fetches the third video card's file in the background. Calling action submits a high-priority
 * task and returns the shared LiveData immediately. The task then posts whatever file the card
 * repository returns, including null.
 */
package com.cyviren.compass.ui.tutorial.usecase

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jaldevel.drive.common.scheduler.TaskSchedulerImpl
import com.jaldevel.drive.kernel.craft.UseCase
import com.cyviren.compass.home.thirdvideo.ThirdVideoCardRepository
import com.torsavio.united.core.util.scheduler.BaseTask
import java.io.File

internal class GetThirdVideoUseCase(context: Context) : UseCase<LiveData<File?>, () -> LiveData<File?>> {

    private val cardRepository =
        ThirdVideoCardRepository(context)

    private inner class GetThirdVideoTask(private val context: Context) : BaseTask("getThirdVideoTask") {
        override fun performStart() {
            val file = cardRepository.getCardVideoFile(context)
            fileData.postValue(file)
        }
    }


    private val fileData = MutableLiveData<File?>()
    override val action: () -> LiveData<File?> = {
        TaskSchedulerImpl.submitHigh(
            GetThirdVideoTask(context)
        )

        fileData

    }
    /**
     * This is the same lambda as action, so calling it also submits a new task and returns the
     * same fileData each time.
     */
    val loadAction: () -> LiveData<File?> = action
}
