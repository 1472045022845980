package com.torsavio.android.gaea.safemode.model

import com.google.gson.annotations.SerializedName
import com.torsavio.android.gaea.safemode.utils.Clock

data class CrashFlag(

    /**
     * 上次闪退时间
     */
    @SerializedName("crash_time")
    var crashTime: Long = 0,

    /**
     * 本轮第一次出现闪退的时间
     */
    @SerializedName("first_crash_time")
    var firstCrashTime: Long = 0,

    /**
     * 连续闪退的次数
     */
    @SerializedName("crash_quick_cnt")
    var crashQuickCnt: Long = 0,

    /**
     * 总闪退次数
     */
    @SerializedName("crash_total_cnt")
    var crashToTalCnt: Long = 0,

    @SerializedName("key")
    var key: String? = null
) {

    /**
     * 记录一次崩溃事件。
     *
     * 本方法同时维护"累计崩溃"和"连续（快速）崩溃"两类计数：
     *
     * 一、累计崩溃（在 [mergeTotalGapMs] 窗口内累加）
     * - 距本轮首次崩溃在 `[1, mergeTotalGapMs]` 区间内：认为是同一轮累积，`crashToTalCnt++`；
     * - 否则：说明上一轮已结束（或首次出现），把这轮重新起计，将 `crashToTalCnt` 置为 1。
     *
     * 二、连续（快速）崩溃（在 [mergeQuickGapMs] 窗口内累加）
     * - 距上次崩溃在 `[1, mergeQuickGapMs]` 区间内：视为"快速重复崩溃"，`crashQuickCnt++`；
     * - 超出该窗口或首次发生：视为一次"非连续"的崩溃，重置 `crashQuickCnt = 0`。
     *
     * 最后写入本次崩溃时间 [crashTime]。
     *
     * @param mergeQuickGapMs 快速崩溃的合并时间窗口（毫秒），距上次崩溃差值在此区间内算作快速连续崩溃
     * @param mergeTotalGapMs 累计崩溃的合并时间窗口（毫秒），距本轮首次崩溃差值在此区间内归入同一轮累积
     * @return 当前 [CrashFlag] 自身，方便链式调用
     */
    fun recordCrash(mergeQuickGapMs: Long, mergeTotalGapMs: Long): CrashFlag {
        val curTime = Clock.now()
        val delta = curTime - firstCrashTime
        // A clock set backwards gives delta below 1 and also starts a new round. With a 12 h
        // window, a first crash at 0 and another at 11 h give a count of 2. A crash at 13 h resets
        // it to 1.
        if (delta < 1 || delta > mergeTotalGapMs) {
            //非合并的时间间隔内的crash，或首次记录
            firstCrashTime = curTime
            crashToTalCnt = 1
        } else {
            crashToTalCnt++
        }

        // This reads the previous crashTime, so it must run before crashTime is overwritten below.
        val lastCrashDelta = curTime - crashTime
        if (lastCrashDelta < 1 || lastCrashDelta > mergeQuickGapMs) {
            //非快速的crash
            crashQuickCnt = 0
        } else {
            crashQuickCnt++
        }

        crashTime = curTime // 最后更新上次崩溃时间

        return this
    }

    /**
     * 按指定的快速崩溃时间窗口 [mergeQuickGapMs] 记录一次崩溃，累计崩溃的时间窗口不设上限。
     *
     * @param mergeQuickGapMs 快速崩溃的合并时间窗口（毫秒）
     * @return 当前 [CrashFlag] 自身，方便链式调用
     */
    fun recordCrashQuick(mergeQuickGapMs: Long): CrashFlag {
        // With Long.MAX_VALUE, any positive gap since firstCrashTime keeps the same round. Only a
        // zero or negative gap restarts it.
        return recordCrash(mergeQuickGapMs, Long.MAX_VALUE)
    }

}
