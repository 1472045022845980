/*
 * Declares the radar data source: one call fetches a result for the given beginTime and
 * requestTime, and the other fetches the card list; both answer through LiveData holding a Result.
 */
package com.jaldevel.drive.radar

import androidx.lifecycle.LiveData
import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.Response
import com.jaldevel.drive.radar.domain.RadarCardResponse
import com.torsavio.kotlin.service.Result

interface IRadar {
    fun fetchRadarResult(
        commonParameters: CommonParameters,
        beginTime: Long,
        requestTime: Long,
    ): LiveData<Result<Response>>

    fun fetchRadarCards(
        commonParameters: CommonParameters,
    ): LiveData<Result<List<RadarCardResponse>>>
}
