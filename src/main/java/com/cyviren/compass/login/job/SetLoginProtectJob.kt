/*
 * Turns login protection on or off on the server and then stores the new state as a boolean in
 * ConfigManager3, so local settings follow the server. The receiver gets code 1 on success and
 * code 2 on invalid input or an unexpected error.
 */
package com.cyviren.compass.login.job

import android.content.Context
import android.os.Bundle
import android.os.ResultReceiver
import com.jaldevel.drive.base.service.ServiceHelper
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3
import com.jaldevel.drive.kernel.architecture.job.TimedJob
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteException
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.cyviren.compass.login.parser.AccountApi
import java.io.IOException

@Tag("SetLoginProtectJob")
class SetLoginProtectJob(
    context: Context?,
    private val receiver: ResultReceiver?,
    private val accountName: String?,
    private val password: String?,
    private val operation: String?,
    private val loginType: Int
) : TimedJob("SetLoginProtectJob") {

    override fun performExecute() {
        // Invalid input is rejected with code 2 before any request is made.
        if (operation.isNullOrEmpty() || loginType <= 0) {
            receiver?.send(2, Bundle.EMPTY)
            return
        }
        try {
            val api = AccountApi(accountName, password)
            api.setLoginProtect(operation, loginType)

            // The value mapping runs after the server call. An operation other than "set" or
            // "cancel" is therefore still sent, and the thrown IllegalArgumentException falls into
            // the generic catch, which sends code 2 without writing any config.
            val status: Boolean = when (operation) {
                "set" -> true
                "cancel" -> false
                else -> throw IllegalArgumentException("error op")
            }

            // loginType 1 and 2 pick separate config keys. Any other positive value, such as 3,
            // passes the guard and the request, then throws here and ends with code 2.
            val key: String = when (loginType) {
                1 -> "security_login_protect_forigen"
                2 -> "security_login_protect_times"
                else -> throw IllegalArgumentException("error loginType")
            }

            // Written only after the request and both mappings succeed.
            ConfigManager3.getInstance().putBoolean(key, status)
            receiver?.send(1, Bundle.EMPTY)

        } catch (e: RemoteException) {
            "RemoteException:$e".d()
            // Remote and I/O failures go through ServiceHelper, and the config is not written on
            // either path.
            ServiceHelper.sendRemoteException(e, receiver)
        } catch (e: IOException) {
            "IOException:$e".d()
            ServiceHelper.sendIOException(e, receiver)
        } catch (e: Exception) {
            receiver?.send(2, Bundle.EMPTY)
        }

    }
}
