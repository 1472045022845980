/*
 * Fetches page tips from the server on a TimedJob, stores the returned coupon popups and popups
 * through the content resolver, reports the quota activity flag to HomeReporter and answers the
 * ResultReceiver. On a zero errorNo, coupon prices are updated in place, then both popup lists are
 * written, then the flag is reported, and only after that does the receiver get right with the
 * whole response. Failures follow the same mapping as the other jobs: wrong, networkWrong or
 * serverWrong.
 */
package com.cyviren.compass.home.job

import android.content.Context
import android.net.Uri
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
import com.cyviren.compass.home.homecard.server.getPageTipsServer
import com.cyviren.compass.home.homecard.server.response.CouponPopupResponse
import com.cyviren.compass.home.homecard.server.response.PopupResponse
import com.cyviren.compass.home.homecard.server.response.couponPopupToContentValues
import com.cyviren.compass.home.homecard.server.response.popupToContentValues
import com.cyviren.compass.home.tips.HomeTipsUris
import com.cyviren.compass.home.util.HomeReporter
import java.io.IOException

@Tag("GetPageTipsJob")
class GetPageTipsJob(
    private val context: Context,
    private val commonParameters: CommonParameters,
    private val receiver: ResultReceiver
) : TimedJob("GetPageTipsJob") {

    override fun performExecute() {
        super.performExecute()
        val resultReceiver = receiver
        try {
            val response = getPageTipsServer().invoke(
                commonParameters
            ) ?: run {
                resultReceiver.wrong()
                return
            }
            if (response.errorNo != 0) {
                resultReceiver.serverWrong(
                    response.errorNo,
                    "requestId=" + response.requestId + ",yme=" + response.headerYme
                            + ",errmsg=" + response.errorMsg
                )
                GlobalMessageSender.sendEmpty(response.errorNo)
            } else {
                (response.also {
                    // updateCouponPrice runs on each coupon before saving, so the rows written
                    // hold the updated prices.
                    val couponPopup = response.data?.couponPopup
                    couponPopup?.forEach {
                        it.updateCouponPrice()
                    }
                    // Both saves are synchronous resolver calls that finish before right(it)
                    // below, so the stored rows are already replaced when success is reported.
                    saveCouponPopups(couponPopup)
                    savePopups(response.data?.popup)

                    // Only the exact string "1" counts as following, and a missing data object or
                    // quotaActivityType reports false.
                    val isFollow = response.data?.quotaActivityType?.contentEquals("1") ?: false
                    HomeReporter.report(isFollow)
                } ?: run {
                    resultReceiver.right()
                    return
                }).also {
                    resultReceiver.right(it)
                }
            }
        } catch (exception: Exception) {
            when (e(exception)) {
                is IOException -> resultReceiver.networkWrong()
                else -> resultReceiver.wrong()
            }
        }
    }

    /**
     * Replaces all stored coupon popups with the given list: null or empty leaves the table
     * cleared, and three coupons are bulk-inserted as three ContentValues. The rows are converted
     * before the delete, so a conversion failure throws to performExecute's catch with the old
     * rows still in place.
     */
    private fun saveCouponPopups(response: List<CouponPopupResponse>?) {
        when (response) {
            null -> {
                context.contentResolver.delete(Uri.parse(HomeTipsUris.getCouponUri()), null, null)
            }

            else -> {
                val bulkCouponPopups = response.map { it.couponPopupToContentValues() }
                context.contentResolver.delete(Uri.parse(HomeTipsUris.getCouponUri()), null, null)
                if (bulkCouponPopups.isNotEmpty()) {
                    context.contentResolver.bulkInsert(
                        Uri.parse(HomeTipsUris.getCouponUri()),
                        bulkCouponPopups.toTypedArray()
                    )
                }
            }
        }
        // Observers of the coupon uri are notified in every case, including after a plain clear.
        context.contentResolver?.notifyChange(Uri.parse(HomeTipsUris.getCouponUri()), null)
    }

    /**
     * Same replace-all rule as saveCouponPopups, applied to the popup uri and
     * popupToContentValues.
     */
    private fun savePopups(response: List<PopupResponse>?) {
        when (response) {
            null -> {
                context.contentResolver.delete(Uri.parse(HomeTipsUris.getPopupUri()), null, null)
            }

            else -> {
                val bulkPopups = response.map { it.popupToContentValues() }
                context.contentResolver.delete(Uri.parse(HomeTipsUris.getPopupUri()), null, null)
                if (bulkPopups.isNotEmpty()) {
                    context.contentResolver.bulkInsert(
                        Uri.parse(HomeTipsUris.getPopupUri()),
                        bulkPopups.toTypedArray()
                    )
                }
            }
        }
        context.contentResolver?.notifyChange(Uri.parse(HomeTipsUris.getPopupUri()), null)
    }
}
