/*
 * Batches ad statistics JSON objects in memory, persists each batch as one row in a
 * content-provider cache, and uploads cached rows to the report server on AdxManager's request
 * executor. addStatistic queues an object and schedules a run once 20 are pending. uploadPending
 * moves the queue into a cached row, reads up to six rows, merges them into one array and sends
 * it. On success it deletes those rows by id, and it then schedules itself again, so runs repeat
 * until nothing cached is read. A run that finds the uploading flag set stops after persisting its
 * batch.
 */
package com.torsavio.united.international.ads.statistics

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.torsavio.kotlin.database.extension.delete
import com.torsavio.kotlin.database.extension.select
import com.torsavio.kotlin.database.extension.toList
import com.torsavio.kotlin.extension.e
import com.torsavio.kotlin.extension.invoke
import com.torsavio.united.international.ads.adx.AdxManager
import com.torsavio.united.international.ads.cache.StatisticsCacheContract
import com.torsavio.united.international.ads.network.Response
import com.torsavio.united.international.ads.statistics.server.reportServer
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 广告事件上报统计
 */
internal class StatisticsReporter {
    private val gson by lazy { Gson() }

    private val pendingStatistics = mutableListOf<JsonObject>()

    private val uploading = AtomicBoolean(false)

    private fun scheduleUpload() {
        AdxManager.requestExecutor.execute {
            uploadPending()
        }
    }

    fun addStatistic(json: JsonObject) {
        synchronized(pendingStatistics) {
            pendingStatistics.add(json)
        }
        // Every add that leaves 20 or more objects pending schedules a run, for example the 20th
        // add.
        if (pendingStatistics.size >= 20) {
            scheduleUpload()
        }
    }

    private fun uploadPending() {
        val statistics = JsonArray()
        synchronized(pendingStatistics) {
            pendingStatistics.forEach {
                statistics.add(it)
            }
            pendingStatistics.clear()
        }
        if (statistics.size() > 0) {
            val content = statistics.toString()
            try {
                AdxManager.appContext.contentResolver.invoke {
                    plus(StatisticsCacheContract.contentUri) {
                        // The id column gets the current time in milliseconds, and the read below
                        // sorts rows by that column.
                        minus(StatisticsCacheContract.idColumn, System.currentTimeMillis())
                        minus(StatisticsCacheContract.contentColumn, content)
                    }
                }
            } catch (e: Exception) {
                e.e()
            }
        }
        if (uploading.get()) return
        uploading.set(true)
        val ids = mutableListOf<String>()

        val cachedList: List<JsonArray>? = try {
            StatisticsCacheContract.contentUri.select().desc(StatisticsCacheContract.idColumn)
                .limit(6).toList(AdxManager.appContext) {
                    var id: String? = null
                    val idIndex = getColumnIndex(StatisticsCacheContract.idColumn.toString())
                    if (idIndex >= 0) {
                        try {
                            id = getString(idIndex)
                        } catch (e: Exception) {
                        }
                    }
                    // An id is added for every row read, empty when unreadable, so the ids line up
                    // with the rows.
                    ids.add(id ?: "")
                    val contentIndex = getColumnIndex(StatisticsCacheContract.contentColumn.toString())
                    var content: String? = null
                    if (contentIndex >= 0) {
                        try {
                            content = getString(contentIndex)
                        } catch (e: Exception) {
                        }
                    }

                    gson.fromJson(content ?: "", JsonArray::class.java)
                }
        } catch (e: Exception) {
            e.e()
            null
        }

        // 合并读取到的缓存数据到第一条
        val uploadData: JsonArray? = cachedList?.let {
            var firstData: JsonArray? = null
            if (it.isNotEmpty()) {
                firstData = it[0]
                // Rows after the first are appended into the first array. For example, rows of 3
                // and 5 events give one array of 8.
                it.drop(1).forEach { item ->
                    firstData?.addAll(item)
                }
            }
            firstData
        }

        if (uploadData == null || uploadData.size() == 0) {
            uploading.set(false)
            return
        }

        var result: Response? = null
        try {
            result = reportServer(uploadData)
        } catch (e: Exception) {
            e.e()
        }
        if (result?.isSuccess == true) {
            // Only the ids read in this run are deleted, so rows persisted while sending stay for
            // a later run.
            StatisticsCacheContract.contentUri.delete(AdxManager.appContext)
                .where(StatisticsCacheContract.idColumn).values(ids)
        }
        uploading.set(false)
        scheduleUpload()
    }

}
