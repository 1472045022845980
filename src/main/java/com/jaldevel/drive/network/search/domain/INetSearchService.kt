/*
 * Declares a service that matches a URL of a given type, optionally with a size, and exposes each
 * outcome as observable LiveData wrapping a Result.
 */
package com.jaldevel.drive.network.search.domain

import androidx.lifecycle.LiveData
import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.search.component.server.response.ResMatchByUrlResponse
import com.torsavio.kotlin.service.Result

interface INetSearchService {
    fun matchByUrl(
        type: Int, url: String, size: Long, commonParameters: CommonParameters
    ): LiveData<Result<ResMatchByUrlResponse>>

    fun matchByUrl(
        type: Int, url: String, commonParameters: CommonParameters
    ): LiveData<Result<ResMatchByUrlResponse>>
}
