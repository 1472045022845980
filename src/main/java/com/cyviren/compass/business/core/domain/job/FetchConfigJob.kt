/*
 * Fetches remote configuration as a timed job and reports the outcome through a ResultReceiver.
 * performExecute reads the stored config versions for the given keys and uid, then sends them with
 * the common parameters to the config server. A good response goes to ConfigParser before right is
 * signalled. A null response, a server error code and a thrown exception each map to a different
 * receiver outcome.
 */
package com.cyviren.compass.business.core.domain.job

import android.content.Context
import android.os.ResultReceiver
import com.jaldevel.drive.kernel.architecture.job.TimedJob
import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.GlobalMessageSender
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.torsavio.kotlin.extension.e
import com.torsavio.kotlin.service.extension.networkWrong
import com.torsavio.kotlin.service.extension.right
import com.torsavio.kotlin.service.extension.serverWrong
import com.torsavio.kotlin.service.extension.wrong
import com.cyviren.compass.business.core.domain.DefaultConfigRepository
import com.cyviren.compass.business.core.domain.job.server.configServer
import com.cyviren.compass.business.core.domain.job.server.response.ConfigResponse
import java.io.IOException

@Tag("FetchConfigJob")
class FetchConfigJob(
    private val context: Context,
    private val keys: Array<String>,
    private val commonParameters: CommonParameters,
    private val receiver: ResultReceiver
) : TimedJob("FetchConfigJob") {

    /**
     * Read once at construction, then used for both the version query and the parser.
     */
    val uid: String = commonParameters.uid

    override fun performExecute() {
        // Parsing runs before logging and returning true, so if parseConfig throws, the outer
        // catch reports the failure.
        val client: (ConfigResponse) -> Any? = {
            ConfigParser(context, uid).parseConfig(it)
            "配置拉取成功".d()
            true
        }
        try {
            val params = DefaultConfigRepository().queryConfigVersions(context, uid, keys)
            val configResponse = configServer(params, commonParameters)
            if (configResponse == null) {
                receiver.wrong()
                return
            } else if (configResponse.errorNo != 0) {
                // After the receiver is told of a nonzero errorNo, the same code is also broadcast
                // as an empty global message.
                receiver.serverWrong(
                    configResponse.errorNo,
                    "requestId=${configResponse.requestId},yme=${configResponse.headerYme},errmsg=${configResponse.errorMsg}"
                )
                GlobalMessageSender.sendEmpty(configResponse.errorNo)
            } else {
                val response = client(configResponse) ?: return receiver.right()
                receiver.right(response)
            }
        } catch (e: Exception) {
            // Only an IOException result counts as a network failure; parser and other errors fall
            // through to the generic wrong.
            if (e.e() is IOException) {
                receiver.networkWrong()
            } else {
                receiver.wrong()
            }
        }
    }

}
