/*
 * Holds the latest success flag and optional message. postResult sets it on the main thread
 * through a handler, so it can be called from any thread. result and resultLiveData expose the
 * same data.
 */
package com.cyviren.compass.share.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jaldevel.drive.kernel.system.MainThreadHandler
import com.cyviren.compass.viewmodel.BaseViewModel

class ResultViewModel(application: Application) : BaseViewModel(application) {
    private val mutableResult = MutableLiveData<Pair<Boolean, String?>>()
    val result: LiveData<Pair<Boolean, String?>> = mutableResult
    val resultLiveData: LiveData<Pair<Boolean, String?>> = mutableResult

    fun postResult(result: Boolean, message: String?) {
        MainThreadHandler.getHandler().post {
            mutableResult.value = Pair(result, message)
        }
    }

    /**
     * Does not yet show a result that was posted but whose handler task has not run.
     */
    fun getCurrentResult(): Pair<Boolean, String?>? = mutableResult.value
}
