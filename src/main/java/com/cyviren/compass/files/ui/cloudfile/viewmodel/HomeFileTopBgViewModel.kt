/*
 * Keeps one Boolean flag, true at start, that the home file screen observes for its top
 * background; topBgData and getTopBg expose the same LiveData.
 */
package com.cyviren.compass.files.ui.cloudfile.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.torsavio.kotlin.extension.Tag
import com.cyviren.compass.asLiveData
import com.cyviren.compass.viewmodel.BaseViewModel

@Tag("HomeFileTopBgViewModel")
class HomeFileTopBgViewModel(application: Application) : BaseViewModel(application) {
    private val topBg: MutableLiveData<Boolean> = MutableLiveData(true)

    init {
        topBg.asLiveData()
    }

    val topBgData: LiveData<Boolean>
        get() = topBg

    fun getTopBg(): LiveData<Boolean> = topBg

    /**
     * postValue lets this be called from any thread; observers get the value later on the main
     * thread.
     */
    fun setTopBgValue(iImmersive: Boolean): Unit = topBg.postValue(iImmersive)
}
