/*
 * Loads the account's login history and hands a list, which may be filtered, to receiver.
 * performExecute calls getLoginHistoryServer with commonParameters and rejects a null response. It
 * reports a nonzero errorNo as a server error and broadcasts it. On success it runs the records
 * through a locale-dependent filter before delivery. IOException failures are reported apart from
 * all other exceptions.
 */
package com.cyviren.compass.login.job

import android.content.Context
import android.os.ResultReceiver
import com.jaldevel.drive.kernel.architecture.job.TimedJob
import com.jaldevel.drive.kernel.locale.LocaleUtils
import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.GlobalMessageSender
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.e
import com.torsavio.kotlin.service.extension.networkWrong
import com.torsavio.kotlin.service.extension.right
import com.torsavio.kotlin.service.extension.serverWrong
import com.torsavio.kotlin.service.extension.wrong
import com.cyviren.compass.login.job.server.getLoginHistoryServer
import com.cyviren.compass.login.job.server.response.AccountRecordListResponse
import java.io.IOException

@Tag("GetLoginHistoryJob")
class GetLoginHistoryJob(
    private val appContext: Context,
    private val commonParameters: CommonParameters,
    private val receiver: ResultReceiver
) : TimedJob("GetLoginHistoryJob") {
    override fun performExecute() {
        // The filter depends on LocaleUtils.getLanguage() when the job runs, compared
        // case-insensitively with "ko".
        val client: (AccountRecordListResponse) -> Any? = { model ->
            if ("ko".equals(LocaleUtils.getLanguage(), true)) {
                // For "ko" or "KO", every record is kept, including those with platform 4.
                model.data
            } else {
                // For any other language, records with platform 4 are dropped. A null platform
                // counts as 0 and is kept, so platforms [1, null, 4] become [1, null]. A null data
                // stays null.
                model.data?.filter {
                    (it.platform ?: 0) != 4
                }
            }
        }
        try {
            val response = getLoginHistoryServer()(commonParameters)
            if (response == null) {
                wrong(receiver)
                return
            }
            if (response.errorNo != 0) {
                serverWrong(
                    receiver,
                    response.errorNo,
                    "requestId=" + response.requestId + ",yme=" + response.headerYme + ",errmsg=" + response.errorMsg
                )
                GlobalMessageSender.sendEmpty(response.errorNo)
            } else {
                val data = client(response)
                // Null data leads to right(receiver) with no payload. An empty filtered list is
                // not null, so it is still sent as data.
                if (data == null) {
                    right(receiver)
                } else {
                    right(receiver, data)
                }
            }
        } catch (e: Exception) {
            // Failures detected as IOException go to networkWrong, and anything else goes to
            // wrong.
            if (e(e) is IOException) {
                networkWrong(receiver)
            } else {
                wrong(receiver)
            }
        }
    }
}
