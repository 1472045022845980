/*
 * Runs transferData in a GlobalScope coroutine on the default dispatcher, then posts true to
 * updateState. postValue is used because the coroutine is not on the main thread.
 */
package com.cyviren.compass.util

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.cyviren.compass.transferData
import com.cyviren.compass.viewmodel.BaseViewModel
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class Target30UpdateViewModel(application: Application) : BaseViewModel(application) {
    private val updateLiveData = MutableLiveData<Boolean>()
    /**
     * Exposes the same MutableLiveData instance that checkUpdate posts to.
     */
    val updateState: MutableLiveData<Boolean> = updateLiveData

    fun checkUpdate() {
        GlobalScope.launch {
            transferData()
            updateLiveData.postValue(true)
        }
    }
}
