/*
 * Declares the service that turns common request parameters into an observable result holding a
 * host list.
 */
package com.cyviren.compass.debug.fe.server

import androidx.lifecycle.LiveData

import com.jaldevel.drive.network.base.CommonParameters
import com.torsavio.kotlin.service.Result

interface IDebugTask {
    fun loadFEHosts(commonParameters: CommonParameters): LiveData<Result<List<String>>>
}
