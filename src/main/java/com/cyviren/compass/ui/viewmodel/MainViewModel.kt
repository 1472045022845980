/*
 * Fetches a remote-config string on a background coroutine, parses it with Gson into a
 * HomeIconConfig and publishes it through the read-only homeIconLiveData, so observers see a new
 * value after each loadHomeIconConfig call.
 */
package com.cyviren.compass.ui.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.torsavio.kotlin.extension.Tag
import com.cyviren.compass.config.HomeIconConfig
import com.cyviren.compass.remoteconfig.RemoteConfigHolder
import com.cyviren.compass.viewmodel.BaseViewModel
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

@Tag("MainViewModel")
class MainViewModel(application: Application) : BaseViewModel(application) {
    private val homeIconConfig = MutableLiveData<HomeIconConfig>()
    val homeIconLiveData: LiveData<HomeIconConfig> = homeIconConfig
    
    fun loadHomeIconConfig() {
        GlobalScope.launch {
            val json = RemoteConfigHolder.getString("home_festival_icon_data")
            // postValue is needed because the coroutine runs off the main thread, and a JSON parse
            // failure is caught and posted as null instead of crashing.
            homeIconConfig.postValue(runCatching {
                Gson().fromJson(json, HomeIconConfig::class.java)
            }.getOrNull())
        }
    }
}
