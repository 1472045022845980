/*
 * Fetches the product ID list with its coupons on a timed job, copies each coupon's discount onto
 * the matching product, and reports the result through the ResultReceiver. A null response reports
 * wrong. A non-zero errorNo reports serverWrong and also broadcasts the code through
 * GlobalMessageSender. Thrown exceptions are split into network and other failures.
 */
package com.cyviren.compass.vip.domain.job

import android.content.Context
import android.os.ResultReceiver
import com.jaldevel.drive.kernel.architecture.job.TimedJob
import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.GlobalMessageSender
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.e
import com.torsavio.kotlin.service.extension.networkWrong
import com.torsavio.kotlin.service.extension.right
import com.torsavio.kotlin.service.extension.serverWrong
import com.torsavio.kotlin.service.extension.wrong
import com.cyviren.compass.vip.domain.job.server.getProductIdListServer
import java.io.IOException

@Tag("ProductIdListJob")
class ProductIdListJob(
    private val context: Context,
    private val commonParameters: CommonParameters,
    private val receiver: ResultReceiver
) : TimedJob("ProductIdListJob") {

    override fun performExecute() {
        try {
            // A null response leaves nothing to read, so the job reports wrong and returns before
            // any field is touched.
            val response = getProductIdListServer()(commonParameters) ?: run {
                receiver.wrong()
                return
            }
            if (response.errorNo != 0) {
                receiver.serverWrong(
                    response.errorNo,
                    "requestId=${response.requestId},yme=${response.headerYme},errmsg=${response.errorMsg}"
                )
                GlobalMessageSender.sendEmpty(response.errorNo)
            } else {
                with(response) {
                    val productIdList = response.productIdList
                    // Each coupon goes to the first product whose googleProductId equals its
                    // bindGoogleProductId, and a coupon with no match changes nothing. If two
                    // coupons bind the same product, the later one in couponList sets the final
                    // discountPercent.
                    couponList.forEach { coupon ->
                        productIdList.firstOrNull { item -> item.googleProductId == coupon.bindGoogleProductId }
                            ?.let {
                                it.discountPercent = coupon.discountPercent
                                it
                            }
                    }
                    productIdList
                }.let {
                    if (it == null) {
                        receiver.right()
                    } else {
                        receiver.right(it)
                    }
                }
            }
        } catch (exception: Exception) {
            // The exception is classified by what e() returns: an IOException becomes
            // networkWrong, and anything else becomes wrong.
            if (exception.e() is IOException) {
                receiver.networkWrong()
            } else {
                receiver.wrong()
            }
        }
    }
}
