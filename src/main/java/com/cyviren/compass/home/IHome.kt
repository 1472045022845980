package com.cyviren.compass.home

import androidx.lifecycle.LiveData
import com.jaldevel.drive.network.base.CommonParameters
import com.torsavio.kotlin.service.Result
import com.cyviren.compass.home.response.ReceivedRecordResponse

/**
 * The home feed's requests, answered by HomeManager (through HomeService). Every call delivers its
 * outcome later through LiveData, with success or failure carried inside Result.
 */
interface IHome {

    fun fetchReceivedRecord(): LiveData<Result<ReceivedRecordResponse>>

    fun checkInviteCode(code: String, commonParameters: CommonParameters): LiveData<Result<Boolean>>

    fun reportFission(code: String, commonParameters: CommonParameters): LiveData<Result<Boolean>>

    /**
     * Can return null instead of a LiveData, so callers must null-check before observing.
     */
    fun queryRecentFilesShow(): LiveData<Result<Boolean>>?

    fun deleteHomeCard(commonParameters: CommonParameters, cardId: String, type: Int): LiveData<Result<Boolean>>
}
