/*
 * Sends one search-click statistics event whose extra JSON holds the url and the type. fromOther
 * only switches the source from "video_download" to "downloader".
 */
package com.cyviren.compass.offlinedownload.ui.viewmodel

import com.google.gson.JsonObject
import com.cyviren.compass.statistics.StatisticsReporter

/**
 * 搜索点击统计
 */
object VideoSearchStatistics {
    fun reportSearchClick(url: String, type: String, fromOther: Boolean = false) {
        val extJsonObj = JsonObject()
        extJsonObj.addProperty("url", url)
        extJsonObj.addProperty("type", type)
        StatisticsReporter.reportEventWithParams(
            "videodownload_search_bt_click", if (!fromOther) "video_download" else "downloader", "", "",
            extJsonObj.toString()
        )
    }
}
