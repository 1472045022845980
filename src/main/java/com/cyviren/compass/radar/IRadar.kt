/*
 * Declares two radar queries, each returning a LiveData that carries a Result: one yields a raw
 * Response, the other a list of radar cards.
 */
package com.cyviren.compass.radar

import androidx.lifecycle.LiveData

import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.Response
import com.torsavio.kotlin.service.Result
import com.cyviren.compass.radar.domain.RadarCardResponse

interface IRadar {

    /**
     * Takes index and scanId together with the common parameters; observers get the outcome
     * through the returned LiveData.
     */
    fun queryRadar(
        params: CommonParameters,
        index: Long,
        scanId: Long
    ): LiveData<Result<Response>>

    fun queryRadarCards(params: CommonParameters): LiveData<Result<List<RadarCardResponse>>>
}
