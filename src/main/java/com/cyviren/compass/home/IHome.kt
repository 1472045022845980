package com.cyviren.compass.home

import androidx.lifecycle.LiveData
import com.jaldevel.drive.network.base.CommonParameters
import com.torsavio.kotlin.service.Result
import com.cyviren.compass.home.response.ReceivedRecordResponse

interface IHome {

    /**
     * Can return null instead of a LiveData, so callers must null-check before observing.
     */
    fun observeState():LiveData<Result<Boolean>>?

    fun getReceivedRecord():LiveData<Result<ReceivedRecordResponse>>

    fun submitTask(
        params: CommonParameters,
        taskId: String,
        times: Int
    ): LiveData<Result<Boolean>>

    fun requestBonus(btnId: String, commonParam: CommonParameters): LiveData<Result<Boolean>>

    fun requestReward(btnId: String, commonParam: CommonParameters): LiveData<Result<Boolean>>
}
