/*
 * Reports Google Play purchase records to the server along with the AppsFlyer and Firebase install
 * identifiers, then passes the result to the ResultReceiver. An empty record list reports success
 * at once, with no network call. Otherwise errors are handled as in the other jobs: a null
 * response gives wrong, a non-zero errorNo gives serverWrong plus a GlobalMessageSender broadcast,
 * and exceptions are split into network and other failures.
 */
package com.cyviren.compass.vip.domain.job

import android.annotation.SuppressLint
import android.content.Context
import android.os.ResultReceiver
import com.appsflyer.AppsFlyerLib
import com.jaldevel.drive.kernel.architecture.job.TimedJob
import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.GlobalMessageSender
import com.google.firebase.analytics.FirebaseAnalytics
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.e
import com.torsavio.kotlin.service.extension.networkWrong
import com.torsavio.kotlin.service.extension.right
import com.torsavio.kotlin.service.extension.serverWrong
import com.torsavio.kotlin.service.extension.wrong
import com.cyviren.compass.vip.domain.job.server.getReportGooglePayTokenServer
import java.io.IOException

@Tag("ReportGooglePayTokenJob")
class ReportGooglePayTokenJob(
    private val context: Context,
    private val originalJson: ArrayList<String>,
    private val isPaySuccess: Boolean,
    private val commonParameters: CommonParameters,
    private val receiver: ResultReceiver
) : TimedJob("ReportGooglePayTokenJob") {

    @SuppressLint("MissingPermission")
    override fun performExecute() {
        if (originalJson.isEmpty()) {
            receiver.right()
            return
        }
        // A successful payment is sent with order state 3, and any other case with 1.
        val orderState = if (isPaySuccess) 3 else 1
        // Reading the Play Services task result throws if the task has not finished or has failed.
        // That exception is passed to e() and replaced by an empty ID, so the report is still
        // sent.
        val firebaseId = try {
            FirebaseAnalytics.getInstance(context).appInstanceId.result.orEmpty()
        } catch (e: Exception) {
            e.e()
            ""
        }
        try {
            // A null AppsFlyer UID is sent as an empty string. The server call gets the raw
            // purchase JSON list, the order state, both IDs and the common parameters.
            val response = getReportGooglePayTokenServer()(
                originalJson,
                orderState,
                AppsFlyerLib.getInstance().getAppsFlyerUID(context).orEmpty(),
                firebaseId,
                commonParameters
            ) ?: run {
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
                // right carries a payload only when both data and its value() are non-null.
                // Otherwise it is sent empty.
                response.data?.value()?.apply {
                    receiver.right(this)
                } ?: receiver.right()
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
