/*
 * Reads the account's login-protection settings and mirrors them into two ConfigManager3 booleans.
 * It then sends the ResultReceiver 1 on success or 2 on failure, while remote and IO errors are
 * forwarded through ServiceHelper instead.
 */
package com.cyviren.compass.login.job

import android.content.Context
import android.os.Bundle
import android.os.ResultReceiver
import com.jaldevel.drive.base.service.ServiceHelper
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3
import com.jaldevel.drive.kernel.architecture.job.TimedJob
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteException
import com.jaldevel.drive.kernel.util.CollectionUtils
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.torsavio.kotlin.extension.e
import com.cyviren.compass.login.parser.AccountApi
import java.io.IOException

/**
 * 获取登录保护状态
 */
@Tag("GetLoginProtectJob")
class GetLoginProtectJob(context: Context?, private val receiver: ResultReceiver?,
                         private val userId: String?, private val sessionToken: String?) : TimedJob("GetLoginProtectJob") {

    override fun performExecute() {
        try {
            val accountApi = AccountApi(userId, sessionToken)
            val response = accountApi.getLoginProtect()

            val data = response?.data
            // A response without data counts as failure and leaves the stored flags as they were.
            if (data == null) {
                receiver?.send(2, Bundle.EMPTY)
                return
            }

            val types = response?.data?.types
            // A missing or empty type list turns both protections off.
            if (types == null || CollectionUtils.isEmpty(types)) {
                ConfigManager3.getInstance().putBoolean("security_login_protect_forigen", false)
                ConfigManager3.getInstance().putBoolean("security_login_protect_times", false)
            } else {
                // Type 1 drives the forigen flag and type 2 drives the times flag. For example,
                // types [2] stores false and true, and any other values are ignored.
                ConfigManager3.getInstance().putBoolean("security_login_protect_forigen", types.contains(1))
                ConfigManager3.getInstance().putBoolean("security_login_protect_times", types.contains(2))
            }

            // Sent only after both flags have been written.
            receiver?.send(1, Bundle.EMPTY)
        } catch (e: RemoteException) {
            "RemoteException:$e".d()
            ServiceHelper.sendRemoteException(e, receiver)
        } catch (e: IOException) {
            "IOException:$e".d()
            ServiceHelper.sendIOException(e, receiver)
        } catch (e: Exception) {
            // Unexpected errors are logged here, unlike the remote and IO branches, and reported
            // with code 2.
            e.e()
            receiver?.send(2, Bundle.EMPTY)
        }
    }
}
