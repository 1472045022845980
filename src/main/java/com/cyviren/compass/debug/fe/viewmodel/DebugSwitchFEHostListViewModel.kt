/*
 * Backs a debug screen of FE hosts. loadHosts stores remotely fetched hosts in persistence, while
 * loadSavedHosts and filterHosts copy persisted hosts into a cached list and publish it through
 * hostsLiveData. loadHosts publishes nothing itself, so callers must reload afterwards to show new
 * hosts.
 */
package com.cyviren.compass.debug.fe.viewmodel

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.jaldevel.drive.common.component.ComponentManager
import com.jaldevel.drive.kernel.BaseShellApplication
import com.jaldevel.drive.kernel.architecture.debug.fe.DebugFEServerHostPersistence
import com.jaldevel.drive.kernel.architecture.debug.fe.FEHostData
import com.torsavio.united.core.os.livedata.observeValue
import com.cyviren.compass.account.Account
import com.cyviren.compass.debug.fe.server.IDebugTask
import com.cyviren.compass.login.buildCommonParameters
import com.cyviren.compass.viewmodel.BaseViewModel

class DebugSwitchFEHostListViewModel(application: Application) : BaseViewModel(application) {
    /**
     * Cache of persisted hosts that filterHosts searches; it is refilled when empty or on a forced
     * reload.
     */
    private val hosts = mutableListOf<FEHostData>()
    private val mutableHosts = MutableLiveData<List<FEHostData>>(null)
    val hostsLiveData: LiveData<List<FEHostData>> = mutableHosts

    fun loadHosts() {
        val application = BaseShellApplication.getInstance()
        val service =
            ComponentManager.getInstance().getBaseActivityCallback()?.getService(IDebugTask::class.java.name) as IDebugTask?
        service?.let {
            val result = it.loadFEHosts(buildCommonParameters(Account, application))
            result?.observeValue { result ->
                val feHosts = result?.data?.map { it -> FEHostData(it, "", false) }
                // Each fetched URL becomes a host entry with an empty second field and a false
                // flag; a missing result or missing data is stored as an empty list.
                DebugFEServerHostPersistence.replaceAll(feHosts ?: emptyList())
            }
        }
    }

    fun loadSavedHosts() {
        hosts.clear()
        hosts.addAll(DebugFEServerHostPersistence.getHostDataCopies())
        mutableHosts.value = hosts
    }

    fun filterHosts(key: String = "", forceReload: Boolean = false) {
        if (hosts.isEmpty() || forceReload) {
            hosts.clear()
            hosts.addAll(DebugFEServerHostPersistence.getHostDataCopies())
        }
        // An empty key shows every cached host; otherwise matching is a case-sensitive substring
        // test on feUrl.
        val filterHosts = if (key.isEmpty()) hosts else hosts.filter { it.feUrl.contains(key) }
        mutableHosts.value = filterHosts
    }
}
