/*
 * Fetches the product list with its coupons on a timed job, stamps each coupon with the response's
 * serverTime, links products to coupons by couponOrder, and sends the products to the
 * ResultReceiver. Errors are handled the same way as in the other jobs. A null response gives
 * wrong, a non-zero errorNo gives serverWrong plus a GlobalMessageSender broadcast, and exceptions
 * are split into network and other failures.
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
import com.cyviren.compass.vip.domain.job.server.getProductListServer
import java.io.IOException

@Tag("ProductListJob")
class ProductListJob(
    private val context: Context,
    private val commonParameters: CommonParameters,
    private val receiver: ResultReceiver
) : TimedJob("ProductListJob") {

    override fun performExecute() {
        try {
            val response = getProductListServer()(commonParameters) ?: run {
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
                    // A null couponLists is treated as empty, so no serverTime is written.
                    couponLists.orEmpty().forEach { coupon ->
                        coupon.serverTime = serverTime
                    }
                    // apply returns productInfos itself, so the with block yields the product
                    // list. When the response has no productInfos it yields null, and right() is
                    // then sent without a payload.
                    productInfos?.apply {
                        // 为带有优惠券序号的商品关联同序号的优惠券
                        asSequence().mapNotNull {
                            // Products without a couponOrder are skipped and keep whatever coupon
                            // they had. A product whose order has no matching coupon, or any
                            // product when couponLists is null, gets its coupon set to null. For
                            // example, with products ordered 1 and 2 and only a coupon ordered 1,
                            // product 2 ends with a null coupon.
                            it.couponOrder?.let { _ ->
                                it
                            }
                        }.forEach { itemInfo ->
                            itemInfo.coupon = couponLists?.firstOrNull { it.couponOrder == itemInfo.couponOrder }
                        }
                    }
                }.let {
                    if (it == null) {
                        receiver.right()
                    } else {
                        receiver.right(it)
                    }
                }
            }
        } catch (exception: Exception) {
            if (exception.e() is IOException) {
                receiver.networkWrong()
            } else {
                receiver.wrong()
            }
        }
    }
}
