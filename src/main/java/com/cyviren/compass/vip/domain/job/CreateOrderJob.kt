/*
 * Creates a server order for a product on a background TimedJob and reports the outcome through a
 * ResultReceiver. performExecute first gathers the Firebase app instance id and the AppsFlyer UID.
 * It passes them, with the product id, source and common parameters, to createOrderServer. It then
 * maps each outcome onto the receiver: a null response, a nonzero errorNo, success with or without
 * data, or a thrown exception.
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
import com.cyviren.compass.vip.domain.job.server.createOrderServer
import java.io.IOException

@Tag("CreateOrderJob")
class CreateOrderJob(
    private val context: Context,
    private val serverProductId: String,
    private val from: String,
    private val commonParameters: CommonParameters,
    private val receiver: ResultReceiver
) : TimedJob("CreateOrderJob") {

    @SuppressLint("MissingPermission")
    override fun performExecute() {
        // 尽可能获取谷歌相关的统计信息
        // 1. 获取 Firebase appInstanceId
        var appInstanceId = ""
        // This read has its own try, so a failure leaves the id as "" and the order is still
        // created.
        try {
            // Reading result on a Firebase Task that has not finished throws, and that exception
            // is caught just below.
            appInstanceId = FirebaseAnalytics.getInstance(context).appInstanceId.result ?: ""
        } catch (e: Exception) {
            e.e()
        }

        try {
            // 2. 获取 AF UID
            val afUid = AppsFlyerLib.getInstance().getAppsFlyerUID(context) ?: ""
            val server = createOrderServer(
                serverProductId,
                from,
                afUid,
                appInstanceId,
                commonParameters
            )
            if (server == null) {
                receiver.wrong()
                return
            }
            with(server) {
                // Any nonzero errorNo counts as a failure. The message carries requestId,
                // headerYme and errorMsg, and the code is also passed to GlobalMessageSender.
                if (errorNo != 0) {
                    receiver.serverWrong(
                        errorNo,
                        "requestId=${requestId},yme=${headerYme},errmsg=$errorMsg"
                    )
                    GlobalMessageSender.sendEmpty(errorNo)
                } else {
                    val payload = data
                    if (payload == null) {
                        receiver.right()
                    } else {
                        receiver.right(payload)
                    }
                }
            }
        } catch (e: Exception) {
            // The exception returned by e() decides the report: an IOException goes to
            // networkWrong, anything else to wrong.
            if (e.e() is IOException) {
                receiver.networkWrong()
            } else {
                receiver.wrong()
            }
        }
    }
}
