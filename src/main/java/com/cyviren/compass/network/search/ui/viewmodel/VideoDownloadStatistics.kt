/*
 * Sends video download analytics events through StatisticsReporter for clicks, actions, saves,
 * parse results and sniff duration. The object holds no state, so calls can come in any order.
 * Every event carries the caller's channel string.
 */
package com.cyviren.compass.network.search.ui.viewmodel

import com.google.gson.JsonObject
import com.torsavio.kotlin.extension.d
import com.cyviren.compass.statistics.StatisticsReporter

object VideoDownloadStatistics {
    fun reportDownloadClick(channel : String, jsonStr : String) {
        StatisticsReporter.reportStatisticsWithPageAndFromPage(
            "videodownload_bt_click", 
            "", 
            "", 
            channel
        )
    }

    fun reportSniffTime(channel : String, startTime : Long, endTime : Long, dataType : Int) {
        // Skips the report when the start time was never set or the end is not after it. For
        // example, start 1000 and end 1600 reports "600", while start 1000 and end 1000 reports
        // nothing.
        if (startTime == 0L || endTime <= startTime ) {
            return
        }
        StatisticsReporter.reportStatisticsWithParams(
            "video_downloader_sniff_time",
            channel,
            "${(endTime - startTime)}",
            dataType.toString()
        )
        "${(endTime - startTime)}, page: $channel, dataType: $dataType".d("嗅探耗时：")

    }

    fun reportDownloadAction(channel : String, jsonStr : String) {
        StatisticsReporter.reportStatisticsWithPageAndFromPage(
            "videodownload_action", 
            "", 
            "", 
            channel
        )
    }

    fun reportDownloadSave(channel : String, jsonStr : String) {
        StatisticsReporter.reportStatisticsWithPageAndFromPage(
            "videodownload_save", 
            "", 
            "", 
            channel
        )
    }

    fun reportParseResult(channel: String, jsonStr: String, result: String) {
        // The payload always has an empty url and the parse result as its type.
        val jsonObject = JsonObject()
        jsonObject.addProperty("url", "")
        jsonObject.addProperty("type", result)
        StatisticsReporter.reportStatisticsWithPageAndFromPage(
            "videodownload_result",
            "",
            "",
            channel,
            jsonObject.toString(),
            )

        // A second event goes out for the same result, with the channel and result in different
        // argument positions from the first event.
        StatisticsReporter.reportStatisticsWithPageAndFromPage("video_downloader_parse", channel, "", result)
    }
}
