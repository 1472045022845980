/*
 * Declares operations that each return LiveData wrapping a Result: querying received state and
 * records, claiming a bonus for a task, and redeeming or exchanging a code with common request
 * parameters.
 */
package com.jaldevel.drive.home

import androidx.lifecycle.LiveData

import com.jaldevel.drive.home.response.ReceivedRecordResponse
import com.jaldevel.drive.network.base.CommonParameters
import com.torsavio.kotlin.service.Result

interface IHome {
    fun queryReceivedState(): LiveData<Result<Boolean>>
    fun queryReceivedRecords(): LiveData<Result<ReceivedRecordResponse>>
    fun claimBonus(params: CommonParameters, taskId: String, taskConfigId: Int): LiveData<Result<Boolean>>
    fun redeemCode(code: String?, params: CommonParameters): LiveData<Result<Boolean>>
    fun exchangeCode(code: String?, params: CommonParameters): LiveData<Result<Boolean>>
}
