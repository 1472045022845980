/*
 * Declares a task that turns common request parameters into an observable Result holding a string
 * list.
 */
package com.jaldevel.drive.debug.fe.server

import androidx.lifecycle.LiveData
import com.jaldevel.drive.network.base.CommonParameters
import com.torsavio.kotlin.service.Result

interface IDebugTask {

    fun fetchTaskResult(commonParameters: CommonParameters): LiveData<Result<List<String>>>
}
