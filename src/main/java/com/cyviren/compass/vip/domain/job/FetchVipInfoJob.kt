/*
 * Fetches the user's VIP info from the server on a TimedJob and returns it through a
 * ResultReceiver. The request scene depends on whether an order id was given. A successful
 * response with data is turned into VipInfo by VipInfoConverter, using the uid from the common
 * parameters. When an order id is present, the refresh is also logged with trackEvent, together
 * with whether the user came back as VIP.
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
import com.cyviren.compass.log.trackEvent
import com.cyviren.compass.vip.domain.job.server.fetchVipInfoServer
import com.cyviren.compass.vip.model.VipInfo
import java.io.IOException

@Tag("FetchVipInfoJob")
class FetchVipInfoJob(
    private val context: Context,
    private val serverOrderId: String,
    private val commonParameters: CommonParameters,
    private val receiver: ResultReceiver
) : TimedJob("FetchVipInfoJob") {

    override fun performExecute() {
        // Scene 1 is a plain fetch. An order id such as "A1" switches it to 6, while "" or "  "
        // keeps 1.
        var scene = 1
        if (serverOrderId.isNotBlank()) {
            scene = 6
        }
        try {
            val server = fetchVipInfoServer(scene, commonParameters)
            if (server == null) {
                receiver.wrong()
                return
            }
            with(server) {
                if (errorNo != 0) {
                    receiver.serverWrong(
                        errorNo,
                        "requestId=${requestId},yme=${headerYme},errmsg=$errorMsg"
                    )
                    GlobalMessageSender.sendEmpty(errorNo)
                } else {
                    var vipInfo: VipInfo? = null
                    val payload = data
                    // errorNo 0 is not enough on its own: isSuccess must also hold and data must
                    // be non-null, otherwise vipInfo stays null.
                    if (isSuccess && payload != null) {
                        vipInfo = VipInfoConverter.toVipInfo(payload, commonParameters.uid)
                    }
                    if (serverOrderId.isNotBlank()) {
                        trackEvent(
                            serverOrderId,
                            "key_vip_pay_success_refresh_vipinfo",
                            server,
                            "",
                            vipInfo?.isVip == true
                        )
                    }
                    // A null vipInfo is still reported through right(), only without a payload.
                    if (vipInfo == null) {
                        receiver.right()
                    } else {
                        receiver.right(vipInfo)
                    }
                }
            }
        } catch (e: Exception) {
            if (e.e() is IOException) {
                receiver.networkWrong()
            } else {
                receiver.wrong()
            }
        }
    }
}
