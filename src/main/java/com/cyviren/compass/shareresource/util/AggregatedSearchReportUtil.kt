package com.cyviren.compass.shareresource.util

import com.cyviren.compass.account.Account
import com.cyviren.compass.shareresource.SearchTypeFilter
import com.cyviren.compass.statistics.EventTraceReporter
import java.util.UUID

/**
 * 聚合搜索上报工具。
 */
object AggregatedSearchReportUtil {

    /**
     * Stays 0 until a search passes the type-6 filter; it is set together with the traceId
     * refresh.
     */
    private var lastSearchTimeValue: Long = 0

    val lastSearchTime: Long get() = lastSearchTimeValue

    private var traceIdValue: String = ""

    val traceId: String get() = traceIdValue

    /**
     * Format is a random UUID, an underscore, then epoch millis, so each search start gets a new
     * id.
     */
    private fun buildTraceId(): String {
        val prefix = UUID.randomUUID().toString()
        return "${prefix}_${System.currentTimeMillis()}"
    }

    private fun refreshTraceId() {
        setTraceId(buildTraceId())
    }

    private fun setTraceId(traceId: String) {
        traceIdValue = traceId
    }

    /**
     * Ends the current report session before a new search: the search time and traceId are
     * cleared, so no report made after this carries the earlier query's traceId.
     */
    fun resetSession() {
        lastSearchTimeValue = 0
        setTraceId("")
    }

    /**
     * 上报聚合搜索开始事件 aggregated_search_start。
     * 仅当已选搜索类型包含 6 时上报；上报前记录搜索时间并刷新 traceId。
     */
    fun recordSearchText() {
        if (!SearchTypeFilter.getFilteredSearchTypes().contains(6)) return
        // 先记录时间、刷新 traceId，再上报事件
        lastSearchTimeValue = System.currentTimeMillis()
        refreshTraceId()

        EventTraceReporter.clickEventTrace("aggregated_search_start") {
            to("traceId", traceId)
        }
    }
}
