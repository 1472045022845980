/*
 * Loads a page of aggregated share resources, stores them and their files locally, and reports the
 * result to a ResultReceiver. Before the request it builds a rank index, which counts consecutive
 * requests and resets after three idle hours, and an optional deep-link source string. On success
 * it saves the first group's pageToken in ServerConfig. The rank index is written to config before
 * the call, so a failed request still uses one up.
 */
package com.cyviren.compass.shareresource.domain.job

import android.content.Context
import android.os.ResultReceiver
import com.jaldevel.drive.kernel.architecture.config.ConfigManager2
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3
import com.jaldevel.drive.kernel.architecture.job.TimedJob
import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.GlobalMessageSender
import com.torsavio.kotlin.extension.e
import com.torsavio.kotlin.service.extension.networkWrong
import com.torsavio.kotlin.service.extension.right
import com.torsavio.kotlin.service.extension.serverWrong
import com.torsavio.kotlin.service.extension.wrong
import com.cyviren.compass.account.Account
import com.cyviren.compass.extension.buildJsonObject
import com.cyviren.compass.server.ServerConfig
import com.cyviren.compass.shareresource.domain.ShareResourcesRepository
import com.cyviren.compass.shareresource.domain.job.server.getResAggregation
import com.cyviren.compass.shareresource.meta.applinks.MetaDeepLink
import java.io.IOException

/**
 * 请求间隔时间（毫秒）ms
 */
private const val REQUEST_INTERVAL = 3 * 60 * 60 * 1000L

class GetResAggregationJob(
    private val context: Context,
    private val commonParameters: CommonParameters,
    private val page: Int,
    private val count: Int,
    private val channel: Int,
    private val receiver: ResultReceiver
) : TimedJob("GetResAggregationJob") {

    override fun performExecute() {
        super.performExecute()
        try {
            val deepLinkSource = getDeepLinkSource()
            val rankIndex = calculateRankIndex()
            val response =
                getResAggregation(commonParameters, page, count, channel, rankIndex, deepLinkSource)
                    ?: run {
                        receiver.wrong()
                        return
                    }
            if (response.errorNo != 0) {
                receiver.serverWrong(
                    response.errorNo,
                    "requestId=${response.requestId},yme=${response.headerYme}," +
                        "errmsg=${response.errorMsg}"
                )
                GlobalMessageSender.sendEmpty(response.errorNo)
            } else {
                // A null data field skips both the insert and the page-token update, but right is
                // still sent.
                response.data?.let { list ->
                    list.flatMap { it.list.orEmpty() }.let {
                        ShareResourcesRepository(context, Account.instance.getAccessToken()).apply {
                            insertShareResourcesAndFiles(it)
                        }
                    }
                    if (list.isNotEmpty()) {
                        // Only the first group's pageToken is kept.
                        ServerConfig.setPageToken(list[0].pageToken)
                    }
                }
                receiver.right(response)
            }
        } catch (e: Exception) {
            if (e(e) is IOException) {
                receiver.networkWrong()
            } else {
                //非网络问题
                receiver.wrong()
            }
        }
    }

    /**
     * Returns the stored index plus one, so a stored 4 gives 5, and a missing key (-1) gives 0. If
     * more than REQUEST_INTERVAL (10,800,000 ms) has passed since the saved time, the count
     * restarts at 0. A missing time of 0L always triggers this.
     */
    private fun calculateRankIndex(): Int {
        val configManager = ConfigManager3.getInstance()
        val currentTime = System.currentTimeMillis()
        var sequentialCount = configManager.getInt("home_slide_request_rank_index", -1) + 1
        // 判断时间间隔
        val lastRequestTime = configManager.getLong("home_slide_last_request_time", 0L)
        val timeDiff = currentTime - lastRequestTime

        // 如果时间间隔超过REQUEST_INTERVAL，清零计数
        if (timeDiff > REQUEST_INTERVAL) {
            sequentialCount = 0
        }

        // 保存到配置
        configManager.putInt("home_slide_request_rank_index", sequentialCount)
        configManager.putLong(
            "home_slide_last_request_time", currentTime
        )
        return sequentialCount
    }

    /**
     * Takes the first source found: a non-blank MetaDeepLink.routePath wrapped as a
     * deep_link_value JSON object, then af_diversion_info if it is at most 400 characters, then a
     * non-empty saved deep_link_value wrapped the same way, else an empty string. Any exception
     * yields null.
     */
    private fun getDeepLinkSource(): String? {
        val accountConfigManager = ConfigManager2.getInstance()
        return runCatching {
            MetaDeepLink.routePath.ifBlank { null }?.let { routePath ->
                buildJsonObject {
                    "deep_link_value" put routePath
                }.toString()
            }
                // 尝试获取 af_diversion_info，长度不能超过400
                ?: accountConfigManager.getString("af_diversion_info")?.takeIf { it.length <= 400 }
                // 尝试获取 deep link
                ?: accountConfigManager.getString("deep_link_value")?.takeIf { it.isNotEmpty() }?.let { deepLink ->
                    buildJsonObject {
                        "deep_link_value" put deepLink
                    }.toString()
                }
                ?: ""
        }.getOrNull()
    }
}
