/*
 * Declares the two VIP network calls, fetching Google Pay tokens and creating an order; each takes
 * CommonParameters and returns its outcome later as a LiveData holding a Result.
 */
package com.cyviren.compass.vip.domain

import androidx.lifecycle.LiveData
import com.jaldevel.drive.network.base.CommonParameters
import com.torsavio.kotlin.service.Result
import com.cyviren.compass.vip.domain.job.server.response.CreateOrderResponse
import com.cyviren.compass.vip.domain.job.server.response.GooglePayTokenResponse

interface IVip {
    fun fetchGooglePayTokens(
        googleTokenList: ArrayList<String>,
        needDeliver: Boolean,
        commonParameters: CommonParameters
    ): LiveData<Result<List<GooglePayTokenResponse>>>

    fun createOrder(
        serverProductId: String,
        from: String,
        commonParameters: CommonParameters
    ): LiveData<Result<CreateOrderResponse>>
}
