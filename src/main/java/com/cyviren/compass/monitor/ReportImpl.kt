package com.cyviren.compass.monitor

import android.content.Context
import com.torsavio.united.clientmonitor.param.IReport
import com.cyviren.compass.statistics.StatisticsLogForMutilFields

class ReportImpl(private val context: Context) : IReport {
    override fun reportWithCount(op: String, param: List<Pair<String, Any>>, count: Int) {
        StatisticsLogForMutilFields.getInstance().log(buildLogMessage(param, "synetor_${op}", count))
    }

    /**
     * A plain report is logged as a single occurrence.
     */
    override fun report(op: String, param: List<Pair<String, Any>>) {
        StatisticsLogForMutilFields.getInstance().log(
            buildLogMessage(param, "synetor_${op}", 1))
    }

    /**
     * 构建打印的日志
     * @param params 参数
     * @param op 操作类型
     * @param count 次数
     */
    private fun buildLogMessage(params: List<Pair<String, Any>>, op: String, count: Int): String {
        // Example: op "synetor_x", params [a=1, b=2], count 3 gives
        // "op=synetor_x@#a=1@#b=2@#count=3"; empty params give "op=synetor_x@#@#count=3".
        return "op=${op}@#${params.joinToString("@#") { "${it.first}=${it.second}" }}@#count=${count}"
    }
}
