/*
 * Declares a search contract with two matching calls, one by URL and one by feature key plus
 * duration, each returning LiveData that carries a Result wrapping ResMatchByUrlResponse.
 */
package com.cyviren.compass.network.search.domain

import androidx.lifecycle.LiveData
import com.jaldevel.drive.network.base.CommonParameters
import com.torsavio.kotlin.service.Result
import com.cyviren.compass.network.search.component.server.response.ResMatchByUrlResponse

interface INetSearchService {
    fun matchByUrl(
        sourceType: Int,
        url: String,
        parameters: CommonParameters
    ): LiveData<Result<ResMatchByUrlResponse>>
    fun matchByFeature(
        sourceType: Int,
        featureKey: String,
        duration: Long,
        parameters: CommonParameters
    ): LiveData<Result<ResMatchByUrlResponse>>
}
