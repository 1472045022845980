/*
 * Runs the radar search request in the background and reports the outcome through a
 * ResultReceiver. A successful reply is trimmed, shuffled and matched against the user's cloud
 * files by MD5. It is then cached in ConfigManager3 with a timestamp before being sent back.
 * Server errors also go to GlobalMessageSender, and thrown exceptions are split into network and
 * other failures.
 */
package com.cyviren.compass.radar.job

import android.content.Context
import android.os.ResultReceiver
import com.jaldevel.drive.cloudfile.storage.db.CloudFileDao
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3
import com.jaldevel.drive.kernel.architecture.job.TimedJob
import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.GlobalMessageSender
import com.google.gson.Gson
import com.torsavio.kotlin.extension.e
import com.torsavio.kotlin.service.extension.networkWrong
import com.torsavio.kotlin.service.extension.right
import com.torsavio.kotlin.service.extension.serverWrong
import com.torsavio.kotlin.service.extension.wrong
import com.cyviren.compass.account.Account
import com.cyviren.compass.radar.server.radarSearch
import java.io.IOException

class RadarSearchJob(
    private val context: Context,
    private val commonParams: CommonParameters,
    private val receiver: ResultReceiver
) : TimedJob("RadarSearchJob") {
    override fun performExecute() {
        try {
            // A null reply is reported as a generic failure and ends the job without touching the
            // cache.
            val response = radarSearch(commonParams) ?: let {
                receiver.wrong()
                return
            }
            // Any nonzero errorNo counts as a server error; the message packs requestId, yme and
            // errmsg, and the cached result is left as it was.
            if (response.errorNo != 0) {
                receiver.serverWrong(
                    response.errorNo,
                    "requestId=${response.requestId},yme=${response.headerYme},errmsg=${response.errorMsg}"
                )
                GlobalMessageSender.sendEmpty(response.errorNo)
            } else {
                val data = response.data
                // Keeps at most the first nine cards, then randomizes their order: 12 cards give
                // 9, and 5 cards give all 5 shuffled. Null data or a null list leaves cardList
                // null.
                val cardList = data?.cardList?.take(9)?.shuffled()
                // Blank MD5s are dropped so only real hashes reach the database query; the list is
                // empty when there are no cards.
                val md5List = cardList?.asSequence()?.filter { it.shareInfo.md5.isNotBlank() }
                    ?.map { it.shareInfo.md5 }?.toList() ?: emptyList()

                // mark cards whose file is already in the user's cloud storage
                val cloudFileList = CloudFileDao.queryFilesByMd5(md5List, Account.instance.getSecretKey())
                cardList?.forEach {
                    // The first cloud file whose serverMD5 equals the card's MD5 is used; cards
                    // with no match keep their existing isSaved and cloudFile values.
                    cloudFileList?.find { file ->
                        file.serverMD5 == it.shareInfo.md5
                    }?.let { file ->
                        it.isSaved = true
                        it.cloudFile = file
                    }
                }
                "size = ${cardList?.size}"
                // Caches the marked, shuffled list, so the stored order matches what the receiver
                // gets.
                ConfigManager3.getInstance().putString("radar_search_result", Gson().toJson(cardList))
                ConfigManager3.getInstance()
                    .putLong("radar_search_success_time", System.currentTimeMillis())
                // reset click used chance
                ConfigManager3.getInstance()
                    .putLong("radar_card_click_used_chance", 0)
                if (cardList == null) {
                    receiver.right()
                } else {
                    receiver.right(cardList)
                }
            }
        } catch (e: Exception) {
            // Only an IOException returned by e.e() is reported as a network problem; every other
            // exception becomes a generic failure.
            val ioException = e.e()
            if (ioException is IOException) {
                receiver.networkWrong()
            } else {
                receiver.wrong()
            }
        }
    }
}
