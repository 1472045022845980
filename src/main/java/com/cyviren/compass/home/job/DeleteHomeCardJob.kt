/*
 * Records one home card as closed for the current user by giving the resolver that user's
 * home-card uri with values that carry the card's ID and TYPE and flag it closed, then reports
 * right(true).
 */
package com.cyviren.compass.home.job

import android.content.Context
import android.os.ResultReceiver
import com.jaldevel.drive.kernel.architecture.job.TimedJob
import com.jaldevel.drive.kernel.system.TimeProvider
import com.jaldevel.drive.network.base.CommonParameters
import com.torsavio.kotlin.extension.ContentValues
import com.torsavio.kotlin.extension.invoke
import com.torsavio.kotlin.service.extension.right
import com.cyviren.compass.home.homecard.domain.HomeCardDTOContract

class DeleteHomeCardJob(
    private val context: Context,
    private val commonParameters: CommonParameters,
    private val cardId: String,
    private val aType: Int,
    private val receiver: ResultReceiver
) : TimedJob("DeleteHomeCardJob") {

    override fun performExecute() {
        context.contentResolver.invoke {
            // The uri is built from commonParameters.uid, so the write targets that user's cards,
            // and the close time is the current time.
            HomeCardDTOContract.homeCardUri(commonParameters.uid) + ContentValues {
                HomeCardDTOContract.CLOSE_TIME_MILLIS - TimeProvider.currentTimeMillis()
                HomeCardDTOContract.IS_CLOSE - true
                HomeCardDTOContract.ID - cardId
                HomeCardDTOContract.TYPE - aType
            }
        }
        // right(true) is sent once the resolver call returns, without looking at how many rows it
        // touched.
        receiver.right(true)
    }
}
