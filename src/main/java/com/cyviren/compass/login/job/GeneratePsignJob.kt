/*
 * Fetches the server public key and derives a signature string from it, which is stored in
 * ConfigManager2 under server_passport_psign. When no key arrives, the job only logs a statistics
 * event and stores nothing.
 */
package com.cyviren.compass.login.job

import android.content.Context
import com.jaldevel.drive.kernel.architecture.config.ConfigManager2
import com.jaldevel.drive.kernel.architecture.job.TimedJob
import com.jaldevel.drive.kernel.util.encode.EncodeUtil
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.e
import com.cyviren.compass.login.model.ServerPublicKeyResponse
import com.cyviren.compass.login.parser.AccountApi
import com.cyviren.compass.statistics.StatisticsLogForMutilFields
import com.cyviren.compass.util.GalaxySwitch

@Tag("GeneratePsignJob")
class GeneratePsignJob(
    private val context: Context
) : TimedJob("GeneratePsignJob") {

    override fun performExecute() {
        var publicKey = ""
        var res: ServerPublicKeyResponse? = null
        // Request errors are logged and swallowed, which leaves res null so the blank-key branch
        // handles them.
        try {
            val accountApi = AccountApi("", "")
            res = accountApi.getServerPublicKey()
        } catch (e: Exception) {
            e.e()
        }
        res?.let {
            it.data?.pp3?.let {
                publicKey = it
            }
        }
        if (publicKey.isBlank()) {
            // If res is null, the logged detail is the text "null".
            StatisticsLogForMutilFields.getInstance()
                .logEvent("psign_request_failed", res.toString())
            return
        }
        val clientPublicKey = "android$publicKey"
        // psign = encode(encode(cuid + "android" + key) + key): two nested EncodeUtil passes over
        // the device id and the key.
        val tempEncode = EncodeUtil.encode(GalaxySwitch(context).getCuid() + clientPublicKey)
        val psign = EncodeUtil.encode("${tempEncode}${publicKey}")
        ConfigManager2.getInstance().putString("server_passport_psign", psign)
    }
}
