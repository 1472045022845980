/*
 * Changes the account's username on the server, using the given account name and password, and
 * then writes the new name into the local Account's email field.
 */
package com.cyviren.compass.login.job

import android.content.Context
import android.os.Bundle
import android.os.ResultReceiver
import com.jaldevel.drive.base.service.ServiceHelper
import com.jaldevel.drive.kernel.architecture.job.TimedJob
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteException
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.cyviren.compass.account.Account
import com.cyviren.compass.login.parser.AccountApi
import java.io.IOException

@Tag("ModifyUnameJob")
class ModifyUnameJob(
    private val context: Context?,
    private val receiver: ResultReceiver?,
    private val accountName: String?,
    private val password: String?,
    private val newUsername: String?
) : TimedJob("ModifyUnameJob") {

    /**
     * Result codes: 1 means success and 2 means an unexpected failure. RemoteException and
     * IOException are handed to ServiceHelper instead. A null receiver gets no result at all.
     */
    override fun performExecute() {
        try {
            val api = AccountApi(accountName, password)
            api.modifyUsername(newUsername)
            // Reached only if modifyUsername returns without throwing, so a failed request leaves
            // the local Account unchanged.
            Account.instance.email = newUsername
            receiver?.send(1, Bundle.EMPTY)

        } catch (e: RemoteException) {
            "RemoteException:$e".d()
            ServiceHelper.sendRemoteException(e, receiver)
        } catch (e: IOException) {
            "IOException:$e".d()
            ServiceHelper.sendIOException(e, receiver)
        } catch (e: Exception) {
            receiver?.send(2, Bundle.EMPTY)
        }

    }
}
